/*
 * Shows a student the details of one education payment passed in the launching intent and lets
 * them pay it in one of three modes. onCreate reads the payment, fills the views, and turns the
 * pay button on or off depending on whether the deadline has passed. pay() either opens a bottom
 * popup to choose WeChat or Alipay, or asks the MobilePay presenter to pay directly. The presenter
 * reports back through setEnabled, showPayResult and showState. When the screen resumes after an
 * Alipay order, onResume opens the result page. onActivityResult then posts the payment on
 * EventBus and closes the screen.
 */
package com.app.activity.pelviza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.MobilePay.MobilePayContract;
import com.app.MobilePay.MobilePayDataRemote;
import com.app.MobilePay.MobilePayPresenter;
import com.app.bean.EduPayment;
import com.app.bean.Youxuetong;
import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.google.gson.internal.$Gson$Preconditions;
import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.zalterix.moments.widget.BasePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class EduPaymentDetailStuActivity extends BaseActivity implements View.OnClickListener, MobilePayContract.View, AppStatistics {

    /**
     * Extra key for the serialized EduPayment; actionStart writes it and onCreate reads it back.
     */
    public static final String INTENT_EXTRA_EDU_PAYMENT = "INTENT_EXTRA_EDU_PAYMENT";
    /**
     * Request code for the result page started in onResume; onActivityResult reacts only to this
     * code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_PAY_RESULT = 0;
    /**
     * Message code sent from showState to handler.
     */
    private static final int ORDER_EXCEPTION = 1;

    /**
     * 移动支付presenter对象
     */
    private MobilePayContract.Presenter mPresenter;
    /**
     * 窗口对象
     */
    private BasePopupWindow popupWindow;
    /**
     * 选择微信checkbox
     */
    private CheckBox chkWechat;
    /**
     * 选择支付宝checkbox
     */
    private CheckBox chkAli;
    /**
     * 当前支付方式是否是支付宝
     */
    private boolean isAli;
    /**
     * 是否下单过
     */
    private boolean isOrdered;
    /**
     * 下单是否异常，为true表示异常，不调转微信页面
     */
    private boolean isOrderException;
    /**
     * 支付结果是否成功
     */
    private boolean mIsSuccess;
    /**
     * 订单号
     */
    private String mOutTradeNo;
    /**
     * 业务类型
     */
    private int mOrderType;
    /**
     * 下单按钮，点击此进行下单操作
     */
    private TextView txtOrder;

    /**
     * Root layout used as the anchor when the payment-way popup is shown at the bottom.
     */
    private LinearLayout lyCampusCardPay;

    private TextView tvTitle;
    private TextView tvMoney;
    private TextView tvDesc;
    private TextView tvCreator;
    private TextView tvName;
    private TextView tvClassName;
    private TextView tvCreateTime;
    private TextView tvDeadline;
    private TextView btnPay;

    private EduPayment mEduPayment = null;
    private Youxuetong yxt = null;

    /**
     * Set in onCreate from the pay mode; for any mode other than "0", "1" or "2" it stays empty,
     * and the active pay button shows no text.
     */
    private String btnText = "";

    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * Used only for the statistics calls in statsSend and statsUpdate.
     */
    private HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);

    public static void actionStart(Context context, EduPayment eduPayment) {
        Intent intent = new Intent(context, EduPaymentDetailStuActivity.class);
        intent.putExtra(INTENT_EXTRA_EDU_PAYMENT, eduPayment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_edu_payment_no_paid);

        statsSend();

        mEduPayment = (EduPayment) getIntent().getSerializableExtra(INTENT_EXTRA_EDU_PAYMENT);
        yxt = RoleServ.getInstance().getYxt();

        // The payment extra must be present, because getPayMode is called on it without a null
        // check.
        if ("0".equals(mEduPayment.getPayMode())) {
            btnText = "立即充值";
        } else if ("1".equals(mEduPayment.getPayMode())) {
            btnText = "支付宝支付";
        } else if ("2".equals(mEduPayment.getPayMode())) {
            btnText = "微信支付";
        }

        // The presenter is not kept here; mPresenter is assigned only in setPresenter, and pay()
        // relies on that having happened.
        new MobilePayPresenter(this, this, new MobilePayDataRemote());

        initTopBar();
        initView();
        // Must run after initView, because it writes into the views that initView looks up.
        refreshLayout();
    }

    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar)findViewById(R.id.topNavigationBar);
        topNavigationBar.setTitleText("缴费详情");
        ImageView left = topNavigationBar.getLeftButton();
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the statistics record before leaving, the same as onBackPressed does.
                statsUpdate();
                finish();
            }
        });
        left.setVisibility(View.VISIBLE);
        ImageView right = topNavigationBar.getRightImageButton();
        right.setVisibility(View.GONE);
    }

    private void initView() {
        lyCampusCardPay = (LinearLayout) findViewById(R.id.ly_edu_payment_no_paid);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvCreator = (TextView) findViewById(R.id.tv_creator);
        tvCreateTime = (TextView) findViewById(R.id.tv_createTime);
        tvDeadline = (TextView) findViewById(R.id.tv_deadline);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvClassName = (TextView) findViewById(R.id.tv_className);
        btnPay = (TextView) findViewById(R.id.btn_pay);
    }

    private void refreshLayout() {
        if (mEduPayment != null) {
            tvTitle.setText(mEduPayment.getPayTitle());
            // The amount goes through Double.valueOf and is shown with two decimals, so an amount
            // of 12.5 appears as 12.50.
            String fee = String.format("%1$.2f", Double.valueOf(mEduPayment.getPayAmount()));
            tvMoney.setText(fee);

            if (TextUtils.isEmpty(mEduPayment.getPayDescription())) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText("缴费明细：" + mEduPayment.getPayDescription());
            }

            tvCreator.setText(mEduPayment.getCreateUser());
            tvCreateTime.setText(mEduPayment.getFormattedDate(mEduPayment.getCreateTime()));
            tvDeadline.setText(mEduPayment.getFormattedDate(mEduPayment.getEndDate()));
        }

        if (yxt != null) {
            String roleName = yxt.getRoleName();
            // The role name is split as name[class]: for "abc[Class 3]" the name is "abc" and the
            // class is "Class 3"; lastIndexOf keeps any earlier brackets inside the name.
            String name = roleName.substring(0, roleName.lastIndexOf("["));
            String className = roleName.substring(roleName.lastIndexOf("[") + 1, roleName.lastIndexOf("]"));
            tvName.setText(name);
            tvClassName.setText(className);
        }

        // The deadline is parsed with this pattern; if parsing throws, the exception is caught and
        // the button keeps its layout state with no click listener attached.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date endDate = sdf.parse(mEduPayment.getEndDate());
            Date date = new Date();
            // Only a deadline strictly before now stops payment; a deadline equal to now still
            // counts as payable.
            if (endDate.compareTo(date) < 0) {
                btnPay.setBackgroundDrawable(SelectorUtil.getDrawable(
                        DisplayUtil.dip2px(5), Color.parseColor("#e6e6e6"),
                        Color.TRANSPARENT, Color.parseColor("#e6e6e6")));
                btnPay.setTextColor(Color.parseColor("#888888"));
                btnPay.setText("已停止缴费");
                btnPay.setOnClickListener(null);

            } else {
                btnPay.setBackgroundDrawable(SelectorUtil.createSelector(this,
                        R.color.green_alphabet_normal,
                        R.color.green_alphabet_pressed,
                        DisplayUtil.dip2px(5)));
                btnPay.setTextColor(Color.WHITE);
                btnPay.setText(btnText);
                btnPay.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pay) {
            pay();
        }
    }

    private void pay() {
        // Debounces taps: the listener is removed now and restored after one second on the UI
        // thread, so a quick double tap cannot place two orders.
        btnPay.setOnClickListener(null);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    EduPaymentDetailStuActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnPay.setOnClickListener(EduPaymentDetailStuActivity.this);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();


        String payMode = mEduPayment.getPayMode();
        String fee  = String.format("%1$.2f", Double.valueOf(mEduPayment.getPayAmount()));
        // Extra order data that carries this payment item's id to the presenter.
        String extraInfo = "{'businessItemId':'" + mEduPayment.getId() + "'}";
        if ("0".equals(payMode)) {
            // 一卡通
            initPopuptWindow(fee, extraInfo);
        } else if ("1".equals(payMode)) {
            // 支付宝支付
            RequestUtil.showPayDialog(this, "加载中...");
            // Only this Alipay path and an Alipay choice in the popup set isOrdered, so only these
            // make onResume open the result page.
            isOrdered = true;
            // The boolean picks Alipay (true) or WeChat (false); the other arguments are the same
            // in every pay call in this class.
            mPresenter.pay(true, 4, fee, extraInfo);
        } else if ("2".equals(payMode)) {
            // 微信支付
            RequestUtil.showPayDialog(this, "加载中...");
            // isOrdered is left unchanged here, so returning from WeChat does not open the result
            // page from onResume.
            mPresenter.pay(false, 4, fee, extraInfo);
        }
    }

    /**
     * 初始化底部popwindow
     */
    public void initPopuptWindow(String fee, String extraInfo) {
        // Reset on every popup, so an order placed without tapping either row is sent as WeChat.
        isAli = false;
        popupWindow = new BasePopupWindow(this);
        View popupWindowView = getLayoutInflater().inflate(R.layout.ms_popwindow_phonecard_pay_way, null, false);
        popupWindow.setContentView(popupWindowView);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // -1 is MATCH_PARENT, so the popup spans the full width.
        popupWindow.setWidth(-1);

        final TextView txtAmount = (TextView) popupWindowView.findViewById(R.id.txt_fee);
        txtAmount.setText(fee);
        RelativeLayout rlWechat = (RelativeLayout) popupWindowView.findViewById(R.id.rl_wechat);
        RelativeLayout rlAli = (RelativeLayout) popupWindowView.findViewById(R.id.rl_ali);
        chkWechat = (CheckBox) popupWindowView.findViewById(R.id.checkbox_wechat);
        chkAli = (CheckBox) popupWindowView.findViewById(R.id.checkbox_ali);
        // The checkboxes ignore direct taps; the row clicks send the choice through the presenter,
        // and payWaySelectedCompleted then sets the boxes and isAli.
        chkWechat.setEnabled(false);
        chkAli.setEnabled(false);

        // 微信选择点击事件
        rlWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.payWaySeclect(true);
            }
        });

        // 支付宝点击事件
        rlAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.payWaySeclect(false);
            }
        });

        // 下单事件
        txtOrder = (TextView) popupWindowView.findViewById(R.id.txt_order);
        txtOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestUtil.showPayDialog(EduPaymentDetailStuActivity.this, "加载中...");
                // As in the Alipay-only path, only an Alipay order opens the result page from
                // onResume; a WeChat payment's result page is opened by WeChat itself.
                isOrdered = isAli;
                mPresenter.pay(isAli, 4, fee, extraInfo);
                // The popup is dismissed right after the order request is made; the loading dialog
                // stays until onResume or an order error clears it.
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(lyCampusCardPay, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void payWaySelectedCompleted(boolean isWechat) {
        // Keeps the two boxes mutually exclusive and isAli in step with the box that is checked.
        if (isWechat) {
            // 选择微信支付
            chkWechat.setChecked(true);
            chkAli.setChecked(false);
            isAli = false;
        } else {
            // 选择支付宝
            chkAli.setChecked(true);
            chkWechat.setChecked(false);
            isAli = true;
        }
    }

    @Override
    public void showUnitPrice(String amount, String mealCode) {

    }

    @Override
    public void setPresenter(MobilePayContract.Presenter presenter) {
        // checkNotNull throws NullPointerException for a null presenter, so mPresenter is never
        // set to null here.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setEnabled(boolean visibility) {
        // Before any popup has been opened, the presenter's enable state goes to the main pay
        // button; after that, it goes to the popup's order button.
        if (txtOrder == null) {
            btnPay.setEnabled(visibility);
        } else {
            txtOrder.setEnabled(visibility);
        }
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPayResult(boolean isSucceed, String outTradeNo, int type) {
        // Stored only for onResume, which passes these values to the result page.
        this.mIsSuccess = isSucceed;
        this.mOutTradeNo = outTradeNo;
        this.mOrderType = type;
    }

    @Override
    public void showState(String state) {
        // The state goes through handler rather than straight to the UI, so the toast and flag
        // update run on the main thread's looper.
        Message msg = new Message();
        msg.what = ORDER_EXCEPTION;
        Bundle bundle = new Bundle();
        bundle.putString("state", state);
        msg.setData(bundle);
        handler.sendMessage(msg);
        Log.e("MobilePayException", state);
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it is
     * bound to the main thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ORDER_EXCEPTION) {
                RequestUtil.disDialog();
                // Once this is set, onResume skips the result page even if isOrdered is true.
                isOrderException = true;

                String state = msg.getData().getString("state");
                Toast.makeText(EduPaymentDetailStuActivity.this, state, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful result, the same EduPayment object is posted so subscribers can tell
        // which item was paid, and this screen closes.
        if (requestCode == REQUEST_CODE_PAY_RESULT && resultCode == Activity.RESULT_OK) {
            // 支付或充值成功后，界面跳转回来要订单对象
            EventBus.getDefault().post(mEduPayment);
            finish();
        }
    }

    @Override
    public void statsSend() {
        // Sends the open-screen statistic through HomePageHelper; the numeric code is passed as it
        // stands.
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 507);
    }

    @Override
    public void statsUpdate() {
        // statisticId comes from BaseActivity; the update is skipped until it has been set.
        if (statisticId != null) {
            helper.appStatisticUpdate(801, statisticId);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the statistics record before the default back handling finishes the activity.
        statsUpdate();
        super.onBackPressed();
    }

    /**
     * Base-class statistics hooks just delegate to the AppStatistics methods, so both call paths
     * send the same records.
     */
    @Override
    protected void statisticsSend() {
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 取消等待dialog
        RequestUtil.disDialog();

        // 下单成功后，支付返回
        // isOrdered == true
        // 下单异常不跳转支付结果页面:isOrderException == false
        if (isOrdered && !isOrderException) {
            // Cleared before launching so later resumes do not open the result page again for the
            // same order.
            isOrdered = false;
            // 自定义支付回调页面
            Intent intent = new Intent(this, WXPayEntryActivity.class);
            // 支付结果
            intent.putExtra("isSuccess", mIsSuccess);
            // 支付订单号
            intent.putExtra("outTradeNo", mOutTradeNo);
            // 业务类型
            intent.putExtra("orderType", mOrderType);
            // 跳转支付回调页面
            startActivityForResult(intent, REQUEST_CODE_PAY_RESULT);
        }
    }
}
