/*
 * Shows a recommendation page made of a looping banner carousel, a list of recommended course
 * groups and a last-watched-lesson bar that shows for five seconds, at most once per page
 * instance. initData sends a recommend-list request, and its result comes back to mRequestHandler
 * as message 1. That handler parses the result into a Recommend and calls refreshLayout, which
 * rebuilds the carousel and the rows and then calls refreshStudyHistory. That method shows the bar
 * through a second handler, mHandler. Tapping the bar while it is visible calls getHistoryDetail,
 * whose reply arrives as message 2 and opens the study screen at the lesson whose id was saved in
 * mCurrentClickLessonId.
 */
package com.belrador.page.belrador;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.MyApplication;
import com.app.listener.OnViewPagerItemClickListener;
import com.app.widget.loopviewpager.LoopViewPager;
import com.app.widget.loopviewpager.LoopViewPagerAdapter;
import com.tortator.core.RequestUtil;
import com.belrador.activity.CourseDetailActivity;
import com.belrador.activity.CourseStudyActivity;
import com.belrador.activity.BelraDorActivity;
import com.belrador.bean.Course;
import com.belrador.bean.CourseDetail;
import com.belrador.bean.CourseVideo;
import com.belrador.bean.MyCourse;
import com.belrador.bean.Recommend;
import com.belrador.util.BelraDorDisplayUtils;
import com.belrador.widget.RecommendItemView;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.ministry.model.CameraBanner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommendPage extends BelraDorBasePage implements View.OnClickListener {
    /**
     * Request codes passed to RequestUtil; the response handler switches on them as the literal
     * values 1 and 2.
     */
    private static final int GET_DATA_FROM_SERVER = 1;
    private static final int GET_COURSE_DETAIL = 2;

    private LoopViewPager viewPager;
    private LinearLayout indicators;
    private LinearLayout llContainer;
    private LinearLayout llSnackBar;
    private ImageView ivSnackBarImage;
    private TextView tvSnackBarTitle;

    /**
     * Banner models for the adapter, rebuilt on every refresh in the same order as
     * mRecommend.getBannerList(), so one carousel position indexes both lists.
     */
    private List<CameraBanner> mBannerList;
    private Recommend mRecommend;
    /**
     * Kept so the previous adapter can be stopped before a new one replaces it on the same
     * ViewPager.
     */
    private LoopViewPagerAdapter mPagerAdapter;
    private int mScreenWidth;


    public RecommendPage(Context context) {
        super(context, null, null);
    }

    @Override
    View initView() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        mScreenWidth = outSize.x;
        View view = View.inflate(mContext, R.layout.layout_recommend_page, null);
        viewPager = (LoopViewPager) view.findViewById(R.id.viewPager);
        ViewGroup.LayoutParams vpLayoutParams = viewPager.getLayoutParams();
        // Banner height follows the screen width at a fixed ratio; for a 1080 px wide screen, 1080
        // / 2.31 = 467.5, which is truncated to 467 px.
        vpLayoutParams.height = (int) (mScreenWidth / 2.31);
        viewPager.setLayoutParams(vpLayoutParams);
        indicators = (LinearLayout) view.findViewById(R.id.indicators);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        llSnackBar = (LinearLayout) view.findViewById(R.id.ll_snackBar);
        ivSnackBarImage = (ImageView) view.findViewById(R.id.iv_snackBarImage);
        tvSnackBarTitle = (TextView) view.findViewById(R.id.tv_snackBarTitle);
        return view;
    }

    @Override
    public void initData() {
        // mNeedRefresh is cleared only after a successful parse in mRequestHandler, so later calls
        // keep sending the request until data arrives and then send no more.
        if (mNeedRefresh) {
            MyApplication context = MyApplication.getInstance();
            String roleId = RequestUtil.getRoleId();
            String roleType = RequestUtil.getRoleType();
            String pid = RequestUtil.getRoleMobile(context);
            String action = "lessongroup/findRecommendList";
            RequestUtil.ParseJsonInterfaceListener interfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
                @Override
                public Bundle onParse(JSONObject result) throws Exception {

                    Bundle bundle = new Bundle();
                    // Any result other than "success" becomes an empty data string, which the
                    // handler reports as a load failure; getString throws if the result key is
                    // absent.
                    if ("success".equals(result.getString("result"))) {
                        bundle.putString("data", result.toString());
                    } else {
                        bundle.putString("data", "");
                    }
                    return bundle;
                }
            };
            // Single-quoted JSON built by concatenation from the role id, role type and mobile
            // that RequestUtil returns.
            String data = "{'roleId':'" + roleId + "','roleType':'" + roleType + "','mobile':'" + pid + "'}";
            String version = "1.1";
            boolean isEncrypt = BelraDorActivity.MODULE_DATA.needEncrypt;
            // The same encryption flag fills both boolean parameters; the reply reaches
            // mRequestHandler tagged GET_DATA_FROM_SERVER.
            RequestUtil.getRequestWithEncrypt(mRequestHandler, action, data, version, GET_DATA_FROM_SERVER, interfaceListener, isEncrypt, isEncrypt);
        }
    }

    /**
     * Receives the replies to both requests made by this page plus progress codes from
     * RequestUtil; it is bound to the main looper, so its callbacks may touch views.
     */
    private Handler mRequestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String data = msg.getData().getString("data");
                    if (!TextUtils.isEmpty(data)) {
                        // 1，解析数据，更新页面
                        mRecommend = new Recommend(data);
                        refreshLayout();
                        // 2，页面标记为不需要刷新
                        mNeedRefresh = false;
                    } else {
                        Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    String dataDetail = msg.getData().getString("data");
                    if (!TextUtils.isEmpty(dataDetail)) {
                        // 1，获取数据，解析数据
                        CourseDetail currentCourseDetail = new CourseDetail(dataDetail);
                        // 2，遍历数据
                        for (int i = 0; i < currentCourseDetail.getVideos().size(); i++) {
                            CourseVideo courseVideo = currentCourseDetail.getVideos().get(i);
                            // Videos are scanned in order, and the first one whose id equals the
                            // saved lesson id opens the study screen at that index; if none
                            // matches, nothing opens and no message is shown.
                            if (!TextUtils.isEmpty(courseVideo.getId())) {
                                if (courseVideo.getId().equals(mCurrentClickLessonId)) {
                                    // 2.1，找到此公开课当前所点击的课程，跳转到学习页，显示当前课程视频
                                    CourseStudyActivity.actionStart(mContext, currentCourseDetail, i, 1, BelraDorActivity.MODULE_DATA);
                                    // Leaves only the for loop; the outer switch still reaches its
                                    // own break.
                                    break;
                                }
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 100:
                    // msg.obj is unboxed to an int; the values 1 and 2 both show the same loading
                    // dialog, and any other value shows none.
                    switch ((int) msg.obj) {
                        case 1:
                            RequestUtil.showDialog(mContext, "正在加载...");
                            break;
                        case 2:
                            RequestUtil.showDialog(mContext, "正在加载...");
                            break;
                    }
                    break;
                // 200 closes the dialog, while 300 and 600 are each handed on to RequestUtil.Toast
                // with the same code.
                case 200:
                    RequestUtil.disDialog();
                    break;
                case 300:
                    RequestUtil.Toast(mContext, 300);
                    break;
                case 600:
                    RequestUtil.Toast(mContext, 600);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds the whole page from mRecommend, so it must only run after a successful parse has
     * set that field.
     */
    private void refreshLayout() {
        // 轮播条
        mBannerList = new ArrayList<>();
        for (Course course : mRecommend.getBannerList()) {
            CameraBanner cameraBanner = new CameraBanner();
            cameraBanner.setBannerUrl(course.getBannerHome());
            mBannerList.add(cameraBanner);
        }
        if (mPagerAdapter != null) {
            // Stops the outgoing adapter before a new one takes over the same ViewPager and
            // indicator layout.
            mPagerAdapter.stop();
        }
        // This local variable has the field's name; the field is only assigned after the adapter
        // is attached and registered as a page change listener.
        LoopViewPagerAdapter mPagerAdapter = new LoopViewPagerAdapter(viewPager, indicators, mBannerList);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(mPagerAdapter);
        this.mPagerAdapter = mPagerAdapter;
        // pos indexes mRecommend.getBannerList() directly, which works because mBannerList was
        // built from that list in the same order.
        mPagerAdapter.setOnViewPagerItemClickListener(new OnViewPagerItemClickListener() {
            @Override
            public void onClick(int pos) {
                // 1，获取数据
                Course course = mRecommend.getBannerList().get(pos);
                // 2，跳转
                CourseDetailActivity.actionStart(mContext, course.getId(), BelraDorActivity.MODULE_DATA);
            }
        });
        mPagerAdapter.notifyDataSetChanged();

        // 添加推荐课程列表
        llContainer.removeAllViews();
        List<Recommend.RecommendCourse> mRecommendCourses = mRecommend.getRecommendCourses();
        for (Recommend.RecommendCourse recommendCourse : mRecommendCourses) {
            // Groups whose inner list is empty get no row.
            if (recommendCourse.getRecommentGroupList().size() > 0) {
                RecommendItemView recommendItemView = new RecommendItemView(mContext);
                recommendItemView.setRecommendCourse(recommendCourse);
                llContainer.addView(recommendItemView);
            }
        }

        // 判断是否需要添加观看记录，如果需要则添加
        refreshStudyHistory();

    }

    /**
     * Set before the bar is first shown and never reset, so refreshing the layout again does not
     * show the bar a second time.
     */
    private boolean isSnackBarHaveShow = false;
    /**
     * 5 * 1000 = 5000 ms between showing and hiding the bar.
     */
    private final long SNACK_BAR_SHOW_TIME = 5 * 1000;

    private void refreshStudyHistory() {
        // With no last-lesson info there is nothing to show, and the flag stays false, so a later
        // refresh that brings history can still show the bar.
        if (mRecommend.getLastLessonInfo() == null) return;
        // 如果此类已经刷新过SNACK_BAR，则不需要再刷新了。
        if (isSnackBarHaveShow) return;

        isSnackBarHaveShow = true;
        MyCourse snackBarItem = mRecommend.getLastLessonInfo();
        // Image and title are only written when present; otherwise the views keep what they
        // already had.
        if (!TextUtils.isEmpty(snackBarItem.getBannerSmall())) {
            ImageLoader.getInstance().displayImage(snackBarItem.getBannerSmall(), ivSnackBarImage, BelraDorDisplayUtils.getImageOptions(2));
        }
        if (!TextUtils.isEmpty(snackBarItem.getVideoTitle())) {
            tvSnackBarTitle.setText(snackBarItem.getVideoTitle());
        }

        // The show message is sent now and the hide message 5000 ms later, both to mHandler rather
        // than mRequestHandler.
        Message message = Message.obtain();
        message.what = SHOW_SNACK_BAR;
        mHandler.sendMessage(message);

        Message message1 = Message.obtain();
        message1.what = HIDE_SNACK_BAR;
        mHandler.sendMessageDelayed(message1, SNACK_BAR_SHOW_TIME);
    }

    /**
     * These values equal the request codes but go to a different handler, so they never mix with
     * the request replies.
     */
    private static final int SHOW_SNACK_BAR = 1;
    private static final int HIDE_SNACK_BAR = 2;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_SNACK_BAR:
                    llSnackBar.setVisibility(View.VISIBLE);
                    // The click listener exists only while the bar is visible, so getHistoryDetail
                    // can run only inside the five-second window.
                    llSnackBar.setOnClickListener(RecommendPage.this);
                    break;
                case HIDE_SNACK_BAR:
                    llSnackBar.setVisibility(View.GONE);
                    llSnackBar.setOnClickListener(null);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The snack bar is the only view that registers this page as its click listener.
        switch (v.getId()) {
            case R.id.ll_snackBar:
                getHistoryDetail();
                break;
        }
    }

    /**
     * Lesson id saved when the bar is tapped and read back when the course detail arrives as
     * message 2.
     */
    private String mCurrentClickLessonId;

    private void getHistoryDetail() {
        // 1，获取groupId
        String currentClickGroupId = mRecommend.getLastLessonInfo().getGroupId();
        // Saved before the request is sent so the reply can pick the matching video; a second tap
        // before the reply overwrites it.
        mCurrentClickLessonId = mRecommend.getLastLessonInfo().getLessonId();
        // 2， 数据上传服务器获取数据
        String action = "lessongroup/getDetail";
        String version = "1.2";
        // Besides role and group, the payload sends system '2' and the module's VIP flag.
        String data = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','groupId':'" + currentClickGroupId
                + "','mobile':'" + RequestUtil.getRoleMobile(mContext) + "','system':'2','isVip':'" + BelraDorActivity.MODULE_DATA.isVip + "'}";
        RequestUtil.ParseJsonInterfaceListener interfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject result) throws Exception {

                Bundle bundle = new Bundle();
                if ("success".equals(result.getString("result"))) {
                    bundle.putString("data", result.toString());
                } else {
                    bundle.putString("data", "");
                }
                return bundle;
            }
        };
        // This request takes its flag from NEED_ENCRYPT, while initData reads
        // MODULE_DATA.needEncrypt.
        boolean isEncrypt = BelraDorActivity.NEED_ENCRYPT;
        RequestUtil.getRequestWithEncrypt(mRequestHandler, action, data, version, GET_COURSE_DETAIL, interfaceListener, isEncrypt, isEncrypt);
    }
}
