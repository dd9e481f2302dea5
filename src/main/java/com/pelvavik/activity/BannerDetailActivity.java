/*
 * Shows one banner's article in a web view and lets the user share it. actionStart puts a Banner
 * into the launch intent, and onCreate reads it back. initView then wires the share button, and
 * initData loads a page whose query carries the banner id, role id and role type. When the intent
 * holds no banner, no page loads and sharing does nothing.
 */
package com.pelvavik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvavik.bean.Banner;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.moments.ShareUtil;

public class BannerDetailActivity extends BaseWebActivity implements View.OnClickListener
{
    public static final String INTENT_EXTRA_KEY_BANNER = "INTENT_EXTRA_KEY_BANNER";

    private Banner mBanner;

    /**
     * The Banner travels as an intent extra and is read back with getSerializableExtra, so it must
     * be Serializable.
     */
    public static final void actionStart(Context context, Banner banner)
    {
        Intent intent = new Intent(context, BannerDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_BANNER, banner);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_detail);

        // 获取intent参数
        mBanner = (Banner) getIntent().getSerializableExtra(INTENT_EXTRA_KEY_BANNER);

        // The banner is read before this call because initData builds the page address from it.
        initView();
        initData();
    }

    @Override
    public void initView()
    {
        super.initView();

        findViewById(R.id.share).setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        super.initData();

        if (mBanner != null) {
            initLoading();

            String id = mBanner.getId();
            // A missing id becomes an empty string, so the query reads bannerId= rather than
            // bannerId=null.
            if (id == null) {
                id = "";
            }
            String url = "https://short.edu-portal.example/mobileservice/customBanner/toArticle.do?bannerId=" + id
                    + "&roleId=" + RequestUtil.getRoleId() + "&roleType=" + RequestUtil.getRoleType();
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.share:
                share();
                break;
        }
    }

    private void share()
    {
        // 分享
        if (mBanner != null && !TextUtils.isEmpty(mBanner.getTitle()) && !TextUtils.isEmpty(mBanner.getShareUrl())) {
            // Runs only when both the title and the share address are non-empty; the title is
            // passed in two argument positions.
            ShareUtil.showShareApp(this, null, true, mBanner.getShareUrl(), mBanner.getTitle(), mBanner.getTitle());
        }
    }
}
