/*
 * Presents class analysis as day, week and month pages in a ViewPager, each page a
 * BraceletClassAnalysisFragment built from a list of date strings. onCreate reads gradeId and
 * classId, binds the views, posts a loading-dialog message and requests the date lists. The parse
 * callback fills dayList, weekList and monthList on the field state, and handlerRequestResult then
 * either reports an expired token or calls initData to build the pages. Radio buttons and pages
 * are kept in step in both directions: a checked button moves the pager, and a selected page
 * clicks its button.
 */
package com.app.activity.bracelet;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.app.adapter.BaseViewPagerAdapter;
import com.app.core.BaseFragmentActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TabPagerIndicator;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BraceletClassAnalysisActivity extends BaseFragmentActivity {

    private RadioGroup rbGroup; //“日、周、月”rbGroup
    private RadioButton rbDay, rbWeek, rbMonth;

    private List<Fragment> fragmentList;
    /**
     * initData fills all three entries with empty strings, and the same array is handed to the
     * adapter.
     */
    private String[] mTitles = new String[3]; // 3个空数组，防止报错。

    private BaseViewPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private TabPagerIndicator mPagerIndicator;

    private BraceletClassAnalysisFragment dayFragment, weekFragment, monthFragment; //“日、周、月”Fragment


    /**
     * These lists are written by the request's onParse and read by initData. They hold the dates
     * from the "days", "weeks" and "months" arrays, in response order.
     */
    private ArrayList<String> dayList;
    private ArrayList<String> weekList;
    private ArrayList<String> monthList;

    /**
     * Page index 0, 1 and 2 carries type 1, 2 and 3, matching the order in which fragments are
     * added to fragmentList.
     */
    private static final int DAY_TYPE = 1;
    private static final int WEEK_TYPE = 2;
    private static final int MONTH_TYPE = 3;

    private String gradeId = "";
    private String classId = "";

    /**
     * LOAD_DATE marks the date-list response, while 100 marks the show-dialog message posted by
     * showDialog.
     */
    private static final int LOAD_DATE= 0;

    @Override
    protected void handlerRequestResult(Message resultMsg) {
        super.handlerRequestResult(resultMsg);
        switch (resultMsg.what) {
            case LOAD_DATE:
                Bundle bundle = resultMsg.getData();
                //如果验证失败
                if (bundle.getBoolean("tokenValid", false)) {
                    // The flag is true when onParse saw tokenValid "0". The server's "state" text
                    // is shown if present, otherwise the fixed message.
                    String message = bundle.getString("state",
                            "Token 失效，请重新登录");
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // initData relies on the lists that onParse stored just before this message
                    // was delivered.
                    initData();
                }
                break;
            case 100:
                // Message 100 comes from showDialog through weakRequestHandler, so the dialog is
                // opened from the handler rather than directly.
                RequestUtil.showDialog(this, "加载中...");
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracelet_class_analysis);
        if (getIntent() != null) {
            // getStringExtra returns null for a missing extra, which replaces the empty-string
            // defaults.
            gradeId = getIntent().getStringExtra("gradeId");
            classId = getIntent().getStringExtra("classId");
        }
        initView();
    }

    private void initView() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.setTitleText("班级分析");
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager_date);
        mPagerIndicator = (TabPagerIndicator) findViewById(R.id.pagerIndicator);
        rbDay = (RadioButton) findViewById(R.id.rb_day);
        rbWeek = (RadioButton) findViewById(R.id.rb_week);
        rbMonth = (RadioButton) findViewById(R.id.rb_month);

        rbGroup = (RadioGroup) findViewById(R.id.rg_frag);

        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_day:
                        // Passing false jumps straight to the page without a scroll animation.
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.rb_week:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.rb_month:
                        viewPager.setCurrentItem(2, false);
                        break;
                }
            }
        });
        // The dialog message is posted before the request, so it is queued on the handler ahead of
        // the response.
        showDialog();
        initListDataRequest(LOAD_DATE);
    }

    private void showDialog(){
        Message msg = new Message();
        msg.what = 100;
        // weakRequestHandler is declared further down, but as a field initializer it is already
        // set when onCreate runs.
        weakRequestHandler.sendMessage(msg);
    }

    public void initData() {

        fragmentList = new ArrayList<>();
        dayFragment = BraceletClassAnalysisFragment.newInstance(dayList,DAY_TYPE,gradeId,classId);
        weekFragment = BraceletClassAnalysisFragment.newInstance(weekList,WEEK_TYPE,gradeId,classId);
        monthFragment = BraceletClassAnalysisFragment.newInstance(monthList,MONTH_TYPE,gradeId,classId);

        // The order of adding defines the page index that the radio buttons and changeItem rely
        // on.
        fragmentList.add(dayFragment);
        fragmentList.add(weekFragment);
        fragmentList.add(monthFragment);

        mTitles[0] = "";
        mTitles[1] = "";
        mTitles[2] = "";

        //初始化adapter
        pagerAdapter = new BaseViewPagerAdapter(getFragmentManager(), fragmentList, mTitles);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0); //设置默认界面
        // A limit of 2 keeps all three pages alive, so switching between them does not rebuild a
        // fragment.
        viewPager.setOffscreenPageLimit(2);
        mPagerIndicator.setViewPager(viewPager);
        mPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WEIGHT_EXPAND_SAME, true);
        mPagerIndicator.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page checks the matching radio button.
                changeItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    private void initListDataRequest(int what) {
        //拼成json格式字符串
        String data = "{'roleId':'" + RequestUtil.getRoleId()
                + "','roleType':'" + RequestUtil.getRoleType()
                + "'}";
        RequestUtil.ParseJsonInterfaceListener l = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();
                //如果token验证不成功
                if (json.has("tokenValid")
                        && "0".equals(json.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (json.has("state")) {
                        bundle.putString("state", json.getString("state"));
                    }
                    return bundle;
                }
                // The lists are read only when the token is valid. getJSONArray throws if
                // "days", "weeks" or "months" is missing, so the bundle built above is then not
                // returned.
                dayList = new ArrayList<>();
                JSONArray daysArray = json.getJSONArray("days");
                for (int i = 0; i < daysArray.length(); i++) {
                    JSONObject jsonObject = daysArray.getJSONObject(i);
                    // Every array element must be an object with a "date" string, otherwise
                    // getJSONObject or getString throws.
                    dayList.add(jsonObject.getString("date"));
                }

                weekList = new ArrayList<>();
                JSONArray weeksArray = json.getJSONArray("weeks");
                for (int i = 0; i < weeksArray.length(); i++) {
                    JSONObject jsonObject = weeksArray.getJSONObject(i);
                    weekList.add(jsonObject.getString("date"));
                }

                monthList = new ArrayList<>();
                JSONArray monthsArray = json.getJSONArray("months");
                for (int i = 0; i < monthsArray.length(); i++) {
                    JSONObject jsonObject = monthsArray.getJSONObject(i);
                    monthList.add(jsonObject.getString("date"));
                }
                return bundle;
            }
        };
        // The token is the role mobile, an underscore and the app token, for example
        // "mobile_token".
        String token = RequestUtil.getRoleMobile(this) + "_"
                + MyApplication.getInstance().getToken();

        // The response is delivered to handlerRequestResult with msg.what equal to the passed
        // value, here LOAD_DATE.
        RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler, "bracelet/manage/getDateList", data,
                null, token, what, l);
    }

    private void changeItem(int position) {
        switch (position) {
            case 0:
                // performClick checks the button, which fires onCheckedChanged, which in turn sets
                // the pager to the page that is already current.
                rbDay.performClick(); // 模拟点击事件
                break;
            case 1:
                rbWeek.performClick(); // 模拟点击事件
                break;
            case 2:
                rbMonth.performClick(); // 模拟点击事件
                break;
        }
    }
}
