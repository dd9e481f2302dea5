/*
 * Shows a title and three meal icons for one student. defaultState hides the icons. setData sets
 * the title and, when given a record, picks the right or wrong drawable for each meal and then
 * makes all three icons visible.
 */
package com.pelviza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.pelviza.bean.EatStatusStudent;

/**
 * 出餐查询 学生状态View
 */
public class EatStatusStudentView extends FrameLayout {

    private TextView txtTitle;
    private ImageView imgBreakfast;
    private ImageView imgLunch;
    private ImageView imgDinner;

    public EatStatusStudentView(Context context) {
        this(context, null);
    }

    public EatStatusStudentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EatStatusStudentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View root = inflate(context, R.layout.layout_eat_status_student_view, this);

        txtTitle = (TextView) root.findViewById(R.id.txt_title);
        imgBreakfast = (ImageView) root.findViewById(R.id.img_breakfast);
        imgLunch = (ImageView) root.findViewById(R.id.img_lunch);
        imgDinner = (ImageView) root.findViewById(R.id.img_dinner);
    }

    public void defaultState() {
        // GONE is used, so the hidden icons give up their space in the layout.
        imgBreakfast.setVisibility(GONE);
        imgLunch.setVisibility(GONE);
        imgDinner.setVisibility(GONE);
    }

    public void setData(CharSequence title, EatStatusStudent data) {
        txtTitle.setText(title);

        // With a null record only the title changes, and the icons keep their previous drawable
        // and visibility.
        if (data == null) {
            return;
        }

        // Only the exact string "1" selects the right icon; "0", null or any other value selects
        // the wrong icon. Calling equals on the literal keeps a null field from throwing.
        if ("1".equals(data.getIsMorningMeal())) { // 是否吃过早餐（0|1）
            imgBreakfast.setImageResource(R.drawable.icon_consume_right);
        } else {
            imgBreakfast.setImageResource(R.drawable.icon_consume_wrong);
        }
        if ("1".equals(data.getIsNoonMeal())) { // 是否吃过中餐（0|1）
            imgLunch.setImageResource(R.drawable.icon_consume_right);
        } else {
            imgLunch.setImageResource(R.drawable.icon_consume_wrong);
        }
        if ("1".equals(data.getIsNightMeal())) { // 是否吃过晚餐（0|1）
            imgDinner.setImageResource(R.drawable.icon_consume_right);
        } else {
            imgDinner.setImageResource(R.drawable.icon_consume_wrong);
        }

        // Visibility is restored only after the drawables are set, which undoes an earlier
        // defaultState.
        imgBreakfast.setVisibility(VISIBLE);
        imgLunch.setVisibility(VISIBLE);
        imgDinner.setVisibility(VISIBLE);
    }
}
