/*
 * Recharges a phone-fee balance by selecting one of four fixed amounts and a payment method,
 * working as the View of a MobilePay presenter. onResume asks the presenter for the current
 * balance, which comes back through showUnitPrice and is posted to mHandler to fill the balance
 * and card-number text. Tapping an amount opens a bottom popup. The presenter is told which
 * payment row was tapped and answers through payWaySelectedCompleted, which sets the checkboxes
 * and isAli. The order button calls pay with isAli and the amount, and the outcome arrives in
 * showPayResult, which opens the payment result activity.
 */
package com.zalterix.moments.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.MobilePay.MobilePayContract;
import com.app.MobilePay.MobilePayDataRemote;
import com.app.MobilePay.MobilePayPresenter;
import com.app.core.BaseActivity;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.google.gson.internal.$Gson$Preconditions;
import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.widget.BasePopupWindow;

public class PhoneCardRechageActivity extends BaseActivity  implements MobilePayContract.View {
    private RelativeLayout rlPhoneCardRecharge;
    private ImageView btnTopBarLeft;
    private LinearLayout lyCardType;
    private TextView txtPhoneTime, txtName, txtCardId;
    /**
     * feeTypes and feeTexts are parallel: index i holds the amount sent to the presenter and the
     * label shown on button i.
     */
    private String[] feeTypes = new String[]{"20.00", "30.00", "50.00", "100.00"};
    private String[] feeTexts = new String[]{"20元", "30元", "50元", "100元"};

    /**
     * Assigned only in setPresenter, so that must have happened before onResume or any popup click
     * uses it.
     */
    private MobilePayContract.Presenter mPresenter;
    /**
     * true means the Alipay row is chosen and false means WeChat, and it is passed straight to
     * pay.
     */
    private boolean isAli;
    private CheckBox chkWechat, chkAli;
    private TextView txtOrder;
    private BasePopupWindow popupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_phone_card_rechage);
        new MobilePayPresenter(this, this, new MobilePayDataRemote());
        initView();

        // A one-time notice on every open: this recharge can only be used as phone fee and cannot
        // be shared with meal fees.
        MaterialResultDialogUtil.showDialog(this,"本次充值，只能作为话费使用，不能和餐费共用。","知道了",null);
    }

    public void initView(){
        rlPhoneCardRecharge = (RelativeLayout) findViewById(R.id.ms_activity_safe_card_rechage);
        btnTopBarLeft=(ImageView) findViewById(R.id.btnTopBarLeft);
        btnTopBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lyCardType = (LinearLayout) findViewById(R.id.ly_card_type);
        // The loop bound 4 matches the length of both fee arrays, and each button captures its own
        // index in position for the click handler.
        for (int i = 0; i < 4; i++) {
            final int position=i;
            TextView cardType=new TextView(this);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(50));
            lp.leftMargin=DisplayUtil.dip2px(5);
            lp.rightMargin=DisplayUtil.dip2px(5);
            lp.weight=1;
            cardType.setLayoutParams(lp);
            cardType.setText(feeTexts[i]);
            // A negative attribute id in a state spec means "not in that state", so the text is
            // green normally and white while pressed.
            cardType.setTextColor(new ColorStateList(
                    new int[][] {
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[] {Color.rgb(60,173,107),Color.parseColor("#FFFFFF")}));
            cardType.setTextSize(17);
            cardType.setBackground(getResources().getDrawable(R.drawable.ms_btn_phone_card_bg));
            cardType.setGravity(Gravity.CENTER);
            cardType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initPopuptWindow(feeTypes[position]);
                }
            });
            lyCardType.addView(cardType);
        }

        txtPhoneTime = (TextView) findViewById(R.id.txt_phone_time);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtCardId = (TextView) findViewById(R.id.txt_cardId);
        String name = RequestUtil.getRoleName();
        txtName.setText("姓名："+name);
    }

    public void initPopuptWindow(final String fee){
        // Each popup starts with WeChat as the method, even if Alipay was picked in an earlier
        // popup.
        isAli=false;
        popupWindow = new BasePopupWindow(PhoneCardRechageActivity.this);
        View view = getLayoutInflater().inflate(R.layout.ms_popwindow_phonecard_pay_way, null, false);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        TextView txtfee=(TextView) view.findViewById(R.id.txt_fee);
        // Only the integer part of the amount is shown, e.g. "50.00" is shown as "50".
        txtfee.setText(fee.substring(0,fee.indexOf(".")));

        RelativeLayout rlwechat=(RelativeLayout)view.findViewById(R.id.rl_wechat);
        RelativeLayout rlali=(RelativeLayout)view.findViewById(R.id.rl_ali);
        chkWechat=(CheckBox)view.findViewById(R.id.checkbox_wechat);
        chkAli=(CheckBox) view.findViewById(R.id.checkbox_ali);
        // The checkboxes cannot be toggled directly, so they change only through
        // payWaySelectedCompleted after a row tap.
        chkWechat.setEnabled(false);
        chkAli.setEnabled(false);

        rlwechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.payWaySeclect(true);
            }
        });
        rlali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.payWaySeclect(false);
            }
        });
        txtOrder=(TextView)view.findViewById(R.id.txt_order);
        txtOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed right after the pay request is sent, so the result is
                // shown by showPayResult and not in the popup.
                mPresenter.pay(isAli,1,fee,null);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(rlPhoneCardRecharge, Gravity.BOTTOM, 0, 0);

    }


    /**
     * A Handler built here is bound to the main looper, so text updates posted from showUnitPrice
     * run on the UI thread; what == 1 is the only message it handles.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1) {
                Bundle bundle = msg.getData();
                txtPhoneTime.setText(bundle.getString("balance"));
                txtCardId.setText("平安卡号："+bundle.getString("cardId"));
            }

        }
    };

    @Override
    protected void onResume() {
        // Fetching the balance on every resume refreshes it after returning from the payment
        // result screen.
        mPresenter.getPhoneBalance();
        super.onResume();
    }

    @Override
    public void payWaySelectedCompleted(boolean isSelectWechat) {
        if(isSelectWechat){
            chkWechat.setChecked(true);
            chkAli.setChecked(false);
            isAli=false;
        }
        else{
            chkAli.setChecked(true);
            chkWechat.setChecked(false);
            isAli=true;
        }
    }

    @Override
    public void showPayResult(boolean isSuccess, String goPayOrderId, int orderType) {
        // The success flag, order id and order type are passed on so the result screen can show
        // the outcome.
        Intent intent=new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("outTradeNo", goPayOrderId);
        intent.putExtra("orderType",orderType);
        startActivity(intent);
    }

    @Override
    public void setEnabled(boolean b) {
        // txtOrder is created in initPopuptWindow, so this acts on the order button of the popup
        // shown most recently.
        txtOrder.setEnabled(b);
    }

    @Override
    public void showUnitPrice(String s,String carId) {
        // Balance and card id travel in a Bundle under "balance" and "cardId", the keys
        // handleMessage reads back.
        Message msg=new Message();
        Bundle bundle=new Bundle();
        bundle.putString("balance",s);
        bundle.putString("cardId", carId);
        msg.setData(bundle);
        msg.what=1;
        mHandler.sendMessage(msg);
    }

    @Override
    public void showState(String s) {
        // The user sees a fixed server-error toast, while the detail text s goes only to the log.
        Toast.makeText(this,"服务器异常",Toast.LENGTH_SHORT).show();
        Log.e("MobilePayException",s);
    }

    @Override
    public void setPresenter(MobilePayContract.Presenter presenter) {
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showMessage(String s) {
        Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
    }
}
