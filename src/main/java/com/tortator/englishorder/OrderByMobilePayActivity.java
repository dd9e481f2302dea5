/*
 * Runs checkout for two flows chosen by the isBelraDor extra: a paid course or course group, whose
 * name and prices come from a CourseDetail in the intent, and a subscription, whose price is
 * fetched through the presenter. onCreate reads the extras into fields before initView and
 * initData, which both branch on them. Clicks on the button and on the pay rows go to the
 * presenter, which reports back through the MobilePayContract.View methods, and price and error
 * updates are posted through mHandler. showPayResult opens WXPayEntryActivity with the outcome,
 * and onResume closes the course flow once a stored order flag is set.
 */
package com.tortator.englishorder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.app.core.DBHelper;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.bean.CourseDetail;
import com.belrador.bean.CourseVideo;
import com.belrador.util.VipHelper;
import com.google.gson.internal.$Gson$Preconditions;
import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Checkout screen for either a single course, a course group or the English daily-practice
 * subscription; isBelraDor from the launching intent picks which layout and pay request are
 * used.
 */
public class OrderByMobilePayActivity extends BaseActivity implements MobilePayContract.View{

    /**
     * Hides Activity.RESULT_OK inside this class, so setResult here reports 100006 and callers
     * must compare against this constant, not the framework one.
     */
    public final static int RESULT_OK = 100006;

    private CheckBox chkWechat;
    private CheckBox chkAli;
    private RelativeLayout rlWechat;
    private RelativeLayout rlAli;

    private TextView txtUnitPrice;
    private Button btnOrder;

    /**
     * True for Alipay and false for WeChat Pay; it starts false, so an order placed before any row
     * is picked passes false to the presenter.
     */
    private boolean isAli;

    private RelativeLayout rlOrderByMobilePay;

    private TextView txtCourseName;
    private TextView txtOriginalPrice;
    private TextView txtDiscountedPrice;
    private TextView txtDiscount;
    private ImageView imageCourse;

    private LinearLayout lyBelraDor;
    private LinearLayout lyEngDetail;

    private ProgressDialog progressDialog;
    private LinearLayout lyPayWay;

    /**
     * Read from the intent; true selects the course layout, the course pay request and the
     * order-flag check in onResume, and false selects the subscription layout and the result code
     * on leaving.
     */
    private boolean isBelraDor;
    private String url;
    private String courseName;
    //特惠价格
    private String discountedPrice;
    //原价
    private String originalPrice;
    //课程 id
    private int excLessonId;
    //课程套餐 id
    private int excLessonGroupId;

    /**
     * True when the whole group is bought, in which case excLessonId is 0 and excLessonGroupId
     * holds the group id; a single lesson is the reverse.
     */
    private boolean isCourseGroup;

    /**
     * Raw string extra; "1" turns purchaseType into "3" in the pay request, and the value is also
     * passed to VipHelper.useVip to pick the lesson price.
     */
    private String isVip;

    private MobilePayContract.Presenter mPresenter;

    private String hint1 = "当前若无订购，购买后立即生效；当前若已订购英语天天练，续费后有效期顺延。";
    private String hint2 = "订购、续费成功后，相应费用不予退还";

    /**
     * Each entry becomes one bulleted line under the order button in the subscription flow; the
     * loop that builds them runs exactly twice, matching this array.
     */
    private String[] hints = {hint1, hint2};

    /**
     * Index into mCourseDetail.getVideos() of the lesson being bought; it is read only for
     * single-lesson purchases.
     */
    private int currentIndex;

    private CourseDetail mCourseDetail;

    @Override
    public void setPresenter(MobilePayContract.Presenter presenter) {
        // A null presenter fails here rather than at the first click that uses mPresenter.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_order_by_mobile_pay);

        // the presenter registers itself through setPresenter
        new MobilePayPresenter(this,this,new MobilePayDataRemote());

        if (getIntent() != null) {
            // getExtras() is dereferenced without a null check, so the launching intent must carry
            // at least one extra, as the caller in this package does with isBelraDor.
            isBelraDor = getIntent().getExtras().getBoolean("isBelraDor");
            if (isBelraDor) {
                isCourseGroup = getIntent().getExtras().getBoolean("isCourseGroup");
                // The caller must supply this detail, since both branches below read their ids,
                // titles and prices from it.
                mCourseDetail = (CourseDetail) getIntent().getExtras().get("courserDetail");
                isVip = getIntent().getStringExtra("isVip");
                if (isCourseGroup) {
                    excLessonId = 0;
                    // Integer.valueOf throws NumberFormatException unless the id string is a plain
                    // integer; for example "42" gives 42.
                    excLessonGroupId = Integer.valueOf(mCourseDetail.getId());
                    courseName = mCourseDetail.getTitle();
                    originalPrice = mCourseDetail.getOriginalPrice();
                    discountedPrice = mCourseDetail.getRealPayPrice();
                } else {
                    currentIndex = getIntent().getExtras().getInt("currentIndex");
                    // currentIndex must lie within the videos list, otherwise get throws.
                    CourseVideo courseVideo = mCourseDetail.getVideos().get(currentIndex);
                    excLessonId = Integer.valueOf(courseVideo.getId());
                    excLessonGroupId = 0;
                    courseName = courseVideo.getTitle();
                    originalPrice = courseVideo.getOriginalPrice();
                    // VipHelper.useVip chooses between the VIP price and the regular discounted
                    // price; only the chosen one becomes discountedPrice, which initData shows and
                    // subtracts from originalPrice.
                    if (VipHelper.useVip(isVip, courseVideo.getIsFree(), courseVideo.getVipPrice(), courseVideo.getDiscountedPrice())) {
                        discountedPrice = courseVideo.getVipPrice();
                    } else {
                        discountedPrice = courseVideo.getDiscountedPrice();
                    }
                }
                // The banner of the whole course is the picture for both group and single-lesson
                // purchases.
                url = mCourseDetail.getBannerCover();
            }
        }

        // Order matters: initView branches on isBelraDor, and initData needs both the views and
        // mPresenter, so both calls come after the extras are read and the presenter is created.
        initView();
        initData();
    }

    public void initView() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

        lyBelraDor = (LinearLayout) findViewById(R.id.ly_fine_course);
        lyEngDetail = (LinearLayout) findViewById(R.id.ly_eng_detail);

        imageCourse = (ImageView) findViewById(R.id.img_course);
        txtCourseName = (TextView) findViewById(R.id.txt_course_name);
        txtOriginalPrice = (TextView) findViewById(R.id.txt_original_price);
        txtDiscountedPrice = (TextView) findViewById(R.id.txt_discounted_price);
        txtDiscount = (TextView) findViewById(R.id.txt_discount);

        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the subscription flow reports RESULT_OK to its caller; the course flow
                // returns the default result.
                if (!isBelraDor) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        rlOrderByMobilePay = (RelativeLayout) findViewById(R.id.en_layout_activity_english_order);
        txtUnitPrice = (TextView) findViewById(R.id.txt_unitPrice);

        rlWechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        rlAli = (RelativeLayout) findViewById(R.id.rl_ali);

        chkWechat = (CheckBox) findViewById(R.id.checkbox_wechat);
        chkAli = (CheckBox) findViewById(R.id.checkbox_ali);

        // The boxes only mirror the choice: taps land on the surrounding rows, whose clicks go to
        // the presenter, and payWaySelectedCompleted sets both boxes.
        chkWechat.setEnabled(false);
        chkAli.setEnabled(false);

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

        lyPayWay = (LinearLayout) findViewById(R.id.ly_pay_way);

        // The button is 44dp high with 12dp side margins and sits 25dp below the pay-way block.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(44));
        params.leftMargin = DisplayUtil.dip2px(12);
        params.rightMargin = DisplayUtil.dip2px(12);
        params.topMargin = DisplayUtil.dip2px(25);
        params.addRule(RelativeLayout.BELOW, lyPayWay.getId());

        // Built in code instead of in the layout; it is given a fixed id so the hint block can be
        // anchored under it with RelativeLayout.BELOW.
        btnOrder = new Button(this);
        btnOrder.setTextColor(getResources().getColor(R.color.white));
        btnOrder.setLayoutParams(params);
        btnOrder.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4)));
        btnOrder.setId(R.id.btn_order);
        rlOrderByMobilePay.addView(btnOrder);

        if (isBelraDor) {
            topNavigationBar.getTitleTextView().setText("购买课程");
            lyBelraDor.setVisibility(View.VISIBLE);
            btnOrder.setText("确定支付");
            btnOrder.setTextSize(18);
        } else {
            topNavigationBar.getTitleTextView().setText("订购");
            lyEngDetail.setVisibility(View.VISIBLE);
            // Placeholder text until showUnitPrice delivers the fetched price and mHandler
            // replaces it.
            btnOrder.setText("确定支付 ¥0元");
            btnOrder.setTextSize(20);

            RelativeLayout.LayoutParams paramsProp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsProp.topMargin = DisplayUtil.dip2px(15);
            paramsProp.leftMargin = DisplayUtil.dip2px(25);
            paramsProp.rightMargin = DisplayUtil.dip2px(25);
            paramsProp.addRule(RelativeLayout.BELOW, btnOrder.getId());

            LinearLayout ll = new LinearLayout(this);
            ll.setLayoutParams(paramsProp);
            ll.setOrientation(LinearLayout.VERTICAL);
            rlOrderByMobilePay.addView(ll);

            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams paramsPot = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            paramsTv.leftMargin = DisplayUtil.dip2px(10);

            for (int i = 0; i < 2; i++) {
                LinearLayout layout = new LinearLayout(this);
                layout.setLayoutParams(llParams);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                TextView txtPot = new TextView(this);
                txtPot.setLayoutParams(paramsPot);
                txtPot.setText("·");
                txtPot.setTextSize(13);
                txtPot.setTextColor(getResources().getColor(R.color.en_order_mobile_pay_hint_text));

                TextView txtHint = new TextView(this);
                txtHint.setLayoutParams(paramsTv);
                txtHint.setText(hints[i]);
                txtHint.setTextSize(13);
                txtHint.setTextColor(getResources().getColor(R.color.en_order_mobile_pay_hint_text));
                txtHint.setLineSpacing(DisplayUtil.dip2px(8), 1);
                // The extra bottom padding between hint lines is added only above API 21, that is
                // from API 22 on.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    txtHint.setPadding(0, 0, 0, DisplayUtil.dip2px(8));
                }
                layout.addView(txtPot);
                layout.addView(txtHint);
                ll.addView(layout);
            }
        }

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBelraDor) {
                    // VIP users ("1") send purchaseType "3" and everyone else sends "1"; for
                    // example a null isVip gives "1".
                    String purchaseType = "1".equals(isVip)? "3" : "1";
                    String payParams = "{'mobile':'" + getMobile() + "',"
                            + "'excLessonId':'" + excLessonId + "',"
                            + "'excLessonGroupId':'" + excLessonGroupId + "',"
                            + "'isVip':'" + isVip + "',"
                            + "'purchaseType':'" + purchaseType + "'}";
                    // The loading dialog stays up until onResume calls RequestUtil.disDialog on
                    // returning to this screen.
                    RequestUtil.showPayDialog(OrderByMobilePayActivity.this, "加载中...");
                    // Pay type 5 with the course payload; the subscription branch uses type 0 and
                    // no payload.
                    mPresenter.pay(isAli, 5, null, payParams);
                } else {
                    mPresenter.pay(isAli, 0, null, null);
                }
            }
        });
    }

    public void initData() {
        if (!isBelraDor) {
            // The subscription price is not known locally, so the presenter fetches it and answers
            // through showUnitPrice.
            mPresenter.loadUnitPrice(0);
        } else {
            ImageLoader.getInstance().displayImage(url, imageCourse, options);
            txtCourseName.setText(courseName);
            txtOriginalPrice.setText("¥ " + format(originalPrice));
            txtDiscountedPrice.setText("小计：" + format(discountedPrice));
            // Both prices must be numeric strings; for example an original "99" and a discounted
            // "69" give 30.0, shown as 优惠30.00.
            txtDiscount.setText("优惠" + format(String.valueOf((Double.valueOf(originalPrice)
                    - Double.valueOf(discountedPrice)))));
        }
    }

    /**
     * A new dialog is made on each call and only the latest is kept in progressDialog; a touch
     * outside does not dismiss it.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void payWaySelectedCompleted(boolean isWechat) {
        // Picking one way clears the other, so exactly one box is checked and isAli matches the
        // highlighted row.
        if (isWechat) {
            chkWechat.setChecked(true);
            rlWechat.setBackgroundColor(getResources().getColor(R.color.en_order_pay_way_selected));
            chkAli.setChecked(false);
            rlAli.setBackgroundColor(getResources().getColor(R.color.white));
            isAli = false;
        } else {
            chkAli.setChecked(true);
            rlAli.setBackgroundColor(getResources().getColor(R.color.en_order_pay_way_selected));
            rlWechat.setBackgroundColor(getResources().getColor(R.color.white));
            chkWechat.setChecked(false);
            isAli = true;
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        btnOrder.setEnabled(isEnabled);
    }

    @Override
    public void showPayResult(boolean isSuccess, String orderNumber, int orderType) {
        // The outcome goes to WXPayEntryActivity whichever way was used to pay, and this screen
        // stays on the back stack beneath it.
        Intent intent = new Intent(this,WXPayEntryActivity.class);
        intent.putExtra("isSuccess",isSuccess);
        intent.putExtra("outTradeNo",orderNumber);
        intent.putExtra("orderType",orderType);
        startActivity(intent);
    }

    @Override
    public void showUnitPrice(String unitPrice, String price) {
        // Ignored in the course flow, whose prices come from the intent; otherwise the two strings
        // go to mHandler as message 1.
        if (!isBelraDor) {
            // Handing the update to mHandler lets the presenter call this from any thread, because
            // the views are touched only in handleMessage on the handler's own thread.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("unitPrice", unitPrice);
            bundle.putString("price", price);
            message.setData(bundle);
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onBackPressed() {
        if (!isBelraDor) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void showState(String state) {
        // Message 2 shows a generic server-error toast, while the detailed state goes only to the
        // log.
        Message msg = new Message();
        msg.what = 2;
        mHandler.sendMessage(msg);
        Log.e("MobilePayException", state);
    }

    /**
     * Scans every row of the user table and keeps the mobile of the last row whose loginflag and
     * logintype are both "1"; it returns null when no row matches.
     */
    public String getMobile() {
        DBHelper dbHelper = new DBHelper(this);
        Cursor cursor = dbHelper.query("user");
        String mobile = null;
        while (cursor.moveToNext()) {
            String loginFlag = cursor.getString(cursor.getColumnIndex("loginflag"));
            String loginType = cursor.getString(cursor.getColumnIndex("logintype"));
            // Both columns are expected to be filled, since a null loginflag or logintype would
            // throw on equals.
            if (loginFlag.equals("1") && loginType.equals("1")) {
                mobile = cursor.getString(cursor.getColumnIndex("mobile"));
            }
        }
        return mobile;
    }

    /**
     * Created with the no-argument constructor while the activity is built, so handleMessage runs
     * on that thread's looper; what 1 updates the price views and what 2 shows the server error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                txtUnitPrice.setText(bundle.getString("unitPrice"));
                btnOrder.setText("确定支付 ¥" + bundle.getString("price") + "元");
            } else if (msg.what == 2) {
                Toast.makeText(OrderByMobilePayActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The same placeholder picture is shown while loading, for an empty URL and on failure.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_gf_default_photo)
            .showImageForEmptyUri(R.drawable.ic_gf_default_photo)
            .showImageOnLoading(R.drawable.ic_gf_default_photo)
            .considerExifParams(true)
            .build();

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the pay dialog opened by the order button each time the screen comes back to the
        // foreground.
        RequestUtil.disDialog();
        if (isBelraDor) {
            // close the page once the course order has been recorded
            boolean flag = (boolean) SPUtils.get(this, "orderBelraDor" + RequestUtil.getRoleId()
                    + RequestUtil.getRoleType(), false);
            if (flag) {
                finish();
            }
        }
    }
    // 格式化金额
    public String format(String amount) {

        // Rounds to two decimals, so "12.5" becomes "12.50" and "9.999" becomes "10.00"; a null or
        // non-numeric amount throws.
        return String.format("%1$.2f", Double.valueOf(amount));

    }

}
