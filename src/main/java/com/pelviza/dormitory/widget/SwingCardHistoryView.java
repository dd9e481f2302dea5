/*
 * One entry in a vertical timeline of card swipes: a round marker, a state text and a swipe time,
 * with connector segments above and below the marker. setData fills the texts from a record.
 * linker picks which connector segments show, so that neighbouring entries join into one
 * continuous line.
 */
package com.pelviza.dormitory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.pelviza.dormitory.bean.SwingCardHistory;

public class SwingCardHistoryView extends FrameLayout {

	private TextView mStateTv;
	private TextView mTimeTv;
	private View linkerTop;
	private View linkerBottom;
	private View marker;

	public SwingCardHistoryView(@NonNull Context context) {
		this(context, null);
	}

	public SwingCardHistoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwingCardHistoryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View root = inflate(context, R.layout.layout_swing_card_history_view, this);
		linkerTop = root.findViewById(R.id.linkerTop);
		marker = root.findViewById(R.id.marker);
		marker.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(18),
				ContextCompat.getColor(context, R.color.ms_security_stu_state), 0,
				ContextCompat.getColor(context, R.color.ms_security_stu_state)));
		linkerBottom = root.findViewById(R.id.linkerBottom);
		mStateTv = root.findViewById(R.id.tv_state);
		mTimeTv = root.findViewById(R.id.tv_time);
	}

	public void setData(SwingCardHistory data) {
		mStateTv.setText(data.getRecordState());
		// The time is wrapped in a "swipe card" label with full-width parentheses, e.g. a time of
		// 08:30 shows as 刷卡（08:30）.
		mTimeTv.setText("刷卡（" + data.getRecordTime() + "）");
	}

	/**
	 * A false argument hides that segment with GONE, so it takes no space. For example,
	 * linker(false, true) leaves only the downward line, which suits the first entry of a list.
	 */
	public void linker(boolean top, boolean bottom) {
		linkerTop.setVisibility(top? VISIBLE : GONE);
		linkerBottom.setVisibility(bottom? VISIBLE : GONE);
	}

}
