/*
 * Renders the group chat list on top of BasePullListAdapter, which supplies mContext,
 * getItemViewType and the hasNoData flag. Type 0 inflates a placeholder layout that is stretched
 * to most of the screen; other types inflate a chat row. For chat rows the group type selects the
 * avatar source and fallback drawable. The isShowHeader flag turns on a section title, and its
 * text is also chosen by group type.
 */
package com.zalterix.moments.adapter;

import com.zalterix.moments.baseadapter.BasePullListAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.gartatra.util.ScreenUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalterix.moments.activity.groupchat.GroupChat;
import com.zalterix.moments.widget.RoundImageView;

import java.util.List;

/**
 * 群聊列表
 */
public class GroupChatListAdapter extends BasePullListAdapter<GroupChat>{

	private List<GroupChat> list;
	private Context context;
	/**
	 * Each option set uses one drawable for an empty URI, while loading and on failure, and
	 * decodes in RGB_565, which takes 2 bytes per pixel instead of the 4 of ARGB_8888. The three
	 * sets differ only in that drawable.
	 */
	DisplayImageOptions defaultHeadOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_group_head)
			.showImageOnLoading(R.drawable.default_group_head)
			.showImageOnFail(R.drawable.default_group_head) // 设置图片加载或解码过程中发生错误显示的图片
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.build();

	DisplayImageOptions defaultStuHeadOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_group_head_stu)
			.showImageOnLoading(R.drawable.default_group_head_stu)
			.showImageOnFail(R.drawable.default_group_head_stu) // 设置图片加载或解码过程中发生错误显示的图片
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.build();

	DisplayImageOptions defaultTeaHeadOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_group_head_tea)
			.showImageOnLoading(R.drawable.default_group_head_tea)
			.showImageOnFail(R.drawable.default_group_head_tea) // 设置图片加载或解码过程中发生错误显示的图片
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.build();

	public GroupChatListAdapter(Context context, List<GroupChat> list) {
		super(context, list);
		this.list = list;
		this.context = context;

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View mView = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The holder fields that get filled depend on the view type, so the hasNoData branch
			// below needs a view inflated as type 0, and the other branch needs a chat row.
			if(getItemViewType(position)==0){
				mView = ((Activity) mContext).getLayoutInflater()
						.inflate(R.layout.ms_layout_has_no_data, parent, false);
				holder.noDataRootLayout = (LinearLayout) mView
						.findViewById(R.id.root_layout);
					
			}else{
				mView = View.inflate(context, R.layout.gc_item_group_chat, null);
				holder.txtName = (TextView) mView
						.findViewById(R.id.txt_group_name);
				holder.iv_avatar = (RoundImageView) mView.findViewById(R.id.group_chat_head);
				holder.txtTop = (TextView) mView.findViewById(R.id.txt_group_top);
			}
			
			mView.setTag(holder);
		} else {
			mView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		
		 // The placeholder takes the full screen width and two thirds of the height; on a
		 // 1080x1920 screen that is 1080x1280 pixels.
		 if (hasNoData) {
	            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context) * 2 / 3);
	            holder.noDataRootLayout.setLayoutParams(layoutParams);
		 } else {
			 GroupChat dataMsg = list.get(position);
			 holder.txtName.setText(list.get(position).getGroupName());
			
			 // Only group type 3 loads a remote head image; every other type shows the generic
			 // group drawable.
			 if(list.get(position).getGroupType() == 3){
				 if(!StringUtils.isBlank(dataMsg.getGroupHead())){
					 // A type of 1 uses the teacher placeholders, and any other value uses the
					 // student ones, both for the loader options and for a blank head path.
					 if(list.get(position).getType() == 1){
						 ImageLoader.getInstance().displayImage(dataMsg.getGroupHead(), holder.iv_avatar, defaultTeaHeadOptions);
					 }else{
						 ImageLoader.getInstance().displayImage(dataMsg.getGroupHead(), holder.iv_avatar, defaultStuHeadOptions);
					 }

				 }else{
					 if(list.get(position).getType() == 1){
						 holder.iv_avatar.setImageResource(R.drawable.default_group_head_tea);
					 }else{
						 holder.iv_avatar.setImageResource(R.drawable.default_group_head_stu);
					 }
				 }
			 }else{
				 holder.iv_avatar.setImageResource(R.drawable.default_group_head);
			 }
			
			
			 // Group type 1 and 2 get their own titles, and every other type gets the "my group
			 // chats" title.
			 if(list.get(position).isShowHeader()){
				 holder.txtTop.setVisibility(View.VISIBLE);
				 if(list.get(position).getGroupType() == 1){
					 holder.txtTop.setText("部门群聊");
				 }else if(list.get(position).getGroupType() == 2){
					 holder.txtTop.setText("班级群聊");
				 }else{
					 holder.txtTop.setText("我的群聊");

				 }
	         }else{
	        	 holder.txtTop.setVisibility(View.GONE);
	         }
	            
		 }
		
		return mView;
	}

	    private int getScreenWidth() {
	        return Resources.getSystem().getDisplayMetrics().widthPixels;
	    }
	    private int getScreenHeight() {
	        return Resources.getSystem().getDisplayMetrics().heightPixels;
	    }

	private static final class ViewHolder {
		public TextView txtName;
		LinearLayout noDataRootLayout;
	    public RoundImageView iv_avatar ;
	    public TextView txtTop ;


	}


}
