/*
 * Fetches recommendations once while needInit is true and builds the page from the
 * DorvoVoRecommend result. The banner list is copied into CameraBanner objects for a looping
 * carousel, and each exec-list group becomes a RecommendView in llContainer. Tapping a banner or
 * an item opens the detail screen with that group's id. The handler shows a dialog for every
 * request and toasts error codes 300 and 600.
 */
package com.dorvovo.page;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.app.listener.OnViewPagerItemClickListener;
import com.app.util.request.HttpUtil;
import com.app.widget.loopviewpager.LoopViewPager;
import com.app.widget.loopviewpager.LoopViewPagerAdapter;
import com.dorvovo.activity.DorvoVoActivity;
import com.dorvovo.activity.DorvoVoDetailActivity;
import com.dorvovo.bean.DorvoVoMediaGroup;
import com.dorvovo.bean.DorvoVoRecommend;
import com.dorvovo.bean.DorvoVoRecommendMediaGroup;
import com.dorvovo.widget.RecommendView;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.ministry.model.CameraBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：推荐页
 */
public class DorvoVoRecommendPage extends DorvoVoBasePage {

    private static final int FUNC_TYPE_GET_RECOMMEND = 1;
    private DorvoVoRecommend mRecommend;
    private List<CameraBanner> mBannerList = new ArrayList<>();
    /**
     * Its height is set from the screen width in initView.
     */
    private LoopViewPager viewPager;    // 轮播
    private LoopViewPagerAdapter mPagerAdapter; // 轮播适配器
    private LinearLayout indicators;
    private LinearLayout llContainer;

    public DorvoVoRecommendPage(Context context) {
        super(context);
    }


    @Override
    protected View initView() {
        View view = View.inflate(mContext, R.layout.layout_edu_broadcast_recommend_page, null);
        // 设置轮播的高度为屏幕宽度除以 2.31
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenWidth = point.x;
        viewPager = (LoopViewPager) view.findViewById(R.id.viewPager);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The height follows a 2.31 width-to-height ratio. For example, a 1080 px wide screen
        // gives 1080 / 2.31 = 467.5, truncated to 467 px.
        params.height = (int) (screenWidth / 2.31);     //2.31为宽度比
        viewPager.setLayoutParams(params);

        indicators = (LinearLayout) view.findViewById(R.id.indicators);

        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        return view;
    }

    @Override
    public void initData() {
        if (needInit) {
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        String body = "{'roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() +
                "','mobile':'" + RequestUtil.getRoleMobile(mContext) +"'}";

        HttpUtil.doRequest(mRequestHandler, "edugroup/findRecommendList", body, null, FUNC_TYPE_GET_RECOMMEND);
    }

    private Handler mRequestHandler = new Handler() {

        boolean flag;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 请求开始
                case 100:
                    RequestUtil.showDialog(mContext, "正在加载...");
                    break;
                // 请求结束
                case 200:
                    RequestUtil.disDialog();
                    break;
                // 提交数据时Http错误
                case 300:
                    RequestUtil.Toast(mContext, 300);
                    break;
                // 请求出错
                case 600:
                    RequestUtil.Toast(mContext, 600);
                    break;
                // POST请求得到Http应答
                case FUNC_TYPE_GET_RECOMMEND:
                    // needInit is cleared only here, so after a failed request the next initData
                    // fetches again.
                    needInit = false;
                    String response = msg.getData().getString("BUNDLE_KEY_RESPONSE");
                    mRecommend = new DorvoVoRecommend(response);
                    refreshLayout();
                    break;
            }

        }
    };

    private void refreshLayout() {
        // 转化mRecommend中的bannerList不是CameraBanner的问题
        mBannerList.clear();
        for (DorvoVoMediaGroup group : mRecommend.getBannerList()) {
            CameraBanner banner = new CameraBanner();
            banner.setBannerUrl(group.getBannerHome());
            mBannerList.add(banner);
        }

        // Any adapter from an earlier load is stopped before a new one replaces it.
        if (mPagerAdapter != null) {
            mPagerAdapter.stop();
        }

        mPagerAdapter = new LoopViewPagerAdapter(viewPager, indicators, mBannerList);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(mPagerAdapter);

        mPagerAdapter.setOnViewPagerItemClickListener(new OnViewPagerItemClickListener() {
            @Override
            public void onClick(int position) {
                // The lookup reads mRecommend at click time and relies on position matching the
                // index in getBannerList, whose order mBannerList copies.
                DorvoVoMediaGroup group = mRecommend.getBannerList().get(position);
                DorvoVoDetailActivity.actionStart(mContext, group.getId(), DorvoVoActivity.IF_ENCRYPT);
            }
        });
        mPagerAdapter.notifyDataSetChanged();

        // 显示推荐分组
        llContainer.removeAllViews();
        for (DorvoVoRecommendMediaGroup group : mRecommend.getExecList()) {
            RecommendView view = new RecommendView(mContext);
            view.setData(group);
            view.setOnMediaItemClickListener(new RecommendView.OnMediaItemClickListener() {
                @Override
                public void onMediaItemClick(DorvoVoMediaGroup mediaGroup) {
                    DorvoVoDetailActivity.actionStart(mContext, mediaGroup.getId(), DorvoVoActivity.IF_ENCRYPT);
                }
            });
            llContainer.addView(view);
        }
    }
}
