/*
 * Shows the bracelet section as three pager pages (sport, heart rate, sleep), chosen by a radio
 * group and a tab indicator. On creation it checks the network. Without one it shows a retry
 * layout; otherwise it requests data by role: role type "1" loads the grade and class list, and
 * any other role loads the student's own record. Each request's parser fills a shared field
 * (gradeList or info) and returns a Bundle. handlerRequestResult then either handles an expired
 * token or builds the page fragments from that field. The pager and the radio group keep each
 * other in step through changeItem and the check listener.
 */
package com.app.activity.bracelet;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.app.adapter.BaseViewPagerAdapter;
import com.app.bean.BraceletStuInfo;
import com.app.connect.NetUtil;
import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TabPagerIndicator;
import com.tortator.bean.BraceletGrade;
import com.tortator.core.RequestUtil;
import com.tortator.util.MyDisallowParentViewPager;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 手环功能
 * */
public class BraceletTeaFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout lyNoSignal;
    private MyDisallowParentViewPager viewPager;
    private RadioGroup rbGroup;
    /**
     * Static, so the last network type read by init is shared by every instance of this fragment;
     * -1 from NetUtil.getAPNType is treated as no connection.
     */
    private static int netType;//网络类型
    /**
     * Holds three blank titles, one per page, set in initViewPager before the adapter is built.
     */
    private String[] mTitles = new String[3];
    private TabPagerIndicator mPagerIndicator;
    private RadioButton rbSport, rbHeartRate, rbSleep;
    private BaseViewPagerAdapter pagerAdapter;
    private List<Fragment> fragmentList;
    private BraceletSportFragment sportFragment;
    private BraceletHeartRateFragment heartRateFragment;
    private BraceletSleepFragment sleepFragment;
    private BraceletSportStuFragment sportStuFragment;
    private BraceletHeartRateStuFragment heartRateStuFragment;


    /**
     * These keys are passed as postKey with each request and are the msg.what values
     * handlerRequestResult switches on; 100 is the separate key for showing the loading dialog.
     */
    private static final int LOAD_GARDE = 0;//加载年级
    private static final int LOAD_STU_INFO = 1;//加载学生信息
    /**
     * Filled by the student-info parser and handed to the heart-rate page in initStuData.
     */
    private BraceletStuInfo info;

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * The grade parser appends to this list and nothing here clears it, so requestData reuses it
     * instead of requesting again once it holds grades.
     */
    private List<BraceletGrade> gradeList = new ArrayList<>();

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        // The parser sets tokenValid=true in the Bundle when the server reports tokenValid "0",
        // meaning the session expired. In that case a toast shows the server's state text (or the
        // default) and the app-wide token handler runs. Otherwise the parsed fields are ready and
        // the pages are built.
        switch (msg.what) {
            case LOAD_GARDE:
                Bundle data = msg.getData();
                if (data.getBoolean("tokenValid", false)) {
                    String tipString = data.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), tipString, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();//token失效
                } else {
                    initData();
                }
                break;
            case LOAD_STU_INFO:
                // Same expired-token handling as the grade case; on success info has been filled,
                // so the student pages are built.
                Bundle data1 = msg.getData();
                if (data1.getBoolean("tokenValid", false)) {
                    String tipString = data1.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), tipString, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();//token失效
                } else {
                    initStuData();
                }
                break;
            // Posted by showDialog before each request, so the loading dialog is opened from the
            // handler.
            case 100:
                RequestUtil.showDialog(getActivity(), "加载中...");
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bracelet_tea, container, false);
        lyNoSignal = (LinearLayout) view.findViewById(R.id.ly_no_signal);
        viewPager = (MyDisallowParentViewPager) view.findViewById(R.id.viewpager_bracelet);
        mPagerIndicator = (TabPagerIndicator) view.findViewById(R.id.pagerIndicator);
        rbSport = (RadioButton) view.findViewById(R.id.rb_sport);
        rbHeartRate = (RadioButton) view.findViewById(R.id.rb_heart_rate);
        rbSleep = (RadioButton) view.findViewById(R.id.rb_sleep);
        rbGroup = (RadioGroup) view.findViewById(R.id.rg_frag);

        lyNoSignal.setOnClickListener(this);
        // Maps each checked button to its page, and false skips the scroll animation. Pages 0, 1
        // and 2 follow the fragment order built in initData and initStuData.
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_sport: //运动
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.rb_heart_rate: //心率
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.rb_sleep://睡眠
                        viewPager.setCurrentItem(2, false);
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs only after every view is found, since init may show lyNoSignal or build the pager.
        init();
        return view;
    }

    /***
     * 初始化加载数据
     */
    private void init() {
        // Stores the network type in netType. On -1 only the retry layout is shown and no request
        // is made.
        if ((netType = NetUtil.getAPNType(getActivity())) == -1) { //没网
            lyNoSignal.setVisibility(View.VISIBLE);
        } else { //有网络，请求数据
            requestData(true);
        }
    }

    /**
     * Chooses the request by role. With role type "1", a non-empty gradeList skips the network,
     * for example after a retry, so the same grades are not appended twice. Any other role always
     * requests the student record.
     */
    private void requestData(boolean showDialog) {
        //老师进入，加载年级列表
        if (RequestUtil.getRoleType().equals("1")) {//老师
            if (gradeList.size() == 0) {
                showDialog(true);
                initListDataRequest(LOAD_GARDE);
            } else {
                initData();
            }
        } else {
            showDialog(true);
            initStuInfoDataRequest(LOAD_STU_INFO);
        }
    }

    /**
     * Student pages: the heart-rate page is built from info as set by the last successful student
     * parse, and the sleep page is the same class the teacher layout uses.
     */
    private void initStuData() {
        fragmentList = new ArrayList<>();
        sportStuFragment = new BraceletSportStuFragment();
        heartRateStuFragment = BraceletHeartRateStuFragment.newInstance(info);
        sleepFragment = new BraceletSleepFragment();

        fragmentList.add(sportStuFragment);
        fragmentList.add(heartRateStuFragment);
        fragmentList.add(sleepFragment);

        initViewPager();
    }

    /**
     * Builds a fresh adapter on the child fragment manager over fragmentList. An offscreen limit
     * of 2 with three pages keeps every page alive whichever one is shown. Page changes from
     * swiping or the indicator go to changeItem so the radio group follows.
     */
    private void initViewPager() {
        mTitles[0] = "";
        mTitles[1] = "";
        mTitles[2] = "";

        pagerAdapter = new BaseViewPagerAdapter(getChildFragmentManager(), fragmentList, mTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(2);

        mPagerIndicator.setViewPager(viewPager);
        mPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WEIGHT_EXPAND_SAME, true);
        mPagerIndicator.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //没网，重新加载
            case R.id.ly_no_signal:
                // Shows the dialog and waits 2000 ms on the handler, then rechecks the network. If
                // still offline, the dialog closes and lyNoSignal stays visible for another tap.
                RequestUtil.showDialog(getActivity(), "加载中...");
                weakRequestHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RequestUtil.disDialog();
                        if (NetUtil.getAPNType(getActivity()) != -1) {
                            lyNoSignal.setVisibility(View.GONE);
                            // requestData shows its own dialog through message 100 when a request
                            // is needed.
                            requestData(false);
                        }
                    }
                }, 2000);
                break;
            default:
                break;
        }

    }

    /**
     * Teacher pages: the sport and heart-rate pages are both created from gradeList, so it must
     * already hold the parsed grades.
     */
    public void initData() {
        fragmentList = new ArrayList<>();
        sportFragment = BraceletSportFragment.newInstance(gradeList);
        heartRateFragment = BraceletHeartRateFragment.newInstance(gradeList);
        sleepFragment = new BraceletSleepFragment();

        fragmentList.add(sportFragment);
        fragmentList.add(heartRateFragment);
        fragmentList.add(sleepFragment);

        initViewPager();
    }


    /**
     * Goes through the handler with what=100 rather than opening the dialog directly; with false
     * nothing is sent.
     */
    private void showDialog(boolean show) {
        if (show) {
            Message message = new Message();
            message.what = 100;
            weakRequestHandler.sendMessage(message);
        }
    }

    /****
     * 加载年级及班级列表
     */
    private void initListDataRequest(int postKey) {
        String jsonObject = null;

        String urlString = "bracelet/manage/getClass";
        // The parameters are a single-quoted JSON-like string built by concatenation, carrying the
        // role id and role type.
        String params = "{'roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObjectResult) throws Exception {
                // An empty Bundle is the success signal: handlerRequestResult reads tokenValid as
                // false and builds the pages.
                Bundle data = new Bundle();
                //是否token过期
                if (jsonObjectResult.has("tokenValid")) {
                    String state = jsonObjectResult.getString("tokenValid");
                    if ("0".equals(state)) {
                        data.putBoolean("tokenValid", true);
                        if (jsonObjectResult.has("state")) {
                            String tipString = jsonObjectResult.getString("state");
                            data.putString("state", tipString);
                        }
                        return data;
                    }
                }
                // An expired-token reply returns once its flags are set; otherwise getJSONArray
                // throws if "gradeList" is missing.
                JSONArray jsonArray = jsonObjectResult.getJSONArray("gradeList");
                BraceletGrade item;
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject json = jsonArray.getJSONObject(j);
                    // Each grade and each of its classes is a BraceletGrade. A class holds only an
                    // id and a name, while a grade also holds its class list.
                    item = new BraceletGrade();
                    item.setId(json.getString("id"));
                    item.setName(json.getString("name"));

                    JSONArray jsonArrayClass = json.getJSONArray("classes");
                    BraceletGrade classItem;
                    List<BraceletGrade> classList = new ArrayList<BraceletGrade>();
                    for (int i = 0; i < jsonArrayClass.length(); i++) {
                        JSONObject jsonClazz = jsonArrayClass.getJSONObject(i);
                        classItem = new BraceletGrade();
                        classItem.setId(jsonClazz.getString("id"));
                        classItem.setName(jsonClazz.getString("name"));
                        classList.add(classItem);
                    }
                    item.setClassList(classList);
                    // Appends to the shared field rather than a local list, which is why
                    // requestData skips the request once the list is non-empty.
                    gradeList.add(item);
                }

                return data;
            }

        };
        // The token argument is the role mobile and the app token joined by an underscore.
        String token = RequestUtil.getRoleMobile(getActivity()) + "_" + MyApplication.getInstance().getToken();
        // The same postKey is the msg.what that handlerRequestResult switches on to choose the
        // LOAD_GARDE branch.
        RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler, urlString, params, jsonObject, token,
                postKey, listener);
    }

    /****
     * 加载学生信息
     */
    private void initStuInfoDataRequest(int postKey) {
        String jsonObject = null;

        String urlString = "student/info/get";
        String params = "{'roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObjectResult) throws Exception {
                Bundle data = new Bundle();
                //是否token过期
                if (jsonObjectResult.has("tokenValid")) {
                    String state = jsonObjectResult.getString("tokenValid");
                    if ("0".equals(state)) {
                        data.putBoolean("tokenValid", true);
                        if (jsonObjectResult.has("state")) {
                            String tipString = jsonObjectResult.getString("state");
                            data.putString("state", tipString);
                        }
                        return data;
                    }
                }
                // Like the grade parser, this throws if "stu" or any listed key is missing; an
                // expired-token reply has already returned above.
                JSONObject jsonObject = jsonObjectResult.getJSONObject("stu");
                // A new object replaces info on each successful parse, so initStuData sees the
                // latest record.
                info = new BraceletStuInfo();
                info.setAccountId(jsonObject.getString("accountId"));
                info.setClassId(jsonObject.getString("classId"));
                info.setCode(jsonObject.getString("code"));
                info.setGradeId(jsonObject.getString("gradeId"));
                info.setId(jsonObject.getString("id"));
                info.setMobile(jsonObject.getString("mobile"));
                info.setName(jsonObject.getString("name"));
                info.setSchoolId(jsonObject.getString("schoolId"));
                info.setCardId(jsonObject.getString("cardId"));

                return data;
            }

        };
        String token = RequestUtil.getRoleMobile(getActivity()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler, urlString, params, jsonObject, token,
                postKey, listener);
    }

    /**
     * Mirrors the pager position onto the radio group. performClick checks the button, and the
     * check listener then sets the pager to the page it already shows. Positions outside 0 to 2
     * change nothing.
     */
    private void changeItem(int position) {
        switch (position) {
            case 0:
                rbSport.performClick();
                break;
            case 1:
                rbHeartRate.performClick();
                break;
            case 2:
                rbSleep.performClick();
                break;
        }
    }

}
