/*
 * Loads the teacher's test-paper classification tree from the server and shows the subtypes of one
 * classification as tab pages, with the classification picked by the "Type" extra of the launching
 * intent. onCreate wires the top bar and the pager views, then initData reads that extra and calls
 * getTestPaperType. getTestPaperType asks for the list under request id TEST_PAPAER_TYPE_COMPLETE,
 * and handlerRequestResult switches on that id. When a list arrives, it replaces
 * testPaperClassifies, then initFragment builds one fragment per subtype and statsSend may report
 * the module. Choosing a page, or coming back from the unit chooser, tells a fragment which
 * function type and subtype id to load through onSelected.
 */
package com.tortator.testcompose;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.app.adapter.BaseViewPagerAdapter;
import com.app.core.BaseFragmentActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TabPagerIndicator;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.dao.util.JsonHelper;
import com.tortator.homework.assgin.TestPaperClassify;
import com.tortator.setting.ChooseUnitActivity;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TestPaperComposeActivity extends BaseFragmentActivity implements AppStatistics {

    /**
     * Taken from the intent extra "Type" (default 0); initFragment matches it against 10007–10011
     * to choose title, classify id and module.
     */
    private int funType;

    /**
     * Set only for funType 10008 (210) and 10009 (209); it stays 0 otherwise, so statsSend then
     * sends nothing.
     */
    private int moduleNumber;

    /**
     * Callback carrying the same pair that this activity passes to
     * TestPaperComposeFragment.onSelected: function type and subtype id.
     */
    public interface onSelectedListener {
        void onSelected(int funType, int classifyId);
    }

    /**
     * Used both as the request id given to getTestPaperType and as the msg.what value matched in
     * handlerRequestResult.
     */
    private final int TEST_PAPAER_TYPE_COMPLETE = 1; // 加载试卷分类完成

    private ViewPager mViewPager;
    private TabPagerIndicator mPagerIndicator;

    private BaseViewPagerAdapter mPagerAdapter;

    private TopNavigationBar topBar;
    private ArrayList<Fragment> mFragments;
    private String[] mTitles;

    /**
     * The server item whose id equals the mapped id; it stays null if nothing matched, and then no
     * pages are built.
     */
    private TestPaperClassify testPaperClassify = null;
    private List<TestPaperClassify> testPaperClassifies;

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case TEST_PAPAER_TYPE_COMPLETE:
                // The list is stored under the "List" key by the parser in getTestPaperType; if
                // the bundle holds none, the pages are left untouched.
                List<TestPaperClassify> data = (List<TestPaperClassify>) msg.getData().get("List");
                if (data != null) {
                    // Clearing first makes a repeated load through statisticsSend replace the list
                    // instead of appending to it.
                    testPaperClassifies.clear();
                    testPaperClassifies.addAll(data);
                    initFragment();
                    statsSend();
                }
                break;
            case 100:
                int code = (Integer) msg.obj;

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_indicator);


        // главная шапка
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

        topBar.getTitleTextView().setText("");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statsUpdate();
                finish();
            }
        });

        topBar.getTitleTextView().setText("");
        // Opens the unit chooser with request code 5000; onActivityResult only reacts to that
        // code.
        topBar.getRightButton().setText("切换单元");
        topBar.getRightButton().setTextColor(getResources().getColor(R.color.eng_txt_gray));
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TestPaperComposeActivity.this, ChooseUnitActivity.class);
                startActivityForResult(intent, 5000);
            }
        });


        mPagerIndicator = (TabPagerIndicator) findViewById(R.id.pagerIndicator);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // Runs after the views are looked up, because the response path writes to topBar,
        // mPagerIndicator and mViewPager.
        initData();
    }

    // 初始化数据
    private void initData() {
        testPaperClassifies = new ArrayList<>();
        funType = getIntent().getIntExtra("Type", 0);
        getTestPaperType(TEST_PAPAER_TYPE_COMPLETE);
    }

    public void initFragment() {

        String[] arr = new String[]{"课时练习", "综合练习", "名校真题", "已上传试卷", "寒假作业"}; // 默认标题

        // Stays 0 for an unknown funType, which no branch changes. Example: funType 10009 gives
        // title arr[2], moduleNumber 209 and id -3, and the last else branch then hides the right
        // button.
        int id = 0; // fundtion默认值

        if (funType == 10007) { // 课时练习
            id = -1;
            topBar.getTitleTextView().setText(arr[0]);
        } else if (funType == 10008) {
            id = -2;
            topBar.getTitleTextView().setText(arr[1]);
            moduleNumber = 210; // 综合练习
        } else if (funType == 10009) { // 名校真题
            topBar.getTitleTextView().setText(arr[2]);
            moduleNumber = 209;
            id = -3;
        } else if (funType == 10010) { // 已上传试卷
            topBar.getTitleTextView().setText(arr[3]);
            id = -4;
        } else if (funType == 10011) { // 寒假作业
            topBar.getTitleTextView().setText(arr[4]);
            id = -7;
        }

        // Only id -1 shows the unit-switch button. -4 and -7 hide only the tabs and leave the
        // button as laid out.
        if (id == -1) { // 课时顺势练习
            topBar.getRightButton().setVisibility(View.VISIBLE);
            mPagerIndicator.setVisibility(View.GONE);
        } else if (id == -4) {
            mPagerIndicator.setVisibility(View.GONE);
        } else if (id == -7) {
            mPagerIndicator.setVisibility(View.GONE);
        } else {
            topBar.getRightButton().setVisibility(View.GONE);
        }

        // 服务端数据
        for (TestPaperClassify item : testPaperClassifies) {
            if (id == item.getId()) {
                testPaperClassify = item;
                if (id == -1) {
                    TestPaperClassify subTestPaperClassify = new TestPaperClassify();
                    subTestPaperClassify.setClassify(3);
                    subTestPaperClassify.setName("课时练习");
                    testPaperClassify.getSubTypes().add(subTestPaperClassify);
                } else if (id == -4) {
                    TestPaperClassify subTestPaperClassify = new TestPaperClassify();
                    subTestPaperClassify.setId(-5);
                    subTestPaperClassify.setName("已上传试卷");
                    testPaperClassify.getSubTypes().add(subTestPaperClassify);
                } else if (id == -7) {
                    TestPaperClassify subTestPaperClassify = new TestPaperClassify();
                    subTestPaperClassify.setClassify(4);
                    subTestPaperClassify.setName("寒假作业");
                    testPaperClassify.getSubTypes().add(subTestPaperClassify);
                }
            }
        }

        // Example: funType 0 matches no item, so testPaperClassify stays null and the pager stays
        // empty.
        if (testPaperClassify != null && testPaperClassify.getSubTypes() != null) {

            mFragments = new ArrayList<>();
            // Titles and fragments share indexes, so page i shows subtype i's name. The fragments
            // are created blank and get their content only through onSelected.
            mTitles = new String[testPaperClassify.getSubTypes().size()];

            for (int i = 0; i < testPaperClassify.getSubTypes().size(); i++) {
                mTitles[i] = testPaperClassify.getSubTypes().get(i).getName();
                TestPaperComposeFragment fragment = new TestPaperComposeFragment();
                mFragments.add(fragment);
            }
            mPagerAdapter = new BaseViewPagerAdapter(getFragmentManager(), mFragments, mTitles);
            mViewPager.setAdapter(mPagerAdapter);
            // A limit equal to the page count keeps every page alive, so already loaded pages are
            // not rebuilt when swiping back.
            mViewPager.setOffscreenPageLimit(mFragments.size());

            mPagerIndicator.setViewPager(mViewPager);

            mPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WEIGHT_EXPAND_SAME, true);
            mPagerIndicator.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The position indexes both mFragments and the subtype list, which have the
                    // same length.
                    if (mFragments != null && position < mFragments.size()) {
                        ((TestPaperComposeFragment) mFragments.get(position)).onSelected(funType, (testPaperClassify.getSubTypes()).get(position).getId());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // ViewPager does not fire onPageSelected for the initial page, so the first page is
            // loaded here by hand.
            if (mFragments != null && mFragments.size() > 0) {
                ((TestPaperComposeFragment) mFragments.get(0)).onSelected(funType, testPaperClassify.getSubTypes().get(0).getId());
            }
        }

    }

    /**
     * 拉取老师、班级试题分类
     */
    public void getTestPaperType(int requestId) {
        // The body carries the current role id and role type as operatorId and operatorType,
        // written with single-quoted JSON strings.
        String body = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // Only a "success" result produces a bundle; any other result returns null.
                if (json.getString("result").equals("success")) {
                    List<TestPaperClassify> list = JsonHelper.jsonToList(json.getJSONArray("classifies").toString(), new TypeToken<ArrayList<TestPaperClassify>>() {
                    }.getType());
                    Bundle bundle = new Bundle();
                    // The key "List" must match the one read in handlerRequestResult.
                    bundle.putSerializable("List", (Serializable) list);
                    return bundle;
                }
                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/paper/classify/find", body, requestId, listener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5000 is the request code of the unit-switch button and 5001 is the chooser's success
        // code. The first page is then reloaded with subtype id 0 after setFirst(false).
        if (requestCode == 5000 && resultCode == 5001) { // 切换成功
            if (mFragments != null && mFragments.size() > 0) {
                TestPaperComposeFragment fragment = (TestPaperComposeFragment) mFragments.get(0);
                fragment.setFirst(false);
                fragment.onSelected(funType, 0);
            }
        }
    }

    @Override
    public void statsSend() {
        // Sends only when initFragment set a module number (209 or 210).
        if (moduleNumber != 0) {
            helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, moduleNumber);
        }
    }

    @Override
    public void statsUpdate() {
        // statisticId comes from the base activity; the update is sent with code 801 only once it
        // is non-null.
        if (statisticId != null) {
            helper.appStatisticUpdate(801, statisticId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back, like the left top-bar button, updates the statistics before closing.
        statsUpdate();
        super.onBackPressed();
    }

    @Override
    protected void statisticsSend() {
        // Instead of sending directly, this hook reloads the classifications; the response path
        // then calls statsSend.
        getTestPaperType(TEST_PAPAER_TYPE_COMPLETE);
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }
}
