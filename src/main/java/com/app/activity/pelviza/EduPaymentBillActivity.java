/*
 * Shows the details of one payment bill that arrives in the launching intent as a serialized
 * EduPayment, along with the student's name and class taken from the current role's Youxuetong.
 * actionStart is the entry point that puts the payment into the intent, and onCreate reads it
 * back. onCreate then runs initTopBar, initView and refreshLayout in that order, because
 * refreshLayout writes into the views that initView binds. The screen only displays data and
 * changes nothing.
 */
package com.app.activity.pelviza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.bean.EduPayment;
import com.app.bean.Youxuetong;
import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

//缴费账单详情
public class EduPaymentBillActivity extends BaseActivity {
    // intent传值常量
    public static final String INTENT_EXTRA_EDU_PAYMENT = "INTENT_EXTRA_EDU_PAYMENT";

    private TextView tvTitle;
    private TextView tvMoney;
    private TextView tvDesc;
    private TextView tvCreator;
    private TextView tvCreateTime;
    private TextView tvDeadline;
    private TextView tvName;
    private TextView tvClassName;
    private TextView tvPayTime;
    private LinearLayout llTradeNo;
    private TextView tvTradeNo;

    private EduPayment mEduPayment = null;
    private Youxuetong yxt = null;


    /**
     * 启动自身
     *
     * @param context context
     * @param payment 交费项对象
     */
    public static void actionStart(Context context, EduPayment payment) {
        Intent intent = new Intent(context, EduPaymentBillActivity.class);
        intent.putExtra(INTENT_EXTRA_EDU_PAYMENT, payment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_payment_paid);
        // This is null if the activity was started without the extra. In that case refreshLayout
        // skips the bill fields and hides the trade-number row.
        mEduPayment = (EduPayment) getIntent().getSerializableExtra(INTENT_EXTRA_EDU_PAYMENT);
        yxt = RoleServ.getInstance().getYxt();
        initTopBar();
        initView();
        refreshLayout();
    }

    /**
     * 初始化topbar
     */
    private void initTopBar() {
        // Only the left button is shown, and it closes the screen. The right button is hidden.
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        // 设置中央的titleTextView
        topNavigationBar.setTitleText("账单详情");
        // 设置左侧按钮
        ImageView imageViewLeft = topNavigationBar.getLeftButton();
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageViewLeft.setVisibility(View.VISIBLE);
        topNavigationBar.getRightButton().setVisibility(View.GONE);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvCreator = (TextView) findViewById(R.id.tv_creator);
        tvCreateTime = (TextView) findViewById(R.id.tv_createTime);
        tvDeadline = (TextView) findViewById(R.id.tv_deadline);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvClassName = (TextView) findViewById(R.id.tv_className);
        tvPayTime = (TextView) findViewById(R.id.tv_payTime);
        llTradeNo = (LinearLayout) findViewById(R.id.ll_tradeNo);
        tvTradeNo = (TextView) findViewById(R.id.tv_tradeNo);

    }

    /**
     * 刷新布局
     */
    private void refreshLayout() {

        if (mEduPayment != null) {
            tvTitle.setText(mEduPayment.getPayTitle());
            // Forces two decimal places whatever the stored amount looks like. For example, "12.5"
            // becomes "12.50" and "300" becomes "300.00".
            String strMoney = String.format("%1$.2f", Double.valueOf(mEduPayment.getPayAmount()));
            tvMoney.setText(strMoney);

            // The description line is hidden when the text is null or empty. Otherwise it is shown
            // behind the fixed "缴费明细：" prefix.
            if (TextUtils.isEmpty(mEduPayment.getPayDescription())) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText("缴费明细：" + mEduPayment.getPayDescription());
            }

            tvCreator.setText(mEduPayment.getCreateUser());
            // Creation time, deadline and payment time all go through the payment's own
            // getFormattedDate, so they share one display format.
            tvCreateTime.setText(mEduPayment.getFormattedDate(mEduPayment.getCreateTime()));
            tvDeadline.setText(mEduPayment.getFormattedDate(mEduPayment.getEndDate()));
            tvPayTime.setText(mEduPayment.getFormattedDate(mEduPayment.getPayTime()));
        }

        // The role name must contain both "[" and "]". For example, "Name[Class 3]" splits into
        // "Name" and "Class 3". The split uses the last bracket pair, so any earlier "[" stays in
        // the name.
        if (yxt != null) {
            // 角色名格式：姓名[班级]
            String strRoleName = yxt.getRoleName();
            String name = strRoleName.substring(0, strRoleName.lastIndexOf("["));
            String className = strRoleName.substring(strRoleName.lastIndexOf("[") + 1, strRoleName.lastIndexOf("]"));
            tvName.setText(name);
            tvClassName.setText(className);
        }

        // The trade-number row appears only when a payment is present and its trade number is
        // non-empty.
        if (mEduPayment == null || TextUtils.isEmpty(mEduPayment.getTradeNo())) {
            llTradeNo.setVisibility(View.GONE);
        } else {
            llTradeNo.setVisibility(View.VISIBLE);
            tvTradeNo.setText(mEduPayment.getTradeNo());
        }
    }
}
