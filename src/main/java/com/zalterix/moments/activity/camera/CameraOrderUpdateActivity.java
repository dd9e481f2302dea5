/*
 * Shows a product's price options in a NormalFilterItemView selector, fills in the details of the
 * chosen option and starts payment for it. onCreate creates a MobilePayPresenter, posts message
 * 100 so the handler shows a loading dialog, and requests the price info. The parsed Bundle
 * returns to handlerRequestResult, which stores prices and payMethod, gives the selector each
 * option's indateMessage text and selects the first option. Every selection runs setData, which
 * updates the price labels and the indate field. The pay button opens a bottom popup that chooses
 * Ali or Wechat through the presenter and calls pay with that indate. The outcome is forwarded to
 * WXPayEntryActivity.
 */
package com.zalterix.moments.activity.camera;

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
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.bean.PriceCampus;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.widget.NormalFilterItemView;
import com.google.gson.internal.$Gson$Preconditions;
import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.zalterix.moments.widget.BasePopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraOrderUpdateActivity extends BaseActivity implements NormalFilterItemView.OnItemSelectedListener, MobilePayContract.View {
    /**
     * Request code for checkCampusPrice; it comes back as msg.what in handlerRequestResult.
     */
    private static final int CHECK_CAMPUS = 1;
    private NormalFilterItemView fivTime;
    private TextView tvRealPrice, tvFunc, tvPrice, tvFuncPrice, tvCoupon, btnPay;
    private MobilePayContract.Presenter mPresenter;
    private RelativeLayout rlWechat, rlAli;
    private CheckBox chkWechat, chkAli;
    private BasePopupWindow popupWindow;
    /**
     * payMethod stays null until the price response arrives, and initPopuptWindow does nothing
     * while it is null or empty.
     */
    private String payMethod, containFunction = "";
    private boolean isAli;
    private TextView txtOrder;
    private LinearLayout rlCameraOrder;
    /**
     * Selector labels, kept in the same order as prices, so a selector index is also an index into
     * prices.
     */
    private List<String> times;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private List<PriceCampus> prices = new ArrayList<>();
    /**
     * indate holds the selected option's value and stays "" until setData runs. isUnicomHN,
     * written by the parser, chooses the price array and whether the struck-through price is
     * shown.
     */
    private String isUnicomHN = "", indate = "";

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case CHECK_CAMPUS:
                Bundle bundle = msg.getData();
                prices = (ArrayList<PriceCampus>) bundle.getSerializable("prices");
                // A missing key becomes "", so the pay popup will not open.
                payMethod = bundle.getString("payMethod", "");
                times = new ArrayList<String>();
                for (int i = 0; i < prices.size(); i++) {
                    times.add(prices.get(i).getIndateMessage());
                }
                // setSelectIndex(0) is paired with an explicit setData(0), so the default term's
                // details and indate are filled in even if the widget does not report that
                // selection. With an empty price list no term is selected.
                fivTime.setColor("#3cad6b");
                fivTime.setData(times);
                if (!prices.isEmpty()) {
                    fivTime.setSelectIndex(0);
                    setData(0);
                }
                break;
            // Posted by showDialog during initData; it shows the loading dialog from the handler.
            case 100:
                RequestUtil.showDialog(this, "加载中...");
                break;
        }

    }

    @Override
    public void setPresenter(MobilePayContract.Presenter presenter) {
        // Throws NullPointerException for a null presenter. The presenter constructed in onCreate
        // is not kept, so mPresenter is set only through this callback.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_order_update);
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
        tvCoupon = findViewById(R.id.tv_coupon);
        // Gives the coupon label a drawable with a rounded outline. tvPrice below is drawn struck
        // through, because setData fills it with the list price next to the real price.
        tvCoupon.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(2.0f), 0, DisplayUtil.dip2px(0.5f), Color.parseColor("#fab73c")));
        btnPay = findViewById(R.id.pay);
        btnPay.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal,
                R.color.green_alphabet_pressed, DisplayUtil.dip2px(5.0f)));
        fivTime = findViewById(R.id.fiv_time);
        // This activity is the listener, so every selection reaches onItemSelected and then
        // setData.
        fivTime.setOnItemSelectedListener(this);
        tvPrice = findViewById(R.id.txt_price);
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //中间横线
        tvFuncPrice = findViewById(R.id.tv_func_price);
        tvRealPrice = findViewById(R.id.txt_realPrice);
        tvFunc = findViewById(R.id.tv_func);
        rlCameraOrder = findViewById(R.id.rl_camera_order_by);

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the indate field at click time. Before the first response payMethod is
                // null, so initPopuptWindow returns without showing anything.
                initPopuptWindow(indate);
            }
        });
    }

    private void initData() {
        // The loading-dialog message is queued on weakRequestHandler before the price request,
        // which reports back through the same handler.
        showDialog();
        checkCampusPrice(CHECK_CAMPUS);
    }

    private void showDialog() {
        // Sent as a message instead of shown directly, so the dialog appears when
        // handlerRequestResult processes message 100.
        Message message = new Message();
        message.what = 100;
        weakRequestHandler.sendMessage(message);
    }

    public void initPopuptWindow(String indate) {
        // Captures the indate argument and the current isUnicomHN before the payMethod check. For
        // example, indate "6" with isUnicomHN "0" gives {'indate':'6','isUnicomHN':'0'}.
        final String extra = "{'indate':'" + indate + "','isUnicomHN':'" + isUnicomHN + "'}";
        if (TextUtils.isEmpty(payMethod)) {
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

        // With payMethod "23" both rows show and Ali is checked by default. With "2" only Ali
        // shows. With "3" only Wechat shows and isAli is false. With neither digit both rows are
        // hidden and isAli ends false.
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

        // The rows only ask the presenter to switch; the checkboxes and isAli are updated in
        // payWaySelectedCompleted.
        rlWechat.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mPresenter.payWaySeclect(true);
                                        }
                                    }
        );

        rlAli.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         mPresenter.payWaySeclect(false);
                                     }
                                 }
        );


        txtOrder = (TextView) menuView.findViewById(R.id.txt_order);
        StateListDrawable selector = SelectorUtil.createSelector(
                this, R.color.green_alphabet_normal,
                R.color.green_alphabet_pressed, DisplayUtil.dip2px(3.0f));
        txtOrder.setBackgroundDrawable(selector);
        txtOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pay is called only when at least one supported option exists. The popup closes
                // whether or not pay was called.
                if (payMethod != null && (payMethod.contains("2") || payMethod.contains("3"))) {
                    RequestUtil.showPayDialog(CameraOrderUpdateActivity.this, "加载中...");
                    mPresenter.pay(isAli, 7, null, extra);
                }
                popupWindow.dismiss();

            }
        });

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
                    // Unlike the parser in the list screen, each item here must also carry
                    // containFunctionText, which setData shows in tvFunc.
                    price.setContainFunctionText(priceJSON.getString("containFunctionText"));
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
        // Same endpoint, version and parameters as the list screen, so both screens receive the
        // same response shape.
        RequestUtil.getRequestVersionData(weakRequestHandler, "payCenter/getProductPriceInfo", PraParams, "2_0_0", requestCode, creator);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes RequestUtil's dialog each time the screen returns to the foreground.
        RequestUtil.disDialog();
    }

    @Override
    public void onItemSelected(int index) {
        // The selector index is used directly as a prices index, which depends on times and prices
        // sharing one order.
        setData(index);
    }

    @Override
    public void payWaySelectedCompleted(boolean isWXPay) {
        // Keeps the checkboxes and isAli consistent. It requires the popup views that
        // initPopuptWindow creates.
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
        // Forwards the pay outcome to WXPayEntryActivity through the isSuccess, outTradeNo and
        // orderType extras. This activity stays open underneath.
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("isSuccess", ispay);
        intent.putExtra("outTradeNo", outTradeNo);
        intent.putExtra("orderType", orderType);
        startActivity(intent);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Depends on txtOrder, which exists only after initPopuptWindow has run once.
        txtOrder.setEnabled(enabled);
    }

    @Override
    public void showState(String state) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setData(int index) {
        // index must be within prices, or get throws IndexOutOfBoundsException. For example, price
        // "30" and realPrice "20" give tvFuncPrice "30元" and tvRealPrice "¥20", plus a
        // struck-through "¥30" when isUnicomHN is "1".
        PriceCampus price = prices.get(index);
        indate = price.getIndate();
        tvFuncPrice.setText(price.getPrice() + "元");
        tvFunc.setText(price.getContainFunctionText());
        setGravity(price.getContainFunctionText());
        tvRealPrice.setText("¥" + price.getRealPrice());
        // The list price is shown only when isUnicomHN is "1". Otherwise the view becomes
        // INVISIBLE, which keeps its space in the layout.
        if (isUnicomHN.equals("1")) {
            tvPrice.setText("¥" + price.getPrice());
        } else {
            tvPrice.setVisibility(View.INVISIBLE);
        }
        tvCoupon.setText(price.getShowText());

    }

    private void setGravity(final String text) {
        // Measuring waits for a layout pass, because tvFunc has no width until it has been laid
        // out.
        tvFunc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextPaint paint = tvFunc.getPaint();
                paint.setTextSize(tvFunc.getTextSize());
                // Measures the text using tvFunc's own text size. A text 300 px wide in a 200 px
                // view is left-aligned; 150 px in the same view is right-aligned.
                int textWidth = (int) paint.measureText(text);         //获取ＴextView　text的长度
                if (textWidth > tvFunc.getWidth()) {     //当 textWith　>    viewWidth 时候　TexView居左
                    tvFunc.setGravity(Gravity.LEFT);
                } else {  //否者居右
                    tvFunc.setGravity(Gravity.RIGHT);
                }
            }
        });
    }

}
