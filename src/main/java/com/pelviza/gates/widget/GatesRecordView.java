/*
 * Shows one gate record as a title and a time, with a divider that marks a change of type before
 * the next record.
 */
package com.pelviza.gates.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.pelviza.gates.bean.GatesRecord;

public class GatesRecordView extends FrameLayout{
    private TextView mTitleTv;
    private TextView mTimeTv;
    private View divider;

    public GatesRecordView(Context context) {
        this(context, null);
    }

    public GatesRecordView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    
    public GatesRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this view makes the layout's children children of the frame, so both
        // lookups find the same views.
        View rootView = View.inflate(context, R.layout.layout_gates_record_view, this);
        mTitleTv = (TextView) rootView.findViewById(R.id.tv_title);
        mTimeTv = (TextView) rootView.findViewById(R.id.tv_time);
        divider = findViewById(R.id.divider);
    }
    
    /**
     * Type "1" gets the entry title 进校; any other value, null included, gets the leaving title 离校.
     * The divider shows only when the next record has a different type. For types 1, 1, 2 it
     * appears only on the second view, and a null nextRecord always hides it.
     */
    public void setData(GatesRecord record, GatesRecord nextRecord){
        String title;
        if("1".equals(record.getRecordType())){
            title = "进校";
        }else{
            title = "离校";
        }
        mTitleTv.setText(title);
        mTimeTv.setText(record.getRecordTime());
        // The record types are compared null-safely, so either may be null.
        if(nextRecord != null && !TextUtils.equals(record.getRecordType(), nextRecord.getRecordType())){
            divider.setVisibility(View.VISIBLE);
        }else{
            divider.setVisibility(View.GONE);
        }
        
    }
}
