/*
 * Shows the price list for an order screen and takes the user through payment. onCreate starts
 * checkOrderState. Its reply in handlerRequestResult saves the order and region flags to SPUtils,
 * then asks checkTtlPrice for prices. That second reply replaces the adapter and stores the pay
 * methods and SMS hint. Tapping a price opens a bottom popup that picks SMS, Alipay-style or
 * WeChat payment from the payMethod codes. The order button either sends an SMS or calls the
 * presenter's pay. The flags is_henan, isAli, isSmsOrder and payMethod are shared between the
 * handler, the popup listeners and the presenter callbacks.
 */
package com.tortator.englishorder;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.tortator.adapter.PriceAdapter;
import org.json.JSONObject;
import org.json.JSONException;
import com.tortator.bean.Price;
import com.tortator.bean.PriceCampus;
import com.tortator.core.RequestUtil;
import com.tortator.core.SendMessageUtil;
import com.tortator.util.SelectorUtil;
import com.google.gson.internal.$Gson$Preconditions;
import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.zalterix.moments.widget.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class EngTtlOrderByActivity extends BaseActivity implements MobilePayContract.View{

    /**
     * These msg.what codes are passed to HomePageHelper so that its replies are routed to the
     * matching case in handlerRequestResult.
     */
    private static final int CHECK_ENG_TTL = 1;
    private static final int CHECK_IS_ORDER_AND_HENAN = 10;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private RecyclerView recyclerView;
    private PriceAdapter mAdapter;
    private String message = "";
    private List<Price> prices= new ArrayList<>();
    private MobilePayContract.Presenter mPresenter;
    private RelativeLayout rlWechat,rlAli,rlSms;
    private CheckBox chkWechat,chkAli,chkSms;
    private boolean isAli;
    private LinearLayout rlEngTtlOrderBy;
    private HomePageHelper homePageHelper;
    private boolean is_order;

    private BasePopupWindow popupWindow;
    private TextView txtOrder;
    private boolean isNotHenanMobile;
    private String orderMessage;
    private String payMethod;

    /**
     * Each suffix is appended to the role's sole id to build a per-user SPUtils key.
     */
    private static final String CHECK_IS_ORDER = "CHECK_IS_ORDER";
    private static final String CHECK_IS_HENAN = "CHECK_IS_HENAN";
    private static final String CHECK_IS_NOT_HENAN_MOBILE = "CHECK_IS_NOT_HENAN_MOBILE";
    private boolean is_henan;
    private boolean isSmsOrder;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // This reply always comes first and fires the price request. So prices appear only
            // after the order and region flags are known.
            case CHECK_IS_ORDER_AND_HENAN:
                Bundle data = msg.getData();
                if (data != null) {
                    if (data.containsKey("isNotHeNanMobile")) {
                        // Only the string "1" counts as true; any other value gives false. When a
                        // key is absent, the flag keeps its previous value.
                        isNotHenanMobile = data.getString("isNotHeNanMobile").equals("1");
                    }
                    is_order = data.getString("isOrder").equals("1");
                    if (data.containsKey("isUnicomHN")) {
                        is_henan = data.getString("isUnicomHN").equals("1");
                    }
                    SPUtils.put(this, RoleServ.getInstance().getSoleId() + CHECK_IS_ORDER, is_order);
                    SPUtils.put(this, RoleServ.getInstance().getSoleId() + CHECK_IS_HENAN, is_henan);
                    SPUtils.put(this, RoleServ.getInstance().getSoleId() + CHECK_IS_NOT_HENAN_MOBILE, isNotHenanMobile);
                    // is_henan is passed along so that the price request matches the region just
                    // read.
                    homePageHelper.checkTtlPrice(CHECK_ENG_TTL, is_henan);
                }
                break;
            case CHECK_ENG_TTL:
                data = msg.getData();
                // This replaces the adapter built in onCreate. The click listener reads the prices
                // field, so a position indexes the list shown here.
                // HomePageHelper.checkTtlPrice hands over PriceCampus rows; each becomes the Price this screen shows.
                ArrayList<Price> list = new ArrayList<Price>();
                try {
                    // Each PriceCampus is copied into a JSONObject with the keys indate, price,
                    // realPrice, indateMessage and showText, then handed to the Price constructor.
                    // A JSONException stops the loop, so the list keeps only the rows built before
                    // it.
                    for (PriceCampus pc : (ArrayList<PriceCampus>) data.getSerializable("prices"))
                        list.add(new Price(new JSONObject().put("indate", pc.getIndate()).put("price", pc.getPrice())
                                .put("realPrice", pc.getRealPrice()).put("indateMessage", pc.getIndateMessage()).put("showText", pc.getShowText())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                prices = list;
                mAdapter = new PriceAdapter(list);
                mAdapter.setOnItemOrderClickListener(new PriceAdapter.OnItemOrderClickListener() {
                    @Override
                    public void onClick(int position) {
                        // Only the first row, and only when is_henan is set, offers the SMS option
                        // in the popup.
                        if(position == 0 && is_henan){
                            initPopuptWindow(true, prices.get(position));
                        }else {
                            initPopuptWindow(false, prices.get(position));
                        }
                    }
                });
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // Both default to "". While payMethod is empty, initPopuptWindow returns at once,
                // so tapping a price does nothing.
                orderMessage = data.getString("orderMessage","");
                payMethod = data.getString("payMethod","");
                break;
            default:
                break;
        }
    }

    @Override
    public void setPresenter(MobilePayContract.Presenter presenter) {
        // A null presenter makes checkNotNull throw. The presenter created in onCreate is not
        // stored there, so mPresenter is filled only through this callback.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eng_ttl_order_by);
        // homePageHelper must exist before addSomeData runs, because that call sends the first
        // request through it.
        new MobilePayPresenter(this, this,new MobilePayDataRemote());
        initTopBar();
        rlEngTtlOrderBy = (LinearLayout) findViewById(R.id.rl_eng_ttl_order_by);
        homePageHelper = new HomePageHelper(weakRequestHandler,this);
        addSomeData();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // 设置rec的布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 创建适配器并给它数据，叫它在我们的view上画出来
        mAdapter = new PriceAdapter(prices);
        recyclerView.setAdapter(mAdapter);
    }

    private void addSomeData() {
        homePageHelper.checkOrderState(CHECK_IS_ORDER_AND_HENAN);
    }

    private void initTopBar(){
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.setTitleText("天天练订购");
        //设置navigationLeftButton
        ImageView navigationLeftButton = topNavigationBar.getLeftButton();
        navigationLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EngTtlOrderByActivity.this.finish();
            }
        });
        navigationLeftButton.setVisibility(View.VISIBLE);

        //设置NavigationRightButton
        View navigationRightButton = topNavigationBar.getRightButton();
        navigationRightButton.setVisibility(View.GONE);

    }

    public void initPopuptWindow(boolean showSms, final Price price){
        if(TextUtils.isEmpty(payMethod)){
            return;
        }
        // The request parameters are a single-quoted JSON-like string. A type 2 price leaves out
        // indate. For example, indate 3 with is_henan set gives
        // {'indate':'3','isUnicomHN':'1','mobile':'<role mobile>'}.
        final String params = (price.getType() == 2) ? "{" + "'isUnicomHN'" + ":" + "'" + (is_henan?1:0) + "'," + "'mobile'" + ":" + "'" + RequestUtil.getRoleMobile(MyApplication.getInstance()) + "'" + "}"
                : "{" + "'indate'" + ":" + "'" + price.getIndate() + "'" + "," + "'isUnicomHN'" + ":" + "'" + (is_henan?1:0) + "'," + "'mobile'" + ":" + "'" + RequestUtil.getRoleMobile(MyApplication.getInstance()) + "'" + "}";;

        popupWindow = new BasePopupWindow(EngTtlOrderByActivity.this, R.style.ActionSheetDialogAnimation);
        View v = getLayoutInflater().inflate(R.layout.ms_popwindow_eng_ttl_order_by,null,false);
        popupWindow.setContentView(v);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        rlWechat = (RelativeLayout) v.findViewById(R.id.rl_wechat);
        rlAli = (RelativeLayout) v.findViewById(R.id.rl_ali);
        rlSms = (RelativeLayout) v.findViewById(R.id.rl_sms);
        TextView txtSmsHint = (TextView) v.findViewById(R.id.txt_sms_hint);
        chkWechat = (CheckBox) v.findViewById(R.id.checkbox_wechat);
        chkAli = (CheckBox) v.findViewById(R.id.checkbox_ali);
        chkSms = (CheckBox) v.findViewById(R.id.checkbox_sms);
        // payMethod is tested by substring: "1" means SMS, "2" the isAli route and "3" WeChat. A
        // value such as "1,3" shows the SMS row (if showSms) and the WeChat row.
        if(payMethod.contains("1") && showSms) {
            txtSmsHint.setText(orderMessage);
            rlSms.setVisibility(View.VISIBLE);
        }else{
            rlSms.setVisibility(View.GONE);
            isSmsOrder = false;
        }
        if(payMethod.contains("2")) {
            rlAli.setVisibility(View.VISIBLE);
        }else{
            rlAli.setVisibility(View.GONE);
            isAli = false;
        }
        if(payMethod.contains("3")) {
            rlWechat.setVisibility(View.VISIBLE);
        }else{
            rlWechat.setVisibility(View.GONE);
        }

        // Sets the default choice in priority order SMS, then Ali, then WeChat. For example, "2,3"
        // checks Ali and sets isAli. If no code matches, nothing is checked and isSmsOrder and
        // isAli are already false.
        if(payMethod.contains("1") && showSms){
            isSmsOrder = true;
            chkSms.setChecked(true);
            chkAli.setChecked(false);
            chkWechat.setChecked(false);
        }else if(payMethod.contains("2")) {
            isAli = true;
            chkSms.setChecked(false);
            chkAli.setChecked(true);
            chkWechat.setChecked(false);
        }else if(payMethod.contains("3")){
            isAli = false;
            chkSms.setChecked(false);
            chkAli.setChecked(false);
            chkWechat.setChecked(true);
        }

        rlWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSmsOrder = false;
                // This row does not change the checkboxes itself. payWaySelectedCompleted is where
                // chkWechat, chkAli and isAli get updated.
                mPresenter.payWaySeclect(true);
            }
        });
        rlAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSmsOrder = false;
                mPresenter.payWaySeclect(false);
            }
        });
        rlSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAli is left as it was. isSmsOrder is tested first when ordering, so the SMS
                // path wins.
                isSmsOrder = true;
                chkAli.setChecked(false);
                chkWechat.setChecked(false);
                chkSms.setChecked(true);
            }
        });

        txtOrder = (TextView) v.findViewById(R.id.txt_order);
        StateListDrawable sd = SelectorUtil.createSelector(this,
                R.color.green_alphabet_normal,
                R.color.green_alphabet_pressed,
                DisplayUtil.dip2px(3.0F));
        txtOrder.setBackgroundDrawable(sd);

        txtOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SMS takes priority. Otherwise pay runs only if payMethod offers "2" or "3", and
                // isAli picks between them. The popup is dismissed in every case, even when
                // neither branch runs.
                if(isSmsOrder) {
                    SendMessageUtil.doSendSMSToUnion(EngTtlOrderByActivity.this);
                }else if(payMethod != null && (payMethod.contains("2") || payMethod.contains("3"))) {
                    RequestUtil.showPayDialog(EngTtlOrderByActivity.this, "加载中...");
                    mPresenter.pay(isAli, 0, null, params);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(rlEngTtlOrderBy, Gravity.BOTTOM,0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back to the foreground. It pairs with the showPayDialog
        // call made before pay.
        RequestUtil.disDialog();
    }

    @Override
    public void payWaySelectedCompleted(boolean isWechat) {
        // Selecting WeChat or Ali always clears the SMS checkbox. The row click has already set
        // isSmsOrder to false.
        chkSms.setChecked(false);
        if(isWechat) {
            chkWechat.setChecked(true);
            chkAli.setChecked(false);
            isAli = false;
        }else {
            chkAli.setChecked(true);
            chkWechat.setChecked(false);
            isAli = true;
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // txtOrder is assigned only inside initPopuptWindow, so this targets the button of the
        // most recent popup.
        txtOrder.setEnabled(enabled);
    }

    @Override
    public void showState(String state) {

    }

    @Override
    public void showUnitPrice(String unitPrice, String state) {

    }

    @Override
    public void showPayResult(boolean isSuccess, String orderNo, int outCode) {
        // Hands the payment outcome to WXPayEntryActivity. The order number goes under outTradeNo
        // and outCode goes under orderType.
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("outTradeNo", orderNo);
        intent.putExtra("orderType", outCode);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
