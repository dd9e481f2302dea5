/*
 * Renders a list of homework groups as rows built entirely in code: one white card per group, with
 * a header line and a vertical stack of entries, one per homework. getView creates a row through
 * itemView only when no recycled view is given. On every bind it clears and refills the entry
 * stack with contentUnit, then resets the header title and action text. The isSelectDate flag is
 * set from outside and switches the header action between delete and remind; it also suppresses
 * entry clicks. Every user action goes out through the HomeWorkCheckListener passed to the
 * constructor, and views are found again by fixed numeric ids that itemView assigns.
 */
package com.tortator.homework.check;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.util.List;

public class HomeWorkCheckListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Backing data, read by position on every call; each group must hold at least one homework,
	 * because the title and remind flag are read from element 0.
	 */
	private List<HomeWorkGroup> homeWorkList;
	/**
	 * getView reads this on each bind, so the header action changes only after the list rebinds,
	 * while entry click handlers read it at the moment they are tapped.
	 */
	private boolean isSelectDate;
	private HomeWorkCheckListener homeWorkCheckListener;
	public HomeWorkCheckListViewAdapter(Context context,
			List<HomeWorkGroup> homeWorkGroupList,
			HomeWorkCheckListener homeWorkCheckListener) {
		super();
		this.context = context;
		this.homeWorkList = homeWorkGroupList;
		this.homeWorkCheckListener = homeWorkCheckListener;
		this.mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return homeWorkList.size();
	}

	public Object getItem(int position) {
		return homeWorkList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean isSelectDate() {
		return isSelectDate;
	}

	public void setSelectDate(boolean isSelectDate) {
		this.isSelectDate = isSelectDate;
	}

	/**
	 * Binds one group: reuses or builds the row, rebuilds its entries, then picks the header
	 * action from isSelectDate and the first homework's isShowHurry value.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view ;
		if (convertView == null) {
			// itemView already sets a title, but it is set again below because a recycled row
			// still shows another group's content.
			view = 	itemView(homeWorkList.get(position));
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		// Entries are removed and recreated on every bind, so a recycled row never keeps the
		// previous group's entries; numbering passed to contentUnit starts at 1.
		holder.itemsLear.removeAllViews();
		for(int i = 0 ; i < homeWorkList.get(position).getHomeworks().size() ; i++){
			holder.itemsLear.addView(contentUnit(homeWorkList.get(position).getHomeworks().get(i),i+1));
		}
		// Throws IndexOutOfBoundsException when the group's homework list is empty.
		holder.txtTitle.setText(homeWorkList.get(position).getHomeworks().get(0).getMainTitle());
		if(isSelectDate){
			holder.txtOperT.setText("删除");
			holder.txtOperT.setTextColor(Color.parseColor("#ff9a0d"));
			// The listener is replaced on every bind, so a recycled row reports the group at its
			// current position rather than the one it was built for.
			holder.txtOperT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					homeWorkCheckListener.onDelete(homeWorkList.get(position));
				}
			});
			holder.txtOperT.setVisibility(View.VISIBLE);
		}else{
			// The remind action shows only when isShowHurry equals 1; any other value hides the
			// action with GONE, so it takes no space in the header.
			if(homeWorkList.get(position).getHomeworks().get(0).getIsShowHurry() == 1){
				holder.txtOperT.setText("一键催交" );
				holder.txtOperT.setTextColor(Color.parseColor("#61cc73"));
				holder.txtOperT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						homeWorkCheckListener.onRemindWork(homeWorkList.get(position));
					}
				});
				holder.txtOperT.setVisibility(View.VISIBLE);
			}else{
				holder.txtOperT.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Caches the three views getView rewrites; the ids 100, 101 and 110 must stay equal to those
	 * set in itemView, or findViewById returns null and binding fails.
	 */
	static class ViewHolder {
		public TextView txtOperT;
		public TextView txtTitle;
		public LinearLayout itemsLear;
		ViewHolder(View view) {
			this.txtTitle = (TextView) view.findViewById(100);
			this.txtOperT = (TextView) view.findViewById(101);
			this.itemsLear = (LinearLayout) view.findViewById(110);
		}

	}

	/**
	 * Builds one row: a grey outer LinearLayout holding a white vertical card with a 10dp top
	 * margin. The card holds a RelativeLayout header (title id 100 at left, action id 101 at
	 * right, a 0.5dp divider at the bottom) followed by the empty entry container id 110. The
	 * homework argument only supplies the initial title.
	 */
	public LinearLayout itemView(final HomeWorkGroup homework) {
		// The outer view is a direct child of the list, so it gets AbsListView layout params
		// rather than LinearLayout ones.
		AbsListView.LayoutParams unlayout = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout lear = new LinearLayout(context);
		lear.setBackgroundColor(Color.parseColor("#f5f5f5"));
		lear.setLayoutParams(unlayout);
		
		LinearLayout contentlear = new LinearLayout(context);
		contentlear.setId(99);
		contentlear.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams cotentLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cotentLayout.leftMargin = DisplayUtil.dip2px(0f);
		cotentLayout.rightMargin = DisplayUtil.dip2px(0f);
		cotentLayout.topMargin = DisplayUtil.dip2px(10f);
		cotentLayout.bottomMargin = DisplayUtil.dip2px(0f);
		contentlear.setBackgroundColor(Color.WHITE);
		contentlear.setLayoutParams(cotentLayout);

		// 头部
		RelativeLayout headlear = new RelativeLayout(context);
		
		LinearLayout.LayoutParams headlayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headlayout.bottomMargin = DisplayUtil.dip2px(0f);
		headlear.setLayoutParams(headlayout);
		
		RelativeLayout.LayoutParams txtTitleT = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtTitleT.leftMargin =DisplayUtil.dip2px(12f);
		txtTitleT.topMargin =DisplayUtil.dip2px(10f);
		txtTitleT.bottomMargin =DisplayUtil.dip2px(10f);
		TextView txtTitle = new TextView(context); 
		txtTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		txtTitle.setText(homework.getHomeworks().get(0).getMainTitle());
		txtTitle.setTextColor(Color.parseColor("#999999"));
		txtTitle.setTextSize(14);
		txtTitle.setId(100);
		txtTitleT.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		txtTitle.setLayoutParams(txtTitleT);
		headlear.addView(txtTitle);
		
		RelativeLayout.LayoutParams txtOperTT = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtOperTT.leftMargin =DisplayUtil.dip2px(1f);
		txtOperTT.topMargin =DisplayUtil.dip2px(10f);
		txtOperTT.rightMargin =DisplayUtil.dip2px(12f);
		// Text, click handling and visibility are left unset here; getView sets them on each bind.
		TextView txtOperT = new TextView(context); 
		txtOperT.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		txtOperT.setTextColor(Color.parseColor("#61cc73"));
		txtOperT.setTextSize(14);
		txtOperT.setId(101);
		txtOperTT.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txtOperT.setLayoutParams(txtOperTT);
		headlear.addView(txtOperT);
		
		RelativeLayout.LayoutParams txtFooterTT = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(0.5f));
		TextView txtFooterT = new TextView(context); 
		txtFooterT.setBackgroundColor(Color.parseColor("#ededed"));
		txtFooterT.setLayoutParams(txtFooterTT);
		// The rule is added after setLayoutParams, but it mutates the same params object the view
		// holds, so it still applies at layout.
		txtFooterTT.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		headlear.addView(txtFooterT);

		contentlear.addView(headlear);
		
		LinearLayout contentlistlear = new LinearLayout(context);
		contentlistlear.setId(110);
		contentlistlear.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams cotentlistLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cotentlistLayout.topMargin =DisplayUtil.dip2px(15f);
		contentlistlear.setLayoutParams(cotentlistLayout);
		contentlear.addView(contentlistlear);
		lear.addView(contentlear);
		return lear;
	}

	/**
	 * Builds one clickable entry: sumid is the 1-based number shown before the title, followed by
	 * a styled progress fragment.
	 */
	public TextView contentUnit(final HomeworkBean homeworkBean,final int sumid) {
		LinearLayout.LayoutParams unlayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		unlayout.leftMargin =DisplayUtil.dip2px(12f);
		unlayout.topMargin =DisplayUtil.dip2px(0f);
		unlayout.rightMargin =DisplayUtil.dip2px(12f);
		unlayout.bottomMargin = DisplayUtil.dip2px(15f);
		TextView itemView = new TextView(context);
		itemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		itemView.setMinHeight(DisplayUtil.dip2px(50f));
		itemView.setPadding(DisplayUtil.dip2px(15f),DisplayUtil.dip2px(6f),DisplayUtil.dip2px(15f),DisplayUtil.dip2px(6f));
		itemView.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(4f), Color.parseColor("#eef5f9"), Color.TRANSPARENT, 0));
		itemView.setText(sumid+". "+homeworkBean.getTitle()+" ");
		itemView.setTextColor(Color.parseColor("#333333"));
		itemView.setLineSpacing(0f, 1.3f);
		
		// For example, 3 finished of 10 gives "3/10已完成" (7 chars); indexOf("/") is 1, so
		// finishCount styles [0,1) and toatalcount styles [1,7), including the suffix.
		String conctent = homeworkBean.getFinishedCount()+"/"+homeworkBean.getTotalCount()+"已完成";   
		SpannableString span = new SpannableString(conctent);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff9a0d"));  
		TextAppearanceSpan sizeSpan = new TextAppearanceSpan(context,R.style.finishCount);
		span.setSpan(sizeSpan,0,conctent.indexOf("/"),Spannable.SPAN_INCLUSIVE_EXCLUSIVE) ;  
		TextAppearanceSpan ToatalsizeSpan = new TextAppearanceSpan(context,R.style.toatalcount);
		span.setSpan(ToatalsizeSpan,conctent.indexOf("/"),conctent.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE) ;  
		itemView.append(span);
		// This size applies to the whole text; the text appearance spans can override it within
		// their ranges where their styles define a size.
		itemView.setTextSize(15f);
		itemView.setId(104);
		itemView.setLayoutParams(unlayout);
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked at tap time, so entries ignore taps in delete mode even if they were
				// rendered before the mode changed.
				if(!isSelectDate){
					homeWorkCheckListener.onCheckWork(homeworkBean);
				}
			}
		});
		return itemView;
	}
	/**
	 * Builds a sample entry with fixed texts and the launcher icon (id 103) at left. A text column
	 * sits to its right: a single-line title ellipsized in the middle, over a progress line.
	 */
	public RelativeLayout contentUnitold() {
		RelativeLayout unRel = new RelativeLayout(context);
		LinearLayout.LayoutParams unlayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		unlayout.topMargin =DisplayUtil.dip2px(0f);
		unRel.setLayoutParams(unlayout);
		
		RelativeLayout.LayoutParams imgTail = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(48f), DisplayUtil.dip2px(48f));
		imgTail.leftMargin =DisplayUtil.dip2px(12f);
		imgTail.topMargin =DisplayUtil.dip2px(0f);
		imgTail.bottomMargin =DisplayUtil.dip2px(15f);
		imgTail.rightMargin =DisplayUtil.dip2px(0f);
		ImageView imgTails = new ImageView(context);
		imgTails.setImageResource(R.drawable.ic_launcher);
		imgTails.setId(103);
		imgTails.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgTail.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgTails.setLayoutParams(imgTail);
		unRel.addView(imgTails);
		LinearLayout unlear = new LinearLayout(context);
		unlear.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams unlayoutre = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		unlayoutre.leftMargin =DisplayUtil.dip2px(8f);
		unlayoutre.rightMargin =DisplayUtil.dip2px(12f);
		unlayoutre.topMargin =DisplayUtil.dip2px(6f);
		unlayoutre.bottomMargin =DisplayUtil.dip2px(0f);
		// Places the text column after the image, so the image must keep id 103.
		unlayoutre.addRule(RelativeLayout.RIGHT_OF, 103);
		unlear.setLayoutParams(unlayoutre);
		
		LinearLayout.LayoutParams unLayTitle = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView itemView = new TextView(context);
		itemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		itemView.setText("Unit One how oldrrrrrrrrrrrrrrrrrrrrr....(单词)(朗读)");
		itemView.setSingleLine();  
		itemView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
		itemView.setTextColor(Color.parseColor("#666666"));
		itemView.setTextSize(15f);
		itemView.setId(104);
		itemView.setLayoutParams(unLayTitle);
		unlear.addView(itemView);
		
		LinearLayout.LayoutParams conTentLay = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		conTentLay.topMargin = DisplayUtil.dip2px(6f);
		TextView itemContent = new TextView(context);
		itemContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		String conctent = "20/30";   
		SpannableString span = new SpannableString(conctent);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#61cc73"));  
		// Colors the first two characters, the "20" in "20/30"; the range is fixed and does not
		// follow the string's length.
		span.setSpan(colorSpan,0,2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE) ;  
		itemContent.append(span);
		itemContent.append(" 已经完成");
		
		itemContent.setTextColor(Color.parseColor("#666666"));
		itemContent.setTextSize(14f);
		itemContent.setId(105);
		itemContent.setLayoutParams(unLayTitle);
		unlear.addView(itemContent);
		unRel.addView(unlear);
		
		return unRel;
	}
}
