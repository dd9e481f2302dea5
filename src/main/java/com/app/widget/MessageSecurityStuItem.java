/*
 * Compound row that inflates a layout into itself and exposes its type and state TextViews. The
 * XML constructor also copies a styled attribute into the type label, so inflation must come
 * before initializeAttributes.
 */
package com.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;

public class MessageSecurityStuItem extends LinearLayout {

	private TextView tvType;
	private TextView tvState;
	
	public MessageSecurityStuItem(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_messagesecurity_stu_item, this, true);
		tvType = (TextView)this.findViewById(R.id.tv_type);
		tvState = (TextView)this.findViewById(R.id.tv_state);

	}
	
	public MessageSecurityStuItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_messagesecurity_stu_item, this, true);	
		
		tvType = (TextView)this.findViewById(R.id.tv_type);
		tvState = (TextView)this.findViewById(R.id.tv_state);
		
		initializeAttributes(context, attrs);
	}

	
	/**
	 * Reads index 0 of the MessageSecurityStuItem styleable as text; a null attribute set skips
	 * this.
	 */
	public void initializeAttributes(Context context, AttributeSet attrs) {
		if(attrs == null) {
			return;
		}
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MessageSecurityStuItem);
		if (tvType != null) {
			CharSequence label = a.getText(0);
			tvType.setText(label);
		}

	}

	public TextView getTvState() {
		return tvState;
	}

	/**
	 * Replaces only the stored reference; the inflated TextView stays in the layout.
	 */
	public void setTvState(TextView tvState) {
		this.tvState = tvState;
	}

	public TextView getTvType() {
		return tvType;
	}

	public void setTvType(TextView tvType) {
		this.tvType = tvType;
	}


}
