/*
 * Backs a ListView of questions in one of two modes chosen at construction: all questions, or the
 * user's own questions. Rows for all questions open a detail screen or an answer screen with
 * startActivityForResult and offer sharing. Rows for the user's own questions offer sharing and
 * deletion, with deletion handed to the DeleteCombinePaper callback. Share and delete clicks go
 * through this adapter's onClick, which reads the row position from the clicked view's tag. After
 * a result returns, updateItem changes a visible row's answer count in place. It records that
 * count and position in answerCount and position, so the detail screen can be opened with the
 * updated count.
 */
package com.tortator.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortator.bean.QuestionAndAnswer;
import com.tortator.questionandanswercommunity.MyQuestionDetailActivity;
import com.tortator.questionandanswercommunity.QuestionAndAnswerActivity;
import com.tortator.testpaper.DeleteCombinePaper;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.activity.moments.ShareUtil;
import com.zalterix.moments.entity.ItemMomentsEntity;

import java.util.ArrayList;
import java.util.List;

public class QuestionListViewAdapter extends BaseAdapter implements View.OnClickListener {
    private Activity mContext;
    private List<QuestionAndAnswer> questionList = new ArrayList<QuestionAndAnswer>();
    /**
     * True selects the all-questions controls in each row; false selects the own-question
     * controls.
     */
    private boolean isTotalQuestion;
    /**
     * answerCount and position hold the count and index last written by updateItem; both stay -1
     * until it runs, so no row matches position before then.
     */
    private int answerCount = -1;
    private int position = -1;// 要更新数据 索引
    /**
     * Receives the row position when a delete control is clicked.
     */
    private DeleteCombinePaper deleteMyQuestion;

    public QuestionListViewAdapter(Activity context,
                                   List<QuestionAndAnswer> questionList, boolean isTotalQuestion, DeleteCombinePaper deleteMyQuestion) {
        super();
        this.mContext = context;
        this.questionList = questionList;
        this.isTotalQuestion = isTotalQuestion;
        this.deleteMyQuestion = deleteMyQuestion;
    }

    @Override
    public int getCount() {
        // The constructor replaces the default empty list, so the list passed in must not be null.
        return questionList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; items have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        View view = null;
        // A null convertView means a fresh inflate with its views looked up once. Otherwise the
        // recycled view's tagged holder is reused, so each branch below sets every visibility it
        // depends on.
        if (arg1 == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_question, null);
            viewHolder.txtQuestion = (TextView) view
                    .findViewById(R.id.txt_question);
            viewHolder.linearLayoutAnswer = (LinearLayout) view
                    .findViewById(R.id.ly_answer);
            viewHolder.txtTime = (TextView) view.findViewById(R.id.txt_time);
            viewHolder.linearLayoutShare = (LinearLayout) view
                    .findViewById(R.id.ly_share);
            viewHolder.txtQuestioner = (TextView) view
                    .findViewById(R.id.txt_questioner);
            viewHolder.linearLayoutAnswerCount = (LinearLayout) view
                    .findViewById(R.id.ly_answer_count);
            viewHolder.txtAnswerCount = (TextView) view
                    .findViewById(R.id.txt_answer_count);
            viewHolder.imgQuestion = (ImageView) view
                    .findViewById(R.id.img_question);
            viewHolder.imgAvatar = (ImageView) view
                    .findViewById(R.id.img_avatar);
            viewHolder.linearLayoutQuestion = (LinearLayout) view
                    .findViewById(R.id.ly_question);
            viewHolder.lyShare = (LinearLayout) view
                    .findViewById(R.id.ly_share_myquestion);
            viewHolder.lyDelete = (LinearLayout) view
                    .findViewById(R.id.ly_delete);
            viewHolder.txtAnswerCountMyQuestion = (TextView) view
                    .findViewById(R.id.txt_answer_count_myquestion);
            viewHolder.lyMyQuestion = (LinearLayout) view
                    .findViewById(R.id.ly_my_question);
            view.setTag(viewHolder);
        } else {
            view = arg1;
            viewHolder = (ViewHolder) view.getTag();
        }

        // 赋值
        final QuestionAndAnswer question = questionList.get(position);
        viewHolder.txtQuestion.setText(question.getContent());
        viewHolder.txtTime.setText(question.getCreateTime());
        viewHolder.txtQuestioner.setText(question.getName());
        // An empty picture URL hides the image. The placeholder is set first so a recycled row
        // does not keep an earlier image. The check calls equals, so getPicture must not return
        // null.
        if (question.getPicture().equals("")) {
            viewHolder.imgQuestion.setImageResource(R.drawable.ms_list_item_no_data_picture);
            viewHolder.imgQuestion.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(question.getPicture(),
                    viewHolder.imgQuestion, options);
            viewHolder.imgQuestion.setVisibility(View.VISIBLE);
        }
        // Opens the full-screen viewer with a one-image list starting at index 0.
        viewHolder.imgQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> imgList = new ArrayList<>();
                imgList.add(question.getPicture());
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra("image_urls", imgList);//图片的地址
                intent.putExtra("image_index", 0);//进来的时候是第几张图片，从0开始
                mContext.startActivity(intent);
            }
        });

        // Each mode shows its own container and hides the other, since recycled rows may come from
        // either state.
        if (isTotalQuestion) {
            viewHolder.lyMyQuestion.setVisibility(View.GONE);
            viewHolder.linearLayoutQuestion.setVisibility(View.VISIBLE);
            viewHolder.txtAnswerCount.setText(question.getAnswerCount() + "");
            viewHolder.linearLayoutAnswerCount
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext,
                                    MyQuestionDetailActivity.class);
                            intent.putExtra("question", question);
                            intent.putExtra("position", position);
                            // If this row was the last one updated through updateItem, the
                            // recorded count is sent; otherwise the question's own count is sent.
                            if (position == getPosition()) {
                                intent.putExtra("answerCount", getAnswerCount());
                            } else {
                                intent.putExtra("answerCount",
                                        question.getAnswerCount());
                            }
                            // Request code 1 marks the detail screen and 0 the answer screen, so
                            // the hosting activity can tell which result came back.
                            mContext.startActivityForResult(intent, 1);
                        }
                    });
            // The position travels in the tag because the adapter is the one shared listener for
            // every share and delete control.
            viewHolder.linearLayoutShare.setTag(position);
            viewHolder.linearLayoutShare.setOnClickListener(this);
            viewHolder.linearLayoutAnswer
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext,
                                    QuestionAndAnswerActivity.class);
                            intent.putExtra("isQuestion", false);
                            intent.putExtra("questionId",
                                    question.getQuestionId());
                            intent.putExtra("answerCount",
                                    question.getAnswerCount());
                            intent.putExtra("position", position);
                            mContext.startActivityForResult(intent, 0);
                        }
                    });
        } else {
            viewHolder.linearLayoutQuestion.setVisibility(View.GONE);
            viewHolder.lyMyQuestion.setVisibility(View.VISIBLE);
            viewHolder.lyShare.setTag(position);
            viewHolder.lyShare.setOnClickListener(this);
            viewHolder.lyDelete.setOnClickListener(this);
            viewHolder.lyDelete.setTag(position);
            viewHolder.txtAnswerCountMyQuestion.setText(question
                    .getAnswerCount() + "");
        }
        return view;

    }

    public class ViewHolder {
        private LinearLayout lyDelete;
        private LinearLayout lyMyQuestion;
        private TextView txtQuestion;
        private LinearLayout linearLayoutAnswer;
        private TextView txtTime;
        private TextView txtQuestioner;
        private LinearLayout linearLayoutAnswerCount;
        private LinearLayout linearLayoutQuestion;
        private LinearLayout lyShare;
        private TextView txtAnswerCount;
        private TextView txtAnswerCountMyQuestion;
        private LinearLayout linearLayoutShare;
        private ImageView imgQuestion;
        private ImageView imgAvatar;

        public TextView getTxtAnswerCount() {
            return txtAnswerCount;
        }

        public void setTxtAnswerCount(TextView txtAnswerCount) {
            this.txtAnswerCount = txtAnswerCount;
        }

    }

    /**
     * Branches on the clicked view's id; the position tag was set in getView for each of these
     * controls.
     */
    @Override
    public void onClick(View arg0) {
        int pos;
        switch (arg0.getId()) {
            case R.id.ly_delete:
                pos = (Integer) arg0.getTag();
                deleteMyQuestion.onDelete(pos);
                break;
            case R.id.ly_share_myquestion:
                share(arg0);
                break;
            case R.id.ly_share:
                share(arg0);
                break;
            default:
                break;
        }
    }

    /**
     * Shares only the question's text content, taken from the tagged position.
     */
    public void share(View arg0) {
        int pos = (Integer) arg0.getTag();
        ItemMomentsEntity entity = new ItemMomentsEntity();
        entity.setContent(questionList.get(pos).getContent());
        ShareUtil.showShare(mContext, null, true, entity);
    }

    // 创建显示图片需要的DisplayImageOptions对象
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    /**
     * Only on-screen rows are changed directly. For example, with the first visible item 5,
     * position 7 is child 2. A position above 5, or one at or past 5 plus the child count, returns
     * without any change, including to questionList.
     */
    public void updateItem(ListView lv, int position, int status) {
        if (lv == null) {
            return;
        }
        // 得到第一个可显示控件的位置，
        int visiblePosition = lv.getFirstVisiblePosition();
        // 只有当要更新的position处于visiblePosition之后position之前的位置时，才更新，
        // 否则不更新
        int mPosition = position - visiblePosition;
        if (mPosition < 0 || mPosition >= lv.getChildCount()) {
            return;
        }
        ViewHolder holder = (ViewHolder) lv.getChildAt(mPosition).getTag();
        // A status other than -1 sets the count to that value. -1 adds one to the number shown,
        // e.g. a displayed "3" becomes 4. Either way the list item and the recorded answerCount
        // and position are updated to match.
        if (status != -1) {
            holder.getTxtAnswerCount().setText(status + "");
            questionList.get(position).setAnswerCount(status);
            setAnswerCount(status);
            setPosition(position);
        }else {
            answerCount = Integer.valueOf(holder.getTxtAnswerCount().getText()
                    .toString());
            holder.getTxtAnswerCount().setText(answerCount + 1 + "");
            questionList.get(position).setAnswerCount(answerCount + 1);
            setAnswerCount(answerCount + 1);
            setPosition(position);
        }
    }

    /**
     * Read by getView's detail click to pass the latest count for the recorded position.
     */
    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
