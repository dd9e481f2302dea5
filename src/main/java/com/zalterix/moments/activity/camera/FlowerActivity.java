/*
 * Lets the user pick a teacher, choose one to five flowers and pay for them as a gift, then posts
 * a gift comment when a stored flag shows the payment went through. onCreate builds a
 * MobilePayPresenter, reads cameraId, builds the views and asks the presenter for the unit price.
 * showUnitPrice routes that price through mHandler, which fills unitPrice and price. The teacher
 * comes back from FlowerSelectTeaActivity through onActivityResult, and the order button opens a
 * popup whose confirm row calls mPresenter.pay with the total and a content string. onResume reads
 * a per-role flag, posts the comment once and clears the flag, and isPaySuccess goes back to the
 * caller when the screen is left.
 */
package com.zalterix.moments.activity.camera;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.google.gson.internal.$Gson$Preconditions;
import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.widget.BasePopupWindow;

import org.json.JSONObject;

/**
 * 送花活动
 */
public class FlowerActivity extends BaseActivity implements View.OnClickListener, MobilePayContract.View, AppStatistics {

    /**
     * Result code sent to the caller when this screen closes. onActivityResult also tests for it,
     * and FlowerSelectTeaActivity declares the same value.
     */
    public static final int RESULT_OK = 10004;
    private BasePopupWindow popupWindow;
    private CheckBox chkWechat, chkAli;
    /**
     * Total for the current selection. It stays 0 until the unit price arrives, and while it is 0
     * the order button shows an error toast instead of the payment popup.
     */
    private double price = 0;
    /**
     * Number of flowers selected, from 1 to 5, sent as flowerAmount. It starts at 1 so a unit
     * price that arrives before any tap counts as the total for one flower.
     */
    private int count = 1;
    private int cameraId;
    /**
     * flowerIds and imgFlowers are parallel arrays: index i holds flower i+1, which setImageFlower
     * relies on to highlight the first N icons.
     */
    private int[] flowerIds = new int[]{R.id.img_flower1, R.id.img_flower2, R.id.img_flower3,
            R.id.img_flower4, R.id.img_flower5};
    private ImageView[] imgFlowers = new ImageView[5];
    /**
     * receiver, receiveId and receiveType are filled from the teacher picker's result, and a null
     * receiver means no teacher has been chosen yet. unitPrice is the server's price string and
     * stays null until message 1 is handled.
     */
    private String receiveId, receiveType, receiver, unitPrice;
    private TextView txtPrice, txtReceiver, txtOrder;
    private RelativeLayout rlSelectTea, rlFlower;
    private Button btnOrder;
    private LinearLayout lyPrice;
    /**
     * isAli chooses the Alipay or WeChat path for pay() and is reset to false each time the popup
     * opens. isPaySuccess is set in onResume and returned to the caller.
     */
    private boolean isAli, isPaySuccess;
    private MobilePayContract.Presenter mPresenter;
    private String hint1 = "您可以赠送小红花给自己喜欢的老师，单次最多赠送5朵；";
    private String hint2 = "每天只能给同一个老师送一次小红花；";
    private String hint3 = "老师收到的小红花无法转让或赠送他人；";
    private String hint4 = "星课堂平台会定期对老师收到的小红花进行结算。";
    /**
     * Field initializers run in textual order, so weakRequestHandler already exists when helper is
     * constructed with it on the next line.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);
    /**
     * hints must hold four entries, because initView indexes hints[0] to hints[3].
     */
    private String[] hints = new String[]{hint1, hint2, hint3, hint4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_flower);

        statsSend();
        // mPresenter is assigned only in setPresenter, so the presenter must register itself here
        // before initData calls mPresenter.loadUnitPrice.
        new MobilePayPresenter(this, this, new MobilePayDataRemote());
        // With no intent, cameraId keeps its default of 0.
        if (getIntent() != null)
            cameraId = getIntent().getExtras().getInt("cameraId");
        initView();
        initData();
    }

    public void initView() {

        TopNavigationBar navigationBar = findViewById(R.id.topNavigationBar);
        navigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statsUpdate();
                Intent intent = new Intent();
                intent.putExtra("isPaySuccess", isPaySuccess);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        for (int i = 0; i < 5; i++) {
            imgFlowers[i] = findViewById(flowerIds[i]);
        }
        for (int i = 0; i < 5; i++) {
            imgFlowers[i].setOnClickListener(this);
        }
        txtPrice = findViewById(R.id.txt_price);
        lyPrice = findViewById(R.id.ly_price);//单价栏
        //送花按钮
        rlFlower = findViewById(R.id.ms_activity_flower);
        // The order button is built in code and anchored below the price row, lyPrice.
        final RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(44));
        lpButton.leftMargin = DisplayUtil.dip2px(12);
        lpButton.rightMargin = DisplayUtil.dip2px(12);
        lpButton.topMargin = DisplayUtil.dip2px(25);
        lpButton.addRule(RelativeLayout.BELOW, lyPrice.getId());
        btnOrder = new Button(this);
        btnOrder.setText("送花给老师");
        btnOrder.setTextColor(getResources().getColor(R.color.white));
        btnOrder.setTextSize(18);
        btnOrder.setLayoutParams(lpButton);
        btnOrder.setBackgroundDrawable(SelectorUtil.createSelector(FlowerActivity.this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4)));
        // The id has to be set here because lpLayout below anchors the hint block under
        // btnOrder.getId().
        btnOrder.setId(R.id.btn_order);
        rlFlower.addView(btnOrder);
        final RelativeLayout.LayoutParams lpLayout = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpLayout.topMargin = DisplayUtil.dip2px(15);
        lpLayout.leftMargin = DisplayUtil.dip2px(25);
        lpLayout.rightMargin = DisplayUtil.dip2px(25);
        lpLayout.addRule(RelativeLayout.BELOW, btnOrder.getId());
        LinearLayout lyLayout = new LinearLayout(this);
        lyLayout.setLayoutParams(lpLayout);
        lyLayout.setOrientation(LinearLayout.VERTICAL);
        rlFlower.addView(lyLayout);
        //类容留言区域
        final LinearLayout.LayoutParams lpLLayout = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout.LayoutParams lpImage = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout.LayoutParams lpText = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpText.leftMargin = DisplayUtil.dip2px(10);
        // Builds one horizontal row for each of the four hints: a bullet TextView followed by the
        // hint text.
        for (int i = 0; i < 4; i++) {
            LinearLayout subLayout = new LinearLayout(this);
            subLayout.setLayoutParams(lpLLayout);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView1 = new TextView(this);
            textView1.setLayoutParams(lpImage);
            textView1.setText("·");
            textView1.setTextSize(13);
            textView1.setTextColor(getResources().getColor(R.color.en_order_mobile_pay_hint_text));
            TextView textView2 = new TextView(this);
            textView2.setLayoutParams(lpText);
            textView2.setText(hints[i]);
            textView2.setTextSize(13);
            textView2.setTextColor(getResources().getColor(R.color.en_order_mobile_pay_hint_text));
            textView2.setLineSpacing(DisplayUtil.dip2px(8), 1f);
            // The extra 8dp bottom padding is added only when the API level is above Lollipop.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                textView2.setPadding(0, 0, 0, DisplayUtil.dip2px(8));
            subLayout.addView(textView1);
            subLayout.addView(textView2);
            lyLayout.addView(subLayout);
        }
        //选择老师
        rlSelectTea = findViewById(R.id.rl_select_tea);
        rlSelectTea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlowerActivity.this,
                        FlowerSelectTeaActivity.class);
                intent.putExtra("cameraId", cameraId);
                // Uses request code 0. onActivityResult ignores the request code and acts only on
                // resultCode and the returned data.
                startActivityForResult(intent, 0);
            }
        });
        //赠送小红花
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a missing teacher first, then a zero total, and only then
                // is the payment popup opened.
                if (receiver == null) {
                    Toast.makeText(FlowerActivity.this, "请选择老师", Toast.LENGTH_SHORT).show();
                } else if (price == 0) {
                    Toast.makeText(FlowerActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                } else {
                    initPopuptWindow(price);
                }
            }
        });
        txtReceiver = findViewById(R.id.txt_receiver);
    }

    public void initData() {
        // Goods type 2, the same type later passed as the second argument of pay().
        mPresenter.loadUnitPrice(2);
    }

    @Override
    public void onClick(View v) {
        // Each icon sets count to its own position. setImageFlower takes the number as an
        // argument, so it does not read count.
        switch (v.getId()) {
            case R.id.img_flower1:
                setImageFlower(1);
                count = 1;
                break;
            case R.id.img_flower2:
                setImageFlower(2);
                count = 2;
                break;
            case R.id.img_flower3:
                setImageFlower(3);
                count = 3;
                break;
            case R.id.img_flower4:
                setImageFlower(4);
                count = 4;
                break;
            case R.id.img_flower5:
                setImageFlower(5);
                count = 5;
                break;
        }
    }

    /**
     * Example: number 3 with unitPrice "9.90" highlights icons 0 to 2, resets icons 3 and 4, sets
     * price to 29.7 and shows "¥ 29.70".
     */
    public void setImageFlower(int number) {
        for (int i = 0; i < number; i++) {
            imgFlowers[i].setImageResource(R.drawable.ms_icon_flower_selected);
        }
        for (int i = number; i < 5; i++) {
            imgFlowers[i].setImageResource(R.drawable.ms_icon_flower_normal);
        }
        // Until unitPrice arrives only the icons change; price and the total are left as they are.
        if (unitPrice == null)
            return;
        price = number * Double.valueOf(unitPrice);
        txtPrice.setText("¥ " + String.format("%1$.2f", price));
    }

    public void initPopuptWindow(final double price) {
        // The content string captures cameraId, the receiver fields and count at the moment the
        // popup opens.
        String content = "{'cameraId':'" + String.valueOf(cameraId) + "'," +
                "'receiveId':'" + receiveId + "'," +
                "'receiveType':'" + receiveType + "'," +
                "'receiver':'" + receiver + "'," +
                "'flowerAmount':'" + String.valueOf(count) + "'}";

        // A fresh popup starts with isAli false until a payment row is tapped.
        isAli = false;
        popupWindow = new BasePopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout
                .ms_popwindow_phonecard_pay_way, null, false);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        RelativeLayout rlPrice = view.findViewById(R.id.rl_price);
        // The popup's own price row is hidden.
        rlPrice.setVisibility(View.GONE);
        RelativeLayout rlWechat = view.findViewById(R.id.rl_wechat);
        RelativeLayout rlAli = view.findViewById(R.id.rl_ali);
        chkWechat = view.findViewById(R.id.checkbox_wechat);
        chkAli = view.findViewById(R.id.checkbox_ali);
        // Both checkboxes are disabled, so they change only through payWaySelectedCompleted, not
        // by being tapped directly.
        chkWechat.setEnabled(false);
        chkAli.setEnabled(false);
        rlWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps go through the presenter. payWaySelectedCompleted below updates the
                // checkboxes and isAli when called with the choice.
                mPresenter.payWaySeclect(true);
            }
        });
        rlAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.payWaySeclect(false);
            }
        });
        txtOrder = view.findViewById(R.id.txt_order);
        txtOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog opened here is closed by RequestUtil.disDialog in onResume
                // when the screen comes back.
                RequestUtil.showPayDialog(FlowerActivity.this, "加载中...");
                // The total is formatted to two decimals, for example 29.7 becomes "29.70".
                mPresenter.pay(isAli, 2, String.format("%1$.2f", price), content);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(rlFlower, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void setPresenter(MobilePayContract.Presenter presenter) {
        // Gson's checkNotNull throws NullPointerException on a null presenter.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setEnabled(boolean isEnabled) {

        // txtOrder exists only after initPopuptWindow has run at least once.
        txtOrder.setEnabled(isEnabled);
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPayResult(boolean isSuccess, String output_trade_no, int type) {
        // The payment result opens WXPayEntryActivity with request code 0, the same code the
        // teacher picker uses.
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("outTradeNo", output_trade_no);
        intent.putExtra("orderType", type);
        startActivityForResult(intent, 0);
    }

    @Override
    public void payWaySelectedCompleted(boolean isWechat) {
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
    protected void onResume() {
        // Closes any dialog still showing, such as the one opened on payment confirm.
        RequestUtil.disDialog();
        // The key joins "flower", the role id and the role type. For example, role id 12 and type
        // 3 give "flower123".
        String str = "flower" + RequestUtil.getRoleId() + RequestUtil.getRoleType();
        if ((boolean) SPUtils.get(this, str, false)) {
            isPaySuccess = true;
            LabelGridItem item = new LabelGridItem();
            item.setType("1");
            item.setFaceCode("011");
            item.setLabelGridName("送给老师小红花！");
            postComment(2, item, cameraId);
            // The flag is reset to false so a later resume does not post the comment a second
            // time.
            SPUtils.put(this, "flower" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), false);
        } else {
            isPaySuccess = false;
        }
        super.onResume();
    }

    /**
     * 送花被看到 标签请求
     */
    public void postComment(int requestType, final LabelGridItem item, int cameraId) {

        // The label name is trimmed and its single quotes escaped with a backslash, so "it's" is
        // sent as "it\'s".
        String content = "{'roleId':'" + RequestUtil.getRoleId() + "',"
                + "'roleType':'" + RequestUtil.getRoleType() + "',"
                + "'cameraId':'" + cameraId + "',"
                + "'content':'" + item.getLabelGridName().toString().trim().replace
                ("'", "\\'") + "',"
                + "'type':'" + item.getType() + "',"
                + "'faceCode':'" + item.getFaceCode() + "'}";

        RequestUtil.ParseJsonInterfaceListener parseListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jObject) throws Exception {

                Bundle bundle = new Bundle();
                // When result is "success", the bundle carries State "1" and the item. Otherwise
                // State holds the server's state string.
                if (jObject.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                    bundle.putSerializable("Item", item);
                } else {
                    bundle.putString("State", jObject.getString("state"));
                }

                return bundle;
            }
        };
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "camera/comment/add",
                content, requestType, parseListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The teacher picker and the payment screen both use request code 0, so only resultCode
        // and non-null data decide whether the receiver fields are updated.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                receiver = data.getExtras().getString("receiver");
                receiveId = data.getExtras().getString("receiveId");
                receiveType = data.getExtras().getString("receiveType");
                txtReceiver.setText(receiver);
                // Saves the receiver name under "receiver" plus role id plus role type.
                SPUtils.put(this, "receiver" + RequestUtil.getRoleId() + RequestUtil.getRoleType
                        (), receiver);
            }
        }
    }

    /**
     * Equals the requestType 2 that onResume passes to postComment.
     */
    private static final int COMMENT_POST_COMPLETE = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so view
     * updates in handleMessage run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 1 comes from showUnitPrice. It sets unitPrice and price to the cost of
                // one flower, or of the flowers picked before it came.
                case 1:
                    Bundle dataBundle = msg.getData();
                    unitPrice = dataBundle.getString("price");
                    txtPrice.setText("¥ " + dataBundle.getString("price"));
                    price = Double.valueOf(unitPrice);
                    // Reapplies a selection made before the price arrived. For example, with price
                    // "9.90" and count 3, setImageFlower(3) makes the total 29.7. With count 1,
                    // price stays 9.9.
                    if (count > 1)
                        setImageFlower(count);
                    break;
            }
        }
    };

    @Override
    public void showUnitPrice(String goodsId, String price) {
        // The price is posted as message 1 to mHandler rather than written to the views directly,
        // so showUnitPrice may be called from any thread.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("price", price);
        msg.setData(bundle);
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * 获取到异常信息
     *
     * @param state
     */
    @Override
    public void showState(String state) {
        // The user sees a generic server-error toast, while the raw state is logged under the tag
        // MobilePayException.
        Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
        Log.e("MobilePayException", state);
    }

    @Override
    public void statsSend() {
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 302);
    }

    @Override
    public void statsUpdate() {
        // The statistics update is sent only once statisticId, inherited from BaseActivity, is
        // non-null.
        if (statisticId != null)
            helper.appStatisticUpdate(801, statisticId);
    }

    @Override
    public void onBackPressed() {
        statsUpdate();
        // Returns the same result as the top bar's left button, so both exits report isPaySuccess.
        Intent intent = new Intent();
        intent.putExtra("isPaySuccess", isPaySuccess);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * BaseActivity's statistics hooks delegate to the AppStatistics methods above.
     */
    @Override
    protected void statisticsSend() {
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }

}
