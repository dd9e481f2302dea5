/*
 * Loads the subscription card offer for the current role, shows its price tiers in a grid, and
 * starts payment for a chosen tier through the MobilePay presenter. onCreate builds the views, and
 * initData then posts a loading-dialog message and sends the request. The parsed result comes back
 * through handlerRequestResult, which fills prices, adapterPrices and the card labels. A grid tap
 * opens a bottom popup offering the pay methods enabled by payMethod. Its order button calls
 * mPresenter.pay with a JSON-like extra built from the tier's indate, isUnicomHN and cardType, and
 * presenter callbacks then tick checkboxes, toggle the order button, show toasts or open the pay
 * result screen.
 */
package com.app.activity.pelviza;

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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.MobilePay.MobilePayContract;
import com.app.MobilePay.MobilePayDataRemote;
import com.app.MobilePay.MobilePayPresenter;
import com.app.core.BaseActivity;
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
import com.pelviza.adapter.ProductOrderGridViewAdapter;
import com.zalterix.moments.widget.BasePopupWindow;
import com.zalterix.moments.widget.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一卡通订购
 */
public class OneCardOrderActivity extends BaseActivity implements NormalFilterItemView.OnItemSelectedListener,MobilePayContract.View {

    private RelativeLayout rlAli;
    private RelativeLayout rlWechat;
    private CheckBox chkAli;
    private CheckBox chkWechat;
    private TextView btnPay;
    private BasePopupWindow popupWindow;
    /**
     * True when Alipay is the chosen method and passed as the first argument of mPresenter.pay; it
     * is set from payMethod when the popup opens and again in payWaySelectedCompleted.
     */
    private boolean isAli;
    /**
     * Codes of the enabled pay methods taken from the response, or "" when the response has none.
     * The popup treats a "2" anywhere in the string as Alipay enabled and a "3" as WeChat enabled,
     * and does not open while the value is null or empty.
     */
    private String payMethod;
    private LinearLayout rlCameraOrder;
    private TextView txtOrder;
    private TextView tvPrice;
    private TextView tvCoupon;
    private TextView tvFunc;
    private TextView tvRealPrice;
    private MyGridView myGridView;
    private NormalFilterItemView fivTime;
    private ProductOrderGridViewAdapter productOrderGridViewAdapter;
    private TextView tvType;
    private TextView tvCardPrice;
    /**
     * 检查一卡通卡套餐
     */
    private static final int CHECK_ONE_CARD = 1;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Tier list from the latest response, looked up by grid position and by picker position; each
     * load replaces the whole list.
     */
    private List<PriceCampus> prices = new ArrayList<PriceCampus>();
    /**
     * The list object the grid adapter was constructed over, so the grid shows only what is added
     * to this list.
     */
    private List<PriceCampus> adapterPrices = new ArrayList<>();
    private int position = 0;
    /**
     * 用来区分是否河南联通，1 表示是
     */
    private int isUnicomHN;
    /**
     * Used for pay-method selection and payment.
     */
    private MobilePayContract.Presenter mPresenter;
    /**
     * Taken from the first card's cardType while parsing, and sent as cardFunctionType in the pay
     * extra.
     */
    private int cardType;
    /**
     * After a load this holds the raw price string without the 元 suffix that the label shows, and
     * it is forwarded to the grid adapter.
     */
    private String cardPrice = "0元";

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case CHECK_ONE_CARD:
                // 将cardList 转换为priceCampus
                Bundle data = msg.getData();
                prices = (List<PriceCampus>) data.getSerializable("prices");

                payMethod = data.getString("payMethod", "");
                tvType.setText(data.getString("cardName"));
                tvCardPrice.setText(data.getString("cardPrice") + "元");
                cardPrice = data.getString("cardPrice");
                List<String> indates = new ArrayList<String>();
                for (int i = 0; i < prices.size(); i++) {
                    indates.add(prices.get(i).getIndateMessage());
                }

                // The adapter keeps this list reference, so appending here and notifying is what
                // fills the grid. The list is not cleared first, so each delivery adds its tiers
                // after any already present.
                adapterPrices.addAll(prices);
                if (productOrderGridViewAdapter != null) {
                    productOrderGridViewAdapter.setCardPrice(cardPrice);
                    productOrderGridViewAdapter.notifyDataSetChanged();
                }
                break;
            // Posted by showDialog before the request goes out; onResume later dismisses the
            // dialog through RequestUtil.disDialog.
            case 100:
                RequestUtil.showDialog(this, "加载中...");
                break;
        }
    }


    /**
     * 文字超出宽度时左对齐，否则右对齐
     *
     * @param text
     */
    private void setGravity(final String text) {
        // The view's width is only known after layout, so the measuring runs in a global layout
        // listener and re-runs on later layout passes. Example: text measuring 300 px in a 250 px
        // wide tvFunc is left aligned, while 200 px of text stays right aligned.
        ViewTreeObserver vto = tvFunc.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextPaint paint = tvFunc.getPaint();
                paint.setTextSize(tvFunc.getTextSize());
                int textLineLength = (int) paint.measureText(text);
                int width = tvFunc.getWidth();
                if (textLineLength > width) {
                    tvFunc.setGravity(Gravity.LEFT);
                } else {
                    tvFunc.setGravity(Gravity.RIGHT);
                }
            }
        });
    }


    @Override
    public void setPresenter(MobilePayContract.Presenter presenter) {
        // checkNotNull throws on a null presenter, so a missing presenter fails here rather than
        // at the first pay call.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_card_order);
        // The presenter is not stored here; mPresenter is set only through setPresenter.
        new MobilePayPresenter(this, this, new MobilePayDataRemote());
        initView();
        initData();
    }

    private void initView() {
        TopNavigationBar topNavigationBar = findViewById(R.id.topNavigationBar);
        topNavigationBar.setTitleText("一卡通订购");
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCoupon = findViewById(R.id.tv_coupon);
        tvCoupon.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(2), 0, DisplayUtil.dip2px(0.5f),
                Color.parseColor("#fab73c")));
        btnPay = findViewById(R.id.pay);
        btnPay.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(5)));
        tvPrice = findViewById(R.id.txt_price);
        /**
         * 加删除线
         */
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvCoupon = findViewById(R.id.tv_coupon);
        tvCoupon.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(2), 0, DisplayUtil.dip2px(0.5f),
                Color.parseColor("#fab73c")));
        btnPay = findViewById(R.id.pay);
        btnPay.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(5)));
        tvRealPrice = findViewById(R.id.txt_realPrice);
        tvFunc = findViewById(R.id.tv_func);
        rlCameraOrder = findViewById(R.id.rl_camera_order_by);
        /**
         * 套餐类型
         */
        tvType = findViewById(R.id.tv_type);
        /**
         * 套餐价格
         */
        tvCardPrice = findViewById(R.id.tv_card_price);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        fivTime = findViewById(R.id.fiv_time);
        fivTime.setOnItemSelectedListener(this);
        myGridView = findViewById(R.id.gridViewOrder);
        // adapterPrices starts empty and is filled by handlerRequestResult.
        productOrderGridViewAdapter = new ProductOrderGridViewAdapter(OneCardOrderActivity.this, adapterPrices);
        myGridView.setAdapter(productOrderGridViewAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The tier is looked up in prices rather than adapterPrices. Both hold the same
                // order after one load, and pos must be within prices or get throws.
                initPopuptWindow(prices.get(pos).getIndate());
            }
        });

    }


    private void initData() {
        // The dialog message is queued before the request, so the loading indicator is asked for
        // first. CHECK_ONE_CARD is the what code the result comes back under.
        showDialog();
        checkOneCardPrice(CHECK_ONE_CARD);
    }

    private void showDialog() {
        Message msg = new Message();
        msg.what = 100;
        weakRequestHandler.sendMessage(msg);
    }

    public void initPopuptWindow(String indate) {
        // The extra is built before the payMethod check, from the isUnicomHN and cardType values
        // held at this moment, so they must already be loaded. Example: indate "3", isUnicomHN 1
        // and cardType 2 give {'indate':'3','isUnicomHN':'1','cardFunctionType':'2'}.
        final String extra = "{'indate':'" + indate + "','isUnicomHN':'" + isUnicomHN + "','cardFunctionType':'" + cardType + "'}";
        // When no pay methods are known yet, either because the request has not finished or
        // because the field was absent, no popup opens.
        if (TextUtils.isEmpty(payMethod)) {
            return;
        }
        popupWindow = new BasePopupWindow(OneCardOrderActivity.this,
                R.style.ActionSheetDialogAnimation);
        View popWindow = getLayoutInflater().inflate(
                R.layout.ms_popwindow_eng_ttl_order_by, null, false);
        popupWindow.setContentView(popWindow);
        // Outside touches do not close the popup, and focusable lets it take input and the back
        // key.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        rlWechat = popWindow.findViewById(R.id.rl_wechat);
        rlAli = popWindow.findViewById(R.id.rl_ali);
        TextView txtSmsHint = popWindow.findViewById(R.id.txt_sms_hint);
        chkWechat = popWindow.findViewById(R.id.checkbox_wechat);
        chkAli = popWindow.findViewById(R.id.checkbox_ali);
        // Each row is shown only if its code appears in payMethod. For example, "2,3" shows both
        // rows, while "3" shows only the WeChat row.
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
        // The default selection prefers Alipay when both are enabled: "2,3" ticks Alipay, while
        // "3" alone ticks WeChat.
        if (payMethod.contains("2")) {
            isAli = true;
            chkAli.setChecked(true);
            chkWechat.setChecked(false);
        } else if (payMethod.contains("3")) {
            isAli = false;
            chkAli.setChecked(false);
            chkWechat.setChecked(true);
        }
        // Row taps go through the presenter instead of ticking boxes here. The WeChat row passes
        // true, which matches the isWechat meaning in payWaySelectedCompleted, where the
        // checkboxes and isAli change.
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
        txtOrder = popWindow.findViewById(R.id.txt_order);
        StateListDrawable stateListDrawable = SelectorUtil.createSelector(this,
                R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(3));
        txtOrder.setBackgroundDrawable(stateListDrawable);
        txtOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment starts only when an Alipay or WeChat code is present, and the popup is
                // dismissed either way.
                if (payMethod != null && (payMethod.contains("2") || payMethod.contains("3"))) {
                    RequestUtil.showPayDialog(OneCardOrderActivity.this, "加载中...");
                    // 6 is passed as the order type for this card purchase. The same value is used
                    // in PelviZaCreateOrderActivity.
                    mPresenter.pay(isAli, 6, null,extra);
                }
                popupWindow.dismiss();
            }
        });
        // The popup spans the full width and is anchored at the bottom of the window through
        // rlCameraOrder.
        popupWindow.showAtLocation(rlCameraOrder, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 查询一卡通价格
     *
     * @param type
     */
    public void checkOneCardPrice(final int type) {
        RequestUtil.ParseJsonInterfaceListener interfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(final JSONObject responseData) throws Exception {
                // Only the first entry of cardList is read. org.json getJSONArray, getJSONObject
                // and getString throw when a key or index is missing, which ends the parse with an
                // exception.
                Bundle resultBundle = new Bundle();
                JSONArray userNamesArr = responseData
                        .getJSONArray("cardList");
                JSONObject jsonObject = userNamesArr.getJSONObject(0);
                resultBundle.putString("cardName", jsonObject.getString("cardName"));
                resultBundle.putString("cardPrice", jsonObject.getString("cardPrice"));
                // cardType and isUnicomHN are written straight into the activity's fields as a
                // side effect of parsing, rather than being carried in the Bundle.
                cardType = jsonObject.getInt("cardType");
                // When the response lacks isUnicomHN, the field keeps its previous value, which is
                // 0 on the first load.
                if (responseData.has("isUnicomHN")) {

                    isUnicomHN = responseData.getInt("isUnicomHN");
                }
                List<PriceCampus> prices = new ArrayList<PriceCampus>();

                JSONArray pricesJsonArray;
                // isUnicomHN must be set before this choice: 1 selects UnicomHNPriceList and any
                // other value selects NotUnicomHNPriceList.
                if (isUnicomHN == 1) {
                    pricesJsonArray = jsonObject.getJSONArray("UnicomHNPriceList");
                } else {
                    pricesJsonArray = jsonObject.getJSONArray("NotUnicomHNPriceList");
                }

                for (int i = 0; i < pricesJsonArray.length(); i++) {
                    JSONObject json = pricesJsonArray.getJSONObject(i);
                    PriceCampus price = new PriceCampus();
                    price.setIndateMessage(json.getString("indateMessage"));
                    price.setPrice(json.getString("price"));
                    price.setRealPrice(json.getString("realPrice"));
                    price.setShowText(json.getString("showText"));
                    price.setIndate(json.getString("indate"));
                    price.setContainFunctionText(json.getString("containFunctionText"));
                    prices.add(price);
                }
                if (responseData.has("payMethod")) {
                    resultBundle.putString(
                            "payMethod",
                            responseData.getString("payMethod"));
                }
                // The cast holds because ArrayList is Serializable, and handlerRequestResult casts
                // the value back to a List.
                resultBundle.putSerializable("prices", (Serializable) prices);
                return resultBundle;
            }
        };
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        // The request is sent with version "2_0_0", and its result reaches weakRequestHandler
        // under the what code passed in as type.
        RequestUtil
                .getRequestVersionData(weakRequestHandler,
                        "pingantong/getCardFunctionSubscribeList", params, "2_0_0",
                        type, interfaceListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any loading or pay dialog shown through RequestUtil whenever the activity
        // returns to the foreground.
        RequestUtil.disDialog();
    }

    /**
     * 选择支付方式完成后的回调，刷新UI
     *
     * @param isWechat true：选择的微信支付  false：选择的支付宝支付
     */
    @Override
    public void payWaySelectedCompleted(boolean isWechat) {
        // Keeps isAli in step with the ticked box, so the next order tap pays with the method
        // shown.
        if (isWechat) {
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
    public void setEnabled(boolean visibility) {
        // Acts on the popup's order button, which is created in initPopuptWindow.
        txtOrder.setEnabled(visibility);
    }

    @Override
    public void showPayResult(boolean isInDialog, String orderNumber, int orderType) {
        // The presenter's isInDialog flag is forwarded as isSuccess, and the order number as
        // outTradeNo.
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("isSuccess", isInDialog);
        intent.putExtra("outTradeNo", orderNumber);
        intent.putExtra("orderType", orderType);
        startActivity(intent);
    }
    @Override
    public void showState(String state) {
    }

    @Override
    public void showUnitPrice(String realPrice, String discountText) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemSelected(int position) {
        // Stores the index and refreshes the labels from prices at that index.
        this.position = position;
        setData(position);
    }

    private void setData(int position) {
        // position must be within prices, since every label here reads from it.
        tvFunc.setText(prices.get(position).getContainFunctionText());
        setGravity(prices.get(position).getContainFunctionText());
        tvRealPrice.setText("¥" + prices.get(position).getRealPrice());
        tvCoupon.setText(prices.get(position).getShowText());
        // The struck-through original price is shown only when isUnicomHN is 1; otherwise its
        // visibility is left as it was.
        if (isUnicomHN == 1) {
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText("¥" + prices.get(position).getPrice());
        }
    }
}
