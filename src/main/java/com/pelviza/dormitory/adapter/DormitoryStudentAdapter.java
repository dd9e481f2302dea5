/*
 * Turns DormitoryStudent items into list rows, or into a single "no data" page when the item view
 * type is 0. Rows are recycled through a ViewHolder kept in the view's tag, so every field that
 * varies by student is written again on each bind. The placeholder is inflated anew each time and
 * stretched to the parent's measured height.
 */
package com.pelviza.dormitory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.util.SelectorUtil;
import com.belrador.util.BelraDorDisplayUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelviza.dormitory.bean.DormitoryStudent;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.List;

/**
 * @Description: 宿舍学生信息列表
 */

public class DormitoryStudentAdapter extends BasePullListAdapter<DormitoryStudent> {

    /**
     * Built once per adapter and reused for every head image load.
     */
    private final DisplayImageOptions mImageOptions = BelraDorDisplayUtils.getImageOptions(35);

    public DormitoryStudentAdapter(Context context, List<DormitoryStudent> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // view type 0 is the "no data" placeholder
        if (getItemViewType(position) == 0) {
            // The placeholder is never recycled, and its container takes the list's measured
            // height so the empty message fills the list area.
            view = View.inflate(getContext(), R.layout.layout_no_data, null);
            View contentView = view.findViewById(R.id.ll_container);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.height = parent.getMeasuredHeight();
            contentView.setLayoutParams(layoutParams);
        } else {
            DormitoryStudent student = getItem(position);
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_list_view_dormitory_student, null);
                viewHolder = new ViewHolder(mContext, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Resetting to the default head first keeps a recycled row from showing the previous
            // student's picture until the new image loads.
            viewHolder.mHeadIv.setImageResource(R.drawable.icon_dormitory_head_default);
            ImageLoader.getInstance().displayImage(student.getHead(), viewHolder.mHeadIv, mImageOptions);
            viewHolder.mNameTv.setText(student.getName());
            viewHolder.mClassTv.setText(student.getClassName());
            viewHolder.mDormitoryTv.setText(student.getDormitoryName());
            String recordState = student.getRecordState();
            // Both branches set visibility because a recycled row may still carry the last
            // student's state; a null or empty state hides the label.
            if (!TextUtils.isEmpty(recordState)) {
                viewHolder.mStateTv.setVisibility(View.VISIBLE);
                viewHolder.mStateTv.setText(recordState);
            } else {
                viewHolder.mStateTv.setVisibility(View.GONE);
            }
            view = convertView;
        }
        return view;
    }

    static class ViewHolder {
        private ImageView mHeadIv;
        private TextView mNameTv;
        private TextView mClassTv;
        private TextView mDormitoryTv;
        private TextView mStateTv;
        public View rootView;

        public ViewHolder(Context context, View view) {
            rootView = view;
            // The pressed-state background is built once, when the row view is first created.
            rootView.setBackgroundDrawable(SelectorUtil.createSelector(context, R.color.white, R.color
                    .edu_payment_account_press_bg, 0));
            mHeadIv = (ImageView) view.findViewById(R.id.iv_head);
            mNameTv = (TextView) view.findViewById(R.id.tv_name);
            mClassTv = (TextView) view.findViewById(R.id.tv_class);
            mDormitoryTv = (TextView) view.findViewById(R.id.tv_dormitory);
            mStateTv = (TextView) view.findViewById(R.id.tv_state);
        }
    }
}
