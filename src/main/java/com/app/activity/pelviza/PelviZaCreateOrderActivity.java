/*
 * Loads the card list for the current role, lets the user pick a card and a period, shows the
 * matching price, and starts payment through the MobilePay presenter. onCreate wires the views and
 * sends the request. The parser keeps a CardListInfo in mCardListInfo and passes only result and
 * state through the Bundle, and handlerRequestResult then either fills the two pickers or shows
 * the error in a toast. Every picker change recomputes the prices from the selected card and
 * period. The pay button opens SelectPayTypeDialog, whose callback builds a JSON-like extra from
 * the same selections and calls mPresenter.pay.
 */
package com.app.activity.pelviza;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.MobilePay.MobilePayContract;
import com.app.MobilePay.MobilePayDataRemote;
import com.app.MobilePay.MobilePayPresenter;
import com.app.bean.CardListInfo;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.app.widget.dialog.SelectPayTypeDialog;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.widget.NormalFilterItemView;
import com.google.gson.internal.$Gson$Preconditions;
import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 一卡通卡购买界面
 */
public class PelviZaCreateOrderActivity extends BaseActivity implements View.OnClickListener,
        MobilePayContract.View, NormalFilterItemView.OnItemSelectedListener {

    private static final int FUNC_TYPE_GET_CARD_LIST = 1;

    /**
     * Set by the parser only on a success result and null until then; refreshPrice and pay read it
     * without a null check.
     */
    private CardListInfo mCardListInfo;

    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    private MobilePayContract.Presenter mPresenter;

    private NormalFilterItemView fivType;
    private NormalFilterItemView fivTime;
    private TextView tvCoupon;
    private TextView tvOrigPrice;
    private TextView tvPrice;
    private View btnPay;
    /**
     * Hidden until a non-empty card list has loaded.
     */
    private View contentFrame;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case FUNC_TYPE_GET_CARD_LIST:
                Bundle bundle = msg.getData();
                // Any result other than "success", including a missing one, shows the server's
                // state text or 加载失败.
                if ("success".equals(bundle.getString("result"))) {
                    getCardListSuccess();
                } else {
                    Toast.makeText(this, bundle.getString("state", "加载失败"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 100:
                // This case expects an Integer in msg.obj, and only the value 1 shows the loading
                // dialog.
                if ((int) msg.obj == 1) {
                    RequestUtil.showDialog(this, "正在加载...");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_card_pass_create_order);
        // The presenter is not stored here; mPresenter is set only through setPresenter.
        new MobilePayPresenter(this, this, new MobilePayDataRemote());
        initTopBar();
        initView();
        getCardList();
    }

    private void getCardList() {
        final String params = "{'roleId':'" + RequestUtil.getRoleId() + "'"
                + ",'roleType':'" + RequestUtil.getRoleType() + "'"
                + "}";
        RequestUtil.ParseJsonInterfaceListener interfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject responseData) throws Exception {
                Bundle bundle = new Bundle();
                // A missing result becomes null, which handlerRequestResult treats as a failure.
                String result = responseData.has("result") ? responseData.getString("result") : null;
                bundle.putString("result", result);
                if ("success".equals(result)) {
                    // CardListInfo is built from the whole response rendered back to text.
                    mCardListInfo = new CardListInfo(responseData.toString());
                } else {
                    if (responseData.has("state")) {
                        bundle.putString("state", responseData.getString("state"));
                    }
                }
                return bundle;
            }
        };
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "pingantong/getCardFunctionSubscribeList", params, FUNC_TYPE_GET_CARD_LIST, interfaceListener);
    }

    private void getCardListSuccess() {
        // Stays null if parsing failed; then, or with no cards, the content frame stays hidden.
        if (mCardListInfo == null || mCardListInfo.getCardList().isEmpty()) return;
        ArrayList<CardListInfo.Card> cardList = mCardListInfo.getCardList();
        List<String> typeNames = new ArrayList<>();
        for (CardListInfo.Card card : cardList) {
            typeNames.add(card.getCardName());
        }
        fivType.setData(typeNames);

        // The period labels are fixed. Their index 0, 1 or 2 selects the month, semester or year
        // price in refreshPrice, and becomes indate 1, 2 or 3 in pay.
        String[] timeArrays = {"一个月", "一学期", "一学年"};
        fivTime.setData(Arrays.asList(timeArrays));

        contentFrame.setVisibility(View.VISIBLE);
        // The first prices use the pickers' current positions.
        refreshPrice();
    }

    private void refreshPrice() {
        // fivType was filled from this same card list, so its position indexes it directly.
        int indexType = fivType.getRealPosition();
        CardListInfo.Card card = mCardListInfo.getCardList().get(indexType);
        String price = null;
        String origPrice = null;
        int indexTime = fivTime.getRealPosition();
        switch (indexTime) {
            case 0:
                price = card.getDCTmonthPrice();
                origPrice = card.getMonthPrice();
                break;
            case 1:
                price = card.getDCTsemesterPrice();
                origPrice = card.getSemesterPrice();
                break;
            case 2:
                price = card.getDCTyearPrice();
                origPrice = card.getYearPrice();
                break;
        }
        tvOrigPrice.setText("￥" + origPrice);

        // isUnicomHN is compared as the string "1". Those users see the discounted price with the
        // original struck through beside it, while everyone else sees the original price with the
        // struck line hidden.
        boolean hnUnicom = "1".equals(mCardListInfo.getIsUnicomHN());
        if (hnUnicom) {
            tvPrice.setText("￥" + price);
            tvOrigPrice.setVisibility(View.VISIBLE);
        } else {
            tvPrice.setText("￥" + origPrice);
            tvOrigPrice.setVisibility(View.GONE);
        }

        // The coupon text is set in both cases.
        tvCoupon.setText(getCouponText(price, origPrice));
    }

    private String getCouponText(String price, String origPrice) {
        String couponText;
        try {
            // The difference is a double, so origPrice "30" and price "20" give 河南省内联通立减10.0元!. A
            // null or non-numeric input throws and falls back to the text without an amount.
            couponText = "河南省内联通立减" + (Double.parseDouble(origPrice) - Double.parseDouble(price)) + "元!";
        } catch (Exception e) {
            e.printStackTrace();
            couponText = "河南省内联通立减" + "!";
        }
        return couponText;
    }

    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.setTitleText("一卡通订购");
        ImageView imageView = topNavigationBar.getLeftButton();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back arrow is shown, and the right button is hidden.
        imageView.setVisibility(View.VISIBLE);
        topNavigationBar.getRightButton().setVisibility(View.GONE);
    }

    private void initView() {
        contentFrame = findViewById(R.id.contentFrame);
        fivType = (NormalFilterItemView) findViewById(R.id.fiv_type);
        fivTime = (NormalFilterItemView) findViewById(R.id.fiv_time);
        fivType.setOnItemSelectedListener(this);
        fivTime.setOnItemSelectedListener(this);

        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        tvCoupon.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(2), 0, DisplayUtil.dip2px(0.5f),
                Color.parseColor("#fab73c")));

        tvOrigPrice = (TextView) findViewById(R.id.tv_origPrice);
        tvOrigPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvPrice = (TextView) findViewById(R.id.tv_price);

        btnPay = findViewById(R.id.pay);
        btnPay.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(5)));
        // The activity's onClick dispatches this by view id.
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay:
                pay();
                break;
        }
    }

    @Override
    public void onItemSelected(int position) {
        // Either picker triggers a full recalculation, and refreshPrice reads both positions
        // itself.
        refreshPrice();
    }

    private void pay() {
        new SelectPayTypeDialog(this)
                .setOnPayButtonClickListener(new SelectPayTypeDialog.OnPayButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean isPayByAlipay) {
                        dialog.dismiss();

                        // The selections are read when the dialog's pay button is pressed, not
                        // when the dialog opens.
                        int indexType = fivType.getRealPosition();
                        int indexTime = fivTime.getRealPosition();
                        CardListInfo.Card card = mCardListInfo.getCardList().get(indexType);
                        // indate is the period index plus one. Example: 一学年 at index 2 with card
                        // type 4 and isUnicomHN "1" gives
                        // {'indate':'3','isUnicomHN':'1','cardFunctionType':'4'}.
                        String extra = "{'indate':'" + (indexTime + 1) + "'"
                                + ",'isUnicomHN':'" + mCardListInfo.getIsUnicomHN()+ "'"
                                + ",'cardFunctionType':'" + card.getCardType()+ "'"
                                + "}";
                        RequestUtil.showPayDialog(PelviZaCreateOrderActivity.this, "加载中...");
                        // isPayByAlipay maps straight to the presenter's first argument, and 6 is
                        // the same order type that OneCardOrderActivity sends.
                        mPresenter.pay(isPayByAlipay, 6, null, extra);
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RequestUtil.disDialog();
    }

    @Override
    public void setPresenter(MobilePayContract.Presenter presenter) {
        // checkNotNull throws on a null presenter, so a missing presenter fails here rather than
        // at payment.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setEnabled(boolean visibility) {
        // Enables or disables the main pay button while the presenter works.
        btnPay.setEnabled(visibility);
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
    public void payWaySelectedCompleted(boolean isWechat) {
    }

    @Override
    public void showState(String state) {
    }

    @Override
    public void showUnitPrice(String price, String originalPrice) {
    }
}
