/*
 * Shows the current user's invitation code and three figures the server returns for it, and lets
 * the user share or copy the code. onCreate builds the views and calls onRefresh, which turns on
 * the refresh spinner and requests invitationCode/get. handlerRequestResult fills the text views
 * and stores the code in mInvitationCode, and message code 200 turns the spinner off. Sharing
 * reads mInvitationCode, so it opens nothing until a reply has set a non-empty code, while a long
 * press copies whatever the code view currently shows. Sharing also reports a statistics event
 * through HomePageHelper.
 */
package com.app.activity.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.dorvovo.util.DorvoVoDisplayUtil;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.util.BelraDorDisplayUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.moments.ShareUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 邀请码分享界面
 */
public class TtlInviteTeaActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AppStatistics, View.OnLongClickListener {

    private static final int FUNC_TYPE_GET_DATA_FROM_SERVER = 1;
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    private TextView mInviteCountTv;
    private TextView mVipCountTv;
    private TextView mIncomeTv;
    private TextView mInviteCodeTv;
    private TextView mShareTv;
    /**
     * This stays empty until the first reply. share() checks it, so a failed or pending load
     * blocks sharing.
     */
    private String mInvitationCode;
    private SwipeRefreshLayout mRefreshLayout;

    //数据
    private HomePageHelper mHomePageHelper = new HomePageHelper(mRequestHandler, this);//首页数据助手

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case FUNC_TYPE_GET_DATA_FROM_SERVER:
                // Missing fields fall back to an empty code and "0" figures, so a reply without
                // them shows blanks and zeros rather than failing.
                mInvitationCode = bundle.getString("invitationCode", "");
                mInviteCountTv.setText(bundle.getString("receiveCount", "0"));
                mVipCountTv.setText(bundle.getString("orderCount", "0"));
                mIncomeTv.setText(bundle.getString("inComeAmount", "0"));
                mInviteCodeTv.setText(mInvitationCode);
                break;
            case 100:
                int maxProgress = (Integer) msg.obj;
                break;
            case 200:
                // Reply code 200 is what ends the spinner started in onRefresh. The data reply
                // above does not clear it.
                mRefreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ttl_invite_tea);
        initTopBar();
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);

        ImageView banner = (ImageView) findViewById(R.id.iv_banner);
        // The height is the screen width less 30 dp, scaled by 310/690. Multiplying first keeps
        // the result from collapsing to 0 in integer division.
        int mbannerHeight = (DorvoVoDisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(30)) * 310 / 690;
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.height = mbannerHeight;
        banner.setLayoutParams(params);
        ImageLoader.getInstance().displayImage("drawable://2131231211", banner, BelraDorDisplayUtils.getImageOptions(5));

        findViewById(R.id.ll_statistics).setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5),
                ContextCompat.getColor(this, R.color.white), 0, ContextCompat.getColor(this, R.color.white)));
        mInviteCountTv = (TextView) findViewById(R.id.tv_inviteCount);
        mVipCountTv = (TextView) findViewById(R.id.tv_vipCount);
        mIncomeTv = (TextView) findViewById(R.id.tv_income);

        findViewById(R.id.ll_inviteCode).setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5),
                ContextCompat.getColor(this, R.color.white), 0, ContextCompat.getColor(this, R.color.white)));
        mInviteCodeTv = (TextView) findViewById(R.id.tv_inviteCode);
        // Only the code view gets a 1 dp gray border. The two containers use a zero-width white
        // stroke, which gives plain white rounded boxes.
        mInviteCodeTv.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5),
                ContextCompat.getColor(this, R.color.white), DisplayUtil.dip2px(1),
                ContextCompat.getColor(this, R.color.gray_text_light)));

        mShareTv = (TextView) findViewById(R.id.tv_share);
        mShareTv.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.green_main, R.color.green_alphabet_pressed, DisplayUtil.dip2px(5)));

        mInviteCodeTv.setOnLongClickListener(this);
        mShareTv.setOnClickListener(this);

        // Calling onRefresh here loads data when the screen opens and shows the spinner, just as a
        // pull-down does.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The spinner is set by hand because a direct call, such as the one from onCreate, does
        // not start it on its own.
        mRefreshLayout.setRefreshing(true);
        getDataFromServer();
    }

    /**
     * 统计,发送
     */
    @Override
    public void statsSend(){
        mHomePageHelper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 306);
    }

    /**
     * 统计更新
     */
    @Override
    public void statsUpdate(){
        // The update is skipped while statisticId is null.
        if (null != statisticId){
            mHomePageHelper.appStatisticUpdate(801, statisticId);
        }
    }

    /**
     * 设置顶部条
     */
    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        View leftBtn = topNavigationBar.getLeftButton();
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topNavigationBar.setTitleText(getResources().getString(R.string.function_ttl_invite));
        topNavigationBar.getRightButton().setVisibility(View.GONE);
        topNavigationBar.getViewLine().setVisibility(View.VISIBLE);
    }

    /**
     * 请求数据
     */
    private void getDataFromServer(){
        // 请求信息初始化
        String params = "{'roleId':'"+ RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'mobile':'" + RequestUtil.getRoleMobile(TtlInviteTeaActivity.this)
                + "'}";
        // 解析Json的对象
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObj) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("invitationCode", jsonObj.getString("invitationCode"));
                bundle.putString("receiveCount", jsonObj.getString("receiveCount"));
                bundle.putString("orderCount", jsonObj.getString("orderCount"));
                bundle.putString("inComeAmount", jsonObj.getString("inComeAmount"));
                return bundle;
            }
        };
        // 异步请求
        RequestUtil.getRequestData(mRequestHandler, "invitationCode/get", params,
                FUNC_TYPE_GET_DATA_FROM_SERVER, parseJsonInterfaceListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_share:
                share();
                break;
        }
    }

    //转发
    private void share(){
        try {
            // The call is wrapped so that a failure in statistics reporting cannot stop the share
            // below.
            statsSend();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no code loaded yet, tapping share still sends the statistic but opens nothing.
        if (!TextUtils.isEmpty(mInvitationCode)) {
            String shareUrl = "";
            String title = RequestUtil.getRoleName() + "（老师）邀请您学习英语天天练，免费使用7天，快来体验一下吧！！！";
            // This unencoded URL is kept only if the UTF-8 encoding below throws.
            shareUrl="https://share.app.example/mobileservice/invitationCode/toShareInvitationCode.do?name=" + RequestUtil.getRoleName() + "&invitationCode=" + mInvitationCode;
            try {
                // The name is URL-encoded so that spaces or non-ASCII characters in it still form
                // a valid query value. The code is appended exactly as the server sent it.
                shareUrl = "https://share.app.example/mobileservice/invitationCode/toShareInvitationCode.do?name=" + URLEncoder.encode(RequestUtil.getRoleName(), "utf-8") + "&invitationCode=" + mInvitationCode;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ShareUtil.showShareApp(this, true, shareUrl, title, null);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.tv_inviteCode:
                addInviteCodeToClipboard();
                break;
        }
        // Returning false leaves the long press unconsumed, so the view's other long-press
        // handling, such as a context menu, can still run after the copy.
        return false;
    }

    /**
     * 将邀请码复制到剪切板
     */
    private void addInviteCodeToClipboard(){
        // This reads the displayed text rather than mInvitationCode, though both hold the same
        // value after a reply. Empty text means nothing is copied and no toast is shown.
        String invitation = mInviteCodeTv.getText().toString().trim();
        if(TextUtils.isEmpty(invitation)){
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // This replaces the current primary clip. The label only describes the clip to the system
        // and is not part of the copied text.
        cmb.setPrimaryClip(ClipData.newPlainText("Label", invitation));
        Toast.makeText(this, "已成功将邀请码复制到剪切板", Toast.LENGTH_SHORT).show();
    }
}
