/*
 * Shows the comments and replies under a moments post, where each row is a single LinkifyTextView
 * whose text is a SpannableString with green, tappable nicknames. getCount collapses long lists by
 * flagging one entity as the "show all" row, and getView reads that flag to choose which text to
 * build, so the flag reflects the last getCount call. A tap on a nickname runs TextSpanClick,
 * which opens ClassMomentsActivity for that user. The list may stay null after the two-argument
 * constructor until setList is called; getCount then returns 0.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.moments.ClassMomentsActivity;
import com.zalterix.moments.entity.ItemCommunicationEntity;
import com.zalterix.moments.widget.LinkifyTextView;

import java.util.List;

public class CommunicationAdapter extends BaseAdapter {

    private List<ItemCommunicationEntity> list;
    private Context context;
    private int  resourceId;
    private LayoutInflater inflater;
    /**
     * Scratch field overwritten by each builder method; every call creates a new SpannableString,
     * so rows already shown keep their own text.
     */
    private SpannableString ss;

    private boolean isShowExpand;
    /**
     * Collapsing starts above COMMENT_LIMIT items, and COMMENT_LIMIT_SHOW is both the number of
     * comment rows kept and the index of the flagged row.
     */
    private int COMMENT_LIMIT =  20;
    private int COMMENT_LIMIT_SHOW = 10;

    /**
     * One shared colour span reused across many rows' spannables; the reply builder also needs a
     * second, fresh span for its first name.
     */
    private ForegroundColorSpan foregroundColorSpan;
    int getcolor;


    public List<ItemCommunicationEntity> getList() {
        return list;
    }

    public void setList(List<ItemCommunicationEntity> list) {
        this.list = list;
    }

    public boolean isShowExpand() {
        return isShowExpand;
    }

    public void setShowExpand(boolean showExpand) {
        // Read by getCount; turning it on makes the next count return the full list size and
        // clears every showMore flag.
        isShowExpand = showExpand;
    }

    public CommunicationAdapter(Context context, List<ItemCommunicationEntity> list,int resourceId) {
       this.list=list;
       this.context=context;
       this.resourceId=resourceId;
        inflater = LayoutInflater.from(context);
        getcolor=context.getResources().getColor(R.color.txt_green);
        foregroundColorSpan = new ForegroundColorSpan(getcolor);
    }
    /**
     * Leaves list null, so getCount returns 0 and getItem returns null until setList supplies
     * data.
     */
    public CommunicationAdapter(Context context,int resourceId) {

        this.context=context;
        this.resourceId=resourceId;
        inflater = LayoutInflater.from(context);
        getcolor=context.getResources().getColor(R.color.txt_green);
        foregroundColorSpan = new ForegroundColorSpan(getcolor);
    }
    @Override
    public int getCount() {
        if(list!=null){
            // With more than 20 comments and no expand, only rows 0-10 are shown: rows 0-9 are
            // comments and row 10 is flagged setShowMore so getView draws it as the "show all N
            // comments" link. The flag is set on the entity itself and is cleared again when the
            // full list is shown.
            if(!isShowExpand && list.size() > COMMENT_LIMIT){
                list.get(COMMENT_LIMIT_SHOW).setShowMore(true);
                // E.g. 25 comments: this returns 11, and row 10 renders as the summary link, not
                // as its own comment.
                return COMMENT_LIMIT_SHOW + 1;
            }else {
                for (ItemCommunicationEntity item : list) {
                    item.setShowMore(false);
                }
                return list.size();
            }
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return list != null ? list.get(i) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No null check on list: getView is only reached when getCount returned more than 0.
        ItemCommunicationEntity entity = list.get(position);
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflating with a null parent drops the layout params of the XML root.
            convertView = inflater.inflate(resourceId, null);
            vh.commentItemContent = (LinkifyTextView) convertView.findViewById(R.id.txt_content);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if(!entity.isShowMore()) {
            if (entity.isReply()) {
                vh.commentItemContent.setText(getReplySpannableString(entity));
            }else {
                vh.commentItemContent.setText(getCommentSpannableText(entity));
            }
        }else{
            // The label counts the whole list, e.g. 25 items give "查看全部25条评论", even though only 10
            // comment rows are visible.
            vh.commentItemContent.setText(getDetailAllSpannableText("查看全部" + list.size() + "条评论"));
        }
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it nicknames
        // would not respond.
        vh.commentItemContent.setMovementMethod(LinkMovementMethod.getInstance());
        return convertView;
    }

    /**
     * 评论
     */
    private SpannableString getCommentSpannableText(final ItemCommunicationEntity entity) {
        final String commentName = entity.getCommentNickname();
        final String commentContent = entity.getContent();
        // Only the nickname, range 0 to its length, gets the click and colour spans; e.g. "Ann"
        // covers 0..3 and the colon and content stay plain.
        ss = new SpannableString(commentName + "：" + commentContent);
        final int commentNameLength = commentName.length();
        //自定义的ClickSpan，可以传递给onClick参数值
        ss.setSpan(new TextSpanClick(entity.getCommentAccount(), entity.getCommentRoleType(), entity.getCommentNickname()), 0, commentNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(foregroundColorSpan,0,commentNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    /**
     * 查看全部
     */
    private SpannableString getDetailAllSpannableText(final String str) {
        // Returns null for null input; the only caller always passes a built string.
        if(str==null){
            return null;
        }
        ss = new SpannableString(str);
        final int commentNameLength = str.length();
        // Colours the whole label green but attaches no ClickableSpan, so taps on it are not
        // handled here.
        ss.setSpan(foregroundColorSpan,0,commentNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    /**
     * 回复
     */
    private SpannableString getReplySpannableString(final ItemCommunicationEntity entity) {
        final String replyName;
        final String commentName;
        final String commentContent;
        final String replyAccount;
        final String replyRoleType;
        final String commentAccount;
        final String commRoleType;
            replyName = entity.getReplyNickname();
            commentName = entity.getCommentNickname();
            commentContent = entity.getContent();
            replyAccount = entity.getReplyAccount();
            replyRoleType=entity.getReplyRoleType();
            commentAccount=entity.getCommentAccount();
            commRoleType=entity.getCommentRoleType();
            // The text is "reply回复comment：content"; the 2 in the offsets is the length of "回复".
            // With "Bo" and "Ann", the first name spans 0..2 and the second spans 4..7.
            ss = new SpannableString(replyName + "回复" + commentName + "：" + commentContent);
            final int replyNameLength = replyName.length();
            final int commentNameLength = commentName.length();
            ss.setSpan(new TextSpanClick(replyAccount, replyRoleType, entity.getReplyNickname()), 0, replyNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TextSpanClick(commentAccount, commRoleType, entity.getCommentNickname()), replyNameLength + 2, commentNameLength + replyNameLength + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A new span is needed for the first name because the shared foregroundColorSpan is
            // used for the second; a Spannable keeps only one range per span object, so setting it
            // twice would move it.
            ss.setSpan(new ForegroundColorSpan(getcolor), 0, replyNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(foregroundColorSpan,replyNameLength + 2, commentNameLength + replyNameLength + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
    }

    /**
     * Inserts the entity right after position, shifting later items down; the next getCount
     * reflects the new size.
     */
    public void getReplyComment(ItemCommunicationEntity entity, int position) {
        list.add(position + 1, entity);
    }


    private final class ViewHolder {
        public LinkifyTextView commentItemContent;
    }

    private final class TextviewClickListener implements View.OnClickListener {

        private int position;

        public TextviewClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            v.getId();
        }
    }
    /**
     * Carries the account, role type and nickname of one name so a tap can open that user's
     * moments.
     */
    private final class  TextSpanClick extends ClickableSpan {
        private String roleId;
        private String roleType;
        private String roleName;
        public TextSpanClick(String roleId, String roleType, String roleName){
            this.roleId = roleId;
            this.roleType = roleType;
            this.roleName = roleName;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the paint settings from ClickableSpan but removes its default underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, ClassMomentsActivity.class);
            // is_other_moments set to true, along with the poster's role id, role type and name,
            // tells ClassMomentsActivity whose moments to load.
            intent.putExtra("is_other_moments",true);
            intent.putExtra("posterRoleId",roleId);
            intent.putExtra("posterRoleType",roleType);
            intent.putExtra("posterRoleName",roleName);
            context.startActivity(intent);
        }
    }
}
