/*
 * Hosts the bracelet screens as pages of a pager that cannot be swiped, switched only by a bottom
 * radio group that also sets the title. initData builds the pages in order: the bracelet page,
 * then a message page chosen by role type "1" or "2", then the setting and mine pages. The pager
 * therefore holds four pages, or three for any other role. On create the activity sends a
 * statistics event that depends on the role. On destroy it sends an update when statisticId is
 * set.
 */
package com.app.activity.pelviza;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.activity.bracelet.BraceletMessageFragment;
import com.app.activity.bracelet.BraceletMessageStuFragment;
import com.app.activity.bracelet.BraceletMineFragment;
import com.app.activity.bracelet.BraceletSettingFragment;
import com.app.activity.bracelet.BraceletTeaFragment;
import com.app.adapter.FragAdapter;
import com.app.core.BaseFragmentActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.util.MyViewPager;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能描述:智能手环 (老师)
 */
public class BraceletTeaActivity extends BaseFragmentActivity implements AppStatistics {

    private TopNavigationBar topBar;
    private RadioGroup rbGroup;
    private RadioButton rbBracelet;
    private RadioButton rbMessage;
    private RadioButton rbSetting;
    private RadioButton rbMine;

    private BraceletTeaFragment braceletFragment;
    private BraceletMessageFragment messageFragment;
    private BraceletSettingFragment settingFragment;
    private BraceletMineFragment mineFragment;
    private BraceletMessageStuFragment messageStuFragment;

    private MyViewPager viewPager;
    /**
     * Holds three or four pages; the radio listener reads its size to find the last two.
     */
    private List<Fragment> fragmentList;
    private FragAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracelet_tea);
        // initView must run first, because initData sets the adapter on viewPager and hides
        // rbMessage, and both are found in initView.
        initView();
        initData();
        statsSend();
    }

    public void initView() {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.setTitleText("手环");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BraceletTeaActivity.this.finish();
            }
        });

        viewPager = (MyViewPager) findViewById(R.id.viewpager_tea);
        // Swiping is turned off so the radio group is the only way to change pages.
        viewPager.setScrollble(false);
        rbBracelet = (RadioButton) findViewById(R.id.rb_bracelet);
        rbMessage = (RadioButton) findViewById(R.id.rb_message);
        rbSetting = (RadioButton) findViewById(R.id.rb_setting);
        rbMine = (RadioButton) findViewById(R.id.rb_mine);
        rbGroup = (RadioGroup) findViewById(R.id.rg_frag);
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The "问题" and "我的" tabs map to the last two pages, so they match whether or
                // not the role added a second page; without one, the "留言" tab is hidden.
                switch (checkedId) {
                    case R.id.rb_bracelet:
                        viewPager.setCurrentItem(0, false);
                        topBar.setTitleText("手环");
                        break;
                    case R.id.rb_message:
                        viewPager.setCurrentItem(1, false);
                        topBar.setTitleText("留言");
                        break;
                    case R.id.rb_setting:
                        viewPager.setCurrentItem(fragmentList.size() - 2, false);
                        topBar.setTitleText("问题");
                        break;
                    case R.id.rb_mine:
                        viewPager.setCurrentItem(fragmentList.size() - 1, false);
                        topBar.setTitleText("我的");
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        statsUpdate();
    }

    public void initData() {
        fragmentList = new ArrayList<Fragment>();
        braceletFragment = new BraceletTeaFragment();
        messageFragment = new BraceletMessageFragment();
        settingFragment = new BraceletSettingFragment();
        mineFragment = new BraceletMineFragment();
        messageStuFragment = new BraceletMessageStuFragment();
        fragmentList.add(braceletFragment);
        // Role "1" gets the message page and role "2" the student message page. Any other role
        // gets neither, so the list keeps three entries.
        if (RequestUtil.getRoleType().equals("1")) {
            fragmentList.add(messageFragment);
        } else if (RequestUtil.getRoleType().equals("2")) {
            fragmentList.add(messageStuFragment);
        }

        fragmentList.add(settingFragment);
        fragmentList.add(mineFragment);
        pagerAdapter = new FragAdapter(getFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With three pages, index 1 is the setting page, so the message tab is hidden to keep it
        // from opening that page under the message title.
        if (fragmentList.size() < 4) {
            rbMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Both fields are created when the activity is constructed, so the helper is ready by the time
     * onCreate calls statsSend.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);

    @Override
    public void statsSend() {
        // Role "1" sends 701 and role "2" sends 702; other roles send nothing.
        if (RequestUtil.getRoleType().equals("1")) {
            helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 701);
        } else if (RequestUtil.getRoleType().equals("2")) {
            helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 702);
        }
    }

    @Override
    public void statsUpdate() {
        // Nothing is sent while statisticId is null.
        if (statisticId != null) {
            helper.appStatisticUpdate(801, statisticId);
        }
    }
}
