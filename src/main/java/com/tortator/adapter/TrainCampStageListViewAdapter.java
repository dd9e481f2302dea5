/*
 * Supplies TextRowAdapter with the row text for each training camp stage; the context and list go
 * straight to that superclass.
 */
package com.tortator.adapter;

import android.content.Context;

import com.tortator.bean.TrainingCampStage;

import java.util.List;

/** Stages of a training camp by name; with numbered set each row starts with its number. */
public class TrainCampStageListViewAdapter extends TextRowAdapter<TrainingCampStage> {
	private final boolean numbered;

	public TrainCampStageListViewAdapter(Context context, List<TrainingCampStage> list, boolean numbered) {
		super(context, list);
		this.numbered = numbered;
	}

	@Override
	String text(TrainingCampStage item, int position) {
		// position is zero-based, so with numbered set the third row reads "3. " followed by the
		// stage name.
		return numbered ? (position + 1) + ". " + item.getName() : item.getName();
	}
}
