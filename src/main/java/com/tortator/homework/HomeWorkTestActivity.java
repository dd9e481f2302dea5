/*
 * Shows a homework's content in a web view, with a JavaScript bridge exposed to the page as
 * "Android". initData builds the query from the intent. In teacher mode ("isteacher" equal to "1")
 * it uses the HomeWorkId and HomeWorkStudentId extras. Otherwise it uses the HomeworkBean under
 * "EngHomeWorkStudent" and the current role id. onCreate sets the layout before the base class
 * sets up loading, views and data.
 */
package com.tortator.homework;

import android.os.Bundle;
import android.util.Log;

import com.app.core.RoleServ;
import com.tortator.competition.WebAppInterface;
import com.tortator.core.BaseWebActivity;
import com.tortator.homework.check.HomeworkBean;
import com.altavio.youxuetong.R;

public class HomeWorkTestActivity extends BaseWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);
        super.initLoading();
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        // Registered before initData calls loadUrl, so the page's scripts can reach the bridge
        // from the first load.
        baseWebAppInterface = new WebAppInterface(this, webView);
        webView.addJavascriptInterface(baseWebAppInterface, "Android");
    }

    @Override
    public void initData() {
        super.initData();
        String title = getIntent().getStringExtra("title");
        topBar.setTitleText(title);
        String isTeacher = getIntent().getStringExtra("isteacher");
        HomeworkBean engHomeWorkStudent = new HomeworkBean();
        Bundle bundle = getIntent().getExtras();
        String initData = "";
        if(isTeacher.equals("1")){
            String wid = bundle.getString("HomeWorkId");
            String sid = bundle.getString("HomeWorkStudentId");
            // Teacher mode sends stuCode -1 and adds f=t.
            initData = "wid="+wid+"&sid="+sid+"&stuCode=-1&f=t";
        }else{
            try {
                engHomeWorkStudent= (HomeworkBean) bundle.get("EngHomeWorkStudent");
            } catch (Exception e) {
                e.printStackTrace();
            }
            initData = "wid="+engHomeWorkStudent.getHomeworkId()+"&sid="+engHomeWorkStudent.getHwstuid()+"&stuCode="+ RoleServ.getInstance().getYxt().getRoleId();
        }
        webView.loadUrl("https://short.school.example/mobileservice/ttl/homework/queryHomeWorkContent.do?" + initData);
        Log.e("webview-url-homework", "https://short.school.example/mobileservice/ttl/homework/queryHomeWorkContent.do?" + initData);
    }

}
