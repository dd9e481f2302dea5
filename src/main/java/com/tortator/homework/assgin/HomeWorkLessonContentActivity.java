/*
 * Shows a landscape WebView page for choosing lesson-text homework in the current unit, then hands
 * the choice back to the calling screen. initView loads the unit's sections into a title-bar
 * dropdown and registers the WebAppInterface under the name "Android". initData then loads the
 * local HTML page. The page calls back through that interface to fetch lesson data for the
 * selected sectionId and unitid, to read or set a delay value, and finally to submit the picked
 * items, which ends the activity with RESULT_SUCCESS. Picking another section in the dropdown
 * updates sectionId and reloads the page.
 */
package com.tortator.homework.assgin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.app.core.RoleServ;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.tortator.dao.bean.EngSection;
import com.tortator.phonereceiver.IEventPhone;
import com.tortator.service.SettingManagerService;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.ShowPopWindowUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课文
 */
public class HomeWorkLessonContentActivity extends BaseWebActivity implements IEventPhone {

    /**
     * Result code that submitLesson passes to setResult, used in place of RESULT_OK.
     */
    public final static int RESULT_SUCCESS = 1;
    private Runnable run;
    private EnglishRequestToServer englishRequestToServer;
    /**
     * Last delay value the page set through getDelayTime; it stays 0 until the page sets one.
     */
    private long delaytime =0;

    /**
     * Section and unit that getHomeworkLessonContent sends to the server. sectionId stays 0 if the
     * unit has no sections.
     */
    private int sectionId,unitid;

    private TopNavigationBar topBar = null;
    private List<EngSection> engSections;
    /**
     * Section labels in the same order as engSections, so a dropdown position indexes both lists.
     */
    private List navigationList;

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);
        //设置loading页
        super.initLoading();
        // initView must run before initData: it finds the views and registers the "Android"
        // interface, and the page loaded in initData may call that interface as soon as it starts.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        // 锁定为横屏
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
    }

    @Override
    public void initView() {
        super.initView();

        topBar = (TopNavigationBar)findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topBar.setTitleText("课文");

        Drawable drawable =getResources().getDrawable(R.drawable.ms_icon_class_arrow_down);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        topBar.getTitleTextView().setCompoundDrawables(null,null,drawable,null);
        topBar.getTitleTextView().setCompoundDrawablePadding(DisplayUtil.dip2px(4));

        //获取sectionid
        SettingManagerService settingManagerService = new SettingManagerService();
        navigationList = new ArrayList();
        try {
            // A failure here, such as a null current unit, is caught and logged. engSections may
            // then stay null, or navigationList may be only partly filled, and the title keeps the
            // "课文" text.
            unitid = SettingManagerService.getInstance().getCurrentUnit().getId();
            engSections = settingManagerService.getEngSectionByUnitId(unitid);
            if (navigationList != null)
                navigationList.clear();
            for (EngSection engSection: engSections) {
                navigationList.add(engSection.getSection());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The first section is the default: its label replaces the title and its id becomes
        // sectionId.
        if (engSections!=null&&engSections.size()>0) {
            topBar.getTitleTextView().setText(engSections.get(0).getSection());
            sectionId = engSections.get(0).getId();
        }
        //设置js调用
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
    }

    @Override
    public void initData(){
        super.initData();
        topBar.getTitleTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopWindowUtil.MyItemClickListener itemListener = new ShowPopWindowUtil.MyItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // position indexes navigationList, which mirrors engSections, so the same
                        // index is valid here.
                        topBar.getTitleTextView().setText(engSections.get(position).getSection());
                        sectionId = engSections.get(position).getId();
                        webView.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NORMAL);//关闭LayoutAlgorithm
                        // Reloading makes the page request its data again, now with the new
                        // sectionId.
                        webView.loadUrl("file:///android_asset/html/homework_lesson_assign.html");
                        webLoadWait();
                    }
                };
                ShowPopWindowUtil.showPopupWindow(topBar.getTitleTextView(), HomeWorkLessonContentActivity.this, navigationList,
                        R.layout.ms_lesson_pop_item_text, itemListener);
            }
        });
        englishRequestToServer = new EnglishRequestToServer();
        webView.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NORMAL);//关闭LayoutAlgorithm
        webView.loadUrl("file:///android_asset/html/homework_lesson_assign.html");
    }

    public class WebAppInterface extends BaseWebAppInterface {

        WebAppInterface(Context context) {
            super(context);
        }

        //原生方法传递给js 课文数据
        @JavascriptInterface
        public String getHomeworkLessonContent(){
            // Example: sectionId 12 and unitid 3 give
            // {'sid':'12','uid':'3','mobileType':'android'}. Whatever doPost returns goes straight
            // back to the page.
            String jsonData ="{'sid':'"+sectionId+"','uid':'"+unitid+"','mobileType':'android'}";
            return englishRequestToServer.doPost("homework/queryLessonHomeWork", "jsonInfo", jsonData);
        }

        @JavascriptInterface
        public String getStuCode(){
            return RoleServ.getInstance().getYxt().getRoleId();
        }

        //原生方法传递给js 延迟时间多少
        @JavascriptInterface
        public long getDelayTime(String delaytime){
            // A null argument only reads the stored value. A non-null one must be numeric: "1500"
            // stores and returns 1500, while "abc" throws NumberFormatException.
            if(delaytime != null)
                HomeWorkLessonContentActivity.this.delaytime = Long.parseLong(delaytime);
            return HomeWorkLessonContentActivity.this.delaytime;
        }

        //原生方法传递给js 提交课文
        @JavascriptInterface
        public void submitLesson(String[] questiontype,String title,String[] content){
            List<HomeWorkBean> homeWorkBeanList = new ArrayList<>();
            Intent intent = new Intent();
            intent.putExtra("Title",title);
            // questiontype and content are parallel arrays. Each pair becomes one HomeWorkBean
            // whose id is the parsed type, and a non-numeric type throws. If the lengths differ,
            // no list is attached and only the title goes back.
            if(questiontype.length == content.length){
                for(int i=0;i<questiontype.length;i++){
                    HomeWorkBean homeWorkBean = new HomeWorkBean();
                    homeWorkBean.setId(Integer.valueOf(questiontype[i]));
                    homeWorkBean.setContent(content[i]);
                    homeWorkBeanList.add(homeWorkBean);
                }
                intent.putExtra("HomeWorkBeanList",(Serializable)homeWorkBeanList);
            }
            setResult(RESULT_SUCCESS,intent);
            finish();
        }
    }
}
