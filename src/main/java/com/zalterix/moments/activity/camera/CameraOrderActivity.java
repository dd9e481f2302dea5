/*
 * Lets the user pick one of a product's price options from a list and pay for it. onCreate creates
 * a MobilePayPresenter, sets up the RecyclerView and requests the price info. The parsed Bundle
 * comes back through weakRequestHandler to handlerRequestResult, which rebuilds the adapter with
 * the prices and stores payMethod. An item's order click opens a bottom popup whose rows switch
 * between the Ali and Wechat options through the presenter; its order button calls pay with that
 * item's indate. The pay outcome goes to WXPayEntryActivity, and onResume closes the screen once
 * when a stored per-role flag is set.
 */
package com.zalterix.moments.activity.camera;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.adapter.PriceCampusAdapter;
import com.tortator.bean.PriceCampus;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.google.gson.internal.$Gson$Preconditions;
import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.zalterix.moments.widget.BasePopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraOrderActivity extends BaseActivity implements MobilePayContract.View {
    /**
     * Request code handed to checkCampusPrice; the same value returns as msg.what in
     * handlerRequestResult.
     */
    private static final int CHECK_CAMPUS = 1;
    private RecyclerView recyclerView;
    private PriceCampusAdapter mAdapter;
    private MobilePayContract.Presenter mPresenter;
    private RelativeLayout rlWechat, rlAli;
    private CheckBox chkWechat, chkAli;
    private BasePopupWindow popupWindow;
    /**
     * Raw pay-method string from the price response; the characters "2" and "3" decide which pay
     * rows the popup shows. It is null until the first response, and initPopuptWindow returns
     * early while it is null or empty.
     */
    private String payMethod;
    /**
     * True while the Ali option is selected; passed as the first argument of pay.
     */
    private boolean isAli;
    private TextView txtOrder;
    private LinearLayout rlCameraOrder;
    /**
     * Delivers the parsed price response to handlerRequestResult.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private List<PriceCampus> prices = new ArrayList<>();
    /**
     * Written by the parser. "1" selects the UnicomHNPriceList array; any other value, including
     * this empty default, selects NotUnicomHNPriceList. It is also copied into the pay extra.
     */
    private String isUnicomHN = "";


    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case CHECK_CAMPUS:
                Bundle bundle = msg.getData();
                // Replaces the field with the parsed list. The item listener below reads this
                // field when clicked, so a position indexes the same list the new adapter shows.
                prices = (ArrayList<PriceCampus>) bundle.getSerializable("prices");
                mAdapter=new PriceCampusAdapter(prices);
                mAdapter.setOnItemOrderClickListener(new PriceCampusAdapter.OnItemOrderClickListener() {
                    @Override
                    public void onClick(int position) {
                        initPopuptWindow(prices.get(position).getIndate());
                    }
                });
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // A missing key becomes "", which keeps the order popup from opening.
                payMethod = bundle.getString("payMethod", "");
                break;
        }

    }


    @Override
    public void setPresenter(MobilePayContract.Presenter presenter) {
        // checkNotNull throws NullPointerException for a null presenter. The presenter built in
        // onCreate is not stored there, so mPresenter gets its value only here.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_camera_order);
        new MobilePayPresenter(this, this, new MobilePayDataRemote());
        initView();
        initData();
    }

    private void initView() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.setTitleText("校园直播订购");
        topNavigationBar.getLeftButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        rlCameraOrder = findViewById(R.id.rl_camera_order_by);
        recyclerView = findViewById(R.id.recyclerView);
    }

    private void initData() {
        // The request is sent before any adapter exists, so the list starts empty.
        // handlerRequestResult later installs a new adapter holding the loaded prices.
        checkCampusPrice(CHECK_CAMPUS);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new PriceCampusAdapter(prices);
        recyclerView.setAdapter(mAdapter);



    }

    public void initPopuptWindow(String indate) {
        // Built before the payMethod check and captures the current isUnicomHN. For example,
        // indate "12" with isUnicomHN "1" gives {'indate':'12','isUnicomHN':'1'}.
        final String extra = "{'indate':'" + indate + "','isUnicomHN':'" + isUnicomHN + "'}";
        // The popup only appears once a price response with a non-empty payMethod has arrived.
        if(TextUtils.isEmpty(payMethod)){
            return;
        }
        popupWindow = new BasePopupWindow(this, R.style.ActionSheetDialogAnimation);
        View menuView = getLayoutInflater().inflate(
                R.layout.ms_popwindow_eng_ttl_order_by, null, false);
        popupWindow.setContentView(menuView);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        rlWechat = menuView.findViewById(R.id.rl_wechat);
        rlAli = menuView.findViewById(R.id.rl_ali);
        TextView txtSmsHint = (TextView) menuView.findViewById(R.id.txt_sms_hint);
        chkWechat = (CheckBox) menuView.findViewById(R.id.checkbox_wechat);
        chkAli = (CheckBox) menuView.findViewById(R.id.checkbox_ali);

        // Visibility and the default choice both come from payMethod. With "23" both rows show and
        // Ali is preselected. With "3" only the Wechat row shows and isAli is false. With neither
        // digit both rows are hidden, isAli is false and the checkboxes are left unchanged.
        if (payMethod.contains("2")) {
            rlAli.setVisibility(View.VISIBLE);
        } else {
            rlAli.setVisibility(View.GONE);
            isAli = false;
        }
        if (payMethod.contains("3")) {
            rlWechat.setVisibility(View.VISIBLE);
        } else {
            rlWechat.setVisibility(View.GONE);
        }
        if (payMethod.contains("2")) {
            isAli = true;
            chkAli.setChecked(true);
            chkWechat.setChecked(false);
        } else if (payMethod.contains("3")) {
            isAli = false;
            chkAli.setChecked(false);
            chkWechat.setChecked(true);
        }

        // Row taps only notify the presenter; the checkboxes and isAli change in
        // payWaySelectedCompleted.
        rlWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.payWaySeclect(true);
            }
        });

        rlAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.payWaySeclect(false);
            }
        });


        txtOrder = (TextView) menuView.findViewById(R.id.txt_order);
        StateListDrawable selector = SelectorUtil.createSelector(
                this, R.color.green_alphabet_normal,
                R.color.green_alphabet_pressed, DisplayUtil.dip2px(3.0f));
        txtOrder.setBackgroundDrawable(selector);
        txtOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pays only when payMethod offers at least one of the two options. The popup is
                // dismissed whether or not pay was called.
                if (payMethod != null && (payMethod.contains("2") || payMethod.contains("3"))) {
                    RequestUtil.showPayDialog(CameraOrderActivity.this, "加载中...");
                    mPresenter.pay(isAli, 7, null, extra);
                }
                popupWindow.dismiss();

            }
        });

        // The popup is anchored to rlCameraOrder and slides in at the bottom of the window.
        popupWindow.showAtLocation(rlCameraOrder, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 获取校园直播价格信息
     */
    public void checkCampusPrice(int requestCode) {

        RequestUtil.ParseJsonInterfaceListener creator = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle result = new Bundle();
                if (json.has("isUnicomHN")) {
                    isUnicomHN = json.getString("isUnicomHN");
                }

                List<PriceCampus> prices = new ArrayList<PriceCampus>();
                JSONArray pricesjs = null;
                if (isUnicomHN.equals("1")) {
                    pricesjs = json.getJSONArray("UnicomHNPriceList");
                } else {
                    pricesjs = json.getJSONArray("NotUnicomHNPriceList");
                }

                for (int i = 0; i < pricesjs.length(); i++) {
                    JSONObject priceJSON = pricesjs.getJSONObject(i);
                    PriceCampus price = new PriceCampus();
                    price.setIndateMessage(priceJSON.getString("indateMessage"));
                    price.setPrice(priceJSON.getString("price"));
                    price.setRealPrice(priceJSON.getString("realPrice"));
                    price.setShowText(priceJSON.getString("showText"));
                    price.setIndate(priceJSON.getString("indate"));
                    prices.add(price);
                }

                if (json.has("payMethod")) {
                    result.putString("payMethod", json.getString("payMethod"));
                }
                result.putSerializable("prices", (Serializable) prices);
                return result;
            }
        };
        //创建参数
        String PraParams = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "',"
                + "'mobile':'" + RequestUtil.getRoleMobile(MyApplication.getInstance()) + "','productId':'45'}";
        // The request body is a single-quoted JSON-like string holding the role id, role type,
        // mobile and a fixed productId.
        RequestUtil.getRequestVersionData(weakRequestHandler, "payCenter/getProductPriceInfo", PraParams, "2_0_0", requestCode, creator);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks RequestUtil to close its dialog each time the screen comes back to the foreground.
        RequestUtil.disDialog();
        // One-shot flag keyed by "campus" plus the role id and role type. It is reset to false
        // before finishing, so the next visit is not closed at once.
        if ((boolean) SPUtils.get(this, "campus" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), false)) {
            SPUtils.put(this, "campus" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), false);
            finish();
        }
    }

    @Override
    public void payWaySelectedCompleted(boolean isWXPay) {
        // Keeps the checkboxes and isAli in step. It needs chkWechat and chkAli, which exist only
        // after initPopuptWindow has run.
        if (isWXPay) {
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
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUnitPrice(String unitPriceStr, String realPrice) {

    }


    @Override
    public void showPayResult(boolean ispay, String outTradeNo, int orderType) {
        // Hands the pay outcome to WXPayEntryActivity through the isSuccess, outTradeNo and
        // orderType extras. This screen is not finished, so it stays below the new one.
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("isSuccess", ispay);
        intent.putExtra("outTradeNo", outTradeNo);
        intent.putExtra("orderType", orderType);
        startActivity(intent);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // txtOrder is assigned only in initPopuptWindow, so this needs the popup to have been
        // opened once.
        txtOrder.setEnabled(enabled);
    }

    @Override
    public void showState(String state) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
