/*
 * Binds PronounceInfo items to rows that show their sound marks.
 */
package com.tortator.adapter;

import android.content.Context;

import com.tortator.bean.PronounceInfo;

import java.util.List;

/** The sounds of one letter; the chosen one (changeState) is shown green. */
public class PhonicsSingleGridViewAdapter extends TextRowAdapter<PronounceInfo> {
	/**
	 * Starts at 0, so the first sound is green before any changeState; an index past the list
	 * marks none.
	 */
	private int selected;

	public PhonicsSingleGridViewAdapter(Context context, List<PronounceInfo> list) {
		super(context, list);
	}

	public void changeState(int position) {
		selected = position;
		// Rebinds the visible rows so the green moves at once.
		notifyDataSetChanged();
	}

	@Override
	String text(PronounceInfo item, int position) {
		return item.getSoundMark();
	}

	@Override
	boolean chosen(PronounceInfo item, int position) {
		return position == selected;
	}
}
