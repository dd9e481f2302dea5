/*
 * Binds QuestionAndAnswerRank items to TextRowAdapter rows in list order; no row is ever green.
 */
package com.tortator.adapter;

import android.content.Context;

import com.tortator.bean.QuestionAndAnswerRank;

import java.util.List;

/** Question-and-answer ranking rows: rank, name and number of questions. */
public class RankListViewAdapter extends TextRowAdapter<QuestionAndAnswerRank> {

	public RankListViewAdapter(Context context, List<QuestionAndAnswerRank> list) {
		super(context, list);
	}

	@Override
	String text(QuestionAndAnswerRank item, int position) {
		// Two spaces separate the fields, so rank 1 with 12 questions reads "1  name  12".
		return item.getRank() + "  " + item.getUserName() + "  " + item.getQuestionsCount();
	}
}
