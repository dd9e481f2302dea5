/*
 * Shows a web page of wrong-question statistics for one camp, built on BaseWebActivity, and lets
 * that page open a native question explanation. The intent ids are read first. initView then
 * registers the JavaScript bridge before initData loads the page, so the page script can call the
 * bridge.
 */
package com.tortator.trainingcamp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.tortator.core.RequestUtil;
import com.tortator.homework.check.QuestionExplainActivity;
import com.altavio.youxuetong.R;

public class TrainingCampErrorActivity extends BaseWebActivity
{
  /**
   * cid and gid default to 0. sid and tid stay null if they were not passed, and a null string is
   * written as the text null in the query.
   */
  private int cid=0;
  private String sid;
  private String tid;
  private int gid=0;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_homework_do);
    if (getIntent() != null)
    {
      gid = getIntent().getExtras().getInt("gid");
      cid = getIntent().getExtras().getInt("cid");
      sid = getIntent().getExtras().getString("sid");
      tid = getIntent().getExtras().getString("tid");
    }
    // The base loading view is set up before initView and initData run.
    super.initLoading();
    initView();
    initData();
  }

  @Override
  public void initView()
  {
    super.initView();
    topBar.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        finish();
      }
    });
    topBar.getTitleTextView().setText("错题");
    // The bridge is registered under the name Android before initData loads the page, so the page
    // script can reach it.
    baseWebAppInterface = new WebAppInterface(this);
    webView.addJavascriptInterface(baseWebAppInterface, "Android");
  }

  @Override
  public void initData()
  {
    super.initData();
    String strLoadUrl = 
        "https://short.learning-app.example/mobileservice/ttl/camp/school/statisticsInfo.do?"
        +"oid="+RequestUtil.getRoleId()+"&otype="+RequestUtil.getRoleType()+"&tid="+tid+"&sid="+sid+"&cid="+cid+"&gid="+gid;
    webView.loadUrl(strLoadUrl);
  }

  public class WebAppInterface extends BaseWebAppInterface
  {
    public WebAppInterface(Context mContext)
    {
      super(mContext);
    }

    @JavascriptInterface
    public void getQlbExplain(String qlbid)
    {
      Intent intent = new Intent(TrainingCampErrorActivity.this, QuestionExplainActivity.class);
      intent.putExtra("qlbid", qlbid);
      startActivity(intent);

    }
  }
}
