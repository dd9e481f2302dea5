/*
 * Shows the subscription status for the English daily practice and lets the user renew it.
 * onCreate reads whether the subscription was made by SMS, builds the views and sets the first
 * state. For SMS subscriptions the renew button is hidden and a fixed in-use status is shown.
 * Otherwise every onResume sends an order-state query through RequestUtil with weakRequestHandler.
 * handlerRequestResult then turns the returned expiry time into an expiry line and an in-use or
 * expired status.
 */
package com.tortator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.englishorder.EngTtlOrderByActivity;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 英语天天练 订购
 */
public class EngTtlOrderActivity extends BaseActivity {

    /**
     * txtOrderFee gets the in-use or expired status and txtOrderState gets the expiry line;
     * initData and the handler both write them.
     */
    private TextView txtOrderFee, txtOrderState;
    /**
     * Read once in onCreate. When true, the renew button stays hidden and onResume skips the
     * server query.
     */
    private boolean isSms; //判断是否为短信订购
    /**
     * Filled from the launching intent when present, then overwritten by each query reply, with
     * null when the reply carries no expiry.
     */
    private String webOrderExpireTime;
    /**
     * Used both as the request type that onResume sends and as the handler case that reads the
     * reply.
     */
    private static final int ORDER_STATE_CHECK = 1;
    private RelativeLayout relativeLayoutEngOrder;
    private LinearLayout lyEngDetail; //英语详情布局
    private Button btnOrder;

    /**
     * Passed to RequestUtil.getRequestData; replies are read in handlerRequestResult by their what
     * code.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 100:
                int functionType = (Integer) msg.obj;
                break;
            case ORDER_STATE_CHECK:
                Bundle b = msg.getData();
                // getString yields null when the parser found no webOrderExpireTime in the reply,
                // and the next check handles that.
                webOrderExpireTime = b.getString("webOrderExpireTime");
                // 未返回有效期时不更新显示
                if (webOrderExpireTime == null) {
                    break;
                }
                // Keeps the first ten characters, the yyyy-MM-dd day part, so the value must be at
                // least that long; any time of day is dropped.
                String endTime = webOrderExpireTime.substring(0, 10);
                txtOrderState.setText("有效期至" + endTime);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting today and parsing it back with the same pattern gives midnight today,
                // so both dates compare by day only.
                String nowTime = sdf.format(new Date());
                try {
                    Date endDate = sdf.parse(endTime);
                    Date nowDate = sdf.parse(nowTime);
                    // The comparison is strict: an end day after today shows 使用中, while an end day
                    // equal to today or earlier shows 已到期.
                    if (endDate.getTime() > nowDate.getTime()) {
                        txtOrderFee.setText("使用中");
                    } else {
                        txtOrderFee.setText("已到期");
                    }
                } catch (Exception e) {
                    Log.e("EngTtlOrderActivity", e.toString());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_engttl_order);
        if (getIntent() != null) {
            // A missing isSms extra reads as false, which takes the path with the renew button and
            // the server query.
            isSms = getIntent().getExtras().getBoolean("isSms");
            if (getIntent().hasExtra("webOrderExpireTime")) {
                webOrderExpireTime = getIntent().getExtras().getString("webOrderExpireTime");
            }
        }
        // initView must run before initData, which toggles the btnOrder created there.
        initView();
        initData();
    }

    public void initView() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getTitleTextView().setText("英语天天练订购");
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtOrderFee = (TextView) findViewById(R.id.txt_order_fee);
        txtOrderState = (TextView) findViewById(R.id.txt_order_state);
        relativeLayoutEngOrder = (RelativeLayout) findViewById(R.id.en_activity_my_order);
        lyEngDetail = (LinearLayout) findViewById(R.id.ly_eng_detail);
        //在详情布局下方添加续订按钮
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(44));
        layoutParams.leftMargin = DisplayUtil.dip2px(12);
        layoutParams.rightMargin = DisplayUtil.dip2px(12);
        layoutParams.topMargin = DisplayUtil.dip2px(25);
        layoutParams.addRule(RelativeLayout.BELOW, lyEngDetail.getId());
        btnOrder = new Button(this);
        btnOrder.setText("续订");
        btnOrder.setTextColor(getResources().getColor(R.color.white));
        btnOrder.setTextSize(18f);
        btnOrder.setLayoutParams(layoutParams);
        // The background is a selector built from the normal and pressed green colors, so touches
        // show a pressed state.
        btnOrder.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4)));
        relativeLayoutEngOrder.addView(btnOrder);
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EngTtlOrderActivity.this, EngTtlOrderByActivity.class);
                // onResume runs when this screen returns to the front and queries again, so the
                // status reflects a renewal made on the next screen.
                startActivityForResult(intent, 1);
            }
        });
    }

    public void initData() {
        if (isSms) {
            // SMS subscriptions are not renewed here: the button is hidden and a fixed in-use
            // status takes the place of the server result.
            btnOrder.setVisibility(View.GONE);
            txtOrderState.setText("订购状态");
            txtOrderFee.setText("使用中");
        } else {
            btnOrder.setVisibility(View.VISIBLE);
        }
    }

    private void checkOrderState(final int functionType) {
        // The parser turns the JSON reply into a Bundle. isOrder and isShowOrderOption are read
        // with getString, which throws if either key is absent. isUnicomHN and webOrderExpireTime
        // are copied only when present.
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener =
                new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject resultJson) throws Exception {
                        Bundle bundle = new Bundle();
                        bundle.putString("isOrder", resultJson.getString("isOrder"));
                        bundle.putString("isShowOrderOption", resultJson.getString("isShowOrderOption"));
                        if (resultJson.has("isUnicomHN")) {
                            bundle.putString("isUnicomHN", resultJson.getString("isUnicomHN"));
                        }
                        if (resultJson.has("webOrderExpireTime")) {
                            bundle.putString("webOrderExpireTime", resultJson.getString("webOrderExpireTime"));
                        }
                        // functionType is stored as a string; the shown handler reads only
                        // webOrderExpireTime from this bundle.
                        bundle.putString("functionType", String.valueOf(functionType));
                        return bundle;
                    }
                };
        // The request body is a single-quoted, JSON-like string built from the current role id and
        // role type.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "student/queryEngStuOrderstateByJson", params, functionType, parseJsonInterfaceListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries again on every resume for non-SMS users, both at first start and on each return
        // from the renewal screen.
        if (!isSms) {
            checkOrderState(ORDER_STATE_CHECK);
        }
    }
}
