/*
 * Shows the detail of one group, which actionStart identifies by the group id in the intent.
 * onCreate binds the views, sizes the header to a 130:73 ratio and calls getDetail. That request's
 * parser stores the result in mDetail, and the GET_DETAIL message then calls refreshLayout, which
 * fills the views and builds one ChapterItemView per video. Tapping the header, the "last studied"
 * button or a chapter starts CTStudyActivity for a result, and the index it returns is kept in
 * mLastClickIndex so the next launch opens that video. Two tab bars, one inside the scroll content
 * and one pinned, share a selection, and scrolling swaps which one is visible.
 */
package com.selronex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.app.widget.pagetabview.PageTabView;
import com.dorvovo.util.DorvoVoDisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.bean.CourseDetail;
import com.belrador.bean.CourseVideo;
import com.belrador.util.StringFormatUtils;
import com.belrador.widget.ChapterItemView;
import com.belrador.widget.ObservableScrollView;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class CTDetailActivity extends BaseActivity
        implements View.OnClickListener, PageTabView.OnItemClickListener, ObservableScrollView.ScrollListener {

    /**
     * Function codes passed with each request and matched against msg.what in
     * handlerRequestResult.
     */
    private static final int GET_DETAIL = 1;
    private static final int FUNCT_TYPE_PRAISE = 2;

    /**
     * Extra key for the group id, read once in onCreate and sent with both the detail and the
     * praise requests.
     */
    public static final String INTENT_EXTRA_GROUP_ID = "INTENT_EXTRA_GROUP_ID";
    public static void actionStart(Context context, String groupId) {
        Intent intent = new Intent(context, CTDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    /**
     * Key under which CTStudyActivity's result carries the video index that onActivityResult
     * reads.
     */
    public static final String INTENT_EXTRA_INDEX = "INTENT_EXTRA_INDEX";
    /**
     * This is a request code for startActivityForResult, not a msg.what code, so sharing the value
     * 1 with GET_DETAIL causes no clash.
     */
    private static final int REQUEST_CODE_COURSE_STUDY = 1;

    /**
     * Indices into mPageTabNames and into both tab views; PAGE_CONTENTS is also the tab whose
     * label gets the video count.
     */
    private static final int PAGE_INTRODUCE = 0;
    private static final int PAGE_CONTENTS = 1;
    private int mIndexCurrentPage = 0;
    private String[] mPageTabNames = {"介绍", "作品"};

    /**
     * Handler given to every request made here; handlerRequestResult tells the results apart by
     * the function code sent with each request.
     */
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);

    // 当前课程组数据
    private String mGroupId;
    /**
     * Stays null until the detail parser runs; praise() returns early while it is null.
     */
    private CourseDetail mDetail;


    /**
     * The value -1 means no video has been chosen on this screen yet; any other value overrides
     * the server's last-studied index when choosing which video to open.
     */
    private int mLastClickIndex = -1;


    // Views
    private ObservableScrollView scrollView;
    private ImageView imgImage;
    private LinearLayout llPreTimeStudy;
    private TextView txtPreTimeStudyTitle;
    private TextView txtPreTimeStudy;
    /**
     * Measured on the first scroll event rather than in onCreate, and measured again on each
     * scroll while it is still 0.
     */
    private int mStatusBarHeight;
    private TextView txtTitle;
    private TextView txtTeacher;
    private TextView txtCount;
    private ImageView ivPraise;
    private LinearLayout llIntroduce;
    private LinearLayout llContents;
    private LinearLayout llIndicator;
    private PageTabView pageTabView;
    private LinearLayout llIndicatorTop;
    private PageTabView pageTabViewTop;
    private TextView tvIntroduction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ct_detail);

        mGroupId = getIntent().getStringExtra(INTENT_EXTRA_GROUP_ID);

        initTopBar();

        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        scrollView.setScrollListener(this);

        RelativeLayout rlImg = (RelativeLayout) findViewById(R.id.rl_img);
        ViewGroup.LayoutParams layoutParams = rlImg.getLayoutParams();
        // The height is derived from the screen width with integer math, e.g. a width of 1080
        // gives 1080*73/130 = 606 px.
        layoutParams.height = DorvoVoDisplayUtil.getScreenWidth(this) * 73 / 130;
        rlImg.setLayoutParams(layoutParams);

        imgImage = (ImageView) findViewById(R.id.img_image);
        imgImage.setOnClickListener(this);
        llPreTimeStudy = (LinearLayout) findViewById(R.id.ll_preTimeStudy);
        txtPreTimeStudyTitle = (TextView) findViewById(R.id.txt_preTimeStudyTitle);
        txtPreTimeStudy = (TextView) findViewById(R.id.txt_preTimeStudy);
        txtPreTimeStudy.setOnClickListener(this);
        txtPreTimeStudy.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(5)));


        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTeacher = (TextView) findViewById(R.id.txt_teacher);
        txtCount = (TextView) findViewById(R.id.txt_count);
        ivPraise = (ImageView) findViewById(R.id.iv_praise);
        ivPraise.setOnClickListener(this);


        llIntroduce = (LinearLayout) findViewById(R.id.ll_introduce);
        llContents = (LinearLayout) findViewById(R.id.ll_contents);

        llIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        llIndicatorTop = (LinearLayout) findViewById(R.id.ll_indicatorTop);
        pageTabView = (PageTabView) findViewById(R.id.pageTabView);
        pageTabViewTop = (PageTabView) findViewById(R.id.pageTabView_top);
        // Both tab views get the same names and the same listener, so a tap on either one reaches
        // onPageTabItemClick, which updates both.
        pageTabView.setData(mPageTabNames);
        pageTabViewTop.setData(mPageTabNames);
        pageTabView.setOnItemClickListener(this);
        pageTabViewTop.setOnItemClickListener(this);
        tvIntroduction = (TextView) findViewById(R.id.tv_introduction);

        // Only starts the request; the views stay unfilled until the GET_DETAIL message arrives
        // and refreshLayout runs.
        getDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the study screen updates the index, and a missing extra resets it
        // to -1. The label from refreshLayout is not redrawn here, so the new index first shows
        // when a video is next opened.
        if (requestCode == REQUEST_CODE_COURSE_STUDY && resultCode == RESULT_OK) {
            mLastClickIndex = data.getIntExtra(INTENT_EXTRA_INDEX, -1);
        }
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case GET_DETAIL:
                // A null mDetail means the parser never built a detail, so a network-error toast
                // is shown and no views are filled.
                if (mDetail != null) {
                    refreshLayout();
                } else {
                    Toast.makeText(CTDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case FUNCT_TYPE_PRAISE:
                // Removing the listener stops this screen from sending a second praise.
                ivPraise.setOnClickListener(null);
                ivPraise.setImageResource(R.drawable.icon_priaise_priaised);
                // An empty or missing count counts as zero; throws NumberFormatException if a
                // non-empty stored count is not a plain integer.
                String praiseCount = mDetail.getPraiseCount();
                int currentCount = TextUtils.isEmpty(praiseCount) ? 0 : Integer.parseInt(praiseCount);
                // For example, a stored count of "" becomes 0 and is saved as "1" before the label
                // is redrawn.
                mDetail.setPraiseCount(String.valueOf(currentCount + 1));
                // If formatting yields an empty string the count label is hidden, the same rule
                // refreshLayout applies.
                if (!TextUtils.isEmpty(StringFormatUtils.formatScanCount(mDetail.getPraiseCount()))) {
                    txtCount.setText(StringFormatUtils.formatScanCount(mDetail.getPraiseCount()) + "次赞");
                    txtCount.setVisibility(View.VISIBLE);
                } else {
                    txtCount.setVisibility(View.GONE);
                }
                break;
            // Code 100 shows a loading dialog only when msg.obj is the Integer 1.
            case 100:
                if ((Integer) msg.obj == 1) {
                    RequestUtil.showDialog(this, "正在加载...");
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header always opens the first video, and only once the detail has loaded and has
            // at least one video.
            case R.id.img_image:
                if (mDetail != null) {
                    if (mDetail.getVideos().size() > 0) {
                        Intent intent = new Intent(this, CTStudyActivity.class);
                        intent.putExtra("INTENT_EXTRA_COURSE_DETAIL", mDetail);
                        intent.putExtra("INTENT_EXTRA_CURRENT_VIDEO_INDEX", 0);
                        startActivityForResult(intent, REQUEST_CODE_COURSE_STUDY);
                    }
                }
                break;
            case R.id.txt_preTimeStudy:
                // The index is chosen in order: the server's last-studied index, then -1 becomes
                // 0, then any mLastClickIndex wins. For example, a server index of 3 with no click
                // opens 3, and after the study screen returns 5 it opens 5.
                if (mDetail.getVideos().size() > 0) {
                    int index = mDetail.getPreTimeStudyVideoIndex();
                    if (index == -1) {
                        index = 0;
                    }
                    if (mLastClickIndex != -1) {
                        index = mLastClickIndex;
                    }

                    Intent intent = new Intent(this, CTStudyActivity.class);
                    intent.putExtra("INTENT_EXTRA_COURSE_DETAIL", mDetail);
                    intent.putExtra("INTENT_EXTRA_CURRENT_VIDEO_INDEX", index);
                    startActivityForResult(intent, REQUEST_CODE_COURSE_STUDY);
                }
                break;
            case R.id.iv_praise:
                praise();
                break;
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // visibleFrame.top, the top of the window's visible frame, is used as the status bar
        // height.
        if (mStatusBarHeight == 0) {
            Rect visibleFrame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            mStatusBarHeight = visibleFrame.top;
        }

        int[] location = new int[2] ;
        llIndicator.getLocationOnScreen(location);
        // The pinned tab bar appears once the in-content bar's top on screen rises above the
        // status bar height plus 50dp. For example, a 72px status bar with 50dp at 150px gives a
        // threshold of 222px. INVISIBLE keeps the in-content bar's space so the content does not
        // jump.
        if (location[1] < (mStatusBarHeight + DisplayUtil.dip2px(50))) {
            llIndicatorTop.setVisibility(View.VISIBLE);
            llIndicator.setVisibility(View.INVISIBLE);
        } else {
            llIndicator.setVisibility(View.VISIBLE);
            llIndicatorTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageTabItemClick(int index) {
        // Both tab views are set so they stay in step, and both pages are hidden before one is
        // shown. An index other than the two page constants leaves both pages hidden.
        mIndexCurrentPage = index;
        pageTabView.setSelected(index);
        pageTabViewTop.setSelected(index);

        llIntroduce.setVisibility(View.GONE);
        llContents.setVisibility(View.GONE);
        switch (mIndexCurrentPage) {
            case PAGE_INTRODUCE:
                llIntroduce.setVisibility(View.VISIBLE);
                break;
            case PAGE_CONTENTS:
                llContents.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initTopBar() {
        TopNavigationBar navigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        // The left button finishes the activity; the right button is hidden and the divider line
        // is shown.
        navigationBar.setTitleText("幼师详情");
        ImageView imgLeft = navigationBar.getLeftButton();
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgLeft.setVisibility(View.VISIBLE);
        View imgRight = navigationBar.getRightButton();
        imgRight.setVisibility(View.GONE);
        navigationBar.getViewLine().setVisibility(View.VISIBLE);
    }

    private void getDetail() {

        // A single-quoted JSON-style string built by concatenation, with the user's role fields
        // and the group id from the intent.
        final String STR_REQUEST_PARAMETERS =
                "{"
                        + "'roleId':'"
                        + RequestUtil.getRoleId() + "',"
                        + "'roleType':'"
                        + RequestUtil.getRoleType() + "',"
                        + "'mobile':'"
                        + RequestUtil.getRoleMobile(this) + "',"
                        + "'groupId':'"
                        + mGroupId + "',"
                        + "'system':'2'"
                        + "}";

        RequestUtil.ParseJsonInterfaceListener listener =
                new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject jsonObject) throws Exception {

                        // The detail is stored on the activity itself, so the returned Bundle
                        // stays empty and handlerRequestResult reads mDetail directly.
                        mDetail = new CourseDetail(jsonObject.toString());

                        return new Bundle();
                    }
                };

        // Posts to the group-detail endpoint with GET_DETAIL as the function code, which sends the
        // result to the GET_DETAIL case.
        RequestUtil.getRequestWithEncrypt(
                mRequestHandler,
                "kindergroup/getkinderGroupDetail",
                STR_REQUEST_PARAMETERS,
                "",
                GET_DETAIL,
                listener,
                false,
                true);
    }

    private void refreshLayout() {
        // 显示头图
        if (!TextUtils.isEmpty(mDetail.getBannerCover())) {
            ImageLoader.getInstance().displayImage(mDetail.getBannerCover(), imgImage);
        }

        // 显示上次学习
        if (mDetail.getVideos().size() > 0) {
            // A local click overrides the server index. For example, server -1 with no click shows
            // "开始学习" with video 0's title, while server 2 shows "最近学习" with video 2's title.
            int index = mDetail.getPreTimeStudyVideoIndex();
            if (mLastClickIndex != -1) {
                index = mLastClickIndex;
            }
            if (index == -1) {
                llPreTimeStudy.setVisibility(View.VISIBLE);
                txtPreTimeStudyTitle.setText("开始学习：" + ((CourseVideo) mDetail.getVideos().get(0)).getTitle());
            } else {
                llPreTimeStudy.setVisibility(View.VISIBLE);
                txtPreTimeStudyTitle.setText("最近学习：" + ((CourseVideo) mDetail.getVideos().get(index)).getTitle());
            }
        } else {
            llPreTimeStudy.setVisibility(View.GONE);
        }

        // 显示标题
        if (!TextUtils.isEmpty(mDetail.getSchoolName())) {
            // Empty fields keep whatever text the layout already holds, except the teacher and
            // count labels, which are hidden.
            txtTitle.setText(mDetail.getSchoolName());
        }

        // 显示老师名
        if (!TextUtils.isEmpty(mDetail.getTeacherName())) {
            txtTeacher.setText(mDetail.getTeacherName());
            txtTeacher.setVisibility(View.VISIBLE);
        } else {
            txtTeacher.setVisibility(View.GONE);
        }

        // 显示赞与次数
        if (!TextUtils.isEmpty(StringFormatUtils.formatScanCount(mDetail.getPraiseCount()))) {
            txtCount.setText(StringFormatUtils.formatScanCount(mDetail.getPraiseCount()) + "次赞");
            txtCount.setVisibility(View.VISIBLE);
        } else {
            txtCount.setVisibility(View.GONE);
        }

        // 显示课程个数
        if (mDetail.getVideos().size() > 0) {
            // With 4 videos both tab labels become "作品(4)"; with none they keep the plain name.
            pageTabView.updateTabText(PAGE_CONTENTS, mPageTabNames[PAGE_CONTENTS] + "(" + mDetail.getVideos().size() + ")");
            pageTabViewTop.updateTabText(PAGE_CONTENTS, mPageTabNames[PAGE_CONTENTS] + "(" + mDetail.getVideos().size() + ")");
        }

        if (!TextUtils.isEmpty(mDetail.getTeacherIntroduce())) {
            tvIntroduction.setText(mDetail.getTeacherIntroduce());
        }

        // 显示课程列表
        llContents.removeAllViews();
        final int size = mDetail.getVideos().size();
        for (int i = 0; i < size; i++) {
            ChapterItemView itemView = new ChapterItemView(this);
            itemView.setData((CourseVideo) mDetail.getVideos().get(i), true);
            // A final copy of the loop index is captured, so each row's listener opens its own
            // video.
            final int index = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is stored before launching, so it takes effect even if the study
                    // screen returns without an OK result.
                    mLastClickIndex = index;
                    Intent intent = new Intent(CTDetailActivity.this, CTStudyActivity.class);
                    intent.putExtra("INTENT_EXTRA_COURSE_DETAIL", mDetail);
                    intent.putExtra("INTENT_EXTRA_CURRENT_VIDEO_INDEX", mLastClickIndex);
                    startActivityForResult(intent, REQUEST_CODE_COURSE_STUDY);
                }
            });
            llContents.addView(itemView);
        }
    }

    private void praise() {
        if (mDetail == null) {
            return;
        }

        // Same request shape as getDetail, but the id goes under lessonGroupId and lessonVideoId
        // is always sent as 0.
        final String STR_REQUEST_PARAMETERS =
                "{"
                        + "'roleId':'"
                        + RequestUtil.getRoleId() + "',"
                        + "'roleType':'"
                        + RequestUtil.getRoleType() + "',"
                        + "'mobile':'"
                        + RequestUtil.getRoleMobile(this) + "',"
                        + "'lessonGroupId':'"
                        + mGroupId + "',"
                        + "'lessonVideoId':'"
                        + 0 + "',"
                        + "'system':'2'"
                        + "}";

        RequestUtil.ParseJsonInterfaceListener listener =
                new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject jsonObject) throws Exception {


                        // The response body is not used; only the FUNCT_TYPE_PRAISE code matters
                        // to handlerRequestResult.
                        return new Bundle();
                    }
                };

        // Uses getRequestData rather than the encrypted variant used for the detail request.
        RequestUtil.getRequestData(
                mRequestHandler,
                "FMPraise/add",
                STR_REQUEST_PARAMETERS,
                FUNCT_TYPE_PRAISE,
                listener);
    }

}
