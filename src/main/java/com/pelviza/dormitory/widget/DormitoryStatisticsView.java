/*
 * A frame that inflates its own layout and shows one dormitory's name next to its swiped-in count
 * over its student count. All three constructors chain to the last one, so every creation path
 * inflates the layout and finds both text views once; setData then fills them.
 */
package com.pelviza.dormitory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altavio.youxuetong.R;
import com.pelviza.dormitory.bean.Dormitory;

public class DormitoryStatisticsView extends FrameLayout {

	private TextView mDormitoryTv;
	private TextView mStatisticsTv;

	public DormitoryStatisticsView(@NonNull Context context) {
		this(context, null);
	}

	public DormitoryStatisticsView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DormitoryStatisticsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View root = inflate(context, R.layout.layout_dormitory_statistics_view, this);
		mDormitoryTv = root.findViewById(R.id.tv_dormitory);
		mStatisticsTv = root.findViewById(R.id.tv_statistics);
	}

	public void setData(Dormitory data) {
		mDormitoryTv.setText(data.getDormitoryName());
		// Shown as swiped-in/total, e.g. 12 swiped in out of 40 students gives "12/40".
		mStatisticsTv.setText(data.getSwipeIn() + "/" + data.getStuNum());
	}

}
