/*
 * Renders a pull-to-refresh list of announcement comments, where each row is either one "no data"
 * placeholder or a comment with avatar, name, time, content, an optional quoted reply and a delete
 * button. The constructor reads the current user's role id and type from RequestUtil and casts the
 * context to onDeleteListener. getView chooses the layout from the inherited getItemViewType,
 * where 0 means placeholder, and fills the row according to the inherited hasNoData flag. Avatar
 * and delete clicks come back to this adapter's onClick, which finds the row from the position
 * stored in the view's tag.
 */
package com.zalterix.moments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.app.util.DateUtil;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.baseadapter.BasePullListAdapter;
import com.zalterix.moments.bean.AnnounceCommentBean;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BasePullListAdapter<AnnounceCommentBean> implements View.OnClickListener {
    private Context                     context;
    /**
     * Same list reference handed to the base class; the positions stored in view tags index into
     * it.
     */
    private List<AnnounceCommentBean>   list;
    private onDeleteListener            deleteListener;

    /**
     * Identity of the signed-in user, compared with each comment's role id and type to decide
     * whether its delete button shows.
     */
    private String roleId, roleType;

    public CommentListAdapter(Context context, List<AnnounceCommentBean> list) {
        super(context, list);
        this.context = context;
        this.list = list;
        roleId = RequestUtil.getRoleId();
        roleType = RequestUtil.getRoleType();
        // Throws ClassCastException when the context does not implement onDeleteListener, so the
        // hosting context must implement it.
        deleteListener = (onDeleteListener) context;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        ViewHolder viewHolder = null;
        // The holder is built once per inflated view and reused through the tag; a placeholder
        // holder only has noDataRootLayout set, and a comment holder only has the comment fields
        // set.
        if (view == null) {
            viewHolder = new ViewHolder();
            if (getItemViewType(position) == 0) {
                view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data,
                        group, false);
                viewHolder.noDataRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            } else {
                view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_item_list_comment_competition,
                        group, false);

                viewHolder.ivAvatar = (ImageView)view.findViewById(R.id.iv_avatar);
                viewHolder.txtName = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.txtTime = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.txtContent = (TextView) view.findViewById(R.id.tv_content);
                viewHolder.txtReply = (TextView) view.findViewById(R.id.tv_reply);
                viewHolder.txtDelete = (TextView) view.findViewById(R.id.txt_delete);
                viewHolder.bottomDivider = (TextView) view.findViewById(R.id.bottom_divider);

                // All rows share this adapter as their click listener; onClick tells rows apart by
                // the position tags set further down.
                viewHolder.txtDelete.setOnClickListener(this);
                viewHolder.ivAvatar.setOnClickListener(this);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The placeholder is sized to the full screen width and two thirds of the screen height,
        // e.g. 1080x1920 pixels gives 1080x1280.
        if (hasNoData) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(getScreenWidth(), getScreenHeight() * 2 / 3);
            viewHolder.noDataRootLayout.setLayoutParams(params);
        } else {
            AnnounceCommentBean bean = list.get(position);
            // A blank head URL falls back to the bundled default avatar; setting it explicitly
            // stops a recycled view from showing the previous row's picture.
            if (!StringUtils.isBlank(bean.getHead())) {
                ImageLoader.getInstance()
                        .displayImage(bean.getHead(), viewHolder.ivAvatar,
                                MyApplication.getInstance().getDefaultHeadOptions());
            } else {
                viewHolder.ivAvatar.setImageResource(R.drawable.defaulthead);
            }
            viewHolder.txtTime.setText(DateUtil.getTime(bean.getPostTime()));
            viewHolder.txtContent.setGravity(Gravity.LEFT);
            // The reply shows as "name：content" with a full-width colon; for a name "Li" the spans
            // cover 0..2 and then 0..3, so the colon is green as well.
            if (StringUtils.isBlank(bean.getReceContent())) {
                viewHolder.txtReply.setVisibility(View.GONE);
            } else {
                int colorId = context.getResources().getColor(R.color.txt_green);
                SpannableString sp = new SpannableString(bean.getReceUserName() + "："
                        + bean.getReceContent());
                sp.setSpan(new ForegroundColorSpan(colorId), 0, bean.getReceUserName().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(colorId), 0, bean.getReceUserName().length() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.txtReply.setVisibility(View.VISIBLE);
                viewHolder.txtReply.setText(sp);
            }
            // Delete is offered only when both the role id and the role type equal the current
            // user's; recycled rows need the GONE branch.
            if (roleId.equals(bean.getRoleId()) && roleType.equals(bean.getRoleType())) {
                viewHolder.txtDelete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.txtDelete.setVisibility(View.GONE);
            }
            viewHolder.txtName.setText(bean.getPoster());
            viewHolder.txtTime.setText(DateUtil.getTime(bean.getPostTime()));
            viewHolder.txtContent.setText(bean.getContent());
            // Positions are stored as boxed Integers so the shared onClick can map a tapped view
            // back to its bean.
            viewHolder.ivAvatar.setTag(position);
            viewHolder.txtDelete.setTag(position);

            // The last row hides its divider with INVISIBLE, so the row keeps its space; both
            // branches are needed because views are recycled.
            if(position == list.size() - 1){
                viewHolder.bottomDivider.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.bottomDivider.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Reads the system Resources' display metrics, not the activity's, so the value is the
     * device's full screen size in pixels.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.heightPixels;
    }

    private static final class ViewHolder {
        LinearLayout noDataRootLayout;
        ImageView ivAvatar;
        TextView txtName;
        TextView txtTime;
        TextView txtContent;
        TextView txtReply;
        TextView txtDelete;
        TextView bottomDivider;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_avatar:
            // Unboxes the position that getView stored on the avatar.
            int position = (Integer) v.getTag();
            if(!StringUtils.isBlank(list.get(position).getHead())){
                // The pager receives a one-element list holding only this commenter's avatar URL;
                // nothing opens when the URL is blank.
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(list.get(position).getHead());
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra("image_urls", imageUrls);
                intent.putExtra("image_index", position);
                mContext.startActivity(intent);
            }
            break;
        case R.id.txt_delete:
            int index = (Integer) v.getTag();
            // The adapter does not remove the comment itself; the hosting context gets the
            // position and decides what to do.
            if (deleteListener != null) {
                deleteListener.onDelete(index);
            }
            break;
        }
    }

    /**
     * Callback the hosting context implements; it receives the row position in the list.
     */
    public interface onDeleteListener {
        void onDelete(int position);
    }
}
