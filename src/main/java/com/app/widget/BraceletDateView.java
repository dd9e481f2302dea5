/*
 * Compound view that inflates its date layout into itself and caches the date label, a marker view
 * and the enclosing row, so callers can restyle them. All three constructors run the same
 * inflation. The setters only replace the cached references and never change what is laid out.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;

public class BraceletDateView extends LinearLayout {
	private TextView        tvDate;
	private View            viewDate;
	private LinearLayout    lyDate;
	private Context context;

	public BraceletDateView(Context context) {
		super(context);
		initView(context);
	}

	public BraceletDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BraceletDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Passing this with attachToRoot true makes the inflated layout a child of this
		// LinearLayout. The lookups below then search that subtree.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_bracelet_date,this, true);
		tvDate = (TextView) view.findViewById(R.id.tv_date);
		viewDate = view.findViewById(R.id.view_date);
		lyDate = (LinearLayout) view.findViewById(R.id.ly_date);
	}

	public TextView getTvDate() {
		return tvDate;
	}

	/**
	 * Swaps only the stored reference. The TextView shown on screen stays the one found during
	 * inflation.
	 */
	public void setTvDate(TextView tvDate) {
		this.tvDate = tvDate;
	}

	public View getViewDate() {
		return viewDate;
	}

	public void setViewDate(View viewDate) {
		this.viewDate = viewDate;
	}

	public LinearLayout getLyDate() {
		return lyDate;
	}

	public void setLyDate(LinearLayout lyDate) {
		this.lyDate = lyDate;
	}
}
