/*
 * Loads the test-paper classify tree from the server and shows the children of one classify as
 * tabs, one fragment per child. onCreate sets up the views, and initData reads the "Type" extra
 * and starts the request through weakRequestHandler. The parsed list comes back to
 * handlerRequestResult under the key "List", which refills testPaperClassifies and calls
 * initFragment. initFragment turns funType into a parent classify id and builds the pager. Each
 * selected page, and the first page straight away, gets onSelected with funType and its child's
 * id; a unit change from ChooseUnitActivity reloads the first page.
 */
package com.tortator.homework.assgin;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.app.adapter.BaseViewPagerAdapter;
import com.app.core.BaseFragmentActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TabPagerIndicator;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.dao.util.JsonHelper;
import com.tortator.setting.ChooseUnitActivity;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TestPaperAssignFragmentActivity extends BaseFragmentActivity {

    /**
     * Created in the constructor so that it exists before onCreate calls getTestPaperType and
     * passes it to RequestUtil.
     */
    WeakRequestHandler weakRequestHandler;

    private TopNavigationBar topBar;
    private TabPagerIndicator mPagerIndicator;
    private ViewPager mViewPager;
    private BaseViewPagerAdapter mPagerAdapter;
    private ArrayList<Fragment> mFragments;
    private String[] mTitles;
    private List<TestPaperClassify> testPaperClassifies;
    /**
     * Passed as the request type in initData, and matched as msg.what in handlerRequestResult to
     * find the classify result.
     */
    private final int TEST_PAPAER_TYPE_COMPLETE = 1 ;
    /**
     * Stays null unless initFragment finds a classify whose id equals the parent id; the pager
     * setup and page callbacks read its sub types.
     */
    private TestPaperClassify testPaperClassify = null ;
    private int funType;

    public TestPaperAssignFragmentActivity() {
        weakRequestHandler = new WeakRequestHandler(this);
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case TEST_PAPAER_TYPE_COMPLETE:
                List list = (List) msg.getData().get("List");
                if (list != null) {
                    // The list is replaced rather than appended to, so each successful reply sets
                    // up the tabs from fresh server data only.
                    testPaperClassifies.clear();
                    testPaperClassifies.addAll(list) ;
                    initFragment();
                }
                break;
            case 100:
                int ec = (Integer) msg.obj;
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_indicator);
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText("");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.getTitleTextView().setText("");
        topBar.getRightButton().setText("切换单元");
        topBar.getRightButton().setTextColor(getResources().getColor(R.color.eng_txt_gray));
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toIntent = new Intent(TestPaperAssignFragmentActivity.this, ChooseUnitActivity.class);
                startActivityForResult(toIntent, 5000);
            }
        });
        mPagerIndicator = (TabPagerIndicator) findViewById(R.id.pagerIndicator);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        initData();
    }

    private void initData() {
        testPaperClassifies = new ArrayList<TestPaperClassify>() ;
        funType = getIntent().getIntExtra("Type" , 0) ;
        // Must run after funType is read, because initFragment uses funType once the reply
        // arrives.
        getTestPaperType(TEST_PAPAER_TYPE_COMPLETE);
    }


    public void initFragment() {
        String[] subjectArray = {"课时练习", "综合练习", "名校真题", "我的试卷", "寒假作业", "暑假作业"};
        // Stays 0 when funType is outside 10007–10012, so the loop below then looks for a classify
        // with id 0.
        int parentId = 0;
        // Each funType from 10007 to 10012 maps to a negative classify id and a title.
        if (funType == 10007){
            parentId = -1 ;
            topBar.getTitleTextView().setText(subjectArray[0]);
        }else if (funType == 10008){
            parentId = -2 ;
            topBar.getTitleTextView().setText(subjectArray[1]);
        }else if (funType == 10009){
            parentId = -3 ;
            topBar.getTitleTextView().setText(subjectArray[2]);
        }else if (funType == 10010){
            parentId = -4 ;
            topBar.getTitleTextView().setText(subjectArray[3]);
        }else if (funType == 10011){
            parentId = -7 ;
            topBar.getTitleTextView().setText(subjectArray[4]);
        }
        else if (funType == 10012){
            parentId = -8 ;
            topBar.getTitleTextView().setText(subjectArray[5]);
        }

        // With -1, for example from funType 10007, the unit button is shown and the tab strip is
        // hidden; with -7 both are hidden; in every other case only the button is hidden.
        if (parentId == -1){
            topBar.getRightButton().setVisibility(View.VISIBLE);
            mPagerIndicator.setVisibility(View.GONE);
        }else if (parentId == -7){
            topBar.getRightButton().setVisibility(View.GONE);
            mPagerIndicator.setVisibility(View.GONE);
        }else{
            topBar.getRightButton().setVisibility(View.GONE);
        }

        // If several classifies share the parent id, the last match is the one kept in the field.
        for(TestPaperClassify testPaperClassify : testPaperClassifies){
            if (parentId == testPaperClassify.getId()){
                this.testPaperClassify = testPaperClassify ;

                // For -1, -7 and -8 one extra child with classify 3, 4 or 5 and the matching title
                // is added to the end of the server's children. With parentId -1 and two server
                // children, for example, three tabs result.
                if (parentId == -1){
                    TestPaperClassify lessonTestPaperClassify = new TestPaperClassify() ;
                    lessonTestPaperClassify.setClassify(3);
                    lessonTestPaperClassify.setName("课时练习");
                    this.testPaperClassify.getSubTypes().add(lessonTestPaperClassify) ;
                }
                else if (parentId == -7){
                    TestPaperClassify lessonTestPaperClassify = new TestPaperClassify() ;
                    lessonTestPaperClassify.setClassify(4);
                    lessonTestPaperClassify.setName("寒假作业");
                    this.testPaperClassify.getSubTypes().add(lessonTestPaperClassify) ;
                }
                else if (parentId == -8){
                    TestPaperClassify lessonTestPaperClassify = new TestPaperClassify() ;
                    lessonTestPaperClassify.setClassify(5);
                    lessonTestPaperClassify.setName("暑假作业");
                    this.testPaperClassify.getSubTypes().add(lessonTestPaperClassify) ;
                }
            }
        }

        // When no classify matched, no adapter is set and the pager stays empty.
        if (this.testPaperClassify == null || (this.testPaperClassify != null && this.testPaperClassify.getSubTypes() == null)){
            return ;
        }
        mFragments = new ArrayList<Fragment>() ;
        // Titles and fragments use the same index as getSubTypes(), and onPageSelected relies on
        // this to pick the child id for page i.
        mTitles = new String[this.testPaperClassify.getSubTypes().size()];
        for (int i = 0; i < this.testPaperClassify.getSubTypes().size(); i++) {
            mTitles[i] = this.testPaperClassify.getSubTypes().get(i).getName();
            TestPaperAssignFragment testPaperFragment = new TestPaperAssignFragment() ;
            mFragments.add(testPaperFragment) ;
        }
        mPagerAdapter = new BaseViewPagerAdapter(getFragmentManager(), mFragments, mTitles);
        mViewPager.setAdapter(mPagerAdapter);
        // Setting the limit to the page count keeps every fragment alive, so pages that were
        // already loaded are not rebuilt when the user swipes.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mPagerIndicator.setViewPager(mViewPager);
        mPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WEIGHT_EXPAND_SAME, true);
        mPagerIndicator.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int i) {
                // Guards against an index outside the fragment list before the cast and lookup.
                if (mFragments == null || i >= mFragments.size()){
                    return ;
                }
                TestPaperAssignFragment testPaperFragment =  (TestPaperAssignFragment) mFragments.get(i) ;
                testPaperFragment.onSelected(funType , testPaperClassify.getSubTypes().get(i).getId());
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The page shown first gets no onPageSelected call when the adapter is attached, so page 0
        // is loaded here directly.
        if (mFragments != null && mFragments.size() > 0) {
            TestPaperAssignFragment testPaperFragment =  (TestPaperAssignFragment) mFragments.get(0) ;
            testPaperFragment.onSelected(funType , testPaperClassify.getSubTypes().get(0).getId());
        }
    }




    /**
     * 获取试卷分类
     */
    public void getTestPaperType(int type) {
        // The operator id and type from RequestUtil form the request body, built by hand as
        // single-quoted JSON text.
        String param = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                String resultMessage = jsonObject.getString("result");
                // Only a "success" result is parsed; any other result gives a null bundle.
                if (resultMessage.equals("success") ) {
                    List testPaperClassifies = JsonHelper.jsonToList(jsonObject.getJSONArray("classifies").toString() , new TypeToken<ArrayList<TestPaperClassify>>() {}.getType()) ;
                    Bundle bundle = new Bundle();
                    // The key "List" must match the key that handlerRequestResult reads.
                    bundle.putSerializable("List", (Serializable) testPaperClassifies);
                    return bundle;
                }
                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/paper/classify/find", param, type, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5000 with result 5001, after the pager exists, reloads page 0. It
        // calls setFirst(false) and onSelected with classify id 0 rather than with the child id.
        if(requestCode == 5000 && resultCode == 5001 && mFragments != null && mFragments.size() > 0) {
            TestPaperAssignFragment testPaperFragment = (TestPaperAssignFragment) mFragments.get(0);
            testPaperFragment.setFirst(false) ;
            testPaperFragment.onSelected(funType, 0);
        }
    }

    /**
     * Callback shape that matches TestPaperAssignFragment.onSelected: funType plus a classify id.
     */
    public interface onSelectedListener{
         void onSelected(int funType , int classiftId) ;
    }


}
