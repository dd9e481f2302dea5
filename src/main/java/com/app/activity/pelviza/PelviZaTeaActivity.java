/*
 * Teacher-side campus card screen with a banner image, four function tiles and a report-loss
 * entry. Each tap sends a status or permission request through RequestUtil with a function type,
 * and the parser for that request builds a Bundle. mRequestHandler switches on the same codes as
 * msg.what and reads that Bundle by key to either open the feature screen or show a dialog.
 * mNewMessageCount is shared state: it is taken from the launching Intent, updated by the
 * unread-count request on every onResume, drives the red dot on the consumption tile, and is
 * handed on to the consumption screen. The same handler also shows and dismisses loading dialogs
 * and toasts for codes 100, 200, 300 and 600.
 */
package com.app.activity.pelviza;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.bean.NewMessageCount;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.helper.TeaIdentityHelper;
import com.app.util.AppStatistics;
import com.app.util.DisplayUtil;
import com.app.widget.PelviZaSubItem;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.pelviza.activity.ReportLoseActivity;
import com.pelviza.activity.SchoolConsumeTeacherActivity;
import com.pelviza.dormitory.activity.DormitoryTeacherActivity;
import com.pelviza.gates.activity.GatesManageActivity;
import com.zalterix.moments.activity.dormitory.DormitoryEmptyActivity;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import org.json.JSONObject;

/**
 * 一卡通老师
 */
public class PelviZaTeaActivity extends BaseActivity implements AppStatistics, View.OnClickListener {

    /**
     * These codes double as Message.what values. Handler cases 1, 2 and 3 use the literals equal
     * to CHECK_OPEN_DORMITORY, SHOW_MESSAGE_SECURITY and CHECK_BRACELET_IS_OPEN, so changing a
     * value here means changing the matching case label too, and no value may equal 100, 200, 300
     * or 600.
     */
    private static final int CHECK_OPEN_DORMITORY = 1;//开通宿管服务
    private static final int SHOW_MESSAGE_SECURITY = 2;//安防信息
    private static final int CHECK_BRACELET_IS_OPEN = 3;  //查询手环是否开通
    private static final int FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME = 4;//校园消费权限
    private static final int FUNC_TYPE_GET_NEW_MSG_COUNT = 5;//获取消息条数
    private static final int FUNC_TYPE_REPORT_LOSE = 6;//挂失权限
    /**
     * Extra key for the Serializable NewMessageCount that the two-argument actionStart puts in and
     * onCreate reads back.
     */
    public static final String INTENT_KEY_NEW_MESSAGE_COUNT = "INTENT_KEY_NEW_MESSAGE_COUNT";
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * In this class helper is used only by statsSend and statsUpdate.
     */
    HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);
    /**
     * Pixel width from Display.getSize, set in initData; initView needs it to size the banner.
     */
    private int screenWidth;
    /**
     * Held in the order subItem0, subItem1, subItem3, subItem2, so index 2 is subItem3, the
     * consumption tile.
     */
    private PelviZaSubItem[] subItems;
    /**
     * Never null after onCreate, because a missing extra is replaced by a new instance.
     */
    private NewMessageCount mNewMessageCount;

    /**
     * Bound to the main looper, so the startActivity calls, dialogs and red-dot changes made in
     * these cases run on the UI thread.
     */
    private Handler mRequestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Decision for the dormitory check: isOpen "1" with isCanUse "1" opens the
                // dormitory screen, and isOpen "1" with any other isCanUse shows the tip dialog.
                // The parser defaults isCanUse to "0", so a reply without it lands on the tip
                // dialog.
                case 1:
                    Bundle dataParse1 = msg.getData();
                    if ("1".equals(dataParse1.getString("isOpen"))) {
                        //学校是否开通宿管功能
                        if ("1".equals(dataParse1.getString("isCanUse"))) {
                            DormitoryTeacherActivity.actionStart(PelviZaTeaActivity.this);
                        } else {
                            String tip = dataParse1.getString("cannotUseTip");
                            MaterialResultDialogUtil.showDialog(PelviZaTeaActivity.this, tip, "确定");
                        }
                    } else {
                        // Any isOpen other than "1" opens the empty-dormitory screen instead of a
                        // dialog.
                        startActivity(new Intent(PelviZaTeaActivity.this, DormitoryEmptyActivity.class));
                    }
                    break;
                case 2:
                    Bundle dataParse2 = msg.getData();
                    // The key is "State" with a capital S, because initShowSecurityRequest stores
                    // it that way; it differs from the lowercase "state" used by the other
                    // parsers.
                    String State = (String) dataParse2.get("State");
                    if ("1".equals(State)) {
                        GatesManageActivity.actionStart(PelviZaTeaActivity.this);
                    } else {

                        MaterialResultDialogUtil.showDialog(PelviZaTeaActivity.this,
                                "您暂无权限查看", "确定", null);
                    }
                    break;
                // Case 3 is CHECK_BRACELET_IS_OPEN, from checkIsOpen(3). That parser only copies
                // keys the response contains, so a reply without "isOpen" or "isCanUse" makes
                // getString return null, which the comparisons below treat as not "1".
                case 3://查询是否开通手环功能
                    Bundle dataParse3 = msg.getData();
                    if ("1".equals(dataParse3.getString("isOpen"))) {
                        //判断手环功能：0不可以、1可以
                        if ("1".equals(dataParse3.getString("isCanUse"))) {
                            Intent intent = new Intent(PelviZaTeaActivity.this, BraceletTeaActivity.class);
                            startActivity(intent);
                        } else {
                            String cannotUse = dataParse3.getString("cannotUseTip");
                            MaterialResultDialogUtil.showDialog(PelviZaTeaActivity.this, cannotUse, "确定");
                        }

                    } else {
                        Toast.makeText(PelviZaTeaActivity.this, dataParse3.getString("state"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME:
                    Bundle dataParse5 = msg.getData();
                    // A state of exactly "1" opens the consumption screen and passes the shared
                    // count along. Otherwise the parser's showMessage is used, falling back to the
                    // default text when the reply had none.
                    if ("1".equals(dataParse5.getString("state"))) {
                        SchoolConsumeTeacherActivity.actionStart(PelviZaTeaActivity.this, mNewMessageCount);
                    } else {
                        String message2 = dataParse5.getString("showMessage", "暂无权限查看");
                        MaterialResultDialogUtil.showDialog(PelviZaTeaActivity.this, message2, "确定", null);
                    }
                    break;
                case FUNC_TYPE_GET_NEW_MSG_COUNT:
                    // The parser has already written the count into mNewMessageCount, so this case
                    // only redraws the dot.
                    refreshNewMessageLayout();
                    break;
                case FUNC_TYPE_REPORT_LOSE:
                    Bundle b = msg.getData();
                    // The parser omits keys the reply lacks. With the "" default, a missing
                    // isCanEnter never equals "1" and always leads to the dialog.
                    String isCanEnter = b.getString("isCanEnter", "");
                    String message = b.getString("state", "学校暂未开通一卡通");
                    if ("1".equals(isCanEnter)) {
                        ReportLoseActivity.actionStart(PelviZaTeaActivity.this);
                    } else {
                        MaterialResultDialogUtil.showDialog(PelviZaTeaActivity.this, message, "确定");
                    }
                    break;
                case 100:
                    // obj holds the request type. Only types 1, 2, 4 and 6 get a loading dialog,
                    // so the bracelet check (3) and the unread-count refresh (5) run without one.
                    int resType = (int) msg.obj;
                    switch (resType) {
                        case 1:
                            RequestUtil.showDialog(PelviZaTeaActivity.this, "正在加载...");
                            break;
                        case 2:
                            RequestUtil.showDialog(PelviZaTeaActivity.this, "正在加载...");
                            break;
                        case FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME:
                            RequestUtil.showDialog(PelviZaTeaActivity.this, "正在加载...");
                            break;
                        case FUNC_TYPE_REPORT_LOSE:
                            RequestUtil.showDialog(PelviZaTeaActivity.this, "正在加载…");
                            break;
                    }
                    break;
                case 200:
                    // Code 200 dismisses whichever loading dialog code 100 opened.
                    RequestUtil.disDialog();
                    break;
                case 300:
                    // Codes 300 and 600 are passed unchanged to RequestUtil.Toast, which picks the
                    // text shown.
                    RequestUtil.Toast(getApplicationContext(), 300);
                    break;
                case 600:
                    RequestUtil.Toast(getApplicationContext(), 600);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts without a count extra; onCreate then falls back to a fresh NewMessageCount until
     * onResume fetches one.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PelviZaTeaActivity.class);
        context.startActivity(intent);
    }

    public static void actionStart(Context context, NewMessageCount newMessageCount) {
        Intent intent = new Intent(context, PelviZaTeaActivity.class);
        // NewMessageCount travels as a Serializable extra under INTENT_KEY_NEW_MESSAGE_COUNT.
        intent.putExtra(INTENT_KEY_NEW_MESSAGE_COUNT, newMessageCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_card_pass_tea);

        // getSerializableExtra returns null when the plain actionStart was used, hence the
        // fallback below.
        mNewMessageCount = (NewMessageCount) getIntent().getSerializableExtra(INTENT_KEY_NEW_MESSAGE_COUNT);
        if (mNewMessageCount == null) {
            mNewMessageCount = new NewMessageCount();
        }
        TeaIdentityHelper.toDefaultState();
        // initData must run before initView, since the banner height is computed from screenWidth.
        initData();
        initTopBar();
        initView();
        statsSend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the close of the visit that statsSend opened in onCreate.
        statsUpdate();
    }

    private void initData() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
    }

    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.setTitleText("一卡通");
        ImageView leftNavigationBar = topNavigationBar.getLeftButton();
        leftNavigationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftNavigationBar.setVisibility(View.VISIBLE);
        ImageView rightNavigationBar = topNavigationBar.getRightImageButton();
        rightNavigationBar.setVisibility(View.GONE);
    }

    private void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.iv_image);
        int viewHeight = DisplayUtil.dip2px(24.0F);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The banner keeps a 1053:384 ratio over the screen width minus dip2px(24). For example,
        // with screenWidth 1080 and dip2px returning 72: 1008 * 384 = 387072, and 387072 / 1053 =
        // 367 px in integer division. Multiplying before dividing keeps the fraction from being
        // truncated to 0.
        layoutParams.height = (this.screenWidth - viewHeight) * 384 / 1053;
        imageView.setLayoutParams(layoutParams);

        PelviZaSubItem subItem0 = (PelviZaSubItem) findViewById(R.id.subItem0);
        PelviZaSubItem subItem1 = (PelviZaSubItem) findViewById(R.id.subItem1);
        PelviZaSubItem subItem2 = (PelviZaSubItem) findViewById(R.id.subItem2);
        PelviZaSubItem subItem3 = (PelviZaSubItem) findViewById(R.id.subItem3);

        // subItem3 is placed before subItem2 on purpose, because refreshNewMessageLayout addresses
        // the consumption tile as subItems[2].
        PelviZaSubItem[] subItems = {subItem0, subItem1, subItem3, subItem2};
        this.subItems = subItems;

        for (PelviZaSubItem subItem : subItems) {
            subItem.setOnClickListener(this);
        }

        // The report-loss entry is not part of subItems, but shares this activity's onClick.
        findViewById(R.id.reportLose).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so coming back from the consumption screen updates the red
        // dot.
        getNewMsgCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subItem0:
                //安防设备
                initShowSecurityRequest();
                break;
            case R.id.subItem1:
                //宿管服务

                initCheckOpenRequest(1);
                break;
            case R.id.subItem2:
                // Type 3 is CHECK_BRACELET_IS_OPEN and is handled by handler case 3, which leads
                // to BraceletTeaActivity.
                checkIsOpen(3);
                break;
            case R.id.subItem3:
                // 校园消费
                checkIsCanUseConsume();
                break;
            case R.id.reportLose:
                reportLose();
                break;
        }
    }

    public void statsSend() {
        // Sends code 508 once per onCreate.
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 508);
    }

    public void statsUpdate() {
        // The update with code 801 only goes out when statisticId has been set.
        if (statisticId != null) {
            helper.appStatisticUpdate(801, statisticId);
        }
    }

    private void getNewMsgCount() {
        String verifyTransferenceId = RoleServ.getInstance().getSoleId();
        // lastTransferenceRemindTime comes from preferences keyed by the role's sole id plus a
        // fixed suffix. When nothing is stored, an empty string is sent.
        String body = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','lastTransferenceRemindTime':'" + SPUtils.get(MyApplication.getInstance().getApplicationContext(), verifyTransferenceId + "LAST_FIND_NO_TRANSFERENCE_REMIND_TIME", "") +
                "'}";

        RequestUtil.ParseJsonInterfaceListener parser = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // Writes into the shared count instead of the Bundle and returns an empty Bundle.
                // A reply without noTransferenceRemind keeps the previous value.
                if (jsonObject.has("noTransferenceRemind")) {
                    mNewMessageCount.setNoTransferenceRemind(jsonObject.getInt("noTransferenceRemind"));
                }
                return new Bundle();
            }
        };
        // Type 5 has no loading dialog in case 100 and ends in refreshNewMessageLayout.
        RequestUtil.getRequestData(mRequestHandler, "teacherConsume/findNoTransferenceCount", body, FUNC_TYPE_GET_NEW_MSG_COUNT, parser);
    }

    private void refreshNewMessageLayout() {
        // Any count above zero shows the dot on the consumption tile (subItem3 via index 2); zero
        // or a negative value hides it.
        if (mNewMessageCount.getNoTransferenceRemind() > 0) {
            subItems[2].setRedDotVisibility(View.VISIBLE);
        } else {
            subItems[2].setRedDotVisibility(View.GONE);
        }
    }

    private void checkIsCanUseConsume() {
        String body = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "'}";
        RequestUtil.ParseJsonInterfaceListener parser = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle dataParse = new Bundle();
                // Only keys present in the reply are copied, which lets the handler's getString
                // defaults apply.
                if (jsonObject.has("state")) {
                    String state = jsonObject.getString("state");
                    dataParse.putString("state", state);
                }
                if (jsonObject.has("showMessage")) {
                    String showMessage = jsonObject.getString("showMessage");
                    dataParse.putString("showMessage", showMessage);
                }
                return dataParse;
            }
        };
        // Type 4 shows a loading dialog and is decided in handler case 4.
        RequestUtil.getRequestData(mRequestHandler, "schoolConsume/checkIsCanUseConsume", body, FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME, parser);
    }

    public void checkIsOpen(final int functionType) {
        String body = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "'}";
        RequestUtil.ParseJsonInterfaceListener parser = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle args = new Bundle();
                // A tokenValid of "0" is stored as the boolean true under the same key; any other
                // value leaves the key absent.
                if (jsonObject.has("tokenValid")) {
                    String tokenValid = jsonObject.getString("tokenValid");
                    if ("0".equals(tokenValid)) {
                        args.putBoolean("tokenValid", true);
                    }
                }

                if (jsonObject.has("state")) {
                    String state = jsonObject.getString("state");
                    args.putString("state", state);
                }

                if (jsonObject.has("isOpen")) {
                    String schoolStatus = jsonObject.getString("isOpen");
                    args.putString("isOpen", schoolStatus);
                }

                if (jsonObject.has("cannotUseTip")) {
                    args.putString("cannotUseTip", jsonObject.getString("cannotUseTip"));
                }

                if (jsonObject.has("isShowMobilePay")) {
                    String isShowMobilePay = jsonObject.getString("isShowMobilePay");
                    args.putString("isShowMobilePay", isShowMobilePay);
                }

                if (jsonObject.has("isCanUse")) {
                    String isCanUse = jsonObject.getString("isCanUse");
                    args.putString("isCanUse", isCanUse);
                }
                return args;
            }
        };
        // The token is built as the role's mobile, an underscore, then the application token, and
        // only this request uses the token-carrying variant.
        String token = RequestUtil.getRoleMobile(this)+"_"+MyApplication.getInstance().getToken();
        // functionType comes back as msg.what, so the caller chooses the handler case; onClick
        // passes 3.
        RequestUtil.getRequestDataWithToken(mRequestHandler, "pingantong/bracelet/isCanOpen", body, null, token, functionType, parser);
    }

    /**
     * 查询是否开通一卡通
     *
     * @param functionType 功能： 1宿管
     */
    public void initCheckOpenRequest(final int functionType) {
        String body = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "'}";
        RequestUtil.ParseJsonInterfaceListener parser = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // isOpen and state are required: getString throws JSONException when either is
                // missing, and the exception propagates out of onParse. The remaining fields
                // default to "0".
                String isOpen = jsonObject.getString("isOpen");
                String state = jsonObject.getString("state");
                String isManager = "0";
                String isDormManager = "0";
                String isCanUse = "0";
                String isShowOrder = "0";
                // Built-in tip, replaced when the reply carries cannotUseTip.
                String cannotUseTip = "您的宿管通体验期已过，如有疑问，详询5550100";
                // isManager and isDormManager are taken only as a pair; if either is missing, both
                // stay "0".
                if (jsonObject.has("isManager") && jsonObject.has("isDormManager")) {
                    isManager = jsonObject.getString("isManager");
                    isDormManager = jsonObject.getString("isDormManager");
                }
                if (jsonObject.has("isCanUse")) {
                    isCanUse = jsonObject.getString("isCanUse");
                }
                if (jsonObject.has("isShowOrder")) {
                    isShowOrder = jsonObject.getString("isShowOrder");
                }
                if (jsonObject.has("cannotUseTip")) {//宿管通体验期已过 提醒语
                    cannotUseTip = jsonObject.getString("cannotUseTip");
                }
                Bundle dataParse = new Bundle();
                dataParse.putString("isOpen", isOpen);
                dataParse.putString("isManager", isManager);
                dataParse.putString("isDormManager", isDormManager);
                dataParse.putString("isCanUse", isCanUse);
                dataParse.putString("isShowOrder", isShowOrder);
                dataParse.putString("cannotUseTip", cannotUseTip);
                dataParse.putString("state", state);
                return dataParse;
            }
        };
        // Called only with 1 here, which matches handler case 1 and shows a loading dialog.
        RequestUtil.getRequestData(mRequestHandler, "pingantong/isOpen", body, functionType, parser);
    }

    /**
     * 查询安防设备权限
     */
    private void initShowSecurityRequest() {
        String body = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "'}";
        RequestUtil.ParseJsonInterfaceListener parser = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // state is required and is stored under "State" for handler case 2.
                String state = jsonObject.getString("state");
                Bundle dataParse = new Bundle();
                dataParse.putString("State", state);
                return dataParse;
            }
        };
        // SHOW_MESSAGE_SECURITY is 2; the handler opens gate management only when State is "1".
        RequestUtil.getRequestData(mRequestHandler, "pingantong/checkSchoolIsPatByRole", body, SHOW_MESSAGE_SECURITY, parser);
    }

    /**
     * 是否可以进行挂失
     */
    private void reportLose() {
        String body = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener parser = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle args = new Bundle();
                // Absent keys are left out, so handler case 6 falls back to its defaults.
                if (jsonObject.has("isCanEnter")) {
                    args.putString("isCanEnter", jsonObject.getString("isCanEnter"));
                }
                if (jsonObject.has("state")) {
                    args.putString("state", jsonObject.getString("state"));
                }
                return args;
            }
        };
        // FUNC_TYPE_REPORT_LOSE is 6; it shows a loading dialog and opens ReportLoseActivity only
        // when isCanEnter is "1".
        RequestUtil.getRequestData(mRequestHandler, "pinganTea/cardReportLoss/checkRole", body, FUNC_TYPE_REPORT_LOSE, parser);
    }
}
