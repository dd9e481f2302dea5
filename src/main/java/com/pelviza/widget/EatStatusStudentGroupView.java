/*
 * Groups seven student meal-status rows from one layout and fills them in order. The constructor
 * collects the rows by id into a list. setData pairs titles and records with rows by index, and
 * defaultState hides the meal icons on every row.
 */
package com.pelviza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.altavio.youxuetong.R;
import com.pelviza.bean.EatStatusStudent;

import java.util.ArrayList;
import java.util.List;

/**
 * 出餐查询 学生状态组合View
 */
public class EatStatusStudentGroupView extends FrameLayout {
    /**
     * Holds the rows in layout order, item0 to item6. That order decides which title and record
     * each row receives.
     */
    private List<EatStatusStudentView> mItemViewList = new ArrayList<>();

    public EatStatusStudentGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = inflate(context, R.layout.layout_eat_status_student_group_view, this);
        mItemViewList.add((EatStatusStudentView) root.findViewById(R.id.item0));
        mItemViewList.add((EatStatusStudentView) root.findViewById(R.id.item1));
        mItemViewList.add((EatStatusStudentView) root.findViewById(R.id.item2));
        mItemViewList.add((EatStatusStudentView) root.findViewById(R.id.item3));
        mItemViewList.add((EatStatusStudentView) root.findViewById(R.id.item4));
        mItemViewList.add((EatStatusStudentView) root.findViewById(R.id.item5));
        mItemViewList.add((EatStatusStudentView) root.findViewById(R.id.item6));
    }

    public EatStatusStudentGroupView(Context context) {
        this(context, null);
    }

    public EatStatusStudentGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stops at the shortest of titles, datas and the seven rows, so 3 titles with 5 records fill
     * rows 0 to 2 only. Rows past that point keep whatever they showed before, so call
     * defaultState first to clear them.
     */
    public void setData(String[] titles, List<EatStatusStudent> datas) {
        int i = 0;
        while (i < titles.length && i < datas.size() && i < mItemViewList.size()) {
            mItemViewList.get(i).setData(titles[i], datas.get(i));
            i++;
        }
    }

    /**
     * Delegates to each row, hiding its breakfast, lunch and dinner icons while leaving the titles
     * in place.
     */
    public void defaultState() {
        for (EatStatusStudentView itemView : mItemViewList) {
            itemView.defaultState();
        }
    }
}
