/*
 * Shows one key and value pair of teacher meal counts. It keeps the record it was last given, so
 * callers can read it back through getData.
 */
package com.pelviza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.pelviza.bean.EatStatusTeacher;

/**
 * 出餐查询 教师View
 */
public class EatStatusTeacherView extends FrameLayout {

    /**
     * The last record passed to setData; it stays null until setData runs.
     */
    private EatStatusTeacher mData;
    private TextView txtKey;
    private TextView txtValue;

    public EatStatusTeacherView(Context context) {
        this(context, null);
    }

    public EatStatusTeacherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EatStatusTeacherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View root = inflate(context, R.layout.layout_eat_status_teacher_view, this);
        txtKey = (TextView) root.findViewById(R.id.txt_key);
        txtValue = (TextView) root.findViewById(R.id.txt_value);
    }

    public void setData(EatStatusTeacher data) {
        // The record is stored before the texts are set. A null record throws on the first getter
        // call.
        mData = data;
        txtKey.setText(mData.getConsumename());
        txtValue.setText(mData.getRepastCount());
    }

    public EatStatusTeacher getData() {
        return mData;
    }
}
