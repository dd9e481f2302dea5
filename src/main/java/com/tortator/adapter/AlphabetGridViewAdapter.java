/*
 * Binds Alphabet items to TextRowAdapter rows.
 */
package com.tortator.adapter;

import android.content.Context;

import com.tortator.bean.Alphabet;

import java.util.List;

/** The letters of the alphabet screen; a letter already opened is shown green. */
public class AlphabetGridViewAdapter extends TextRowAdapter<Alphabet> {

	public AlphabetGridViewAdapter(Context context, List<Alphabet> list) {
		super(context, list);
	}

	@Override
	String text(Alphabet item, int position) {
		// Shows the name and then its lower case, so "B" reads "B b".
		return item.getName() + " " + item.getName().toLowerCase();
	}

	@Override
	boolean chosen(Alphabet item, int position) {
		// The item's own flag decides the colour, not its position.
		return item.isSelected();
	}
}
