/*
 * Binds a list of top-level course comments to rows showing avatar, poster, time, text and one
 * action icon, and embeds in each row a nested list driven by CourseSubCommentListAdapter for the
 * replies. The icon means delete when the comment's mobile equals the logged-in user's mobile,
 * read once from the local user table, and reply otherwise. Tapping it either confirms and sends a
 * delete request through RequestUtil with the shared Handler, or posts a reply message to that
 * Handler. updateReplyItem and updateDeleteItem change a comment's reply list and rebind that
 * row's nested list while the row is on screen.
 */
package com.belrador.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.core.DBHelper;
import com.app.widget.RoundImageView;
import com.tortator.core.RequestUtil;
import com.belrador.bean.CourseComment;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.baseadapter.BasePullListAdapter;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.widget.NoScrollListView;

import java.util.List;

import org.json.JSONObject;

public class CourseCommentListAdapter extends BasePullListAdapter<CourseComment> implements View.OnClickListener
{
    /**
     * Same list reference given to the base class; every position this adapter uses, including
     * those passed to the update methods, indexes into it.
     */
    private List<CourseComment> comments;
    private Context context;
    /**
     * Receives reply messages and is handed to RequestUtil for delete results; each nested
     * sub-comment adapter is given the same Handler in getView.
     */
    private Handler handler;
    /**
     * Avatars fall back to the default head image when the URL is empty or loading fails, and are
     * cached in memory and on disk.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.defaulthead)
            .showImageForEmptyUri(R.drawable.defaulthead)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
    /**
     * Logged-in user's mobile, or an empty string if no matching row was found; compared with each
     * comment's mobile to choose between delete and reply.
     */
    private String userMobile;

    public CourseCommentListAdapter(Handler handler, Context context, List<CourseComment> list)
    {
        super(context, list);
        this.handler = handler;
        this.context = context;
        this.comments = list;
        // getMobile reads the context field, so it must run after context is assigned above.
        this.userMobile = getMobile();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View view;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Type 0 at position 0 inflates the empty-state layout; that holder keeps every widget
            // field null, so such a row is never bound.
            if (getItemViewType(0) == 0)
            {
                // The cast requires the adapter's context to be an Activity, which the confirm
                // dialog in deleteComment also needs.
                view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);
            }
            else
            {
                view = View.inflate(mContext, R.layout.item_list_course_comment, null);
                holder.imgAvatar = (RoundImageView) view.findViewById(R.id.img_avatar);
                holder.txtPoster = (TextView) view.findViewById(R.id.txt_poster);
                holder.txtPostTime = (TextView) view.findViewById(R.id.txt_post_time);
                holder.imgOp = (ImageView) view.findViewById(R.id.imgOp);
                holder.txtComment = (TextView) view.findViewById(R.id.txt_comment);
                holder.listViewSubComment = (NoScrollListView) view.findViewById(R.id.list_view_sub_comments);
                // Each newly inflated row owns one sub-comment adapter, kept in the holder so a
                // recycled row reuses it.
                holder.mAdapter = new CourseSubCommentListAdapter(context, R.layout.item_list_course_sub_comment);
            }
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // With hasNoData set, the row is returned without binding any comment.
        if (!hasNoData)
        {
            CourseComment comment = comments.get(position);
            if (comment == null)
            {
                // A null entry returns the row as it is, so a recycled view keeps the content of
                // its previous item.
                return view;
            }
            if (comment.getHead() != null && comment.getHead().length() != 0)
            {
                ImageLoader.getInstance().displayImage(comment.getHead(), holder.imgAvatar, mImageOptions);
            }
            else
            {
                holder.imgAvatar.setImageResource(R.drawable.defaulthead);
            }
            holder.txtPoster.setText(comment.getPoster());
            holder.txtPostTime.setText(getDate(comment.getPostTime()));
            holder.txtComment.setText(comment.getContent());
            // The same comparison is repeated in onClick, so the icon shown and the action taken
            // stay in step.
            if (comment.getMobile().equals(userMobile))
            {
                holder.imgOp.setImageResource(R.drawable.ic_fine_course_delete);
            }
            else
            {
                holder.imgOp.setImageResource(R.drawable.ic_fine_course_reply);
            }
            holder.imgOp.setOnClickListener(this);
            // The position tag is rewritten on every bind because rows are recycled; onClick reads
            // it back to find the comment.
            holder.imgOp.setTag(position);
            holder.listViewSubComment.setFocusable(false);
            holder.listViewSubComment.setDivider(null);
            holder.listViewSubComment.setAdapter(holder.mAdapter);
            // The reply list, Handler and parent position are all set before notifyDataSetChanged,
            // so the nested rows redraw with this comment's replies and report this position in
            // their messages.
            holder.mAdapter.setSubComments(comment.getSubList());
            holder.mAdapter.setHandler(handler);
            holder.mAdapter.setParentPosition(position);
            holder.mAdapter.notifyDataSetChanged();
        }
        return view;
    }

    /**
     * 确认后删除评论
     *
     * @param what     结果消息的 what
     * @param position 评论位置
     */
    public void deleteComment(final int what, final int position)
    {
        // Nothing is sent until the user confirms; cancelling does nothing.
        MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner = new MaterialConfirmtDialogUtil.ConfirmListerner()
        {
            @Override
            public void onConfirm()
            {
                // The comment is looked up at confirm time, so position must still index the same
                // comment when the dialog is accepted; the body is a single-quoted JSON-style
                // string of role id, role type, user mobile and comment id.
                String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'" +
                        ",'mobile':'" + userMobile + "','commentId':'" + comments.get(position).getId() + "'}";
                RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener()
                {
                    @Override
                    public Bundle onParse(JSONObject jsonObject) throws Exception
                    {
                        // The result bundle carries the server state together with the comment's
                        // position.
                        Bundle bundle = new Bundle();
                        bundle.putString("state", jsonObject.getString("state"));
                        bundle.putInt("position", position);
                        return bundle;
                    }
                };
                // onClick passes what 6 here.
                RequestUtil.getRequestWithErrorData(handler, "lessonComment/delete", params,
                        what, parseJsonInterfaceListener);
            }

            @Override
            public void onCancel()
            {

            }
        };
        MaterialConfirmtDialogUtil.showDialog((Activity) context, "删除留言", "您确定要删除该留言么？",
                "取消", "确定", confirmListerner);
    }

    /**
     * 回复评论
     *
     * @param what     消息的 what
     * @param position 评论位置
     */
    public void replyComment(int what, int position)
    {
        // isParentReply true marks a reply to a top-level comment; the sub-comment adapter sends
        // the same keys with false and an extra parentPosition.
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("poster", comments.get(position).getPoster());
        bundle.putString("id", comments.get(position).getId());
        bundle.putInt("position", position);
        bundle.putBoolean("isParentReply", true);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 从后台获取的时间串中截取月、日、时、分并格式化输出
     *
     * @param date 原始时间串
     * @return 格式化后的时间串
     */
    public String getDate(String date)
    {
        // For input shaped yyyy-MM-dd HH:mm:ss, dropping the first 5 characters leaves MM-dd
        // HH:mm:ss, dropping the last 3 leaves MM-dd HH:mm, and the replacements give MM月dd日
        // HH:mm; a string shorter than 8 characters makes substring throw.
        date = date.substring(5);
        return date.substring(0, date.length() - 3).replace("-", "月").replace(" ", "日 ");
    }

    /**
     * 获取当前登录用户的手机号
     *
     * @return 手机号，未找到时为空串
     */
    public String getMobile()
    {
        // Stays empty if the cursor is null or no row qualifies.
        String mobile = "";
        DBHelper dbHelper = new DBHelper(context);
        Cursor cursor = dbHelper.query("user");
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                // The first row whose loginflag and logintype are both 1 supplies the mobile.
                if (cursor.getString(cursor.getColumnIndex("loginflag")).equals("1")
                        && cursor.getString(cursor.getColumnIndex("logintype")).equals("1"))
                {
                    mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    break;
                }
            }
            // Closed after the loop, including after the break.
            cursor.close();
        }
        return mobile;
    }

    /**
     * Adds a reply to the comment at position and redraws that row's nested list.
     */
    public void updateReplyItem(ListView listView, int position, int parentPosition, boolean isParentReply,
                                CourseComment comment)
    {
        if (listView != null)
        {
            final int firstVisiblePosition = listView.getFirstVisiblePosition();
            final int count = listView.getChildCount();

            // Adapter position becomes a child index, e.g. position 7 with first visible 5 gives
            // child 2; when the row is off screen nothing happens, and the comment list is left
            // unchanged too.
            int pos = position - firstVisiblePosition;
            if (pos >= 0 && pos < count)
            {
                View view = listView.getChildAt(pos);
                ViewHolder holder = (ViewHolder) view.getTag();
                // isParentReply true appends at the end; otherwise the reply goes right after
                // index parentPosition, e.g. parentPosition 2 inserts at index 3.
                if (isParentReply)
                {
                    comments.get(position).getSubList().add(comment);
                }
                else
                {
                    comments.get(position).getSubList().add(parentPosition + 1, comment);
                }
                // A fresh sub-comment adapter replaces the one on screen while holder.mAdapter
                // stays as is and is set back on the next getView; the fresh adapter's constructor
                // reads the user's mobile from the database again.
                CourseSubCommentListAdapter mAdapter = new CourseSubCommentListAdapter(context,
                        R.layout.item_list_course_sub_comment);
                holder.listViewSubComment.setAdapter(mAdapter);
                mAdapter.setSubComments(comments.get(position).getSubList());
                mAdapter.setParentPosition(position);
                mAdapter.setHandler(handler);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateDeleteItem(ListView listView, int position, int parentPosition)
    {
        if (listView != null)
        {
            final int firstVisiblePosition = listView.getFirstVisiblePosition();
            final int count = listView.getChildCount();

            // Same visibility rule as updateReplyItem: an off-screen row is neither changed in
            // data nor redrawn.
            int pos = position - firstVisiblePosition;
            if (pos >= 0 && pos < count)
            {
                View view = listView.getChildAt(pos);
                ViewHolder holder = (ViewHolder) view.getTag();
                // Removes by index; parentPosition here is the reply's index within the comment's
                // list.
                comments.get(position).getSubList().remove(parentPosition);
                CourseSubCommentListAdapter mAdapter = new CourseSubCommentListAdapter(context,
                        R.layout.item_list_course_sub_comment);
                holder.listViewSubComment.setAdapter(mAdapter);
                mAdapter.setSubComments(comments.get(position).getSubList());
                mAdapter.setParentPosition(position);
                mAdapter.setHandler(handler);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.imgOp)
        {
            int position = (Integer) v.getTag();
            CourseComment comment = comments.get(position);
            // Delete uses what 6 and reply what 7; the sub-comment adapter uses 9 for delete and
            // also 7 for reply.
            if (comment.getMobile().equals(userMobile))
            {
                deleteComment(6, position);
            }
            else
            {
                replyComment(7, position);
            }
        }
    }

    /**
     * viewholder存放控件的地方
     */
    private class ViewHolder
    {
        private LinearLayout noDataRootLayout;
        private RoundImageView imgAvatar;
        private TextView txtPoster;
        private TextView txtPostTime;
        private ImageView imgOp;
        private TextView txtComment;
        /**
         * The nested list and its adapter travel with the recycled row view.
         */
        private NoScrollListView listViewSubComment;
        private CourseSubCommentListAdapter mAdapter;
    }
}
