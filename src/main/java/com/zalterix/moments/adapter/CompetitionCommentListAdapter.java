/*
 * Renders a pull-to-refresh list of competition comments: one "no data" placeholder, or rows with
 * avatar, name, time, content with an optional face emoji on its right, and an optional quoted
 * reply. setRes can switch the row layout, where 0 means the built-in one. The constructor casts
 * the context to onDeleteListener, and the avatar and delete clicks come back to onClick through
 * position tags, the same way as in CommentListAdapter. MyIm is an ImageSpan that adjusts line
 * metrics and the drawing offset so its drawable sits vertically centred on the text line.
 */
package com.zalterix.moments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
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
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.baseadapter.BasePullListAdapter;
import com.zalterix.moments.bean.CompetitionCommentBean;
import com.zalterix.moments.util.EmojiUtil;

import java.util.ArrayList;
import java.util.List;

public class CompetitionCommentListAdapter extends BasePullListAdapter<CompetitionCommentBean> implements View.OnClickListener {
    private Context                     context;
    private List<CompetitionCommentBean>   list;
    private onDeleteListener            deleteListener;
    /**
     * Row layout id, where 0 selects ms_item_list_comment_competition; it is read only when a new
     * row view is inflated, so it needs setting before rows are created.
     */
    private  int res;
    private String roleId;
    private String roleType;
    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public CompetitionCommentListAdapter(Context context, List<CompetitionCommentBean> list) {
        super(context, list);
        this.context = context;
        this.list = list;
        // Throws ClassCastException when the context does not implement this class's
        // onDeleteListener.
        deleteListener = (onDeleteListener) context;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            if (getItemViewType(position) == 0) {
                view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data,
                        group, false);
                viewHolder.noDataRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            } else {
                // A custom layout must contain every id looked up below, or the holder fields stay
                // null and the later set calls fail.
                if(res==0){
                    view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_item_list_comment_competition,
                            group, false);
                }else{
                    view = ((Activity) mContext).getLayoutInflater().inflate(res,
                            group, false);
                }
                viewHolder.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
                viewHolder.txtName = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.txtTime = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.txtContent = (TextView) view.findViewById(R.id.tv_content);
                viewHolder.txtReply = (TextView) view.findViewById(R.id.tv_reply);
                viewHolder.txtDelete = (TextView) view.findViewById(R.id.txt_delete);
                viewHolder.bottomDivider = (TextView) view.findViewById(R.id.bottom_divider);

                // Rows share this adapter as their listener; positions in the tags identify the
                // row.
                viewHolder.txtDelete.setOnClickListener(this);
                viewHolder.ivAvatar.setOnClickListener(this);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Placeholder height is two thirds of the screen, e.g. 1920 pixels gives 1280.
        if (hasNoData) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(getScreenWidth(), getScreenHeight() * 2 / 3);
            viewHolder.noDataRootLayout.setLayoutParams(params);
        } else {
            CompetitionCommentBean bean = list.get(position);
            // A blank URL falls back to the default avatar so a recycled view does not keep the
            // old picture.
            if(!StringUtils.isBlank(bean.getHead())){
                ImageLoader.getInstance()
                        .displayImage(bean.getHead(), viewHolder.ivAvatar,
                                MyApplication.getInstance().getDefaultHeadOptions());
            }else{
                viewHolder.ivAvatar.setImageResource(R.drawable.defaulthead);
            }
            viewHolder.txtName.setText(bean.getName());
            viewHolder.txtTime.setText(DateUtil.getTime(bean.getPostTime()));
            viewHolder.txtContent.setGravity(Gravity.LEFT);
            // A face code maps through EmojiUtil to a drawable that is drawn right of the content;
            // setCompoundDrawables needs explicit bounds, here half the minimum size plus 10, so
            // 60x60 becomes 40x40.
            if(!StringUtils.isBlank(bean.getFaceCode())) {
                Drawable drawable = context.getResources().getDrawable(EmojiUtil.getEmoji(bean.getFaceCode()));
                drawable.setBounds(0, 0, drawable.getMinimumWidth()/2+10, drawable.getMinimumHeight()/2+10);
                viewHolder.txtContent.setCompoundDrawables(null, null, drawable, null);
                viewHolder.txtContent.setText(bean.getContent());
            }else {
                viewHolder.txtContent.setText(bean.getContent());
                // Clears any emoji a recycled view still carries from an earlier row.
                viewHolder.txtContent.setCompoundDrawables(null, null, null, null);
            }
            if (StringUtils.isBlank(bean.getReply())) {
                viewHolder.txtReply.setVisibility(View.GONE);
            } else {
                int colorId = context.getResources().getColor(R.color.txt_green);
                // "replyName：reply" with a full-width colon; the spans end at the name length and
                // at name length + 1, so with "Li" the colon (index 2) is green too.
                SpannableString sp = new SpannableString(bean.getReplyName() + "：" + bean.getReply());
                sp.setSpan(new ForegroundColorSpan(colorId), 0, bean.getReplyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(colorId), 0, bean.getReplyName().length() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.txtReply.setVisibility(View.VISIBLE);
                viewHolder.txtReply.setText(sp);
            }
            // Positions are stored as boxed Integers so onClick can map the tapped view back to
            // its bean.
            viewHolder.ivAvatar.setTag(position);
            viewHolder.txtDelete.setTag(position);

            // The last row hides its divider but keeps its space; the else branch restores it on
            // recycled views.
            if(position == list.size() - 1){
                viewHolder.bottomDivider.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.bottomDivider.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * System display metrics give the device's full screen size in pixels, not the activity's
     * window size.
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
                int position = (Integer) v.getTag();
                // Opens the pager only when the commenter has an avatar URL, with a one-element
                // URL list.
                if(!StringUtils.isBlank(list.get(position).getHead())){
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
                // Removal is left to the hosting context, which receives the row position.
                if (deleteListener != null) {
                    deleteListener.onDelete(index);
                }
                break;
        }
    }

    /**
     * Callback the hosting context implements; it receives the row position.
     */
    public interface onDeleteListener {
        void onDelete(int position);
    }


    /**
     * ImageSpan whose reported size and draw offset centre its drawable vertically on the line.
     */
    public class MyIm extends ImageSpan {


        public MyIm(Context context, int resourceId) {
            super(context, resourceId);

        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {


            Drawable d = getDrawable();

            // The bounds come from the drawable; the width returned below assumes the bounds start
            // at x = 0.
            Rect rect = d.getBounds();
            if (fm != null) {

                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();

                int fontHeight = fmPaint.bottom - fmPaint.top;

                int drHeight = rect.bottom - rect.top;

                // Keeps half the font height around the drawable's middle: with a 40-pixel
                // drawable and a 20-pixel font, top is 15 and bottom is 25, so ascent becomes -25
                // and descent 15.
                int top = drHeight / 2 - fontHeight / 4;

                int bottom = drHeight / 2 + fontHeight / 4;


                fm.ascent = -bottom;

                fm.top = -bottom;

                fm.bottom = top;

                fm.descent = top;

            }

            // The span's advance width is the drawable's right edge.
            return rect.right;

        }

        @Override

        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

            Drawable b = getDrawable();

            // save and restore keep the translate from shifting anything drawn after the span.
            canvas.save();

            int transY = 0;

            // Centres the drawable in the line box: with top 0, bottom 50 and a bounds height of
            // 40, it is shifted down by (50 - 40) / 2 = 5.
            transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;

            canvas.translate(x, transY);

            b.draw(canvas);

            canvas.restore();

        }

    }
}
