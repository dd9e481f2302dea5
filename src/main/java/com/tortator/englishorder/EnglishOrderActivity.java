/*
 * An order screen for a subscription plan. On creation it asks a helper for the user's eligibility
 * and region flags and stores them per user in shared preferences. It then requests the price
 * list, fills a duration picker and shows the first entry's prices. Replies come back as messages
 * through a weak request handler into handlerRequestResult, so the first reply triggers the second
 * request. Tapping pay opens a bottom popup offering the payment methods the price reply allowed,
 * and confirming passes the chosen duration to the presenter's pay. The payment outcome is
 * forwarded to a result activity.
 */
package com.tortator.englishorder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.MobilePay.MobilePayContract;
import com.app.MobilePay.MobilePayDataRemote;
import com.app.MobilePay.MobilePayPresenter;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.bean.PriceCampus;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.widget.NormalFilterItemView;
import com.google.gson.internal.$Gson$Preconditions;
import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.zalterix.moments.widget.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * mPresenter is assigned only in setPresenter; onCreate keeps no reference to the presenter it
 * constructs.
 */
public class EnglishOrderActivity extends BaseActivity implements NormalFilterItemView.OnItemSelectedListener,MobilePayContract.View{
    private BasePopupWindow popupWindow;
    private TextView btnPay;
    private NormalFilterItemView fivTime;
    /**
     * Message code for the price reply, handled in handlerRequestResult; it differs from 2
     * (eligibility) and 100 (loading dialog).
     */
    private static final int CHECK_ENG = 0x00001;
    private WeakRequestHandler weakRequestHandler=new WeakRequestHandler(this);
    private HomePageHelper homePageHelper;
    /**
     * The three key suffixes are appended to the user's sole id, so each user's flags are stored
     * under separate preference keys.
     */
    private static final String CHECK_IS_ORDER="CHECK_IS_ORDER";
    private static final String CHECK_IS_HENAN="CHECK_IS_HENAN";
    private static final String CHECK_IS_NOT_HENAN_MOBILE="CHECK_IS_NOT_HENAN_MOBILE";
    private static final int CHECK_IS_ORDER_AND_HENAN=2;
    private boolean is_order;//是否能订购
    private boolean isNotHenanMobile;
    private boolean is_henan;//是否河南联通用户
    private String containFunction="";
    private TextView tvPrice, tvFuncPrice, tvRealPrice, tvFunc, txtOrder, tvCoupon;
    private List<PriceCampus> prices = new ArrayList<>();
    private List<String> times;
    private MobilePayContract.Presenter mPresenter;
    /**
     * Codes of the allowed payment methods from the price reply: containing "2" offers the Alipay
     * row, containing "3" the WeChat row. Empty means the pay button does nothing.
     */
    private String payMethod;
    private CheckBox chkWechat, chkAli;
    private RelativeLayout rlWechat,rlAli;
    private boolean isAli;
    private LinearLayout rlCameraOrder;
    /**
     * Mirrors is_henan as "1" or "0" for the order extra; it stays empty until the eligibility
     * reply arrives.
     */
    private String isUnicomHN="";
    /**
     * Validity value of the currently selected price, set in setData and sent with the order.
     */
    private String indate="";

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {

            case CHECK_IS_ORDER_AND_HENAN:
                Bundle b=msg.getData();
                if (b != null) {
                    // These two flags are overwritten only when their keys are present, so a
                    // missing key keeps the previous value, false by default. isOrder is read
                    // without a key check.
                    if (b.containsKey("isNotHeNanMobile")) {
                        isNotHenanMobile=(b.getString("isNotHeNanMobile").equals("1"))?true:false;

                    }
                    is_order=(b.getString("isOrder").equals("1"))?true:false;
                    if (b.containsKey("isUnicomHN")) {
                        is_henan = (b.getString("isUnicomHN").equals("1"))?true:false;
                    }

                    // Persisted under sole id plus suffix, e.g. id "u1" gives the key
                    // "u1CHECK_IS_ORDER".
                    SPUtils.put(this,RoleServ.getInstance().getSoleId()+CHECK_IS_ORDER,is_order);
                    SPUtils.put(this,RoleServ.getInstance().getSoleId()+CHECK_IS_HENAN,is_henan);
                    SPUtils.put(this,RoleServ.getInstance().getSoleId()+CHECK_IS_NOT_HENAN_MOBILE,isNotHenanMobile);

                    if (is_henan) {
                        isUnicomHN = "1";
                    }else{
                        isUnicomHN = "0";
                    }
                    // The price request depends on is_henan, so it is sent only after the flags
                    // above are set; its result arrives as case CHECK_ENG.
                    homePageHelper.checkTtlPrice(CHECK_ENG,is_henan);
                }
                break;
            // Posted by showDialog right after the eligibility request is sent; onResume later
            // dismisses it through RequestUtil.disDialog.
            case 100:
                RequestUtil.showDialog(this,"加载中...");
                break;

            case CHECK_ENG:
                Bundle bundle=msg.getData();


                prices= (ArrayList<PriceCampus>) bundle.getSerializable("prices");
                payMethod=bundle.getString("payMethod", "");
                // times is built parallel to prices, so picker index i labels prices.get(i), and a
                // selected position can index prices directly.
                times = new ArrayList<String>();
                for(int i=0;i<prices.size();i++){
                    times.add(prices.get(i).getIndateMessage());
                }
                fivTime.setColor("#3cad6b");
                fivTime.setData(times);


                // With an empty list the picker receives no items and no price is shown, because
                // setData would fail on index 0.
                if (!prices.isEmpty()) {
                    fivTime.setSelectIndex(0);
                    setData(0);
                }


                break;
        }
    }
    @Override
    public void setPresenter(MobilePayContract.Presenter presenter) {
        // Throws at once on a null presenter rather than failing later on the first click.
        mPresenter=$Gson$Preconditions.checkNotNull(presenter);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_order);
        new MobilePayPresenter(this,this, new MobilePayDataRemote());
        initView();
        initData();
    }

    private void initView() {
        TopNavigationBar bar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        bar.setTitleText("英语天天练订购");
        bar.getLeftButton().setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        tvCoupon.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(2), 0, DisplayUtil.dip2px(0.5f), Color.parseColor("#fab73c")));
        btnPay = (TextView) findViewById(R.id.pay);
        StateListDrawable drawable = SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(5));
        btnPay.setBackgroundDrawable(drawable);
        fivTime = (NormalFilterItemView) findViewById(R.id.fiv_time);
        fivTime.setOnItemSelectedListener(this);

        tvPrice = (TextView) findViewById(R.id.txt_price);
        // The struck-through field shows the list price next to the real price.
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvFuncPrice = (TextView) findViewById(R.id.tv_func_price);
        tvRealPrice = (TextView) findViewById(R.id.txt_realPrice);
        tvFunc = (TextView) findViewById(R.id.tv_func);
        rlCameraOrder = (LinearLayout) findViewById(R.id.rl_camera_order_by);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the indate of the latest selection; it stays empty if no price has been
                // selected yet.
                initPopuptWindow(indate);
            }
        });
    }

    private void initData() {
        homePageHelper=new HomePageHelper(weakRequestHandler,this);
        // The reply arrives later as message code 2, and the loading dialog is posted through the
        // same handler.
        homePageHelper.checkOrderState(CHECK_IS_ORDER_AND_HENAN);
        showDialog();
    }
    private void showDialog() {
        Message msg = new Message();
        msg.what = 100;
        weakRequestHandler.sendMessage(msg);
    }
    public void initPopuptWindow(String indate) {

        // Built before the method check from the current values, with single-quoted keys. For
        // example indate "12" and isUnicomHN "1" give
        // {'indate':'12','isUnicomHN':'1','mobile':'…'}. The string is captured when the popup
        // opens, so changing the selection afterwards does not change it.
        final String extra = "{'indate':'" + indate + "','isUnicomHN':'"+isUnicomHN+"','mobile':'" + RequestUtil.getRoleMobile(MyApplication.getInstance())+"'}";

        // Returns silently when the price reply has not arrived yet or allowed no methods.
        if(TextUtils.isEmpty(payMethod))
            return;

        popupWindow = new BasePopupWindow(this, R.style.ActionSheetDialogAnimation);
        final View view = getLayoutInflater().inflate(R.layout.ms_popwindow_eng_ttl_order_by, null, false);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        rlWechat = (RelativeLayout) view.findViewById(R.id.rl_wechat);
        rlAli = (RelativeLayout) view.findViewById(R.id.rl_ali);
        TextView tv_sms_hint = (TextView) view.findViewById(R.id.txt_sms_hint);
        chkWechat = (CheckBox) view.findViewById(R.id.checkbox_wechat);
        chkAli = (CheckBox) view.findViewById(R.id.checkbox_ali);

        // Each row is shown only for its code. For example "23" shows both rows, "3" shows only
        // WeChat, and a string with neither hides both.
        if (payMethod.contains("2")) {
            rlAli.setVisibility(View.VISIBLE);
        }
        else {
            rlAli.setVisibility(View.GONE);
            isAli = false;
        }

        if (payMethod.contains("3")) {
            rlWechat.setVisibility(View.VISIBLE);
        }
        else
            rlWechat.setVisibility(View.GONE);

        // Alipay takes precedence when both are allowed: "23" preselects Alipay with isAli true.
        if (payMethod.contains("2")) {
            isAli = true;
            chkAli.setChecked(true);
            chkWechat.setChecked(false);
        }else if (payMethod.contains("3")){
            isAli = false;
            chkAli.setChecked(false);
            chkWechat.setChecked(true);
        }
        rlWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row click does not toggle the boxes itself. The boxes change in
                // payWaySelectedCompleted, whose flag uses the same sense: true means WeChat.
                mPresenter.payWaySeclect(true);
            }
        });

        rlAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.payWaySeclect(false);
            }
        });

        txtOrder = (TextView) view.findViewById(R.id.txt_order);
        StateListDrawable drawable = SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(3));
        txtOrder.setBackgroundDrawable(drawable);

        txtOrder.

                setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        // Pays only when a known method is allowed; the popup is dismissed either
                        // way.
                        if (payMethod != null && (payMethod.contains("2") || payMethod.contains("3"))) {
                            RequestUtil.showPayDialog(EnglishOrderActivity.this,"加载中...");
                            // isAli picks the channel, and extra carries the duration, region flag
                            // and mobile number.
                            mPresenter.pay(isAli, 0, null,extra);
                        }
                        popupWindow.dismiss();
                    }

                });

        popupWindow.showAtLocation(rlCameraOrder, Gravity.BOTTOM, 0, 0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears any loading or payment dialog left open when the user returns, for example from
        // the payment result screen.
        RequestUtil.disDialog();
    }
    @Override
    public void onItemSelected(int position) {
        setData(position);
    }
    @Override
    public void payWaySelectedCompleted(boolean isWechatSelected) {
        // Keeps the two check boxes mutually exclusive and isAli in step with them, because
        // txtOrder's click reads isAli.
        if (isWechatSelected) {
            chkWechat.setChecked(true);
            chkAli.setChecked(false);
            isAli = false;
        } else {
            chkAli.setChecked(true);
            chkWechat.setChecked(false);
            isAli = true;
        }
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void showState(String state) {
    }
    @Override
    public void setEnabled(boolean enabled) {
        txtOrder.setEnabled(enabled);
    }
    @Override
    public void showPayResult(boolean isSuccess, String code, int type) {
        // The result screen receives the success flag, the trade number passed as code, and the
        // order type.
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("outTradeNo", code);
        intent.putExtra("orderType", type);
        startActivity(intent);
    }
    @Override
    public void showUnitPrice(String unit, String price) {

    }
    private void setData(int position) {
        // Throws if position is outside prices, so it relies on case CHECK_ENG having filled prices before
        // any selection is made.
        PriceCampus priceCampus =prices.get(position);
        // Stored for the next popup, which builds its extra from it.
        indate = priceCampus.getIndate();
        // tvFuncPrice and tvPrice both show getPrice; tvRealPrice shows getRealPrice, the amount
        // next to the struck-through list price.
        tvFuncPrice.setText(priceCampus.getPrice() + "元");
        tvFunc.

                setText(priceCampus.getContainFunctionText());
        // Aligns the function text once the view has been laid out and its width is known.
        setGravity(priceCampus.getContainFunctionText());
        tvRealPrice.

                setText("¥" +priceCampus.getRealPrice());
        tvPrice.

                setVisibility(View.VISIBLE);
        tvPrice.

                setText("¥" +priceCampus.getPrice());
        tvCoupon.

                setText(priceCampus.getShowText());
    }

    /**
     * Waits for layout so that getWidth is real. It then compares the measured text width with the
     * view width: text wider than the view is left-aligned so wrapped lines start at the left, and
     * text that fits is right-aligned. For example, 300px of text in a 200px view gives LEFT. Each
     * call registers another listener.
     */
    private void setGravity(final String string){

        tvFunc.getViewTreeObserver().

                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()

                {
                    @Override
                    public void onGlobalLayout() {
                        TextPaint paint = tvFunc.getPaint();
                        // Matches the paint to the view's current text size so the measured width
                        // agrees with what is drawn.
                        paint.setTextSize(tvFunc.getTextSize());
                        int mWidth = (int) paint.measureText(string);
                        if (mWidth > tvFunc.getWidth()) {
                            tvFunc.setGravity(Gravity.LEFT);

                        }
                        else {
                            tvFunc.setGravity(Gravity.RIGHT);

                        }
                    }

                });

    }
}
