/*
 * Shows one course group's detail screen, which the group id and module data passed in actionStart
 * select. onCreate reads the intent extras, then builds the views, selects the contents tab and
 * requests the first page of comments; each onResume fetches the course detail again. Requests
 * carry a what code, and handlerRequestResult turns each result into UI: refreshLayout for the
 * detail, and list rebuilds plus count updates for comments. The favourite toggle uses its own
 * handler, and a second handler polls the introduction WebView's height until it can size its
 * container. Tapping a chapter, the banner or the resume button opens the study screen, whose
 * returned index drives the "recent study" row.
 */
package com.belrador.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.DBHelper;
import com.app.core.RoleServ;
import com.app.core.UserServ;
import com.app.core.WeakRequestHandler;
import com.app.util.DatabaseUtil;
import com.app.util.DateNowFormat;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.app.widget.pagetabview.PageTabView;
import com.gartatra.util.SPUtils;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.tortator.englishorder.OrderByMobilePayActivity;
import com.tortator.util.SelectorUtil;
import com.belrador.adapter.CourseCommentListAdapter;
import com.belrador.bean.CourseComment;
import com.belrador.bean.CourseDetail;
import com.belrador.bean.CourseVideo;
import com.belrador.bean.ModuleData;
import com.belrador.util.StringFormatUtils;
import com.belrador.util.VipHelper;
import com.belrador.widget.ChapterItemView;
import com.belrador.widget.NoScrollPullListView;
import com.belrador.widget.ObservableScrollView;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.moments.ShareUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseWebActivity implements View.OnClickListener, ObservableScrollView.ScrollListener, PullToRefreshLayout.OnRefreshListener, PageTabView.OnItemClickListener {

    /**
     * GET_COURSE_DETAIL and MEASURE_WEB_VIEW_HEIGHT are both 1, but they go to different handlers
     * (weakRequestHandler and mHandler), so they never clash.
     */
    private static final int GET_COURSE_DETAIL = 1;
    private static final int OPER_COLLECTION = 2;
    private static final int GET_COURSE = 3;
    /**
     * These codes are public, and DELETE_COMMENT, REPLY_COMMENT and DELETE_SUB_COMMENT are never
     * requested in this class. Their messages reach handlerRequestResult from outside through
     * weakRequestHandler, which the comment adapter is given.
     */
    public static final int GET_COMMENT = 4;
    public static final int SUBMIT_COMMENT = 5;
    public static final int DELETE_COMMENT = 6;
    public static final int REPLY_COMMENT = 7;
    public static final int LOAD_MORE_COMMENT = 8;
    public static final int DELETE_SUB_COMMENT = 9;
    public static final String INTENT_EXTRA_GROUP_ID = "INTENT_EXTRA_GROUP_ID";
    /**
     * Request code for the study screen. onActivityResult reads the returned video index only for
     * this code with RESULT_OK.
     */
    private static final int REQUEST_CODE_COURSE_STUDY = 1;
    public static final String INTENT_EXTRA_INDEX = "INTENT_EXTRA_INDEX";

    private static final int MEASURE_WEB_VIEW_HEIGHT = 1;
    private static final int PAGE_COMMENTS = 2;
    private static final int PAGE_CONTENTS = 1;
    /**
     * Tab indices match the order of mPageTabNames: 0 introduction, 1 contents, 2 comments.
     */
    private static final int PAGE_INTRODUCE = 0;
    public static final String INTENT_EXTRA_MODULE_DATA = "INTENT_EXTRA_MODULE_DATA";
    //课程分组的id
    private String mGroupId;

    private ObservableScrollView scrollView;

    private TextView txtPrice;

    private TextView txtPreTimeStudyTitle;
    private TextView txtPreTimeStudy;

    private LinearLayout llContents;

    private LinearLayout llComments;

    private TextView txtScanCount;

    private LinearLayout llIndicator;

    private LinearLayout llIndicatorTop;

    private PageTabView pageTabView;

    private PageTabView pageTabViewTop;

    /**
     * Both tab bars use the same labels. Indices 1 and 2 are later rewritten with the lesson count
     * and comment count.
     */
    private String[] mPageTabNames = {"介绍", "目录", "留言"};

    private CourseDetail mCourseDetail;

    private TextView txtVipPrice;
    private TextView txtDifficulty;
    private TextView txtTeacher;
    private Button btnSend;
    private TextView txtOrigPrice;
    private TextView txtOrigPriceLine;
    private LinearLayout llPreTimeStudy;

    private PullToRefreshLayout refreshLayout;
    private NoScrollPullListView listViewComments;

    private RelativeLayout commentLinear;
    private EditText commentEdit;
    private CourseComment comment;
    private String userMobile;
    /**
     * Starts on the contents tab, so the introduction page is not loaded until its tab is chosen.
     */
    private int mCurrentPageIndex = PAGE_CONTENTS;
    /**
     * comments holds every comment shown so far. tempComments is replaced by each comment
     * response's parser and holds only the latest page.
     */
    private List<CourseComment> comments;
    private List<CourseComment> tempComments;
    private CourseCommentListAdapter commentListAdapter;
    private boolean isComments;
    /**
     * Page size for comment paging. A page smaller than this means there are no more pages, and
     * onScrollChanged stops auto-loading.
     */
    private int pageSize = 5;//列表每页的条数
    private boolean isLoadingData = false;
    private TextView txtTitle;
    /**
     * Reply target sent with a new comment: "0" for a top-level comment, otherwise the id set by a
     * REPLY_COMMENT message.
     */
    private String parentId = "0";
    private boolean isParentReply;
    private TextView txtGetCourse;
    private LinearLayout llPrice;
    private LinearLayout llGetCourse;

    private TextView txtPriceGetCourse;
    private TextView txtOrigPriceGetCourse;
    private TextView txtOrigPriceLineGetCourse;
    private TextView txtVipPriceGetCourse;
    private ImageView imgImage;
    private ImageView imgCollect;
    private ImageView imgShare;

    /**
     * Running comment total shown on the comments tab. Comments tab results adjust it locally
     * instead of fetching it again.
     */
    private int commentCount;
    private LinearLayout llIntroduce;

    /**
     * Static, so every instance shares it, and each onCreate overwrites it from its own intent
     * extra. Study intents, getCourse and the price display all read it.
     */
    public static ModuleData MODULE_DATA = new ModuleData();
    /**
     * Top-level list index of the reply target. subPosition is set only when the target is itself
     * a reply.
     */
    private int replyPosition;
    private int subPosition;
    private int mStatusBarHeight;

    /**
     * Does nothing when groupId is null or empty, because every request on the screen is keyed by
     * it.
     */
    public static void actionStart(Context context, String groupId, ModuleData moduleData) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_GROUP_ID, groupId);
        intent.putExtra(INTENT_EXTRA_MODULE_DATA, moduleData);
        context.startActivity(intent);
    }

    /**
     * Receives the results of detail, course, comment-list and submit requests, which arrive in
     * handlerRequestResult by what code.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Handles only favourite results from operFavorite. On any failure it re-registers the click
     * listener that onClick removed, so the icon can be tapped again.
     */
    private Handler mCollectHandler = new Handler() {
        private boolean flag = false;

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Codes 600 and 300 are handled the same way as a failed favourite result: a
                // toast, then the icon is re-enabled.
                case 600:
                    Toast.makeText(CourseDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    imgCollect.setOnClickListener(CourseDetailActivity.this);
                    break;
                case OPER_COLLECTION:
                    String str = msg.getData().getString("data");
                    if (!TextUtils.isEmpty(str)) {
                        // On success the flag is flipped locally instead of being fetched again.
                        // For example, "1" becomes "0" with a cancel toast, then refreshImgCollect
                        // swaps the icon and re-enables it.
                        if ("1".equals(mCourseDetail.getIsFavorite())) {
                            mCourseDetail.setIsFavorite("0");
                            Toast.makeText(CourseDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                        } else {
                            mCourseDetail.setIsFavorite("1");
                            Toast.makeText(CourseDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        }
                        refreshImgCollect();
                    } else {
                        Toast.makeText(CourseDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        imgCollect.setOnClickListener(CourseDetailActivity.this);
                    }
                    break;
                case 300:
                    Toast.makeText(CourseDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    imgCollect.setOnClickListener(CourseDetailActivity.this);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Polls the introduction WebView until it reports a usable height. onPageFinished starts it,
     * and onDestroy clears any pending poll.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEASURE_WEB_VIEW_HEIGHT:
                    // A spec of 0 is MeasureSpec.UNSPECIFIED, so the WebView reports the full
                    // height of its content instead of being constrained by the parent.
                    webView.measure(0, 0);
                    int measuredHeight = webView.getMeasuredHeight();
                    // At 50 px or less the content is treated as not yet laid out, and the check
                    // repeats every 500 ms until it passes.
                    if (measuredHeight > 50) {
                        ViewGroup.LayoutParams params = llIntroduce.getLayoutParams();
                        params.height = measuredHeight;
                        llIntroduce.setLayoutParams(params);
                        ViewGroup.LayoutParams params2 = webView.getLayoutParams();
                        params2.height = measuredHeight;
                        webView.setLayoutParams(params2);
                        // Stops loadIntroduce from loading the page again and closes the dialog
                        // that loadIntroduce opened.
                        introduceLoaded = true;
                        RequestUtil.disDialog();
                    } else {
                        Message message = Message.obtain();
                        message.what = MEASURE_WEB_VIEW_HEIGHT;
                        mHandler.sendMessageDelayed(message, 500);
                    }
                    break;
            }
        }
    };

    private boolean introduceLoaded;
    //当前点击的下标
    private int mLastClickIndex = -1;
    private float lastY;
    //滚动的最小值
    private float mTouchSlop;

    /**
     * Screen width in pixels, set in initNeededData. initView needs it to size the banner, so
     * initNeededData must run first.
     */
    private int mScreenWidth;

    /**
     * Dispatches on msg.what, which matches the request codes this class passes with
     * weakRequestHandler. The data in each Bundle comes from the matching onParse listener.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // Code 100 carries the request code in obj. A loading dialog is shown only for
            // GET_COURSE_DETAIL (1) and GET_COURSE (3).
            case 100:
                int requestType = (int) msg.obj;
                switch (requestType) {
                    case 1:
                        RequestUtil.showDialog(CourseDetailActivity.this, "正在加载...");
                        break;
                    case 3:
                        RequestUtil.showDialog(CourseDetailActivity.this, "正在操作...");
                        break;

                }
                break;

            // The detail parser stores an empty string when the result is not "success", so an
            // empty value means failure and the old detail is kept.
            case GET_COURSE_DETAIL:
                String string = msg.getData().getString("data");
                if (!TextUtils.isEmpty(string)) {
                    mCourseDetail = new CourseDetail(string);
                    refreshLayout();
                } else {
                    Toast.makeText(CourseDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case GET_COURSE:
                string = msg.getData().getString("data");
                if (!TextUtils.isEmpty(string)) {
                    // After a free claim succeeds, the course and every video are marked paid
                    // locally, and refreshLayout redraws so the buy bar hides and the chapters
                    // unlock.
                    mCourseDetail.setIsPay("1");
                    for (int i = 0; i < mCourseDetail.getVideos().size(); i++) {
                        ((CourseVideo) mCourseDetail.getVideos().get(i)).setIsPay("1");
                    }
                    refreshLayout();
                } else {
                    Toast.makeText(CourseDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case GET_COMMENT:
                //留言
                Bundle data3 = msg.getData();
                String commentCountText = data3.getString("commentCount");
                // Drops the last character of the count string before parsing. For example, "37"
                // followed by one more character gives 37. Integer.valueOf throws if the rest is
                // not a number.
                this.commentCount = Integer.valueOf(commentCountText.substring(0, commentCountText.length() - 1));

                // A zero count leaves the tab with its default label, "留言".
                if (this.commentCount != 0) {
                    pageTabView.updateTabText(PAGE_COMMENTS, "留言(" + this.commentCount + "条)");
                    pageTabViewTop.updateTabText(PAGE_COMMENTS, "留言(" + this.commentCount + "条)");
                }

                // A first-page load replaces the list instead of appending to it, and the adapter
                // is rebuilt around the same list.
                comments.clear();
                comments.addAll(tempComments);
                commentListAdapter = new CourseCommentListAdapter(weakRequestHandler, this, comments);
                listViewComments.setAdapter(commentListAdapter);
                commentListAdapter.notifyDataSetChanged();

                break;
            case SUBMIT_COMMENT://提交留言
                Bundle data = msg.getData();
                String result = data.getString("result");
                // The local parentId comes from the response. this.parentId is the field that
                // holds the reply target chosen before the send.
                if (result.equals("success")) {
                    String id = data.getString("id");
                    String parentId = data.getString("parentId");
                    buildTempComment(id, parentId);
                    // A top-level comment goes to the head of the list. A reply is handed to the
                    // adapter at the recorded positions, without rebuilding the adapter.
                    if (this.parentId.equals("0")) {
                        comments.add(0, comment);
                        commentListAdapter = new CourseCommentListAdapter(weakRequestHandler, this, comments);
                        listViewComments.setAdapter(commentListAdapter);
                        commentListAdapter.notifyDataSetChanged();
                    } else {
                        commentListAdapter.updateReplyItem(listViewComments, replyPosition, subPosition, isParentReply, comment);

                    }

                }
                // Clearing the text, adding one to the count and showing the state toast run
                // whatever the result value was.
                commentEdit.setText("");

                commentCount++;
                pageTabView.updateTabText(PAGE_COMMENTS, "留言(" + commentCount + "条)");
                pageTabViewTop.updateTabText(PAGE_COMMENTS, "留言(" + commentCount + "条)");
                String state = data.getString("state");
                Toast.makeText(this, state, Toast.LENGTH_SHORT).show();

                break;
            case DELETE_COMMENT://删除留言
                data = msg.getData();
                // The reply count is read before removal, because a deleted top-level comment
                // takes its replies with it. For example, a total of 10 with 3 replies gives 10 -
                // 1 - 3 = 6.
                int subCommentSize = comments.get(data.getInt("position")).getSubList() == null ? 0 : comments.get(data.getInt("position")).getSubList().size();
                comments.remove(data.getInt("position"));

                commentListAdapter = new CourseCommentListAdapter(weakRequestHandler, this, comments);
                listViewComments.setAdapter(commentListAdapter);
                commentListAdapter.notifyDataSetChanged();
                // Only the top-level comment and its replies are subtracted. A result below zero
                // leaves the tab label unchanged.
                commentCount = commentCount - 1 - subCommentSize;
                if (commentCount > 0) {
                    pageTabView.updateTabText(PAGE_COMMENTS, "留言(" + commentCount + "条)");
                    pageTabViewTop.updateTabText(PAGE_COMMENTS, "留言(" + commentCount + "条)");
                } else if (commentCount == 0) {
                    pageTabView.updateTabText(PAGE_COMMENTS, "留言");
                    pageTabViewTop.updateTabText(PAGE_COMMENTS, "留言");
                }
                state = data.getString("state");
                Toast.makeText(this, state, Toast.LENGTH_SHORT).show();
                break;

            // Records whom the next comment replies to. buildTempComment later reads the receiver
            // from comments.get(replyPosition), so a reply to a reply names the top-level poster.
            case REPLY_COMMENT:
                data = msg.getData();
                parentId = data.getString("id");
                isParentReply = data.getBoolean("isParentReply");
                // A reply to a top-level comment uses its own position. A reply to a reply stores
                // the parent's position plus its own index in subPosition.
                if (isParentReply) {
                    replyPosition = data.getInt("position");
                } else {
                    replyPosition = data.getInt("parentPosition");
                    subPosition = data.getInt("position");
                }
                String poster = data.getString("poster");
                // The hint shows the target's poster, and the keyboard opens after the 100 ms
                // delay in onFocusChange.
                commentEdit.setHint("回复" + poster + "：");
                onFocusChange(true);
                break;
            // Appends the latest page. The adapter is rebuilt, so the selection is set to jump to
            // the first new row.
            case LOAD_MORE_COMMENT://加载更多留言
                if (tempComments != null) {
                    comments.addAll(tempComments);
                    commentListAdapter = new CourseCommentListAdapter(weakRequestHandler, this, comments);
                    listViewComments.setAdapter(commentListAdapter);
                    commentListAdapter.notifyDataSetChanged();
                    // Selects the first appended row. For example, 10 existing and 5 new comments
                    // give 15 - 5 = 10.
                    listViewComments.setSelection(comments.size() - tempComments.size());
                }
                // The load-more spinner finishes even when the page could not be parsed and
                // tempComments is null.
                isLoadingData = false;
                refreshLayout.loadMoreFinish(true);
                if (tempComments != null && tempComments.size() >= pageSize) {
                    Log.i("全部问题数量：", comments.size() + "");
                } else {
                    Log.i("全部问题数量：", comments.size() + "");
                }
                break;
            // The adapter removes the reply from its parent's list. The adapter is then rebuilt
            // over comments, and the total drops by one.
            case DELETE_SUB_COMMENT:
                data = msg.getData();
                state = data.getString("result");
                if ("success".equals(state)) {
                    commentListAdapter.updateDeleteItem(listViewComments, data.getInt("parentPosition"), data.getInt("position"));
                    commentListAdapter = new CourseCommentListAdapter(weakRequestHandler, this, comments);
                    listViewComments.setAdapter(commentListAdapter);
                    commentListAdapter.notifyDataSetChanged();
                    commentCount = commentCount - 1;
                    if (commentCount > 0) {
                        pageTabView.updateTabText(PAGE_COMMENTS, "留言(" + commentCount + "条)");
                        pageTabViewTop.updateTabText(PAGE_COMMENTS, "留言(" + commentCount + "条)");
                    } else if (commentCount == 0) {
                        pageTabView.updateTabText(PAGE_COMMENTS, "留言");
                        pageTabViewTop.updateTabText(PAGE_COMMENTS, "留言");
                    }
                }
                state = data.getString("state");
                Toast.makeText(this, state, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Renders the whole detail. It runs after each detail fetch, which onResume triggers, and
     * again after a successful free claim.
     */
    private void refreshLayout() {
        refreshImgCollect();
        imgShare.setOnClickListener(this);
        if (!TextUtils.isEmpty(mCourseDetail.getBannerCover())) {
            ImageLoader.getInstance().displayImage(mCourseDetail.getBannerCover(), imgImage);
        }

        // Priority for the "recent study" row: the index returned from the study screen or the
        // last chapter tapped, then the server's record. -1 means none.
        if (mCourseDetail.getVideos().size() > 0) {
            int videoIndex = mCourseDetail.getPreTimeStudyVideoIndex();

            if (mLastClickIndex != -1) {
                videoIndex = mLastClickIndex;
            }

            //没有学习记录
            if (videoIndex == -1) {
                // With no study record, a paid course offers its first video, and an unpaid course
                // hides the row.
                if ("1".equals(mCourseDetail.getIsPay())) {//已经购买
                    llPreTimeStudy.setVisibility(View.VISIBLE);
                    txtPreTimeStudyTitle.setText("开始学习：" + ((CourseVideo) mCourseDetail.getVideos().get(0)).getTitle());
                } else {//没有购买
                    llPreTimeStudy.setVisibility(View.GONE);
                }
            } else {
                //有最近学习记录
                llPreTimeStudy.setVisibility(View.VISIBLE);
                // videoIndex must be a valid index into the video list, or get throws.
                txtPreTimeStudyTitle.setText("最近学习：" + ((CourseVideo) mCourseDetail.getVideos().get(videoIndex)).getTitle());
            }
        } else {
            llPreTimeStudy.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(mCourseDetail.getTitle())) {
            txtTitle.setText(mCourseDetail.getTitle());
        }

        if (!TextUtils.isEmpty(mCourseDetail.getTeacherName())) {
            txtTeacher.setText(mCourseDetail.getTeacherName());
            txtTeacher.setVisibility(View.VISIBLE);
        } else {
            txtTeacher.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mCourseDetail.getDifficultyName())) {
            txtDifficulty.setText(mCourseDetail.getDifficultyName());
            txtDifficulty.setVisibility(View.VISIBLE);
        } else {
            txtDifficulty.setVisibility(View.GONE);
        }

        // The scan count is formatted once for the check and once for the text. An empty formatted
        // value hides the view.
        if (!TextUtils.isEmpty(StringFormatUtils.formatScanCount(mCourseDetail.getScanCount()))) {
            txtScanCount.setText(StringFormatUtils.formatScanCount(mCourseDetail.getScanCount()) + "人学习");
            txtScanCount.setVisibility(View.VISIBLE);
        } else {
            txtScanCount.setVisibility(View.GONE);
        }

        //展示或隐藏购买课程
        showOfHideBuyCourse();

        // A missing lesson count leaves the contents tab with the label it had before.
        if (!TextUtils.isEmpty(mCourseDetail.getLessonCount())) {
            pageTabView.updateTabText(PAGE_CONTENTS, "目录(" + mCourseDetail.getLessonCount() + ")");
            pageTabViewTop.updateTabText(PAGE_CONTENTS, "目录(" + mCourseDetail.getLessonCount() + ")");
        }
        // Loads the introduction only if that tab is already showing. Otherwise onPageTabItemClick
        // loads it later.
        loadIntroduce();

        // Views are cleared first because this method runs on every resume. Without it, the
        // chapter list would grow each time.
        llContents.removeAllViews();
        for (int i = 0; i < mCourseDetail.getVideos().size(); i++) {
            ChapterItemView chapterItemView = new ChapterItemView(this);
            chapterItemView.setData((CourseVideo) mCourseDetail.getVideos().get(i));
            // Each listener needs its own final copy of the loop index. It also becomes
            // mLastClickIndex, so the "recent study" row can point to it on return.
            final int index = i;
            chapterItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastClickIndex = index;
                    Intent intent = new Intent(CourseDetailActivity.this, CourseStudyActivity.class);
                    intent.putExtra("INTENT_EXTRA_COURSE_DETAIL", mCourseDetail); //发送
                    intent.putExtra("INTENT_EXTRA_CURRENT_VIDEO_INDEX", index); //发送
                    intent.putExtra("INTENT_EXTRA_FROM_TYPE", 0);
                    intent.putExtra(INTENT_EXTRA_MODULE_DATA, MODULE_DATA);
                    startActivityForResult(intent, REQUEST_CODE_COURSE_STUDY);
                }
            });
            llContents.addView(chapterItemView);

        }
    }

    /**
     * Loads the page only when an introduction URL exists, the introduction tab (0) is selected
     * and no earlier load has finished. The dialog stays until mHandler measures the page.
     */
    private void loadIntroduce() {
        if (!TextUtils.isEmpty(mCourseDetail.getDetailedIntro()) && mCurrentPageIndex == 0 && !introduceLoaded) {
            RequestUtil.showDialog(this, "正在加载...");
            webView.loadUrl(mCourseDetail.getDetailedIntro());
        }
    }

    /**
     * Re-registers the click listener that onClick removed. When the flag is null, the icon stays
     * unclickable. Values other than "0" and "1" keep the current image.
     */
    private void refreshImgCollect() {
        //收藏状态，0：未收藏，1：已收藏
        if (mCourseDetail.getIsFavorite() != null) {
            imgCollect.setOnClickListener(this);
            if ("0".equals(mCourseDetail.getIsFavorite())) {
                imgCollect.setImageResource(R.drawable.icon_collection_normal);
            }
            if ("1".equals(mCourseDetail.getIsFavorite())) {
                imgCollect.setImageResource(R.drawable.icon_collection_click);
            }
        }
    }

    /**
     * Assumes initNeededData has already set mScreenWidth. onCreate calls them in that order.
     */
    @Override
    public void initView() {
        super.initView();

        imgCollect = (ImageView) findViewById(R.id.img_collect);
        imgShare = (ImageView) findViewById(R.id.img_share);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        scrollView.setScrollListener(this);
        RelativeLayout rlImg = (RelativeLayout) findViewById(R.id.rl_img);
        ViewGroup.LayoutParams params = rlImg.getLayoutParams();
        // The banner is 73/130 of the screen width, using integer division. For example, 1080 × 73
        // / 130 = 606 px.
        params.height = mScreenWidth * 73 / 130;
        rlImg.setLayoutParams(params);
        imgImage = (ImageView) findViewById(R.id.img_image);
        imgImage.setOnClickListener(this);
        llPreTimeStudy = (LinearLayout) findViewById(R.id.ll_preTimeStudy);
        llPreTimeStudy.setOnClickListener(this);
        txtPreTimeStudyTitle = (TextView) findViewById(R.id.txt_preTimeStudyTitle);
        txtPreTimeStudy = (TextView) findViewById(R.id.txt_preTimeStudy);
        txtPreTimeStudy.setOnClickListener(this);
        txtPreTimeStudy.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(5)));

        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTeacher = (TextView) findViewById(R.id.txt_teacher);
        txtDifficulty = (TextView) findViewById(R.id.txt_difficulty);
        txtScanCount = (TextView) findViewById(R.id.txt_scanCount);

        llIntroduce = (LinearLayout) findViewById(R.id.ll_introduce);

        webView.setWebViewClient(new WebViewClient() {

            // Keeps link navigation inside this WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Collapses the container to zero before the delayed measurement. mHandler then
                // sets the final height from the measured content.
                ViewGroup.LayoutParams params = llIntroduce.getLayoutParams();
                params.height = 0;
                llIntroduce.setLayoutParams(params);

                super.onPageFinished(view, url);
                Message message = Message.obtain();
                message.what = MEASURE_WEB_VIEW_HEIGHT;
                mHandler.sendMessageDelayed(message, 500);
            }
        });

        llContents = (LinearLayout) findViewById(R.id.ll_contents);
        llComments = (LinearLayout) findViewById(R.id.ll_comments);
        llIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        llIndicatorTop = (LinearLayout) findViewById(R.id.ll_indicatorTop);

        pageTabView = (PageTabView) findViewById(R.id.pageTabView);
        pageTabViewTop = (PageTabView) findViewById(R.id.pageTabView_top);
        pageTabView.setData(mPageTabNames);
        pageTabViewTop.setData(mPageTabNames);
        pageTabView.setOnItemClickListener(this);
        pageTabViewTop.setOnItemClickListener(this);

        listViewComments = (NoScrollPullListView) findViewById(R.id.list_view_comments);
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        commentLinear = (RelativeLayout) findViewById(R.id.rl_course_comment);


        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // Pull-down and pull-up are disabled on the list itself. Paging is driven by the outer
        // refresh layout from onScrollChanged.
        listViewComments.setPullDownEnable(false);
        listViewComments.setPullUpEnable(false);

        listViewComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // 点击留言时恢复为普通留言
                // Tapping a row cancels any pending reply, so the next send becomes a top-level
                // comment again.
                parentId = "0";
                commentEdit.setText("");
                commentEdit.setHint("写留言：");
            }

        });
        llPrice = (LinearLayout) findViewById(R.id.ll_price);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        txtOrigPrice = (TextView) findViewById(R.id.txt_origPrice);
        txtOrigPriceLine = (TextView) findViewById(R.id.txt_origPriceLine);
        txtVipPrice = (TextView) findViewById(R.id.tv_vipPrice);
        txtProtect = (TextView) findViewById(R.id.txt_protect);

        // Gives the text a 2 dp rounded green border on a transparent fill.
        GradientDrawable selector = SelectorUtil.getDrawable(DisplayUtil.dip2px(2), Color.parseColor("#3cad6b"), Color.TRANSPARENT, Color.parseColor("#3cad6b"));
        txtProtect.setBackgroundDrawable(selector);

        llGetCourse = (LinearLayout) findViewById(R.id.ll_getCourse);
        txtPriceGetCourse = (TextView) findViewById(R.id.txt_priceGetCourse);
        txtOrigPriceGetCourse = (TextView) findViewById(R.id.txt_origPriceGetCourse);
        txtOrigPriceLineGetCourse = (TextView) findViewById(R.id.txt_origPriceLineGetCourse);
        txtVipPriceGetCourse = (TextView) findViewById(R.id.txt_vipPriceGetCourse);

        txtGetCourse = (TextView) findViewById(R.id.txt_getCourse);
        txtGetCourse.setOnClickListener(this);
        txtGetCourse.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, 0));

    }

    /**
     * Sets up an empty adapter before the first comment request, so the list has an adapter before
     * any result arrives. The first page uses GET_COMMENT, which asks for offset 0.
     */
    @Override
    public void initData() {
        // Mobile number of the logged-in user row in the local database, or "" if there is none.
        // submitComment sends it.
        userMobile = getMobile();
        comments = new ArrayList<>();
        commentListAdapter = new CourseCommentListAdapter(weakRequestHandler, this, comments);
        listViewComments.setAdapter(commentListAdapter);
        initCommentList(CourseDetailActivity.GET_COMMENT);
    }

    /**
     * One handler serves every view that registers this activity as its listener, and dispatches
     * on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Input that is empty after trimming is rejected before any request is made.
                if (commentEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitComment(SUBMIT_COMMENT);
                onFocusChange(false);
                break;
            case R.id.img_collect:
                // The listener is removed so repeated taps cannot send overlapping requests.
                // mCollectHandler or refreshImgCollect restores it.
                imgCollect.setOnClickListener(null);
                operFavorite();
                break;
            case R.id.img_image:
            {
                // The banner opens the study screen at video 0, and only after the detail has
                // loaded.
                if (mCourseDetail != null) {
                    Intent intent = new Intent(this, CourseStudyActivity.class);
                    intent.putExtra("INTENT_EXTRA_COURSE_DETAIL", mCourseDetail); //发送
                    intent.putExtra("INTENT_EXTRA_CURRENT_VIDEO_INDEX", 0); //发送
                    intent.putExtra("INTENT_EXTRA_FROM_TYPE", 0);
                    intent.putExtra(INTENT_EXTRA_MODULE_DATA, MODULE_DATA);
                    startActivityForResult(intent, REQUEST_CODE_COURSE_STUDY);
                }
            }

                break;
            case R.id.txt_preTimeStudy:
            {
                // Priority: a returned or tapped index, then the server's record, then video 0.
                int preTimeStudyVideoIndex = mCourseDetail.getPreTimeStudyVideoIndex();
                if (preTimeStudyVideoIndex == -1) {
                    preTimeStudyVideoIndex = 0;
                }

                if (mLastClickIndex != -1) {
                    preTimeStudyVideoIndex = mLastClickIndex;
                }

                Intent intent = new Intent(this, CourseStudyActivity.class);
                intent.putExtra("INTENT_EXTRA_COURSE_DETAIL", mCourseDetail); //发送
                intent.putExtra("INTENT_EXTRA_CURRENT_VIDEO_INDEX", preTimeStudyVideoIndex); //发送
                intent.putExtra("INTENT_EXTRA_FROM_TYPE", 0);
                intent.putExtra(INTENT_EXTRA_MODULE_DATA, MODULE_DATA);
                startActivityForResult(intent, REQUEST_CODE_COURSE_STUDY);
            }

                break;
            case R.id.img_share:
                share();     //分享课程
                break;
            case R.id.txt_getCourse:
                getCourse();//获取课程点击
                break;
            default:
                break;
        }
    }

    /**
     * Null title, share text and link fall back to fixed defaults before they are passed to
     * ShareUtil.showShareApp.
     */
    private void share() {
        String title = mCourseDetail.getTitle() != null ? mCourseDetail.getTitle() : "示例课堂";
        String content = mCourseDetail.getShareContent() != null ? mCourseDetail.getShareContent() : "您身边的教育专家";
        String url = mCourseDetail.getShareUrl() != null ? mCourseDetail.getShareUrl() : "http://www.course-site.example/";
        String image = mCourseDetail.getBannerCover() != null ? mCourseDetail.getBannerCover() : "";
        ShareUtil.showShareApp(this, null, true, url, title, content, null);
    }

    /**
     * 免费课程或VIP免费时直接获取课程，否则进入购买
     */
    private void getCourse() {
        // Free courses, and courses that VipHelper.isFree approves for this VIP state, are claimed
        // directly. Any other course goes to the order screen.
        if ("1".equals(mCourseDetail.getIsFree()) || VipHelper.isFree(MODULE_DATA.isVip, mCourseDetail.getVipPrice())) {
            // lessonId 0 together with groupId makes the claim apply to the whole group, the same
            // shape the favourite request uses.
            String sendData = "{'roleId':'" + RequestUtil.getRoleId() + "'" +
                    ",'roleType':'" + RequestUtil.getRoleType() + "'" +
                    ",'lessonId':'" + 0 + "'" +
                    ",'groupId':'" + mGroupId + "'" +
                    ",'mobile':'" + RequestUtil.getRoleMobile(this) + "'}";
            RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
                @Override
                public Bundle onParse(JSONObject json) throws Exception {
                    Bundle bundle = new Bundle();
                    if ("success".equals(json.getString("result"))) {
                        bundle.putString("data", json.toString());
                    } else {
                        bundle.putString("data", "");
                    }
                    return bundle;
                }
            };
            boolean need_encrypt = BelraDorActivity.NEED_ENCRYPT;
            // The result comes back as GET_COURSE, where an empty data string means failure.
            RequestUtil.getRequestWithEncrypt(weakRequestHandler, "lessonpurchase/addFreeLesson", sendData, "1.1", GET_COURSE, parseJsonInterfaceListener, need_encrypt, false);

        } else {
            buyCourse();
        }
    }

    /**
     * 购买课程
     */
    private void buyCourse() {
        // When the user comes back, onResume fetches the detail again, so the purchase state is
        // picked up without extra code.
        Intent intent=new Intent(this,OrderByMobilePayActivity.class);
        intent.putExtra("isBelraDor",true);
        intent.putExtra("isCourseGroup",true);
        intent.putExtra("courserDetail",mCourseDetail);
        intent.putExtra("isVip",MODULE_DATA.isVip);
        // Stores false under a key built from the role id and role type before the order screen
        // opens.
        SPUtils.put(this,"orderBelraDor"+RequestUtil.getRoleId()+RequestUtil.getRoleType(),false);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the detail every time the screen returns, including from the study and order
        // screens, so progress and purchase state stay current.
        getCourseDetail();
    }

    /**
     * Builds the comment that was just posted from local data (avatar, name, current time,
     * mobile), so it can be shown without fetching the list again. The result is left in the
     * comment field.
     */
    public void buildTempComment(String id, String parentId) {
        String head = null;
        // The avatar comes from the local user record for the current account and role. It stays
        // null when no record exists.
        Bundle user = DatabaseUtil.getUserInfo(RoleServ.getInstance().getYxt().getAccountId(), RoleServ
                .getInstance().getYxt().getRoleId(), RoleServ.getInstance().getYxt().getRoleType());
        String username = RequestUtil.getRoleName();
        if (user != null) {
            head = user.getString("inithead");
        }

        // When the role name is null, the user's login name is used instead.
        if (username == null) {
            username = UserServ.getUsername();
        }

        comment = new CourseComment();
        comment.setId(id);
        comment.setParentId(parentId);
        comment.setHead(head);
        comment.setPoster(username);
        comment.setContent(commentEdit.getText().toString());
        comment.setPostTime(DateNowFormat.getDateEN_HMS());
        comment.setMobile(getMobile());
        // For a reply, the receiver is the poster of the top-level comment at replyPosition.
        if (!parentId.equals("0")) {
            comment.setReceiver(comments.get(replyPosition).getPoster());
            comment.setReceiverMobile(comments.get(replyPosition).getMobile());
        }
    }

    /**
     * Offset paging: the first page asks for offset 0, and a load-more asks from the current list
     * size. For example, 10 loaded comments give lastCount 10 with pageSize 5.
     */
    public void initCommentList(final int what) {
        int lastCount = 0;
        if (what == LOAD_MORE_COMMENT) {
            lastCount = comments.size();
        }
        String sendData = "{'roleId':'" + RequestUtil.getRoleId() + "'" +
                ",'roleType':'" + RequestUtil.getRoleType() + "'" +
                ",'lessonGroupId':'" + mGroupId + "'" +
                ",'lastCount':'" + lastCount + "'" +
                ",'pageSize':'" + pageSize + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {

                // Every item needs each key read here, including subList. org.json's getString and
                // getJSONArray throw when a key is missing.
                JSONArray datas = json.getJSONArray("commentList");
                // A fresh list replaces tempComments on each response. The handler and
                // onScrollChanged read it later.
                tempComments = new ArrayList<>();
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject commentJson = datas.getJSONObject(i);
                    CourseComment comment = new CourseComment();
                    comment.setId(commentJson.getString("id"));
                    comment.setAccountId(commentJson.getString("accountId"));
                    comment.setContent(commentJson.getString("content"));
                    comment.setHead(commentJson.getString("head"));
                    comment.setMobile(commentJson.getString("mobile"));
                    comment.setParentId(commentJson.getString("parentId"));
                    comment.setPoster(commentJson.getString("poster"));
                    comment.setPostTime(commentJson.getString("postTime"));
                    List<CourseComment> subComments = new ArrayList<>();
                    JSONArray subCommentArray = commentJson.getJSONArray("subList");
                    if (subCommentArray.length() > 0) {
                        for (int j = 0; j < subCommentArray.length(); j++) {
                            JSONObject subCom = subCommentArray.getJSONObject(j);
                            CourseComment courseComment = new CourseComment();
                            courseComment.setId(subCom.getString("id"));
                            courseComment.setAccountId(subCom.getString("accountId"));
                            courseComment.setContent(subCom.getString("content"));
                            courseComment.setHead(subCom.getString("head"));
                            courseComment.setMobile(subCom.getString("mobile"));
                            courseComment.setParentId(subCom.getString("parentId"));
                            courseComment.setPoster(subCom.getString("poster"));
                            courseComment.setPostTime(subCom.getString("postTime"));
                            courseComment.setReceiver(subCom.getString("receiver"));
                            courseComment.setReceiverMobile(subCom.getString("receiverMobile"));
                            subComments.add(courseComment);
                        }
                    }
                    comment.setSubList(subComments);
                    tempComments.add(comment);
                }
                Bundle bundle = new Bundle();
                // Only the count goes into the Bundle. The parsed comments travel in tempComments.
                bundle.putString("commentCount", json.getString("commentCount"));
                return bundle;
            }
        };
        // The what code passes through as the result code. GET_COMMENT replaces the list, and
        // LOAD_MORE_COMMENT appends to it.
        RequestUtil.getRequestData(weakRequestHandler, "lessonComment/get", sendData, what, parseJsonInterfaceListener);
    }

    //parentId评论时：0   回复时：父留言Id
    private void submitComment(final int type) {
        // 转义反斜杠和单引号，避免破坏请求数据的格式
        String content = commentEdit.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, it's becomes it\'s and a\b becomes a\\b.
        String sendData = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'" +
                ",'mobile':'" + userMobile + "','content':'" + content + "'" +
                ",'lessonGroupId':'" + mGroupId + "'," + "'system':'2'" + ",'parentId':'" + parentId + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("result", json.getString("result"));
                bundle.putString("state", json.getString("state"));
                if (json.has("id")) {
                    bundle.putString("id", json.getString("id"));
                }
                if (json.has("parentId")) {
                    bundle.putString("parentId", json.getString("parentId"));
                }
                return bundle;
            }
        };
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "lessonComment/submit", sendData, type, parseJsonInterfaceListener);
    }

    /**
     * Returns the mobile number of the first "user" row whose loginflag and logintype are both
     * "1". It returns "" when the cursor is null or no row matches.
     */
    private String getMobile() {
        String mobile = "";
        DBHelper dbHelper = new DBHelper(this);
        Cursor cursor = dbHelper.query("user");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!cursor.getString(cursor.getColumnIndex("loginflag")).equals("1") || !cursor.getString(cursor.getColumnIndex("logintype")).equals("1")) {
                    continue;
                }
                mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                break;
            }
        }
        return mobile;
    }

    /**
     * Runs on every scroll. It pins the tab bar to the top and triggers comment paging near the
     * bottom.
     */
    @Override
    public void onScrollChanged(ObservableScrollView who, int x, int y, int oldX, int oldY) {

        // The status bar height is measured on the first scroll, when the window is laid out, and
        // cached. Zero means it has not been measured yet.
        if (mStatusBarHeight == 0) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            mStatusBarHeight = frame.top;
        }

        int[] position = new int[2];

        llIndicator.getLocationOnScreen(position);
        // Once the inline tab bar rises within 50 dp below the status bar, the fixed copy is shown
        // instead. The inline one becomes INVISIBLE, so it keeps its space and the content does
        // not jump.
        if (position[1] < (mStatusBarHeight + DisplayUtil.dip2px(50))) {
            llIndicatorTop.setVisibility(View.VISIBLE);
            llIndicator.setVisibility(View.INVISIBLE);
        } else {
            llIndicator.setVisibility(View.VISIBLE);
            llIndicatorTop.setVisibility(View.GONE);
        }


        // Only on the comments tab: when the last child's bottom equals the visible height plus
        // scrollY, the view is at the end.
        if (isComments) {
            //滚动到底部
            if (who.getChildAt(who.getChildCount() - 1).getBottom() - (who.getHeight() + who.getScrollY()) == 0) {
                // More pages are requested only when the last page was full. For example, with
                // pageSize 5, a page of 3 stops auto-loading.
                if (tempComments != null && tempComments.size() >= pageSize) {
                    refreshLayout.autoLoad();
                }
                Log.e("scrollView", "oldY" + oldY + " y" + y);

            }

        }
    }

    /**
     * Sends the VIP flag from MODULE_DATA, so prices and free status depend on it. The result is
     * GET_COURSE_DETAIL with the whole JSON text, or "" on failure.
     */
    private void getCourseDetail() {
        String sendData = "{'roleId':'" + RequestUtil.getRoleId() + "'" +
                ",'roleType':'" + RequestUtil.getRoleType() + "'" +
                ",'groupId':'" + mGroupId + "'" +
                ",'mobile':'" + RequestUtil.getRoleMobile(this) + "'" +
                ",'system':'2'" +
                ",'isVip':'" + MODULE_DATA.isVip + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();
                if ("success".equals(json.getString("result"))) {
                    bundle.putString("data", json.toString());
                } else {
                    bundle.putString("data", "");
                }
                return bundle;
            }
        };
        boolean need_encrypt = BelraDorActivity.NEED_ENCRYPT;
        // Unlike the other calls here, the last argument also takes the encryption flag.
        RequestUtil.getRequestWithEncrypt(weakRequestHandler, "lessongroup/getDetail", sendData, "1.2", GET_COURSE_DETAIL, parseJsonInterfaceListener, need_encrypt, need_encrypt);
    }

    /**
     * Repeats the user lookup of getMobile, but builds a complete ",'mobile':'…'" fragment. With
     * no logged-in row, the key is left out of the request.
     */
    private void operFavorite() {
        String mobile = "";
        DBHelper dbHelper = new DBHelper(this);
        Cursor cursor = dbHelper.query("user");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!cursor.getString(cursor.getColumnIndex("loginflag")).equals("1") || !cursor.getString(cursor.getColumnIndex("logintype")).equals("1")) {
                    continue;
                }
                mobile = ",'mobile':'" + cursor.getString(cursor.getColumnIndex("mobile")) + "'";
                break;
            }
        }

        //1：收藏，2：取消收藏
        String type = "1";
        // The requested operation is the opposite of the current flag.
        if ("1".equals(mCourseDetail.getIsFavorite())) {
            type = "2";
        }
        String sendData = "{'roleId':'" + RequestUtil.getRoleId() + "'" +
                ",'roleType':'" + RequestUtil.getRoleType() + "'" +
                ",'groupId':'" + mGroupId + "'" +
                ",'lessonId':'" + 0 + "'" +
                mobile +
                ",'operType':'" + type + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();
                if ("success".equals(json.getString("result"))) {
                    bundle.putString("data", json.toString());
                } else {
                    bundle.putString("data", "");
                }
                return bundle;
            }
        };
        boolean need_encrypt = BelraDorActivity.NEED_ENCRYPT;
        // Sent through mCollectHandler instead of weakRequestHandler, so favourite results never
        // reach handlerRequestResult.
        RequestUtil.getRequestWithEncrypt(mCollectHandler, "lessonfavorite/operFavorite", sendData, "1.1", OPER_COLLECTION, parseJsonInterfaceListener, need_encrypt, false);
    }

    /**
     * Keeps both tab bars on the same selection, hides all sections, then shows the one chosen.
     * isComments enables paging in onScrollChanged.
     */
    @Override
    public void onPageTabItemClick(int index) {
        pageTabView.setSelected(index);
        pageTabViewTop.setSelected(index);
        mCurrentPageIndex = index;

        // The comment input bar is hidden with the other sections and shown again only on the
        // comments tab.
        llContents.setVisibility(View.GONE);
        llIntroduce.setVisibility(View.GONE);
        llComments.setVisibility(View.GONE);
        commentLinear.setVisibility(View.GONE);

        switch (index) {
            case PAGE_INTRODUCE:
                isComments = false;
                llIntroduce.setVisibility(View.VISIBLE);
                loadIntroduce();
                break;
            case PAGE_COMMENTS:
                listViewComments.setFocusable(false);
                isComments = true;
                llComments.setVisibility(View.VISIBLE);
                commentLinear.setVisibility(View.VISIBLE);
                break;
            case PAGE_CONTENTS:
                isComments = false;
                llContents.setVisibility(View.VISIBLE);
                break;
        }
        //展示或隐藏购买课程
        showOfHideBuyCourse();

    }

    /**
     * Android delivers this before onResume, so the returned index is already in mLastClickIndex
     * when the fresh detail is rendered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_COURSE_STUDY && resultCode == RESULT_OK) {
            // Stays -1 when the result carries no index, which leaves the server's study record in
            // use.
            mLastClickIndex = data.getIntExtra(INTENT_EXTRA_INDEX, -1);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending height polls, so none can run against views that have been destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //初始化必要的数据
    private void initNeededData() {
        // Both extras are read here, so the first detail request, sent from onResume, already has
        // the group id.
        mGroupId = getIntent().getStringExtra(INTENT_EXTRA_GROUP_ID);
        // Overwrites the static MODULE_DATA, which any other open instance also reads.
        MODULE_DATA = (ModuleData) getIntent().getSerializableExtra(INTENT_EXTRA_MODULE_DATA);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Screen width in pixels of the default display.
        mScreenWidth = point.x;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        // Must come before initView, which needs mScreenWidth, and before initData, whose comment
        // request needs mGroupId.
        initNeededData();
        initTopBar();
        initView();
        // Applies the initial contents tab. With no detail loaded yet, showOfHideBuyCourse hides
        // both price bars.
        onPageTabItemClick(mCurrentPageIndex);//该界面不一定需要展示介绍，因此手动调用此方法进行相关处理
        initData();

    }

    private TextView txtProtect;

    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.setTitleText("课程详情");

        ImageView leftBtn = topNavigationBar.getLeftButton();
        // The back button closes this screen only.
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CourseDetailActivity.this.finish();
            }

        });
        leftBtn.setVisibility(View.VISIBLE);
        topNavigationBar.getRightButton().setVisibility(View.GONE);
    }

    /**
     * 获得焦点时弹出软键盘，失去焦点时收起软键盘
     *
     * @param focusChange true 表示获得焦点
     */
    private void onFocusChange(final boolean focusChange) {
        // The 100 ms delay lets focus and layout settle first. toggleSoftInput flips the
        // keyboard's current state rather than forcing it open.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) commentEdit
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (focusChange) {
                    commentEdit.requestFocus();
                    inputMethodManager.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                }
            }
        }, 100);
    }

    /**
     * 根据课程是否已购买、是否免费及VIP状态，展示或隐藏价格和获取课程入口
     */
    public void showOfHideBuyCourse() {

        //课程详情未加载时隐藏
        if (mCourseDetail == null) {
            // Both bars stay hidden until the detail has loaded, because the prices come from it.
            llPrice.setVisibility(View.GONE);
            llGetCourse.setVisibility(View.GONE);
            return;
        }

        // A paid course shows no price and no buy or claim bar.
        if ("1".equals(mCourseDetail.getIsPay())) {
            //已购买时不显示价格
            llPrice.setVisibility(View.GONE);
            llGetCourse.setVisibility(View.GONE);
        } else {
            // In the VIP case, VipHelper.showVip shrinks the regular price, greys it and shows the
            // VIP price. Otherwise the regular price is shown large in orange and the VIP price is
            // hidden.
            llPrice.setVisibility(View.VISIBLE);
            llGetCourse.setVisibility(View.VISIBLE);
            //vip期间
            if (VipHelper.showVip(MODULE_DATA.isVip, mCourseDetail.getIsFree(), mCourseDetail.getVipPrice(), mCourseDetail.getDiscountedPrice())) {
                txtVipPrice.setVisibility(View.VISIBLE);
                txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                txtPrice.setTextColor(Color.parseColor("#333333"));
                txtOrigPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                txtOrigPriceLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

                txtVipPriceGetCourse.setVisibility(View.VISIBLE);
                txtPriceGetCourse.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                txtPriceGetCourse.setTextColor(Color.parseColor("#333333"));
                txtOrigPriceGetCourse.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                txtOrigPriceLineGetCourse.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                txtVipPrice.setVisibility(View.GONE);
                txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                txtPrice.setTextColor(Color.parseColor("#ff9a0c"));
                txtOrigPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                txtOrigPriceLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                txtVipPriceGetCourse.setVisibility(View.GONE);
                txtPriceGetCourse.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txtPriceGetCourse.setTextColor(Color.parseColor("#ff9a0c"));
                txtOrigPriceGetCourse.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                txtOrigPriceLineGetCourse.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }

            // Prices are printed with two decimals. For example, "9.9" becomes "VIP￥9.90".
            // Double.valueOf throws on text that is not numeric.
            if (!TextUtils.isEmpty(mCourseDetail.getVipPrice())) {
                //展示VIP价格
                txtVipPrice.setText("VIP￥" + String.format("%1$.2f", Double.valueOf(mCourseDetail.getVipPrice())));
                txtVipPriceGetCourse.setText("VIP￥" + String.format("%1$.2f", Double.valueOf(mCourseDetail.getVipPrice())));
            }

            // A free course shows "免费" as its price and "获取课程" on the button, no matter the VIP
            // state.
            if ("1".equals(mCourseDetail.getIsFree())) {
                txtPrice.setText("免费");
                txtPriceGetCourse.setText("免费");
                //免费课程显示获取课程
                txtGetCourse.setText("获取课程");
            } else {
                if (!TextUtils.isEmpty(mCourseDetail.getDiscountedPrice())) {
                    txtPrice.setText("￥" + String.format("%1$.2f", Double.valueOf(mCourseDetail.getDiscountedPrice())));
                    txtPriceGetCourse.setText("￥" + String.format("%1$.2f", Double.valueOf(mCourseDetail.getDiscountedPrice())));
                }
                //VIP免费时显示获取课程，否则显示购买课程
                if (VipHelper.isFree(MODULE_DATA.isVip, mCourseDetail.getVipPrice())) {
                    // The button reads "获取课程" when VipHelper.isFree approves, matching the direct
                    // claim in getCourse. Otherwise it reads "购买课程" and leads to buyCourse.
                    txtGetCourse.setText("获取课程");
                } else {
                    txtGetCourse.setText("购买课程");
                }
            }

            // The original price fills both the plain view and the struck-line view in each bar.
            if (!TextUtils.isEmpty(mCourseDetail.getOriginalPrice())) {
                txtOrigPrice.setText("￥" + String.format("%1$.2f", Double.valueOf(mCourseDetail.getOriginalPrice())));
                txtOrigPriceLine.setText("￥" + String.format("%1$.2f", Double.valueOf(mCourseDetail.getOriginalPrice())));
                txtOrigPriceGetCourse.setText("￥" + String.format("%1$.2f", Double.valueOf(mCourseDetail.getOriginalPrice())));
                txtOrigPriceLineGetCourse.setText("￥" + String.format("%1$.2f", Double.valueOf(mCourseDetail.getOriginalPrice())));
            }
        }

        //当用户点击留言的时候就隐藏掉
        if (mCurrentPageIndex == PAGE_COMMENTS) {
            // On the comments tab only the claim bar is hidden, so it does not overlap the comment
            // input. The price row keeps its visibility.
            llGetCourse.setVisibility(View.GONE);
        }
    }

    /**
     * Pull-down refresh does nothing here. Only load-more is handled.
     */
    @Override
    public void onRefresh(PullToRefreshLayout refreshLayout) {
    }

    @Override
    public void onLoadMore(PullToRefreshLayout refreshLayout) {
        // Cleared again in the LOAD_MORE_COMMENT handler once the page arrives.
        isLoadingData = true;
        initCommentList(LOAD_MORE_COMMENT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down is checked. Every event is still passed on to super, so taps keep
        // working while the keyboard hides.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                if (isShouldHideKeyboard(v, ev)) {

                    hideKeyboard(v.getWindowToken());
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // 根据EditText所在坐标和用户点击的坐标相比较，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Only the vertical band of the focused EditText counts. For example, with top 1700 and
        // height 120, taps with y strictly between 1700 and 1820 keep the keyboard, even when they
        // land beside the field.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideKeyboard(IBinder token) {
        // A null token means the view is not attached to a window, so there is nothing to hide.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
