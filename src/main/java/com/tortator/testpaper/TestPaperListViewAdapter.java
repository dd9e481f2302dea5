/*
 * Binds TestPaperItem rows into a pull list, with a separate placeholder row when there is no
 * data. The view type from BasePullListAdapter picks the layout: type 0 uses the no-data layout,
 * and any other type uses the paper item layout with a title and bottom divider. hasNoData and
 * mContext come from the base class.
 */
package com.tortator.testpaper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.List;

/**
 * 功能：试卷列表ListView适配器
 */
public class TestPaperListViewAdapter extends BasePullListAdapter<TestPaperItem> implements View.OnClickListener {

    private Context context;
    /**
     * Holds the same list instance that is handed to the base adapter.
     */
    private List<TestPaperItem> testPaperItems;

    public TestPaperListViewAdapter(Context context, List<TestPaperItem> testPaperItems) {
        super(context, testPaperItems);
        this.context = context;
        this.testPaperItems = testPaperItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // A holder is made only when a row is inflated. A recycled row reuses the holder stored in
        // its tag, so its layout type stays the one chosen at inflation.
        if (convertView == null) {
            holder = new ViewHolder();
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                // mContext is cast to Activity, so the adapter must be built with an Activity
                // context.
                view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);
                holder.noDataRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
                TextView txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.en_icon_no_data_testpaper);
                // setCompoundDrawables draws with the bounds already set, so the icon needs
                // explicit bounds to appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txtNoData.setCompoundDrawables(null, drawable, null, null);
                txtNoData.setText("暂时没有内容");
            } else {
                view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.test_paper_list_item, parent, false);
                holder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
                holder.txtBottom = (TextView) view.findViewById(R.id.bottom_divider);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The placeholder is sized to the full screen width and two thirds of its height, for
        // example 1080 by 1280 on a 1080 by 1920 screen. This relies on the holder coming from a
        // type 0 row.
        if (hasNoData == true) {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(getScreenWidth(), getScreenHeight() * 2 / 3);
            holder.noDataRootLayout.setLayoutParams(layoutParams);
        } else {
            TestPaperItem model = testPaperItems.get(position);
            // 设置各项值
            holder.txtTitle.setText(testPaperItems.get(position).getTitle());
            // The last row hides its divider, and INVISIBLE keeps the row's height unchanged.
            if (position + 1 == getCount()) {
                holder.txtBottom.setVisibility(View.INVISIBLE);
            } else {
                holder.txtBottom.setVisibility(View.VISIBLE);
            }
            // Assigned papers show a lighter grey title (#808080) and the others a darker one
            // (#323232).
            if (testPaperItems.get(position).isAssigned()) {
                holder.txtTitle.setTextColor(Color.parseColor("#808080"));
            } else {
                holder.txtTitle.setTextColor(Color.parseColor("#323232"));
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth() {
        // Reads the system display metrics rather than the activity's own resources.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Caches row views; only the fields for the row's layout type are set.
     */
    private static final class ViewHolder {
        public TextView txtTitle;
        public TextView txtBottom;
        LinearLayout noDataRootLayout;
    }
}
