/*
 * Renders the replies under one top-level course comment inside that comment's nested list. Each
 * row shows poster and receiver with colored spans, the time, the text and an icon meaning delete
 * for the user's own reply and reply otherwise. Delete confirms, then sends a request through
 * RequestUtil whose parsed result carries both the reply index and the parent comment's position;
 * reply posts a message to the Handler. CourseCommentListAdapter builds it with the two-argument
 * constructor and supplies the list, Handler and parent position through setters.
 */
package com.belrador.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.core.DBHelper;
import com.tortator.core.RequestUtil;
import com.belrador.bean.CourseComment;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import java.util.List;

import org.json.JSONObject;

public class CourseSubCommentListAdapter extends BaseAdapter implements View.OnClickListener
{

    private Context context;
    private LayoutInflater inflater;
    private List<CourseComment> subComments;
    private Handler handler;
    private String userMobile;
    private int resourceId;
    private int parentPosition;

    /**
     * Sets data, Handler and parent position but not the inflater, layout id or userMobile, which
     * only the two-argument constructor fills.
     */
    public CourseSubCommentListAdapter(Handler handler, Context context, List<CourseComment> subComments, int parentPosition)
    {
        this.context = context;
        this.handler = handler;
        this.subComments = subComments;
        this.parentPosition = parentPosition;
    }

    /**
     * The list, Handler and parent position come later through setters; each construction reads
     * the user's mobile from the database.
     */
    public CourseSubCommentListAdapter(Context context, int resourceId)
    {
        this.context = context;
        this.resourceId = resourceId;
        userMobile = getMobile();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the adapter can be attached before setSubComments is
        // called.
        return subComments == null ? 0 : subComments.size();
    }

    @Override
    public Object getItem(int position)
    {
        return subComments.get(position) == null ? null : subComments.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View view;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Inflates the layout id given to the constructor, without a parent view.
            view = inflater.inflate(resourceId, null);
            holder.txtPoster = (TextView) view.findViewById(R.id.txt_poster);
            holder.txtPostTime = (TextView) view.findViewById(R.id.txt_post_time);
            holder.imgOp = (ImageView) view.findViewById(R.id.imgOp);
            holder.txtComment = (TextView) view.findViewById(R.id.txt_comment);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        CourseComment comment = subComments.get(position);
        // A null entry returns the row unbound.
        if (comment != null)
        {
            // Example: poster AB and receiver C give AB 回复 C, length 7; the spans color [0,2) for
            // AB, [3,5) for 回复 and [6,7) for C, the offsets skipping the spaces.
            String poster = comment.getPoster() + " 回复 " + comment.getReceiver();
            SpannableString spannableString = new SpannableString(poster);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.notice_big_black)),
                    0, comment.getPoster().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.eng_txt_black)),
                    comment.getPoster().length() + 1, (comment.getPoster() + "回复").length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.notice_big_black)),
                    poster.length() - comment.getReceiver().length(), poster.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.txtPoster.setText(spannableString);
            holder.txtPostTime.setText(getDate(comment.getPostTime()));
            holder.txtComment.setText(comment.getContent());
            // The same test picks the action in onClick.
            if (comment.getMobile().equals(userMobile))
            {
                holder.imgOp.setImageResource(R.drawable.ic_fine_course_delete);
            }
            else
            {
                holder.imgOp.setImageResource(R.drawable.ic_fine_course_reply);
            }
            holder.imgOp.setOnClickListener(this);
            // The tag is the reply's index in this list, reset on each bind because rows are
            // recycled.
            holder.imgOp.setTag(position);
        }
        return view;
    }

    /**
     * 确认后删除子评论
     *
     * @param what     结果消息的 what
     * @param position 子评论位置
     */
    public void deleteComment(final int what, final int position)
    {
        MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner = new MaterialConfirmtDialogUtil.ConfirmListerner()
        {
            @Override
            public void onConfirm()
            {
                // The reply is looked up at confirm time, so position must still point to it when
                // the dialog is accepted.
                String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'" +
                        ",'mobile':'" + userMobile + "','commentId':'" + subComments.get(position).getId() + "'}";
                RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener()
                {
                    @Override
                    public Bundle onParse(JSONObject jsonObject) throws Exception
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("state", jsonObject.getString("state"));
                        bundle.putInt("position", position);
                        // parentPosition is read when the response is parsed, so it is whatever
                        // was last set on this adapter then; getString throws if state or result
                        // is missing, which onParse declares.
                        bundle.putInt("parentPosition", getParentPosition());
                        bundle.putString("result", jsonObject.getString("result"));
                        return bundle;
                    }
                };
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

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.imgOp)
        {
            int position = (Integer) v.getTag();
            CourseComment comment = subComments.get(position);
            if (comment.getMobile().equals(userMobile))
            {
                // Deleting a reply uses what 9, unlike 6 for a top-level comment, while reply
                // shares 7 with the parent adapter.
                deleteComment(9, position);
            }
            else
            {
                replyComment(7, position);
            }
        }
    }

    /**
     * Here position is the reply's index and parentPosition the top-level comment's position, with
     * isParentReply false telling the receiver the tap came from a nested row.
     */
    public void replyComment(int what, int position)
    {
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("poster", subComments.get(position).getPoster());
        bundle.putString("id", subComments.get(position).getId());
        bundle.putInt("position", position);
        bundle.putBoolean("isParentReply", false);
        bundle.putInt("parentPosition", getParentPosition());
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
        // Same formatting as the parent adapter: yyyy-MM-dd HH:mm:ss becomes MM月dd日 HH:mm, and
        // input shorter than 8 characters throws.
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
        // Returns the mobile of the first row with loginflag and logintype both 1, or an empty
        // string; the cursor is closed after the loop.
        String mobile = "";
        DBHelper dbHelper = new DBHelper(context);
        Cursor cursor = dbHelper.query("user");
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                if (cursor.getString(cursor.getColumnIndex("loginflag")).equals("1")
                        && cursor.getString(cursor.getColumnIndex("logintype")).equals("1"))
                {
                    mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    break;
                }
            }
            cursor.close();
        }
        return mobile;
    }

    public List<CourseComment> getSubComments()
    {
        return subComments;
    }

    public void setSubComments(List<CourseComment> subComments)
    {
        // Stores the caller's list itself, not a copy, so edits to that list show here after
        // notifyDataSetChanged.
        this.subComments = subComments;
    }

    public Handler getHandler()
    {
        return handler;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public int getParentPosition()
    {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition)
    {
        // Set by the parent adapter on every bind, since the same adapter moves with a recycled
        // row to another comment.
        this.parentPosition = parentPosition;
    }

    /**
     * viewholder存放控件的地方
     */
    private class ViewHolder
    {
        private TextView txtPoster;
        private TextView txtPostTime;
        private ImageView imgOp;
        private TextView txtComment;
    }
}
