/*
 * Binds a list of QuestionAndAnswer replies to the rows of a ListView. Each row inflates
 * item_answer once and is then reused through a ViewHolder stored in the view's tag. getView fills
 * each row from the reply at that position. It also tags the praise, useless and delete views with
 * the position, so the adapter's single onClick can map a tap back to a list index. Taps are
 * passed to the QuestionAndAnswerEvaluate or DeleteCombinePaper callback given to the constructor,
 * which carry out the evaluation or deletion. The caller's list is kept by reference, so later
 * changes to it show up once the adapter is notified.
 */
package com.tortator.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.widget.RoundImageView;
import com.tortator.bean.QuestionAndAnswer;
import com.tortator.questionandanswercommunity.QuestionAndAnswerEvaluate;
import com.tortator.testpaper.DeleteCombinePaper;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalterix.moments.activity.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答社区答复
 */
public class AnswerListViewAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<QuestionAndAnswer> answerList = new ArrayList<>();
    /**
     * Called with the row index when the delete text of a row is tapped.
     */
    private DeleteCombinePaper deleteMyAnswer;
    /**
     * Called with the row index and a "1" or "0" flag when the useful or useless area of a row is
     * tapped.
     */
    private QuestionAndAnswerEvaluate evaluate;

    public AnswerListViewAdapter(Context mContext, List<QuestionAndAnswer> answerList, DeleteCombinePaper
            deleteMyAnswer, QuestionAndAnswerEvaluate evaluate, ListView listView) {
        this.mContext = mContext;
        this.answerList = answerList;
        this.deleteMyAnswer = deleteMyAnswer;
        this.evaluate = evaluate;
    }

    @Override
    public int getCount() {
        return answerList.size();
    }

    @Override
    public Object getItem(int position) {
        return answerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift when earlier items are removed from the
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //缓存区
        ViewHolder holder = null;
        // Only a new row is inflated and looked up. A recycled convertView already carries its
        // holder in its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_answer, null);
            holder = new ViewHolder();
            holder.txtAnswerContent = (TextView) convertView.findViewById(R.id.txt_answer_content);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txtPraiseCount = (TextView) convertView.findViewById(R.id.txt_praise_count);
            holder.txtAnswer = (TextView) convertView.findViewById(R.id.txt_answer);
            holder.txtUselessCount = (TextView) convertView.findViewById(R.id.txt_useless_count);
            holder.imgAnswer = (ImageView) convertView.findViewById(R.id.img_answer);
            holder.imgAvatar = (RoundImageView) convertView.findViewById(R.id.img_avatar);
            holder.txtFloor = (TextView) convertView.findViewById(R.id.txt_floor);
            holder.imgBest = (ImageView) convertView.findViewById(R.id.img_best);
            holder.linearLayoutPraise = (LinearLayout) convertView.findViewById(R.id.ly_praise);
            holder.linearLayoutUseless = (LinearLayout) convertView.findViewById(R.id.ly_useless);
            holder.txtDelete = (TextView) convertView.findViewById(R.id.txt_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionAndAnswer questionAndAnswer = answerList.get(position);
        holder.txtAnswerContent.setText(questionAndAnswer.getContent());
        holder.txtTime.setText(questionAndAnswer.getCreateTime());
        holder.txtAnswer.setText(questionAndAnswer.getName());
        // Each bind re-tags the clickable views with the current position, because a recycled row
        // may have been showing a different reply.
        holder.txtDelete.setTag(position);
        holder.txtDelete.setOnClickListener(this);
        // Concatenating with "" turns the count into a String before it reaches setText.
        holder.txtPraiseCount.setText("" + questionAndAnswer.getUsefulCount());
        holder.txtUselessCount.setText("" + questionAndAnswer.getUselessCount());
        holder.linearLayoutPraise.setTag(position);
        holder.linearLayoutPraise.setOnClickListener(this);
        holder.linearLayoutUseless.setTag(position);
        holder.linearLayoutUseless.setOnClickListener(this);
        // Delete is shown only for the user's own reply (isOwn equal to 1). Both branches set
        // visibility so a recycled row never keeps the previous reply's state.
        if (questionAndAnswer.getIsOwn() == 1) {
            holder.txtDelete.setVisibility(View.VISIBLE);
        } else {
            holder.txtDelete.setVisibility(View.GONE);
        }
        // The floor label is 1-based: position 0 shows "1楼" and position 4 shows "5楼".
        holder.txtFloor.setText((position + 1) + "楼");
        // Both the picture and the avatar are compared with equals(""), so a reply is expected to
        // carry non-null strings for them.
        final String url = questionAndAnswer.getPicture();
        // With no picture the image view is hidden. Any click listener left from an earlier reply
        // cannot be reached while the view is GONE.
        if (url.equals("")) {
            holder.imgAnswer.setImageResource(R.drawable.ms_list_item_no_data_picture);
            holder.imgAnswer.setVisibility(View.GONE);
        } else {
            holder.imgAnswer.setVisibility(View.VISIBLE);
            // ImageLoader loads the picture with the adapter-wide options. url is final so the
            // listener below opens the same picture that was displayed.
            ImageLoader.getInstance().displayImage(url, holder.imgAnswer, options);
            holder.imgAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ImagePagerActivity with a one-element list and index 0, so the pager
                    // shows just this picture.
                    ArrayList<String> list = new ArrayList<>();
                    list.add(url);
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", list);
                    intent.putExtra("image_index", 0);
                    mContext.startActivity(intent);
                }
            });
        }

        // An empty avatar falls back to the bundled defaulthead drawable. Otherwise the avatar is
        // loaded with the same options as the picture.
        if (questionAndAnswer.getAvatar().equals("")) {
            holder.imgAvatar.setImageResource(R.drawable.defaulthead);
        } else {
            ImageLoader.getInstance().displayImage(questionAndAnswer.getAvatar(), holder.imgAvatar, options);
        }


        return convertView;
    }


    /**
     * Shared handler for the three tagged views. The view id selects the action, and the tag
     * supplies the row position set in getView. Any other id falls through with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_praise: {
                int position = (int) v.getTag();
                // "1" marks the reply as useful; the "0" below marks it as useless.
                evaluate.publisEvaluate(position, "1");
                break;
            }
            case R.id.ly_useless: {
                int position = (int) v.getTag();
                evaluate.publisEvaluate(position, "0");
                break;
            }
            case R.id.txt_delete: {
                int position = (int) v.getTag();
                deleteMyAnswer.onDelete(position);
                break;
            }
        }

    }

    /**
     * Holds a row's child views. It is created once per inflated row and kept in that row's tag.
     */
    public class ViewHolder {
        private TextView txtAnswerContent;
        private TextView txtTime;
        private TextView txtPraiseCount;
        private TextView txtAnswer;
        private ImageView imgAnswer;
        private RoundImageView imgAvatar;
        private TextView txtFloor;
        private ImageView imgBest;
        private TextView txtUselessCount;
        private LinearLayout linearLayoutPraise;
        private LinearLayout linearLayoutUseless;
        private TextView txtDelete;//删除按钮

        public TextView getTxtPraiseCount() {
            return txtPraiseCount;
        }

        public void setTxtPraiseCount(TextView txtPraiseCount) {
            this.txtPraiseCount = txtPraiseCount;
        }

        public TextView getTxtUselessCount() {
            return txtUselessCount;
        }

        public void setTxtUselessCount(TextView txtUselessCount) {
            this.txtUselessCount = txtUselessCount;
        }
    }

    //ImageLoader 图片显示配置
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)                //缓存在内存
            .cacheOnDisk(true)                  //缓存在文件
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)   //设置图片以如何的编码方式显示
            .displayer(new FadeInBitmapDisplayer(150))  //是否图片加载好后渐入的动画时间
            .build();

}
