/*
 * Presents two phone plans, type "1" and type "2", and opens WoCardStuInfoActivity with the chosen
 * type when the booking button is tapped. The tabs txt_23 and txt_53 set cardType, the package
 * headline and which detail table is expanded. The rows rl_23 and rl_53 only switch the expanded
 * table, tracked by is23Selected. Green highlights come from fixed strings with hard-coded span
 * indices. Usage is reported through HomePageHelper with code 301 on create and code 801 with
 * statisticId on each exit path.
 */
package com.tortator.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.util.SelectorUtil;
import com.tortator.woka.WoCardStuInfoActivity;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class WoCardStuActivity extends BaseActivity implements View.OnClickListener,AppStatistics{
    private RelativeLayout rlSure;
    private TextView btnOrder;
    private TextView txt23;
    private TextView txt53;
    private TextView txtPackage;
    private TextView txtPackageRemark;
    private RelativeLayout rl23;
    private RelativeLayout rl53;
    private RelativeLayout rlFirst;
    private TableLayout tl23;
    private TableLayout tl53;
    private ImageView img23;
    private ImageView img53;
    private View view23;
    private View view53;
    /**
     * True while the type-"1" table tl23 is shown and tl53 is hidden. onClick checks it so that
     * tapping the row that is already expanded does nothing.
     */
    private boolean is23Selected = true;
    private ScrollView scrollViewWocard;
    private TextView txtWhy;
    /**
     * Sent as the "cardType" extra on booking. initView sets it to "1", the txt_53 tab sets it to
     * "2", and the txt_23 tab sets it back to "1".
     */
    private String cardType;
    private TextView txt23Minute;
    private TextView txt53Minute;
    private TextView txt23Cost;
    private TextView txt53Cost;
    private SpannableString sp23Minute;
    private SpannableString sp53Minute;
    private SpannableString sp23Cost;
    private SpannableString sp53Cost;
    private SpannableString sp23Package;
    private SpannableString spPackageRemark;
    private ImageView imgOne;
    private ImageView imgTwo;
    private ImageView imgThree;
    private ImageView imgWoCard;
    private String url = "http://im.school.example:8088/mediafileservice/upload/images/unicom_wo_card_banner.png";
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);;
    /**
     * Field initializers run in declaration order, so weakRequestHandler already exists when
     * helper is built from it.
     */
    private HomePageHelper helper = new HomePageHelper(weakRequestHandler,this);
    /**
     * The banner is cached in memory and on disk and decoded as RGB_565, two bytes per pixel with
     * no alpha. It is downsampled by an integer factor and faded in over 150 ms.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new FadeInBitmapDisplayer(150))
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_wocard_stu);
        // Sent before any view is set up, so every creation of this screen is reported.
        statsSend();
        TopNavigationBar topNavigationBar = findViewById(R.id.topNavigationBar);
        // The top-left button reports the exit through statsUpdate before closing, the same as
        // onBackPressed.
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statsUpdate();
                finish();
            }
        });
        initView();
    }

    public void initView(){
        rlSure = (RelativeLayout) findViewById(R.id.rl_sure);

        // The booking button is created in code, styled by SelectorUtil and added to rl_sure
        // rather than declared in the layout.
        btnOrder = new TextView(this);
        SelectorUtil.setSureTextView(btnOrder, true, -1, DisplayUtil.dip2px(43), DisplayUtil.dip2px(12), DisplayUtil.dip2px(12), 0,
                DisplayUtil.dip2px(5), 12, 0, "预定", getResources().getColor(R.color.white), 20, this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed,DisplayUtil.dip2px(4));
       rlSure.addView(btnOrder);
        View view = new View(this);
        // A 1dp line is placed above the button by its id, with a 5dp bottom margin.
        RelativeLayout.LayoutParams layoutParamsDashLine = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(1));
        layoutParamsDashLine.addRule(RelativeLayout.ABOVE, btnOrder.getId());
        layoutParamsDashLine.bottomMargin = DisplayUtil.dip2px(5);
        view.setLayoutParams(layoutParamsDashLine);
        view.setBackgroundColor(getResources().getColor(R.color.eng_woka_stu_view1));
        rlSure.addView(view);

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cardType is read when the button is tapped, so the extra reflects the last tab
                // chosen.
                Intent intent = new Intent(WoCardStuActivity.this,WoCardStuInfoActivity.class);
                intent.putExtra("cardType",cardType);
                startActivity(intent);
            }
        });


        txt23 = (TextView) findViewById(R.id.txt_23);
        txt53 = (TextView) findViewById(R.id.txt_53);
        // setFakeBoldText thickens the strokes at paint level, which bolds the headings without a
        // bold typeface.
        txt23.getPaint().setFakeBoldText(true);
        txt53.getPaint().setFakeBoldText(true);

        txtPackage = (TextView) findViewById(R.id.txt_package);
        txtPackageRemark = (TextView) findViewById(R.id.txt_package_remark);
        txtPackage.getPaint().setFakeBoldText(true);
        txtPackageRemark.getPaint().setFakeBoldText(true);

        rl23 = (RelativeLayout) findViewById(R.id.rl_23);
        rl53 = (RelativeLayout) findViewById(R.id.rl_53);
        rl23.setOnClickListener(this);
        rl53.setOnClickListener(this);

        tl23 = (TableLayout) findViewById(R.id.tl_23);
        tl53 = (TableLayout) findViewById(R.id.tl_53);

        // Unlike the rows above, the tabs change the selected plan itself, not only the expanded
        // table.
        txt23.setOnClickListener(this);
        txt53.setOnClickListener(this);

        view23 = findViewById(R.id.view_23);
        view53 = findViewById(R.id.view_53);

        img23 = (ImageView) findViewById(R.id.img_23);
        img53 = (ImageView) findViewById(R.id.img_53);

        txtWhy = (TextView) findViewById(R.id.txt_why);
        txtWhy.setOnClickListener(this);

        rlFirst = (RelativeLayout) findViewById(R.id.rl_first);

        scrollViewWocard = (ScrollView) findViewById(R.id.scroll_view_wocard);

        // Type "1" starts selected, which matches is23Selected starting as true and the type-"1"
        // package text set below.
        cardType = "1";

        sp23Package = new SpannableString("套餐含100分钟/月+1174MB流量/月");
        // Span end indices are exclusive. In this string, 3 to 6 covers "100" and 11 to 15 covers
        // "1174", so only the figures turn green.
        sp23Package.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),3,6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sp23Package.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),11,15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        txtPackage.setText(sp23Package);

        spPackageRemark = new SpannableString("(接听免费，赠来电显示、校园直播7元包)");
        // Indices 3 to 5 cover "免费" and 6 to 7 the single character "赠". Neither tab handler
        // changes this remark.
        spPackageRemark.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),3,5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spPackageRemark.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),6,7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        txtPackageRemark.setText(spPackageRemark);

        txt23Minute = (TextView) findViewById(R.id.txt_23_minute);
        txt53Minute = (TextView) findViewById(R.id.txt_53_minute);

        txt23Cost = (TextView) findViewById(R.id.txt_23_cost);
        txt53Cost = (TextView) findViewById(R.id.txt_53_cost);

        // On API level 21 and below, the four detail texts get a bottom padding of minus 8dp and
        // every other side becomes 0. Newer versions keep the layout's padding.
        if(Build.VERSION.SDK_INT<=21) {
            txt23Minute.setPadding(0, 0, 0, -DisplayUtil.dip2px(8));
            txt53Minute.setPadding(0,0,0,-DisplayUtil.dip2px(8));
            txt23Cost.setPadding(0,0,0,-DisplayUtil.dip2px(8));
            txt53Cost.setPadding(0,0,0,-DisplayUtil.dip2px(8));
        }

        sp23Minute = new SpannableString("100分钟本地拨打长市合一分钟数");
        // Indices 0 to 5 cover "100分钟".
        sp23Minute.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),0,5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txt23Minute.setText(sp23Minute);

        sp53Minute = new SpannableString("260分钟本地拨打长市合一分钟数,赠送240分钟省内语音分钟数，共12个月（促销赠送的省内语音不支持共享）");
        sp53Minute.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),0,5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Indices 19 to 24 cover the second figure, "240分钟", which follows the comma at index 16
        // and "赠送".
        sp53Minute.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),19,24, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txt53Minute.setText(sp53Minute);

        sp23Cost = new SpannableString("基础套餐月费16元，校园直播功能费7元，接听免费，赠送来电显示");
        // In both cost strings, 20 to 24 covers "接听免费" and 25 to 31 runs to the end, "赠送来电显示". The
        // monthly fees themselves are not colored.
        sp23Cost.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),20,24, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sp23Cost.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),25,31, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txt23Cost.setText(sp23Cost);

        sp53Cost = new SpannableString("基础套餐月费46元，校园直播功能费7元，接听免费，赠送来电显示");
        sp53Cost.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),20,24, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sp53Cost.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),25,31, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txt53Cost.setText(sp53Cost);

        // The three images must have AnimationDrawable backgrounds in the layout, or the casts
        // below throw ClassCastException. Each animation starts at once.
        imgThree = (ImageView) findViewById(R.id.img_three);
        imgTwo = (ImageView) findViewById(R.id.img_two);
        imgOne = (ImageView) findViewById(R.id.img_one);
        ((AnimationDrawable) imgThree.getBackground()).start();
        ((AnimationDrawable) imgTwo.getBackground()).start();
        ((AnimationDrawable) imgOne.getBackground()).start();

        imgWoCard = (ImageView) findViewById(R.id.img_wocard);
        // The shared ImageLoader instance loads the banner asynchronously with the options above.
        // It must already have been initialized with a configuration, or displayImage throws.
        ImageLoader.getInstance().displayImage(url,imgWoCard,options);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_23:
                // If this row is already expanded, nothing happens. Each branch shows one table
                // and hides the other, so a tap never leaves both collapsed.
                if(!is23Selected){
                    is23Selected = true;
                    tl23.setVisibility(View.VISIBLE);
                    // The up arrow marks the expanded row and the down arrow marks the collapsed
                    // one.
                    img53.setImageResource(R.drawable.en_icon_woka_stu_down);
                    img23.setImageResource(R.drawable.en_icon_woka_stu_up);
                    tl53.setVisibility(View.GONE);
                }

                break;
            case R.id.rl_53:
                if(is23Selected){
                    is23Selected = false;
                    tl23.setVisibility(View.GONE);
                    img53.setImageResource(R.drawable.en_icon_woka_stu_up);
                    img23.setImageResource(R.drawable.en_icon_woka_stu_down);
                    tl53.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.txt_23:
                // The tab branch repeats the rl_23 expansion without the is23Selected check. It
                // also sets cardType, the underline, the tab colors and the package headline.
                cardType = "1";
                view23.setVisibility(View.VISIBLE);
                view53.setVisibility(View.INVISIBLE);
                txt23.setTextColor(getResources().getColor(R.color.txt_green));
                txt53.setTextColor(getResources().getColor(R.color.eng_woka_stu_common_gray));

                txtPackage.setText(sp23Package);

                is23Selected = true;
                tl23.setVisibility(View.VISIBLE);
                img53.setImageResource(R.drawable.en_icon_woka_stu_down);
                img23.setImageResource(R.drawable.en_icon_woka_stu_up);
                tl53.setVisibility(View.GONE);

                break;
            case R.id.txt_53:
                cardType = "2";
                view23.setVisibility(View.INVISIBLE);
                view53.setVisibility(View.VISIBLE);
                txt23.setTextColor(getResources().getColor(R.color.eng_woka_stu_common_gray));
                txt53.setTextColor(getResources().getColor(R.color.txt_green));
                // The type-"2" headline is rebuilt on each tap. Indices 3 to 6 cover "500" and 11
                // to 14 cover "6GB".
                SpannableString sp53 = new SpannableString("套餐含500分钟/月+6GB流量/月");
                sp53.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),3,6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sp53.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)),11,14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                txtPackage.setText(sp53);

                is23Selected = false;
                tl23.setVisibility(View.GONE);
                img53.setImageResource(R.drawable.en_icon_woka_stu_up);
                img23.setImageResource(R.drawable.en_icon_woka_stu_down);
                tl53.setVisibility(View.VISIBLE);

                break;
            case R.id.txt_why:
                // Scrolls to an absolute vertical offset equal to rlFirst's measured height.
                // Before the first layout pass that height is 0, so the view stays at the top.
                scrollViewWocard.scrollTo(0,rlFirst.getMeasuredHeight());
                break;
        }
    }

    @Override
    public void statsSend() {
        // Code 301 identifies this screen in the statistics request.
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 301);
    }

    @Override
    public void statsUpdate() {
        // statisticId is inherited. No update is sent while it is null, so an exit before it is
        // set goes unreported.
        if(statisticId!=null){
            helper.appStatisticUpdate(801, statisticId);
        }

    }

    @Override
    public void onBackPressed() {
        // The exit is reported before the default back handling finishes the activity.
        statsUpdate();
        super.onBackPressed();
    }

    /**
     * The base-class hooks route to the same AppStatistics methods, so both paths send identical
     * codes.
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
