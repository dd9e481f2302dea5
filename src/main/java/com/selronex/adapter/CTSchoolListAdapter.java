/*
 * Feeds a list backed by BasePullListAdapter with CTSchool items. Each item is drawn as a row with
 * a remotely loaded image, school name, teacher name and praise count. The base adapter decides
 * the view type: type 0 yields a no-data placeholder sized to fill the list, and any other type
 * yields a reusable row. Rows cache their child views in a ViewHolder stored as the view's tag.
 */
package com.selronex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronex.bean.CTSchool;
import com.belrador.util.BelraDorDisplayUtils;
import com.belrador.util.StringFormatUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.List;

public class CTSchoolListAdapter extends BasePullListAdapter<CTSchool> {

    /**
     * One options object is built per adapter and reused for every image load.
     */
    private final DisplayImageOptions mOptions = BelraDorDisplayUtils
            .getImageOptions(5);

    public CTSchoolListAdapter(Context context, List<CTSchool> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // view type 0 is the empty-list placeholder
        if (getItemViewType(position) == 0) {
            // The placeholder is inflated anew on each call, ignoring convertView. Its container
            // height is set to the parent's measured height so it fills the visible list area.
            convertView = View.inflate(getContext(), R.layout.layout_no_data,
                    null);
            View viewContainer = convertView.findViewById(R.id.ll_container);
            android.view.ViewGroup.LayoutParams layoutParams = viewContainer
                    .getLayoutParams();
            layoutParams.height = parent.getMeasuredHeight();
            viewContainer.setLayoutParams(layoutParams);
        } else {
            ViewHolder holder = null;
            // A new row is inflated only when there is no view to reuse; otherwise the cached
            // holder is read back from the tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.item_ct_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CTSchool item = getItem(position);
            ImageLoader.getInstance().displayImage(item.getBannerSmall(),
                    holder.ivImage, mOptions);
            // An empty school name leaves whatever title text the view already had.
            if (!TextUtils.isEmpty(item.getSchoolName())) {
                holder.tvTitle.setText(item.getSchoolName());
            }
            holder.tvTeacher.setText(item.getTeacherName());
            // The praise count is formatted by StringFormatUtils, and then a fixed text suffix is
            // appended.
            holder.tvCount.setText(StringFormatUtils.formatScanCount(item
                    .getPraiseCount()) + "次赞");
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView ivImage;
        public TextView tvTitle, tvCount;
        public TextView tvTeacher;

        public ViewHolder(View view) {
            ivImage = (ImageView) view.findViewById(R.id.iv_image);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTeacher = (TextView) view.findViewById(R.id.tv_teacher);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
        }
    }

}
