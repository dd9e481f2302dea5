/*
 * Builds ListView rows for a list of homework groups entirely in code, with no XML layouts.
 * itemView builds each row's card shell once and tags its title, right-side text and item
 * container with ids 100, 101 and 110, which ViewHolder looks up. getView then fills the container
 * again with one contentUnit per HomeworkBean each time a row is bound. contentUnit builds a
 * status line chosen by the submit flag and type, then the item's numbered title. A tap on the
 * title sends the bean to the HomeWorkDoListener passed to the constructor.
 */
package com.tortator.homework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.tortator.homework.check.HomeWorkGroup;
import com.tortator.homework.check.HomeworkBean;
import com.tortator.util.SelectorUtil;
import com.tortator.util.VerticalImageSpan;
import com.altavio.youxuetong.R;

import java.util.List;

public class HomeWorkListViewAdapter extends BaseAdapter {
	private Context context;
	private List<HomeWorkGroup> homeWorkList;
	private LayoutInflater mInflater;
	/**
	 * Receives the HomeworkBean whose title row was tapped.
	 */
	private HomeWorkDoListener homeWorkCheckListener;
	public HomeWorkListViewAdapter(Context context, List<HomeWorkGroup> homeWorkList,HomeWorkDoListener homeWorkCheckListener) {
		this.context=context;
		this.homeWorkList=homeWorkList;
		this.homeWorkCheckListener=homeWorkCheckListener;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return homeWorkList.size();
	}

	@Override
	public Object getItem(int position) {
		return homeWorkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying a
		// group.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new shell is built from whichever group is bound first. Its title is overwritten at
		// every bind below, so recycled rows show the right group.
		if (convertView == null) {
			convertView = itemView(homeWorkList.get(position));
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still holds the previous group's items. Without clearing, items from both
		// groups would pile up.
		holder.itemsLear.removeAllViews();
		for(int i=0;i<homeWorkList.get(position).getHomeworks().size();i++){
			// i + 1 makes the visible numbering start at 1, so the first item reads "1. title".
			holder.itemsLear.addView(contentUnit(homeWorkList.get(position).getHomeworks().get(i),i+1));
		}
		// Each group must hold at least one homework. An empty group throws
		// IndexOutOfBoundsException here.
		holder.txtTitle.setText(homeWorkList.get(position).getHomeworks().get(0).getMainTitle());
		return convertView;
	}
	/**
	 * Finds views by the fixed ids set in itemView, so those ids must stay in step with the ones
	 * used here.
	 */
	static class ViewHolder {
		public TextView txtTitle;
		public TextView txtOperT;
		public LinearLayout itemsLear;
		ViewHolder(View view) {
			txtTitle = (TextView) view.findViewById(100);
			txtOperT = (TextView) view.findViewById(101);
			itemsLear = (LinearLayout) view.findViewById(110);
		}
	}
	/**
	 * Row layout: a grey outer layout holds a white vertical card with a 10dp top margin, which
	 * shows as a gap between rows. The card contains a header with the title on the left and green
	 * text on the right over a 0.5dp divider, then an empty item container with a 15dp bottom
	 * margin.
	 */
	public LinearLayout itemView(final HomeWorkGroup homeWork) {
		AbsListView.LayoutParams listLayoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
		linearLayout.setLayoutParams(listLayoutParams);

		LinearLayout linearLayout1 = new LinearLayout(context);
		linearLayout1.setId(99);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams l1LayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		l1LayoutParams.leftMargin = DisplayUtil.dip2px(0);
		l1LayoutParams.rightMargin = DisplayUtil.dip2px(0);
		l1LayoutParams.topMargin = DisplayUtil.dip2px(10);
		l1LayoutParams.bottomMargin = DisplayUtil.dip2px(0);
		linearLayout1.setBackgroundColor(Color.WHITE);
		linearLayout1.setLayoutParams(l1LayoutParams);

		RelativeLayout relativeLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams l2LayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		l2LayoutParams.bottomMargin = DisplayUtil.dip2px(0);
		relativeLayout.setLayoutParams(l2LayoutParams);

		RelativeLayout.LayoutParams h1LayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		h1LayoutParams.leftMargin = DisplayUtil.dip2px(12);
		h1LayoutParams.topMargin = DisplayUtil.dip2px(10);
		h1LayoutParams.bottomMargin = DisplayUtil.dip2px(10);
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setText(homeWork.getHomeworks().get(0).getMainTitle());
		textView.setTextColor(Color.parseColor("#999999"));
		textView.setTextSize(14);
		textView.setId(100);
		h1LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textView.setLayoutParams(h1LayoutParams);
		relativeLayout.addView(textView);

		RelativeLayout.LayoutParams h2LayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		h2LayoutParams.leftMargin = DisplayUtil.dip2px(1);
		h2LayoutParams.topMargin = DisplayUtil.dip2px(10);
		h2LayoutParams.rightMargin = DisplayUtil.dip2px(12);
		TextView textView1 = new TextView(context);
		textView1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		textView1.setTextColor(Color.parseColor("#61cc73"));
		textView1.setTextSize(14);
		textView1.setId(101);
		h2LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textView1.setLayoutParams(h2LayoutParams);
		relativeLayout.addView(textView1);
		RelativeLayout.LayoutParams h3LayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(0.5f));
		TextView textViewH = new TextView(context);
		textViewH.setBackgroundColor(Color.parseColor("#ededed"));
		textViewH.setLayoutParams(h3LayoutParams);
		// The rule is added after setLayoutParams, but it is added to the same params object, so
		// it still applies at layout.
		h3LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
		relativeLayout.addView(textViewH);

		linearLayout1.addView(relativeLayout);
		
		LinearLayout linearLayout2 = new LinearLayout(context);
		linearLayout2.setId(110);
		linearLayout2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams b1LayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		b1LayoutParams.topMargin = DisplayUtil.dip2px(0);
		b1LayoutParams.bottomMargin =DisplayUtil.dip2px(15);
		linearLayout2.setLayoutParams(b1LayoutParams);
		linearLayout1.addView(linearLayout2);

		linearLayout.addView(linearLayout1);
		return linearLayout;
	}
	
	/**
	 * position is the 1-based number shown before the title, not the adapter position.
	 */
	public LinearLayout contentUnit(final HomeworkBean homeworkBean,int position) {
		LinearLayout linearLayout3 = new LinearLayout(context);
		linearLayout3.setId(120);
		linearLayout3.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams b1LayoutParams3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		b1LayoutParams3.leftMargin = DisplayUtil.dip2px(0);
		b1LayoutParams3.rightMargin = DisplayUtil.dip2px(0);
		b1LayoutParams3.topMargin = DisplayUtil.dip2px(0);
		b1LayoutParams3.bottomMargin = DisplayUtil.dip2px(0);
		linearLayout3.setBackgroundColor(Color.WHITE);
		linearLayout3.setLayoutParams(b1LayoutParams3);
		
		LinearLayout.LayoutParams b1LayoutParams1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		b1LayoutParams1.leftMargin = DisplayUtil.dip2px(27);
		b1LayoutParams1.topMargin = DisplayUtil.dip2px(8);
		b1LayoutParams1.rightMargin = DisplayUtil.dip2px(0);
		b1LayoutParams1.bottomMargin = DisplayUtil.dip2px(7);
		TextView textView3 = new TextView(context);
		textView3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView3.setTextSize(14);
		
		// For an unsubmitted item, empty text at size 0 shrinks the status line to about its 8dp
		// top and 7dp bottom margins.
		if(homeworkBean.getIsSubmit() == 0){
			textView3.setText("");
			textView3.setTextSize(0);
			textView3.setTextColor(Color.parseColor("#61cc73"));
		}else{
			// Stays as the status text for submitted items whose type is not 1 to 4.
			textView3.setText("已提交");
			textView3.setTextColor(Color.parseColor("#999999"));
			// Type 1 shows a score; with a score of 85 the line reads "成绩: 85分", with "85分" in
			// orange.
			if(homeworkBean.getType() == 1){
				textView3.setText("成绩: ");
				String scoreStr = homeworkBean.getScore()+"分";
				SpannableString ss = new SpannableString(scoreStr);
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9a0d")), 0, scoreStr.length(), 
						Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
				// Passing false makes AbsoluteSizeSpan read the size as pixels, so 14sp is
				// converted with sp2px first.
				ss.setSpan(new AbsoluteSizeSpan((int)DisplayUtil.sp2px(14),false), 0, scoreStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				textView3.append(ss);		
			}else if(homeworkBean.getType() == 2 || homeworkBean.getType() == 4){
				// For types 2 and 4 the score is a star count: 0 keeps "已提交" and adds no stars,
				// while 3 gives "评分:" followed by three stars.
				if(homeworkBean.getScore()==0){
					textView3.setText("已提交");
				}else{
					textView3.setText("评分:");
				}
				for(int i=0;i<homeworkBean.getScore();i++){
					Drawable d = context.getResources().getDrawable(R.drawable.ms_icon_star);
					// ImageSpan draws the drawable within its bounds, so they are set to a 15dp
					// square.
					d.setBounds(0, 0, DisplayUtil.dip2px(15),DisplayUtil.dip2px(15));
					VerticalImageSpan is = new VerticalImageSpan(d);
					SpannableString spannableString = new SpannableString("   ");
					// The image covers only the third of the three spaces, so the first two act as
					// a gap before each star.
					spannableString.setSpan(is, 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					textView3.append(spannableString);
				}
			}else if(homeworkBean.getType() == 3){
				// Type 3 shows a percentage; a score of 90 gives "正确率: 90%".
				textView3.setText("正确率: ");
				String scoreStr = homeworkBean.getScore()+"%";
				SpannableString ss = new SpannableString(scoreStr);
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9a0d")), 0, scoreStr.length(), 
						Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
				ss.setSpan(new AbsoluteSizeSpan((int)DisplayUtil.sp2px(14),false), 0, scoreStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				textView3.append(ss);		
			}
	
		}
		
		textView3.setLayoutParams(b1LayoutParams1);
		linearLayout3.addView(textView3);
		
		LinearLayout.LayoutParams b1LayoutParams2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		b1LayoutParams2.leftMargin = DisplayUtil.dip2px(12);
		b1LayoutParams2.topMargin = DisplayUtil.dip2px(0);
		b1LayoutParams2.rightMargin = DisplayUtil.dip2px(12);
		b1LayoutParams2.bottomMargin = DisplayUtil.dip2px(0);
		TextView textView5 = new TextView(context);
		textView5.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView5.setMinHeight(DisplayUtil.dip2px(50));
		textView5.setPadding(DisplayUtil.dip2px(15),DisplayUtil.dip2px(6),DisplayUtil.dip2px(15), DisplayUtil.dip2px(6));
		textView5.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.parseColor("#eef5f9"),
				0, 0));
		// For item 2 with title "Unit 3" the text is "2. Unit 3 ".
		textView5.setText(position+". "+homeworkBean.getTitle()+" ");
		// 设置行间距更加合理
		textView5.setLineSpacing(0, (float) 1.3);
		if(homeworkBean.getIsSubmit() == 0){
			textView5.setTextColor(Color.parseColor("#333333"));
		}else{
			textView5.setTextColor(Color.parseColor("#333333"));
		}
		textView5.setTextSize(15);
		textView5.setId(104);
		textView5.setLayoutParams(b1LayoutParams2);
		textView5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final homeworkBean captured here is the one this row was built for, so each
				// title sends its own item.
				homeWorkCheckListener.onDoWork(homeworkBean);
			}
		});
		linearLayout3.addView(textView5);
		return linearLayout3;
	} 
    
	public interface HomeWorkDoListener{
		public void onDoWork(HomeworkBean homeworkBean);
	}
}
