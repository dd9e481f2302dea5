/*
 * Binds a list of DormitoryStudent items to rows. For view type 0 it shows a placeholder as tall
 * as the list. For other types it shows a student row with an avatar, name, class, an optional
 * dormitory line and an optional record time. Student rows are recycled through a ViewHolder kept
 * in the view's tag. Avatars load asynchronously through the shared ImageLoader, using display
 * options built once in the constructor.
 */
package com.pelviza.gates.adapter;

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

public class GatesStudentAdapter extends BasePullListAdapter<DormitoryStudent> {

    private final DisplayImageOptions mImageOptions;

    public GatesStudentAdapter(Context context, List<DormitoryStudent> dataList) {
        super(context, dataList);
        mImageOptions = BelraDorDisplayUtils.getImageOptions(35);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // view type 0 is the empty placeholder filling the whole list height
        if (getItemViewType(position) == 0) {
            // The placeholder is inflated again on every call and convertView is ignored, so its
            // height always follows the parent's current measured height.
            view = View.inflate(getContext(), R.layout.layout_no_data, null);
            View container = view.findViewById(R.id.ll_container);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // The parent's measured height is 0 until the list has been measured, so the
            // placeholder then gets no height.
            layoutParams.height = parent.getMeasuredHeight();
            container.setLayoutParams(layoutParams);
        } else {
            DormitoryStudent item = getItem(position);
            ViewHolder viewHolder;
            // With no row to recycle, the child views are looked up once and the holder is stored
            // in the tag, so later binds skip findViewById.
            if (convertView == null) {
                view = View.inflate(getContext(), R.layout.item_list_view_gates_student, null);
                viewHolder = new ViewHolder(mContext, view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // Resetting to the default head first stops a recycled row from keeping the previous
            // student's picture while the new one loads.
            viewHolder.mHeadIv.setImageResource(R.drawable.icon_dormitory_head_default);
            ImageLoader.getInstance().displayImage(item.getHead(), viewHolder.mHeadIv, mImageOptions);
            viewHolder.mNameTv.setText(item.getName());
            viewHolder.mClassTv.setText(item.getClassName());
            
            // Both optional lines set VISIBLE or GONE on every bind, because a recycled row may
            // still carry the visibility left by another student.
            if (!TextUtils.isEmpty(item.getDormitoryName())) {
                viewHolder.mDormitoryTv.setText(item.getDormitoryName());
                viewHolder.mDormitoryTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mDormitoryTv.setVisibility(View.GONE);
            }
            
            String recordTime = item.getRecordTime();
            if(!TextUtils.isEmpty(recordTime)){
                viewHolder.mStateTv.setVisibility(View.VISIBLE);
                viewHolder.mStateTv.setText(recordTime);
            }else{
                viewHolder.mStateTv.setVisibility(View.GONE);
            }
        }
        return view;
    }

    static class ViewHolder {

        public View rootView;
        private ImageView mHeadIv;
        private TextView mNameTv;
        private TextView mClassTv;
        private TextView mDormitoryTv;
        private TextView mStateTv;

        public ViewHolder(Context context, View view) {
            this.rootView = view;
            // This gives each student row a pressed-state background: white normally and the press
            // color while touched.
            this.rootView.setBackgroundDrawable(SelectorUtil.createSelector(context, R.color.white,
                R.color.edu_payment_account_press_bg, 0));
            mHeadIv = (ImageView) view.findViewById(R.id.iv_head);
            mNameTv = (TextView) view.findViewById(R.id.tv_name);
            mClassTv = (TextView) view.findViewById(R.id.tv_class);
            mDormitoryTv = (TextView) view.findViewById(R.id.tv_dormitory);
            mStateTv = (TextView) view.findViewById(R.id.tv_state);
        }
    }
}
