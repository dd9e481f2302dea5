/*
 * Hosts two EduPaymentTeacherFragment pages in a ViewPager, built with isFinish "0" and "1", and
 * keeps two tab indicators in step with the pager through setSelected. On create it saves the
 * current date under a preference key derived from the role's id, builds the top bar, and asks
 * "business/item/checkRole" whether to show the create button. The reply comes back as msg.what
 * equal to FUNC_TYPE_CHECK_IS_CAN_CREATE in handlerRequestResult. Statistics are sent on create
 * and updated on destroy.
 */
package com.app.activity.pelviza;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseFragmentActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.fragment.EduPaymentTeacherFragment;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DateUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EduPaymentTeacherActivity extends BaseFragmentActivity implements View.OnClickListener, AppStatistics {
    /**
     * Request code for the permission check; the reply arrives with this value as msg.what.
     */
    private static final int FUNC_TYPE_CHECK_IS_CAN_CREATE = 0x001;

    private TextView rightButton;
    private ViewPager viewPager;
    /**
     * Index i colors the indicator for page i.
     */
    private TextView[] tvIndicators;
    private MyAdapter mAdapter;

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    private HomePageHelper mHomePageHelper = new HomePageHelper(mRequestHandler, this);

    @Override
    protected void handlerRequestResult( Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle = msg.getData();

        switch (msg.what) {
            case FUNC_TYPE_CHECK_IS_CAN_CREATE://是否能构创建
                // Any value other than "1", including a missing key, hides the create button.
                if ("1".equals(bundle.getString("isCanCreate"))) {
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.GONE);
                }

                break;

            case 100:
                // For message 100, msg.obj holds the request code, unboxed here; a null obj would
                // throw on unboxing.
                if ((Integer) msg.obj == FUNC_TYPE_CHECK_IS_CAN_CREATE) {
                    RequestUtil.showDialog(this, "正在加载...");
                }
                break;

        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_payment_teacher);

//        保存教师设置缴费的时间
        SPUtils.put(MyApplication.getInstance().getApplicationContext(),
                RoleServ.getInstance().getSoleId() + "LAST_TUITION_FEE_TIME",
                DateUtil.getNowDate());

        // initTopBar must come before checkIsCanCreate, because the reply handler uses
        // rightButton.
        initTopBar();
        initView();
        checkIsCanCreate();
        statsSend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Statistics are updated when the activity is destroyed.
        statsUpdate();
    }

    @Override
    public void onClick( View v) {
        switch (v.getId()) {
            case R.id.indicator0:
                setSelected(0);
                break;
            case R.id.indicator1:
                setSelected(1);
                break;

            case R.id.rightButton:
                rightButton();
                break;

            default:
                break;
        }
    }

    public static void actionStart( Context context) {
        Intent intent = new Intent(context, EduPaymentTeacherActivity.class);
        context.startActivity(intent);
    }

    private void initTopBar() {
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.setTitleText("教育缴费");
        ImageView leftButton = topBar.getLeftButton();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                finish();
            }
        });
        leftButton.setVisibility(View.VISIBLE);

        rightButton = (TextView) findViewById(R.id.rightButton);
        // Hidden until the permission reply says "1".
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(EduPaymentTeacherActivity.this);

        topBar.getViewLine().setVisibility(View.GONE);
    }

    private void initView() {
        findViewById(R.id.indicator0).setOnClickListener(this);
        findViewById(R.id.indicator1).setOnClickListener(this);
        tvIndicators = new TextView[]{
                (TextView) this.findViewById(R.id.tv_indicator0),
                (TextView) this.findViewById(R.id.tv_indicator1)
        };

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged( int state) {

            }

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected( int position) {
                // Keeps the indicator colors in step when the user swipes between pages.
                setSelected(position);
            }
        });

        mAdapter = new MyAdapter(getFragmentManager());
        viewPager.setAdapter(mAdapter);
        setSelected(0);
    }

    //检测是否能构创建
    private void checkIsCanCreate() {
        String jsonValue = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'" +
                "}";
        RequestUtil.ParseJsonInterfaceListener parseListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // A Bundle is always returned here, even when the reply lacks the key.
                Bundle bundle = new Bundle();
                if (jsonObject.has("isCanCreate")) {
                    bundle.putString("isCanCreate", jsonObject.getString("isCanCreate"));
                }

                return bundle;
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "business/item/checkRole", jsonValue, FUNC_TYPE_CHECK_IS_CAN_CREATE, parseListener);
    }

    /**
     * Colors the chosen indicator green and the other gray, then moves the pager; it serves both
     * indicator taps and page swipes.
     */
    private void setSelected( int position) {
        for (int i = 0; i < tvIndicators.length; i++) {
            if (i == position) {
                tvIndicators[i].setTextColor(Color.parseColor("#3cad6b"));
            } else {
                tvIndicators[i].setTextColor(Color.parseColor("#333333"));
            }
        }
        viewPager.setCurrentItem(position);
    }

    private void rightButton() {
        // Opens the create screen without waiting for a result.
        startActivity(new Intent(this, EduPaymentCreateActivity.class));
    }

    @Override
    public void statsSend() {
        mHomePageHelper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 507);
    }

    @Override
    public void statsUpdate() {
        // Updates only when a statistic id is set and the helper exists.
        if (statisticId != null && mHomePageHelper != null) {
            mHomePageHelper.appStatisticUpdate(801, statisticId);
        }
    }

    /**
     * Supplies two fragments that are built once and reused for the life of the adapter.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
            // setIsFinish returns the fragment itself, so it can be added in the same call; the
            // list is ready here because field initializers run before the constructor body.
            fragmentList.add(new EduPaymentTeacherFragment().setIsFinish("0"));
            fragmentList.add(new EduPaymentTeacherFragment().setIsFinish("1"));
        }

        private List<EduPaymentTeacherFragment> fragmentList = new ArrayList<EduPaymentTeacherFragment>();

        @Override
        public Fragment getItem( int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object) {

        }
    }
}
