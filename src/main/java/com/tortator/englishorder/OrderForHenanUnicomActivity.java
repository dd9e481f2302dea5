/*
 * Shows the SMS ordering page for the daily-practice subscription, with the message text and
 * destination number read from SharedPreferences per role, or defaults when nothing is stored. The
 * SMS button hands sending to SendMessageUtil, and the text link opens OrderByMobilePayActivity in
 * its subscription flow. Leaving by the top-bar button or by the back key both report RESULT_OK.
 */
package com.tortator.englishorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.SendMessageUtil;
import com.altavio.youxuetong.R;

public class OrderForHenanUnicomActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Hides Activity.RESULT_OK here, so callers receive 100005.
     */
    public final static int RESULT_OK = 100005;

    private Button btnBySms;

    private TextView txtByMobilePay;

    private TextView txtHint;
    private TextView txtPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_order_for_henan_unicom);

        initView();

    }

    /**
     * View 初始化
     */
    public void initView() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getTitleTextView().setText("短信订购");
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        btnBySms = (Button) findViewById(R.id.btn_order_by_sms);
        txtByMobilePay = (TextView) findViewById(R.id.txt_order_by_mobile_pay);

        txtHint = (TextView) findViewById(R.id.txt_hint);
        txtPrice = (TextView) findViewById(R.id.txt_price);

        // The same stored string is both the SMS text and the monthly price shown below; for
        // example a code of "5" reads 5元/月.
        String mCode = SPUtils.get(this, RoleServ.getInstance().getSoleId() + "engSendCode", "5").toString();
        // Both keys are prefixed with the role id, so each role keeps its own code and number.
        String mSendTo = (String) SPUtils.get(this,RoleServ.getInstance().getSoleId() + "engSendTo", "10655950001");
        txtHint.setText("发送短信“" + mCode + "”，到" + mSendTo + "即可完成英语天天练订购");
        txtPrice.setText(mCode + "元/月");

        btnBySms.setOnClickListener(this);
        txtByMobilePay.setOnClickListener(this);
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_order_by_mobile_pay:
                Intent intent = new Intent(OrderForHenanUnicomActivity.this, OrderByMobilePayActivity.class);
                // false selects the subscription flow there, which asks the presenter for its
                // price.
                intent.putExtra("isBelraDor", false);
                startActivity(intent);
                break;
            case R.id.btn_order_by_sms:
                SendMessageUtil.doSendSMSToUnion(OrderForHenanUnicomActivity.this);
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Matches the top-bar back button, so either way out returns 100005.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
