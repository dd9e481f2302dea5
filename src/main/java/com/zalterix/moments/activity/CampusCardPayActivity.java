/*
 * Recharge centre screen that offers meal-card and phone-credit top-ups as pages of a ViewPager,
 * depending on two boolean extras. onCreate reads the extras and looks up the views. When phone
 * top-up is allowed, it first requests the phone price list and builds the pages only once
 * handlerRequestResult sees the reply; otherwise it builds them at once. initData creates one
 * CampusCardPayFragment per allowed kind, gives each its amounts and pay mode, and installs the
 * pager adapter. Tab taps and page swipes both go through tabChangeSet to keep the two-tab strip
 * in step with the pager.
 */
package com.zalterix.moments.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.activity.pelviza.RechargeHistoryActivity;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.util.MyViewPager;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值中心
 *
 */
public class CampusCardPayActivity extends BaseActivity{
    private static final String TAG = CampusCardPayActivity.class.getSimpleName();
    private TopNavigationBar topBar;
    CampusCardPayFragment fragmentOne;
    CampusCardPayFragment fragmentTwo;
    private ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
    private boolean isMealCardCanPay; //是否允许食堂充值
    private boolean isPhoneCardCanPay; //是否允许话费充值
    private String payMode;
    private String mExpireTime; //学生卡有效期

    /**
     * Indicator views, tab rows and tab labels are parallel arrays indexed by tab position, each
     * paired with its id array; when both tabs are shown, index 0 is the meal tab and index 1 the
     * phone tab.
     */
    private View[] views = new View[2];
    private int[] viewIds = new int[]{R.id.view_tab1, R.id.view_tab2};
    private LinearLayout[] lyTabs = new LinearLayout[2];
    private int[] lyTabIds = new int[]{R.id.ly_tab_1, R.id.ly_tab_2};
    private TextView[] tvTabs = new TextView[2];
    private int[] tvTabIds = new int[]{R.id.tv_tab_1, R.id.tv_tab_2};
    private MyViewPager viewPager;
    private LinearLayout linearLayoutTab;
    private String title;
    /**
     * Fixed meal amounts for the meal fragment; phonePrices has four slots filled from the server
     * reply, and any slot the reply does not reach stays null.
     */
    private String[] mealPrices = new String[]{"200", "500", "1000", "-1"}; // 餐费默认金额
    private String[] phonePrices = new String[4]; // 话费金额

    private static final int FUNC_TYPE_GET_PHONE_PRICES = 1;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);



    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        // Page building waits for the phone price reply, so phonePrices has been filled before
        // initData hands it to a fragment.
        if (msg.what == FUNC_TYPE_GET_PHONE_PRICES) {
            initData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_campus_card_pay);

        // 是否允许餐费充值
        if (getIntent() != null) {
            mExpireTime = getIntent().getStringExtra("expireTime");
            // Missing flags read as false, and payMode is read only when meal top-up is allowed,
            // so it stays null otherwise.
            isPhoneCardCanPay  = getIntent().getExtras().getBoolean("isPhoneCardCanPay");
            isMealCardCanPay  = getIntent().getExtras().getBoolean("isMealCardCanPay");
            if (isMealCardCanPay) {
                payMode  = getIntent().getExtras().getString("payMode");
            }
        }

        initView();

        // Both phone cases need the price list before any page exists; if neither flag is set,
        // none of these branches runs and the pager never gets an adapter.
        if (isPhoneCardCanPay && isMealCardCanPay) {
            // 先请求接口再initData
            getPhonePrices(FUNC_TYPE_GET_PHONE_PRICES);
        }

        if (isPhoneCardCanPay && !isMealCardCanPay) {
            // 先请求接口再initData
            getPhonePrices(FUNC_TYPE_GET_PHONE_PRICES);
        }

        // Meal-only needs no network call because its amounts are the fixed mealPrices.
        if (isMealCardCanPay && !isPhoneCardCanPay) {
            initData();
        }
    }

    private void getPhonePrices(int funcType) {
        RequestUtil.ParseJsonInterfaceListener jsonResultListener = new RequestUtil.ParseJsonInterfaceListener() {


            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // Copies each price in order into phonePrices, so a reply with three prices fills
                // indexes 0 to 2 and leaves index 3 null; returning null means the data travels
                // through the field, not through a Bundle.
                JSONArray jsonArray = json.getJSONArray("price");
                for (int i = 0; i < jsonArray.length(); i++) {
                    phonePrices[i] = jsonArray.get(i).toString();
                }

                return null;
            }
        };
        // The request body is built by hand with single-quoted keys and values, carrying the
        // current role id, role type, mobile number and product id.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("'roleId':").append("'").append(RequestUtil.getRoleId()).append("',");
        sb.append("'roleType':").append("'").append(RequestUtil.getRoleType()).append("',");
        sb.append("'mobile':").append("'").append(RequestUtil.getRoleMobile(MyApplication.getInstance())).append("',");
        sb.append("'productId':").append("'").append("15").append("'");
        sb.append("}");
        RequestUtil.getRequestVersionData(weakRequestHandler, "payCenter/getProductPriceInfo", sb.toString(),
                "2_0_0", funcType, jsonResultListener);
    }

    public void initView() {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // fragmentsList is still empty until initData runs, so a tap before the price response
        // arrives does nothing.
        findViewById(R.id.rightButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager index is mapped to a fragment instance because page 0 is the phone
                // fragment in phone-only mode but the meal fragment otherwise; meal history opens
                // with 2 and phone history with 3.
                int pos = viewPager.getCurrentItem();
                if (pos < fragmentsList.size()) {
                    Fragment fragment = fragmentsList.get(pos);
                    if (fragment == fragmentOne) {
                        RechargeHistoryActivity.actionStart(CampusCardPayActivity.this, 2);
                    } else if (fragment == fragmentTwo) {
                        RechargeHistoryActivity.actionStart(CampusCardPayActivity.this, 3);
                    }
                }
            }
        });

        linearLayoutTab = (LinearLayout) findViewById(R.id.ly_tabs);
        // Only indicators and labels are looked up here; the tab rows are looked up and wired in
        // initData, and only when both tabs are shown.
        for (int i = 0; i < views.length; i++) {
            views[i] = findViewById(viewIds[i]);
            tvTabs[i] = (TextView) findViewById(tvTabIds[i]);
        }
        viewPager = (MyViewPager) findViewById(R.id.vPager);
    }

    private void initData() {
        // Each call replaces the list and both fragments, which the right-button handler then
        // compares by identity.
        fragmentsList = new ArrayList<Fragment>();
        fragmentOne = new CampusCardPayFragment();
        fragmentTwo = new CampusCardPayFragment();
        // Type 3 marks the meal fragment and type 1 the phone fragment, matching the pages built
        // below.
        fragmentOne.setType(3);
        fragmentTwo.setType(1);
        fragmentOne.setExpireTime(mExpireTime);
        fragmentTwo.setExpireTime(mExpireTime);
        // Meal is added before phone, so page 0 is meal and page 1 is phone, matching tab indexes
        // 0 and 1; the tab strip is made visible only in this case.
        if (isPhoneCardCanPay && isMealCardCanPay) {
            fragmentsList.add(fragmentOne);
            fragmentsList.add(fragmentTwo);
            title = "一卡通充值";
            for (int i = 0; i < lyTabs.length; i++) {
                lyTabs[i] = (LinearLayout) findViewById(lyTabIds[i]);
                lyTabs[i].setOnClickListener(new MyOnClickListener(i));
            }
            // 餐费充值金额
            fragmentOne.setPriceAndPayMode(mealPrices, payMode);
            // 话费充值金额
            fragmentTwo.setPriceAndPayMode(phonePrices, "0");
            linearLayoutTab.setVisibility(View.VISIBLE);
        }
        // The single-kind cases add one page and leave the tab strip's visibility untouched.
        if (isPhoneCardCanPay && !isMealCardCanPay) {
            fragmentsList.add(fragmentTwo);
            title = "话费充值";
            // 话费充值金额
            fragmentTwo.setPriceAndPayMode(phonePrices, "0");
        }

        if (isMealCardCanPay && !isPhoneCardCanPay) {
            fragmentsList.add(fragmentOne);
            title = "餐费充值";
            // 餐费充值金额
            fragmentOne.setPriceAndPayMode(mealPrices, payMode);
        }
        topBar.getTitleTextView().setText(title);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        viewPager.setCurrentItem(0, false);
    }

    /**
     * Tab切换
     */
    public void tabChangeSet(int position) {
        // For position 1, tab 0 turns black with its indicator hidden, while tab 1 turns green
        // with its indicator shown; views.length is 2, so only the two tabs are touched.
        for (int i = 0; i < views.length; i++) {
            if (i == position) {
                tvTabs[i].setTextColor(getResources().getColor(R.color.green_main_new_view));
                views[i].setVisibility(View.VISIBLE);
            } else {
                tvTabs[i].setTextColor(getResources().getColor(R.color.black));
                views[i].setVisibility(View.INVISIBLE);
            }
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
        public void onPageSelected(int pos) {
            // Keeps the tab highlight in step when the user swipes between pages.
            tabChangeSet(pos);
        }

    }

    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Tab position this listener selects, fixed at construction.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Moves the pager without animation and updates the highlight directly; if the
            // page-change listener also fires, tabChangeSet simply sets the same colours and
            // visibility again.
            viewPager.setCurrentItem(index, false);
            tabChangeSet(index);
        }
    }
}
