package com.app.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.activity.msgs.MsgActivity;
import com.app.activity.setting.SettingNewActivity;
import com.app.adapter.FragAdapter;
import com.app.core.BaseFragment;
import com.app.core.BaseFragmentActivity;
import com.app.core.Configure;
import com.app.core.DaemonService;
import com.app.core.GlobalSharedPreferences;
import com.app.core.UserServ;
import com.app.core.WeakReferenceHandler;
import com.app.core.WeakRequestHandler;
import com.app.fragment.ContactsStudentFragment;
import com.app.fragment.ContactsTeacherFragment;
import com.app.helper.AdHelper;
import com.app.helper.HomeGuideHelper;
import com.app.helper.HomePageHelper;
import com.app.packet.process.MessageTask;
import com.app.util.AppStatistics;
import com.app.util.CheckUpdate;
import com.app.util.DatabaseUtil;
import com.app.util.HandlerMsg;
import com.app.util.NotificationUtil;
import com.app.widget.ProvinceCityPicker;
import com.gartatra.util.ServerToast;
import com.pelvavik.bean.HomeModuleName;
import com.pelvavik.fragment.CustomizedHomePageFragment;
import com.pelvavik.interfaces.GetHomePageFragmentNameListener;
import com.tortator.core.RequestUtil;
import com.altavio.dao.util.CurrentRoleDB;
import com.altavio.youxuetong.R;
import com.zalterix.moments.fragment.ClassMomentsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * app main page class used to init all tabs
 */
public class AppMainActivity extends BaseFragmentActivity implements
        AppStatistics, GetHomePageFragmentNameListener {


    /**
     * The page order is home, messages, contacts, moments, settings. Indices 0 to 4 must match the
     * radio-button mapping in setFragmentIndicator and changeRadioButton.
     */
    private List<Fragment> fragments;// Fragement collections
    private RadioGroup radioGroup;
    private RadioButton rbMessage, rbContact, rbLinkman, rbMoments, rbMe;
    private ViewPager viewPager;// menu 页面控制器
    private FragAdapter adapter;
    private MsgActivity mMsgActivity;
    private ClassMomentsFragment classMomentsFragment;
    private SettingNewActivity mSettingNewFragment;
    private BaseFragment mHomePageFragment;
    private BaseFragment mContactFragment;
    private AdHelper.AdListener mAdListener;

    private static boolean needShow = false;
    private static final String FIRSTUSESHOW = "firstuseshow";

    private WeakReferenceHandler m_unreadMsgHnadler = null;
    /**
     * These are static, so they outlive the activity instance that inflated them. They are
     * refreshed on every initView call.
     */
    private static TextView m_tvNum, msgOtherRoleNum;
    static int BACK_BINDED = 1;// 绑定宝宝时返回
    static int BACK_UNBINDED = 4;
    static int backmsg;
    private final WeakReference<FragmentActivity> mActivity = new WeakReference(this);

    public static RelativeLayout matchMonkeyShow;// 弹个猴界面
    public static View matchMonkeyTopView;
    private CheckUpdate checkUpdate = null;
    protected boolean todoRefresh = true;
    private TextView  txtMsgMomentsDot;

    public static AppMainActivity instance = null;
    private String version  = "0";


    private String TAG = "TranslateActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The default "0" is compared first, so version only changes when a launch value other
            // than "0" is stored.
            if(!Configure.getLaunchVal("launchVersion", "0").equals("0")){
                version = Configure.getLaunchVal("launchVersion", "0");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Without a login state the activity redirects to the start screen and stops here, before
        // any layout or handler setup.
        if (null == UserServ.loginOrOnline) {
            Intent intent = new Intent();
            intent.setClass(this, AppStartActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appmain);
        //初始化群聊未读消息
        DatabaseUtil.initUnreadMsgUnm();
        // The handler is created once per instance and passed to MessageTask. MessageTask then
        // posts unread-count and moments updates to it, which arrive in handlerPacketMsg.
        if (null == m_unreadMsgHnadler) {
            m_unreadMsgHnadler = new WeakReferenceHandler(this);
            MessageTask.getInstance().setUnreadMsgHandler(m_unreadMsgHnadler);
            MessageTask.getInstance().setMsgMomentsNew(m_unreadMsgHnadler);
        }
        initView();
        // The static instance is set only after initView, so it never points to an activity whose
        // views are not yet bound.
        instance = this;


        setAllowBreakDestroy(false);

        checkUpdate = new CheckUpdate(this);
        checkUpdate.checkUpdate();

        ProvinceCityPicker.reset();
        // 启动守护service
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startForegroundService(new Intent(this, DaemonService.class));
        } else {
            startService(new Intent(this, DaemonService.class));
        }

        CurrentRoleDB currentRoleDB = new CurrentRoleDB(this);
        currentRoleDB.getCurrentRole().getRoleType();

        //首页广告
        new AdHelper(this, mAdListener);

        new HomeGuideHelper(this);
    }



    private void initView() {
        msgOtherRoleNum = (TextView) findViewById(R.id.msg_other_role_num);
        m_tvNum = (TextView) findViewById(R.id.msg_num);
        if (null != m_tvNum && DatabaseUtil.getAllUnreadMsgNum() > 0) {
            m_tvNum.setVisibility(View.VISIBLE);
            // A stored count of exactly 100 is shown as "99+". Any other positive count is shown
            // as the number itself.
            m_tvNum.setText(""
                    + (DatabaseUtil.getAllUnreadMsgNum() == 100 ? "99+"
                    : DatabaseUtil.getAllUnreadMsgNum()));
        }
        if(msgOtherRoleNum != null){
            if(DatabaseUtil.getOthierUnreadMsgNum() > 0){
                msgOtherRoleNum.setVisibility(View.VISIBLE);
            }else{
                msgOtherRoleNum.setVisibility(View.INVISIBLE);
            }
        }
        txtMsgMomentsDot = (TextView) findViewById(R.id.msg_moments_dot);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        CurrentRoleDB currentRoleDB = new CurrentRoleDB(this);
        currentRoleDB.getCurrentRole().getRoleType();

        fragments = new ArrayList<Fragment>();

        mHomePageFragment = new CustomizedHomePageFragment().setGetNameListener(this);
        // The cast requires CustomizedHomePageFragment to implement AdHelper.AdListener. Otherwise
        // this line throws ClassCastException.
        mAdListener = (AdHelper.AdListener) mHomePageFragment;

        fragments.add(mHomePageFragment);

        mMsgActivity = new MsgActivity();
        fragments.add(mMsgActivity);

        // Role type "2" selects the student contacts page. Every other value, including null,
        // selects the teacher page.
        if ("2".equals(RequestUtil.getRoleType())) {
            mContactFragment = new ContactsStudentFragment();
        } else {
            mContactFragment = new ContactsTeacherFragment();
        }

        fragments.add(mContactFragment);

        classMomentsFragment = new ClassMomentsFragment();
        fragments.add(classMomentsFragment);

        mSettingNewFragment = new SettingNewActivity();
        fragments.add(mSettingNewFragment);


        adapter = new FragAdapter(this.getFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0,false);
        // A page swipe clicks the matching radio button. That click sets the same item again,
        // which ends the loop because the item is unchanged.
        viewPager.setOnPageChangeListener(new MyViewPageChangeListener());
        setFragmentIndicator();
    }

    private class MyViewPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int index) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            changeRadioButton(index);
        }

    }


    /*****************************************************************
     * 初始化组件
     *****************************************************************/
    private void setFragmentIndicator() {
        radioGroup = (RadioGroup) this.findViewById(R.id.rg_frag);
        rbMessage = (RadioButton) findViewById(R.id.rb_message);
        rbContact = (RadioButton) findViewById(R.id.rb_contact);
        rbLinkman = (RadioButton) findViewById(R.id.rb_linkman);
        rbMoments = (RadioButton) findViewById(R.id.rb_moments);
        rbMe = (RadioButton) findViewById(R.id.rb_me);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                switch (checkedId) {
                    case R.id.rb_message:
                        viewPager.setCurrentItem(0,false);
                        break;
                    case R.id.rb_contact:
                        viewPager.setCurrentItem(1,false);
                        break;
                    case R.id.rb_linkman:
                        viewPager.setCurrentItem(2,false);
                        break;
                    case R.id.rb_moments:
                        viewPager.setCurrentItem(3,false);
                        break;
                    case R.id.rb_me:
                        viewPager.setCurrentItem(4,false);
                        // needShow is set to true only on the first visit to the settings tab. The
                        // preference is then cleared, so later visits leave needShow unchanged.
                        if (GlobalSharedPreferences.getInstance().getBoolPreferences(FIRSTUSESHOW, true)) {
                            needShow = true;
                            GlobalSharedPreferences.getInstance().setBoolPreferences(FIRSTUSESHOW, false);
                        }
                        break;
                }
            }
        });
    }

    private void changeRadioButton(final int position) {
        switch (position) {
            case 0:
                rbMessage.performClick();
                break;
            case 1:
                rbContact.performClick();
                break;
            case 2:
                rbLinkman.performClick();
                break;
            case 3:
                rbMoments.performClick();
                break;
            case 4:
                rbMe.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        statsSend();
        solveSoftInputAutoShow();
    }

    private void solveSoftInputAutoShow() {
        View currentFocusView = getCurrentFocus();
        if (null != currentFocusView && currentFocusView instanceof EditText) {
            currentFocusView.clearFocus();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back sends the user to the home screen instead of finishing, so this activity stays
            // alive. The default back behaviour is used only if the home intent cannot be started.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        } catch (Exception e) {
            super.onBackPressed();
        }

    }
    @Override
    protected void handlerPacketMsg(Message msg) {
        switch (msg.what) {
            case 3003:// 班级圈新消息提示
                // msg.obj must be an Integer here. Any other type throws ClassCastException, and a
                // null value throws NullPointerException when unboxed.
                if ((Integer) msg.obj > 0) {
                    txtMsgMomentsDot.setVisibility(View.VISIBLE);
                } else {
                    txtMsgMomentsDot.setVisibility(View.GONE);
                }
                break;
            case HandlerMsg.UNREAD_MSG_CHANGED:
                // 接收新消息数量
                // 新消息通知---全局的
                if (null != msg.obj) {
                    // The notification bundle comes from msg.getData(), but it is shown only when
                    // msg.obj is non-null.
                    final Bundle data = msg.getData();
                    NotificationUtil.showNotification(
                            mActivity.get(), null, null, data);
                }

                if (null != m_tvNum) {
                    if (DatabaseUtil.getAllUnreadMsgNum() > 0) {
                        m_tvNum.setVisibility(View.VISIBLE);
                        m_tvNum.setText(""
                                + (DatabaseUtil.getAllUnreadMsgNum() == 100 ? "99+"
                                : DatabaseUtil.getAllUnreadMsgNum()));
                    } else {
                        // Unlike initView, a zero count here hides the badge. msgOtherRoleNum is
                        // only made INVISIBLE, so its space is kept.
                        m_tvNum.setVisibility(View.GONE);
                    }
                }
                if(msgOtherRoleNum != null){
                    if(DatabaseUtil.getOthierUnreadMsgNum() > 0){
                        msgOtherRoleNum.setVisibility(View.VISIBLE);
                    }else{
                        msgOtherRoleNum.setVisibility(View.INVISIBLE);
                    }
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {

        // checkUpdate is used only when the static update flag is set. If onCreate returned early,
        // checkUpdate is null.
        if (CheckUpdate.update) {
            checkUpdate.destory();
        }
        super.onDestroy();
    }

    /**
     * 点击edittext外的区域，隐藏键盘
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 根据y坐标，判断是否需要隐藏键盘
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (null != v && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int top = l[1],
                    bottom = top + v.getHeight();

            // The focused EditText is only checked vertically. Any touch at or above its top, or
            // at or below its bottom, hides the keyboard, whatever its x position.
            return !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (null != token) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened
            // explicitly stays visible.
            im.hideSoftInputFromWindow(token, 2);
            if(classMomentsFragment != null){
                classMomentsFragment.afterHide();
            }
        }
    }

    @Override
    public void statsSend() {
        new HomePageHelper(weakRequestHandler, this).appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 501);
    }

    @Override
    public void statsUpdate() {

    }

    public void reflictUnregisterReceiver() {
    }

    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    public void onComplete(List<HomeModuleName> result) {
        if (result!=null && result.size()>0) {
            // Entries with an empty id or name are skipped. Ids 701 to 704 rename the tabs, and
            // each id except 701 also renames its page title bar. Unknown ids are ignored.
            for (int i = 0, len = result.size(); i < len; ++i) {
                HomeModuleName item = result.get(i);
                Log.i(TAG, "HomeModuleName: " + item.toString());
                if (TextUtils.isEmpty(item.getId()) || TextUtils.isEmpty(item.getName())) {
                    continue;
                }
                if ("701".equals(item.getId())) {
                    if (rbMessage != null) {
                        rbMessage.setText(item.getName());
                    }
                } else if ("702".equals(item.getId())) {
                    if (rbContact != null) {
                        rbContact.setText(item.getName());
                    }
                    // Id 702 renames the rbContact tab, but the title goes to the messages page at
                    // index 1, which is the page that tab selects.
                    mMsgActivity.setTopBarText(item.getName());
                } else if ("703".equals(item.getId())) {
                    if (rbMoments != null) {
                        rbMoments.setText(item.getName());
                    }
                    classMomentsFragment.setTopBarText(item.getName());
                } else if ("704".equals(item.getId())) {
                    if (rbMe != null) {
                        rbMe.setText(item.getName());
                    }
                    mSettingNewFragment.setTopBarText(item.getName());
                }
            }
        }
    }
}
