/*
 * Teacher notice screen with two ViewPager pages: page 0 holds a NoticeFragment created with SEND
 * "1" and page 1 one with SEND "0", and the radio buttons and swipes keep each other in step. Each
 * fragment's list is fetched lazily, at most once through page selection or onResume, tracked by
 * the two isRequest flags. Coming back from the publish screen with result 5001 reloads the page-0
 * list whatever the flags say. Usage statistics are reported when the screen opens and again when
 * it is left by the top-bar back button or the system back key.
 */
package com.zalterix.moments.activity.notice;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseFragmentActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.gartatra.util.ServerToast;
import com.zalterix.moments.activity.publish.PublishNoticeActivity;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;
import com.zalterix.moments.fragment.NoticeFragment;

import java.util.ArrayList;
import java.util.List;

// 教师收件箱／发件箱
public class NoticeTeaRoleActivity extends BaseFragmentActivity implements AppStatistics {

    private List<View> views;
    private View parentView = null;
    private ArrayList<Fragment> fragmentsList;
    private ViewPager viewPager;// 页卡内容
    private int offset = 0;
    private int currIndex = 0;// 当前页卡编号
    private View fragContactReceive, fragContactSend;
    private RadioButton rbSend, rbReceive;
    private LayoutInflater infalter;
    private ImageView imageView;
    private TopNavigationBar mTopbar;
    NoticeFragment sendFragment; // 发件箱
    NoticeFragment receiveFragment; // 收件箱
    /**
     * Read from the "noticeCount" extra; a positive value opens page 1 instead of page 0.
     */
    private int noticeCount; // 消息数量

    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);
    /**
     * Set once the page-0 list has been requested, so neither onResume nor a later page selection
     * fetches it again; onActivityResult reloads regardless of this flag.
     */
    private boolean isRequestSendNotice; // 是否已经加载过
    private boolean isRequestReceiveNotice; // 是否已经加载过

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_role_tea);
        // Reported before any view exists; it needs only helper, which is built during field
        // initialization.
        statsSend();
        // With no extras noticeCount stays 0 and the pager opens on page 0.
        if (getIntent().getExtras() != null) {
            noticeCount = getIntent().getExtras().getInt("noticeCount");
        }
        initView();
    }

    public void initView() {
        mTopbar = (TopNavigationBar) findViewById(R.id.topbar);
        findViewById(R.id.img_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NoticeTeaRoleActivity.this, PublishNoticeActivity.class);
                // Request code 5000 is matched in onActivityResult to reload the page-0 list after
                // publishing.
                startActivityForResult(intent, 5000);
            }
        });
        mTopbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the statistics record before finishing, the same as onBackPressed.
                statsUpdate();
                finish();
            }
        });
        rbSend = (RadioButton) findViewById(R.id.rb_send);
        rbReceive = (RadioButton) findViewById(R.id.rb_receive);
        // Indexes 0 and 1 are the positions of sendFragment and receiveFragment in fragmentsList.
        rbSend.setOnClickListener(new MyOnClickListener(0));
        rbReceive.setOnClickListener(new MyOnClickListener(1));
        InitViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("NoticeTeaRoleActivity", "---------onResume()");
        // Covers page 0 when it is the page first shown: selecting the page already on screen
        // reports no selection, so it is loaded here. Page 1 is left to onPageSelected.
        if (viewPager.getCurrentItem() == 0 && !isRequestSendNotice) {
            sendFragment.refreshData("1");
            isRequestSendNotice = true;
        }
    }

    private void InitViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<>();
        sendFragment = new NoticeFragment();
        receiveFragment = new NoticeFragment();
        Bundle sendBundle = new Bundle();
        sendBundle.putString("SEND", "1");
        sendFragment.setArguments(sendBundle);
        Bundle receiveBundle = new Bundle();
        receiveBundle.putString("SEND", "0");
        receiveFragment.setArguments(receiveBundle);
        fragmentsList.add(sendFragment);
        fragmentsList.add(receiveFragment);
        // The order of fragmentsList fixes the meaning of the indexes used by MyOnClickListener,
        // onPageSelected and onActivityResult.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Example: noticeCount 3 opens page 1; 0 or a missing extra opens page 0.
        if (noticeCount > 0) {
            viewPager.setCurrentItem(1, false);
        } else {
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Maps a radio button to a fixed page index; setCurrentItem(index, false) jumps without the
     * scroll animation.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index, false);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {

            switch (index) {
                case 0:
                    // performClick checks the radio button after a swipe; its listener then asks
                    // for the page already shown, which ViewPager does not report again, so this
                    // does not loop back here.
                    rbSend.performClick();
                    if (!isRequestSendNotice) {
                        sendFragment.refreshData("1");
                        isRequestSendNotice = true;
                    }
                    break;
                case 1:
                    rbReceive.performClick();
                    if (!isRequestReceiveNotice) {
                        receiveFragment.refreshData("0");
                        isRequestReceiveNotice = true;
                    }
                    break;
            }
            currIndex = index;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 5000 with result 5001 triggers this; the pager moves to page 0 and its list
        // is fetched again even if it was loaded before.
        if (requestCode == 5000 && resultCode == 5001) {
            viewPager.setCurrentItem(0, false);
            sendFragment.refreshData("1");
        }
    }

    @Override
    public void statsSend() {
        Log.e("NoticeTea", "开始");
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 102);
    }

    @Override
    public void statsUpdate() {
        Log.e("NoticeTea", "结束");
        // The update is sent only once statisticId holds a value; otherwise nothing is reported.
        if (statisticId!=null){
            helper.appStatisticUpdate(801, statisticId);
        }
    }

    @Override
    public void onBackPressed() {
        statsUpdate();
        super.onBackPressed();
    }

    /**
     * Base-class hooks route to the same reporting as statsSend and statsUpdate.
     */
    @Override
    protected void statisticsSend() {
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }
}
