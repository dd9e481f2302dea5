/*
 * Shows one training camp's detail page in a WebView, with a spinning progress image, an optional
 * participate button and an optional rank button in the top bar. onCreate reads the camp id and
 * flags from the intent extras first, because initView uses the show flags. initWebSetting then
 * configures the WebView before initData attaches the progress callback and loads the page for the
 * current role and camp. Both the participate button and the rank button pass campId on to the
 * next activity.
 */
package com.tortator.trainingcamp;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

public class TrainingCampDetailActivity extends BaseActivity implements View.OnClickListener
{

  private TopNavigationBar topBar;
  private ImageView imageView;
  private LinearLayout lyTrainDetail;
  private int campId;
  private boolean isTea;
  /**
   * Each show flag counts as on only when it equals 1. Any other value hides its control,
   * including the 0 that a missing extra yields.
   */
  private int isShowAttend;
  private int isShowRank;
  private TextView btnParticipate;
  private WebView webViewCampDetail;
  private Animation operatingAnim;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_homework_do);

    // The extras are read before initView and initData, which depend on the flags and campId.
    if (getIntent() != null)
    {
      campId = getIntent().getExtras().getInt("campId");
      isShowAttend = getIntent().getExtras().getInt("isShowAttend");
      isShowRank = getIntent().getExtras().getInt("isShowRank");
      isTea = getIntent().getExtras().getBoolean("isTea");
    }
    topBar = (TopNavigationBar) this.findViewById(R.id.topNavigationBar);
    topBar.getTitleTextView().setText("训练营详情");

    // A tap on the bar itself closes the screen. The right button has its own listener, set at the
    // end of initView.
    topBar.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        finish();
      }
    });
    initView();
    initWebSetting();
    initData();
  }

  public void initView()
  {
    // The rotating image acts as the page-load indicator: it starts spinning here, and the
    // progress callback in initData stops it.
    imageView = (ImageView) findViewById(R.id.img_rotate);
    operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
    final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    operatingAnim.setInterpolator(accelerateInterpolator);
    if (operatingAnim != null)
    {
      imageView.startAnimation(operatingAnim);
    }
    webViewCampDetail = (WebView) findViewById(R.id.webview);
    lyTrainDetail = (LinearLayout) findViewById(R.id.ly_homework);
    int btnLy = DisplayUtil.dip2px(12);
    int btnLx = DisplayUtil.dip2px(30);

    // The participate button is built in code and appended as the last child of the layout.
    btnParticipate = new TextView(this);
    SelectorUtil.setSureTextView(btnParticipate, false, -1, DisplayUtil.dip2px(43), btnLx, btnLx, btnLy, btnLy, 0, 0,
        "我要参加", getResources().getColor(R.color.white), 18, this, R.color.green_alphabet_normal,
        R.color.green_alphabet_pressed, DisplayUtil.dip2px(4));
    lyTrainDetail.addView(btnParticipate);

    if (isShowRank == 1)
    {
      topBar.setRightButtonText("排名");
    }
    else
    {
      topBar.setRightButtonText("");
    }
    if (isShowAttend == 1)
    {
      btnParticipate.setVisibility(View.VISIBLE);
    }
    else
    {
      btnParticipate.setVisibility(View.GONE);
    }

    btnParticipate.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Only campId is passed to the stage screen.
        Intent intent = new Intent(TrainingCampDetailActivity.this, TrainingCampStuStageActivity.class);
        intent.putExtra("campId", campId);
        startActivity(intent);
      }
    });
    topBar.getRightButton().setOnClickListener(this);
  }

  public void initData()
  {
    // At 100 percent the spinner is hidden and stopped. Lower progress while it is hidden shows it
    // and restarts it, so a later page load shows it again.
    webViewCampDetail.setWebChromeClient(new WebChromeClient()
    {
      public void onProgressChanged(WebView view, int progress)
      {
        if (progress == 100)
        {
          imageView.setVisibility(android.view.View.INVISIBLE);
          imageView.clearAnimation();

        }
        else
        {
          if (android.view.View.INVISIBLE == imageView.getVisibility())
          {
            imageView.setVisibility(android.view.View.VISIBLE);
            if (operatingAnim != null)
            {
              imageView.startAnimation(operatingAnim);
            }
          }
        }
        super.onProgressChanged(view, progress);
      }
    });
    // The page is chosen by the current role id and type plus campId; campId is 0 if the extra was
    // absent.
    String url = "https://short.learning-app.example/mobileservice/ttl/camp/detail.do?" + "oid=" + RequestUtil.getRoleId()
        + "&otype=" + RequestUtil.getRoleType() + "&cid=" + campId;
    webViewCampDetail.loadUrl(url);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      // Opens the rank screen for this camp with isRank true and isOurTea copied from isTea.
      case com.altavio.youxuetong.R.id.btnTopBarRight:
        Intent intent = new Intent(TrainingCampDetailActivity.this, TrainingCampRankActivity.class);
        intent.putExtra("campId", campId);
        intent.putExtra("isRank", true);
        if (isTea)
        {
          intent.putExtra("isOurTea", true);
        }
        else
        {
          intent.putExtra("isOurTea", false);
        }
        startActivity(intent);
        break;
      default:
        break;
    }

  }

  /**
   * Must run before initData, which loads the page under these settings.
   */
  public void initWebSetting()
  {
    WebSettings webSettings = webViewCampDetail.getSettings();
    if (Build.VERSION.SDK_INT >= 19)
    {
      // On API 19 and up this turns on remote debugging for every WebView in the process, in debuggable builds only.
      WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    // JavaScript is on and file access is allowed, but pages loaded from file URLs may not read
    // other files or other origins.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);

    if (Build.VERSION.SDK_INT >= 11)
    {
      webSettings.setDisplayZoomControls(false);
    }

    // Wide viewport together with overview mode scales the page to the screen width when it loads.
    webSettings.setUseWideViewPort(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webSettings.setAllowFileAccess(true);
    webSettings.setAllowFileAccessFromFileURLs(false);
    webSettings.setAllowUniversalAccessFromFileURLs(false);
    webSettings.setLoadWithOverviewMode(true);

    // 设置不走缓存
    webViewCampDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    // Each link followed from the page loads in this same WebView rather than being handed to
    // another app.
    webViewCampDetail.setWebViewClient(new WebViewClient()
    {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        view.loadUrl(url);
        return true;
      }

    });
    webViewCampDetail.getSettings().setDefaultTextEncodingName("UTF-8");
  };

}
