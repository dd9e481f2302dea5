/*
 * Binds LetterInfo items to TextRowAdapter rows; no row is ever shown as chosen.
 */
package com.tortator.adapter;

import android.content.Context;

import com.tortator.bean.LetterInfo;

import java.util.List;

/** Letters of a phonics group; type 1 (the study screen's pop-up) also shows the letter's first sound. */
public class PhonicsGridViewAdapter extends TextRowAdapter<LetterInfo> {
	private final int type;

	public PhonicsGridViewAdapter(Context context, List<LetterInfo> list, int type) {
		super(context, list);
		this.type = type;
	}

	@Override
	String text(LetterInfo item, int position) {
		// Any type but 1, or a letter with no pronunciations, shows the bare letter name;
		// otherwise the row shows the name, a space and the first sound mark.
		if (type == 1 && item.getPronounces() != null && !item.getPronounces().isEmpty())
			return item.getLetterName() + " " + item.getPronounces().get(0).getSoundMark();
		return item.getLetterName();
	}
}
