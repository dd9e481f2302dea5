/*
 * Fills one table row for each ranking entry, showing rank, student name and four scores, with
 * alternating row backgrounds. Row views are recycled, and a ViewHolder kept in each view's tag
 * holds its child views.
 */
package com.tortator.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortator.bean.TrainingCampTrainRank;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

public class TrainRankListViewAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * The empty list is replaced by the constructor argument, so the adapter shows the caller's
	 * list object as it stands.
	 */
	private List<TrainingCampTrainRank> rankList = new ArrayList<TrainingCampTrainRank>();
	public TrainRankListViewAdapter(Activity mContext, List<TrainingCampTrainRank> rankList) {
		this.mContext = mContext;
		this.rankList = rankList;
	}

	public int getCount() {
		return rankList.size();
	}

	public Object getItem(int position) {
		return rankList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	/**
	 * Inflates only when convertView is null; otherwise it reuses the view and its cached holder,
	 * then writes every field so no stale values remain.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_training_camp_train_rank, null);
			//排名
			holder.txtSortNum = (TextView)view.findViewById(R.id.txt_sort_num);
			//学生名字
			holder.txtStuName = (TextView)view.findViewById(R.id.txt_stu_name);
			//实训得分
			holder.txtActualPoints = (TextView)view.findViewById(R.id.txt_actual_points);
			//月度得分
			holder.txtMonthPoints = (TextView)view.findViewById(R.id.txt_month_points);
			//季度得分
			holder.txtQuarterPoints = (TextView)view.findViewById(R.id.txt_quarter_points);
			//总得分
			holder.txtTotalPoints = (TextView)view.findViewById(R.id.txt_total_points);
			//行布局
			holder.linearLayoutRank = (LinearLayout)view.findViewById(R.id.ly_rank);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder)view.getTag();

		}
		//奇偶行使用不同背景色
		if(position % 2 == 0 ){
			// Position 0 counts as even; the colour is set on every call because a recycled view
			// may carry the other colour.
			holder.linearLayoutRank.setBackgroundColor(mContext.getResources().getColor(R.color.eng_training_camp_item_test_record_even));
		}
		else{
			holder.linearLayoutRank.setBackgroundColor(mContext.getResources().getColor(R.color.eng_training_camp_item_test_record_odd));
		}
		TrainingCampTrainRank bean = rankList.get(position);

		// Each bean value goes to setText as returned, with no formatting here.
		holder.txtSortNum.setText(bean.getSortNum());
		holder.txtStuName.setText(bean.getStuName());
		holder.txtActualPoints.setText(bean.getActualPoints());
		holder.txtMonthPoints.setText(bean.getMonthPoints());
		holder.txtQuarterPoints.setText(bean.getQuarterPoints());
		holder.txtTotalPoints.setText(bean.getTotalPoints());

		return view;
	}

	/**
	 * Caches the row's child views so recycled rows skip the lookups.
	 */
	class ViewHolder {

		//排名
		private TextView txtSortNum;
		//学生名字
		private TextView txtStuName;
		//实训得分
		private TextView txtActualPoints;
		//月度得分
		private TextView txtMonthPoints;
		//季度得分
		private TextView txtQuarterPoints;
		//总得分
		private TextView txtTotalPoints;
		//行布局
		private LinearLayout linearLayoutRank;
	}

}
