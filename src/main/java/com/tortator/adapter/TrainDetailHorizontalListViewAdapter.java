/*
 * Supplies the day tiles for a horizontal list of training-camp schedule records. Each tile either
 * shows a current-day image or the text "N天" on a green or gray background. The look is chosen by
 * comparing the record's scheduled day with today's date as yyyyMMdd integers, by the isOverdue
 * flag, and by the selected position. getView reads positionSelect at render time, so a new
 * selection only shows on tiles drawn after setPositionSelect.
 */
package com.tortator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortator.bean.TrainingCampTrainRecord;
import com.altavio.youxuetong.R;
import com.zalterix.moments.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrainDetailHorizontalListViewAdapter extends BaseAdapter {
	private List<TrainingCampTrainRecord> list = new ArrayList<TrainingCampTrainRecord>();
	private LayoutInflater inflater;
	private HorizontalListView mListView;
	private Context ctx;
	/**
	 * -1 means no selection. Any other index makes that tile take the current-day look, and the
	 * other tiles are re-derived from dates alone.
	 */
	private int positionSelect = -1;
	/**
	 * These date fields are overwritten on every getView call, so they hold only the date from the
	 * latest render.
	 */
	private int year ;
	private int monthOfYear;
	private int dayOfMonth;
	/**
	 * When true, position 0 always gets the current-day look and other tiles are colored only by
	 * finish status, without comparing dates.
	 */
	private boolean isOverdue;
	private String monthOfYearStr,dayOfMonthStr;

	public TrainDetailHorizontalListViewAdapter(Context ctx, List<TrainingCampTrainRecord> list, HorizontalListView mListView,boolean isOverdue) {
		// The caller's list reference is stored as is, so the ArrayList created at the field
		// declaration is replaced.
		this.list = list;
		this.inflater = LayoutInflater.from(ctx);
		this.ctx = ctx;
		this.mListView = mListView;
		this.isOverdue = isOverdue;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflated views are reused through the holder tag, so every branch below must set
		// visibility, text and background again, or a recycled tile keeps the stale state of
		// another row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_training_camp_train_detail, null);
			holder.txtDay = (TextView) convertView.findViewById(R.id.txt_day);
			holder.linearLayoutDay = (LinearLayout) convertView.findViewById(R.id.ly_day);
			holder.imgCurrentDay = (ImageView) convertView.findViewById(R.id.img_current_day);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Calendar c = Calendar.getInstance();  
		year = c.get(Calendar.YEAR); 
		// Calendar.MONTH is zero-based, so January comes back as 0 and becomes 1 here.
		monthOfYear = c.get(Calendar.MONTH) + 1;
		dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		
		// Zero-padding keeps the joined string at eight digits, so month 3 and day 5 become "03"
		// and "05".
		if(monthOfYear < 10){
			monthOfYearStr = "0" + monthOfYear;
		}else{
			monthOfYearStr = monthOfYear + "";
		}
		if(dayOfMonth < 10){
			dayOfMonthStr = "0" + dayOfMonth;
		}else{
			dayOfMonthStr = dayOfMonth + "";
		}
		holder.txtDay.getPaint().setFakeBoldText(true);
		TrainingCampTrainRecord trainingCampTrainRecord = list.get(position);
		// Dates are compared as yyyyMMdd integers
		String dateStr = year + "-" + monthOfYearStr + "-" + dayOfMonthStr;
		// Joining the split pieces drops the hyphens, turning year-03-05 into year0305, so integer
		// order matches date order.
		String[] splitStrs = dateStr.split("-");
		String nowTimeStr = "";
		for(int i=0;i<splitStrs.length;i++){
			String temp = nowTimeStr + splitStrs[i];
			nowTimeStr = temp;
		}
		
		int nowTime = Integer.valueOf(nowTimeStr);
		
		// The scheduled day must use the same hyphenated, zero-padded form for the comparison to
		// hold. Integer.valueOf throws NumberFormatException if non-digits remain after the
		// hyphens are removed.
		String[] splitStrsTwo = trainingCampTrainRecord.getScheduledDay().split("-");
		String trainTimeStr = "";
		for(int j=0;j<splitStrsTwo.length;j++){
			String temp2 = trainTimeStr + splitStrsTwo[j];
			trainTimeStr = temp2;
		}
		
		int trainTime = Integer.valueOf(trainTimeStr);
		
	    if(isOverdue){
	    	if(position == 0){
	    		holder.linearLayoutDay.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_train_detail_day_green));
	    		holder.imgCurrentDay.setVisibility(View.VISIBLE);
	    		holder.txtDay.setVisibility(View.GONE);
	    	}else{
	    		holder.imgCurrentDay.setVisibility(View.GONE);
	    		holder.txtDay.setVisibility(View.VISIBLE);
	    		holder.txtDay.setText((position + 1) +"天");
		    	// Any finishOnTime value other than "0" counts as finished and gives green; "0"
		    	// gives gray.
		    	if(!trainingCampTrainRecord.getFinishOnTime().equals("0")){
		    		holder.linearLayoutDay.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_train_detail_day_green));
		    	}else{
		    		holder.linearLayoutDay.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_train_detail_day_gray));
		    	}
	    	}
	    }else{
	    	// A tile for today gets the current-day image, a past tile shows its day number
	    	// colored by finish status, and a future tile is gray.
	    	if(trainTime == nowTime){
	    		holder.linearLayoutDay.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_train_detail_day_green));
	    		holder.imgCurrentDay.setVisibility(View.VISIBLE);
	    		holder.txtDay.setVisibility(View.GONE);
	    	}else if(trainTime < nowTime){
	    		holder.imgCurrentDay.setVisibility(View.GONE);
	    		holder.txtDay.setVisibility(View.VISIBLE);
	    		holder.txtDay.setText((position + 1) +"天");
		    	if(!trainingCampTrainRecord.getFinishOnTime().equals("0")){
		    		holder.linearLayoutDay.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_train_detail_day_green));
		    	}else{
		    		holder.linearLayoutDay.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_train_detail_day_gray));
		    	}
	    	}else{
	    		holder.linearLayoutDay.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_train_detail_day_gray));
	    		holder.imgCurrentDay.setVisibility(View.GONE);
	    		holder.txtDay.setVisibility(View.VISIBLE);
	    		holder.txtDay.setText((position + 1) +"天");
	    	}
	    }
	    // This pass runs after the branches above and overwrites their result for every tile,
	    // including in overdue mode.
	    if(getPositionSelect()!=-1){
	    	if(getPositionSelect() == position){
	    		holder.linearLayoutDay.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_train_detail_day_green));
	    		holder.imgCurrentDay.setVisibility(View.VISIBLE);
	    		holder.txtDay.setVisibility(View.GONE);
	    	}else{
	    		// Today and earlier days are colored by finish status, so today loses its
	    		// current-day image when another tile is selected.
	    		if(trainTime <= nowTime){
	    			holder.imgCurrentDay.setVisibility(View.GONE);
		    		holder.txtDay.setVisibility(View.VISIBLE);
		    		holder.txtDay.setText((position + 1) +"天");
		    		if(!trainingCampTrainRecord.getFinishOnTime().equals("0")){
		    			holder.linearLayoutDay.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_train_detail_day_green));
		    		}else{
		    			holder.linearLayoutDay.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_train_detail_day_gray));
		    		}
		    	}else{
		    		holder.linearLayoutDay.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_train_detail_day_gray));
		    		holder.imgCurrentDay.setVisibility(View.GONE);
		    		holder.txtDay.setVisibility(View.VISIBLE);
		    		holder.txtDay.setText((position + 1) +"天");
		    	}
	    	}
	    	
	    }
		return convertView;
	}

	/**
	 * Caches the three child views of a tile so that findViewById runs only when a view is first
	 * inflated.
	 */
	class ViewHolder {
		private TextView txtDay;
		private LinearLayout linearLayoutDay;
		private ImageView imgCurrentDay;

		public LinearLayout getLinearLayoutDay() {
			return linearLayoutDay;
		}

		public void setLinearLayoutDay(LinearLayout linearLayoutDay) {
			this.linearLayoutDay = linearLayoutDay;
		}
	}

	public int getPositionSelect() {
		return positionSelect;
	}

	/**
	 * The tiles are not redrawn here; the new value applies at the next getView call.
	 */
	public void setPositionSelect(int positionSelect) {
		this.positionSelect = positionSelect;
	}

}
