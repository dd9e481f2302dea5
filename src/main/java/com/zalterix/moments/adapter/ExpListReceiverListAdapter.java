/*
 * Reuses the member picker adapter's checkable groups and people as a receiver picker, adding only
 * a flag for whether the groups are classes or departments. The flag is set after construction
 * through setGrade.
 */
package com.zalterix.moments.adapter;

import android.content.Context;

import com.app.activity.contact.onRefreshHorizontal;
import com.app.bean.GradeClass;

import java.util.List;

/**
 * Receiver picker: groups (classes or departments) with their people, both checkable, as in the
 * member picker. isGrade records whether the groups are classes (true) or departments.
 */
public class ExpListReceiverListAdapter extends ExpListAddMemberListAdapter {
	/**
	 * Defaults to false, so the groups count as departments until setGrade(true) is called.
	 */
	private boolean isGrade;

	public ExpListReceiverListAdapter(Context context, List<GradeClass> lstGroup, onRefreshHorizontal refreshHorizontal) {
		super(context, lstGroup, refreshHorizontal);
	}

	public void setGrade(boolean isGrade) {
		this.isGrade = isGrade;
	}

	public boolean isGrade() {
		return isGrade;
	}
}
