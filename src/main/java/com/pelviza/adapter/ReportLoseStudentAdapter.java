/*
 * Shows a selectable list of students, each with name, class name and a checkbox image, plus a
 * search-failure layout when the inherited view type for a position is 0. The checked state is
 * kept on each ReportLoseStudent item rather than in the views. Tapping a row flips its item and
 * redraws the list, and callers read the selection back from the data list.
 */
package com.pelviza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.pelviza.bean.ReportLoseStudent;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.List;

public class ReportLoseStudentAdapter  extends BasePullListAdapter<ReportLoseStudent>{

	public ReportLoseStudentAdapter(Context context,
			List<ReportLoseStudent> data) {
		super(context, data);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = null;
		// 暂无数据
		if (getItemViewType(position) == 0) {
			// The empty state uses a search-failure layout instead of the generic no-data layout,
			// stretched to the list's measured height.
			returnView = View.inflate(getContext(), R.layout.layout_report_lose_search_failure, null);
			// 设置为父视图的高度
			View llContainer = (View) returnView.findViewById(R.id.ll_container);
			ViewGroup.LayoutParams params = llContainer.getLayoutParams();
			params.height = parent.getMeasuredHeight();
			llContainer.setLayoutParams(params);
		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_list_view_report_lose_student, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ReportLoseStudent item = getItem(position);
			// Only the first row hides its divider, so dividers separate rows without one above
			// the top row.
			if (position == 0) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			if (item.isChecked()) {
				holder.checkBoxIv.setImageResource(R.drawable.ic_check_box_checked);
			} else {
				holder.checkBoxIv.setImageResource(R.drawable.ic_check_box_normal);
			}
			// The listener is replaced on every bind, so a recycled row toggles the item it now
			// shows rather than the one it was inflated for.
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setChecked(!item.isChecked());
					// Redrawing is what updates the checkbox image; the click itself changes only
					// the item's state.
					notifyDataSetChanged();
				}
			});
			
			holder.nameTv.setText(item.getName());
			holder.classNameTv.setText(item.getClassName());
			
			returnView = convertView;
		}
		return returnView;
	}
	
	static class ViewHolder {
        public View rootView;
        public View divider;
        public ImageView checkBoxIv;
		public TextView nameTv;
        public TextView classNameTv;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.divider = (View) rootView.findViewById(R.id.divider);
            this.checkBoxIv = (ImageView) rootView.findViewById(R.id.iv_checkBox);
            this.nameTv = (TextView) rootView.findViewById(R.id.tv_name);
            this.classNameTv = (TextView) rootView.findViewById(R.id.tv_className);
        }
	}

}
