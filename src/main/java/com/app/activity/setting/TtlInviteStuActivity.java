/*
 * Lets a user enter an invitation code and redeem it with the server. The confirm button's click
 * calls ensure(), which checks for input, escapes it into a single-quoted request string and sends
 * it with the user's role and mobile number. handlerRequestResult then toasts the server's state
 * text. On a "success" result it opens the English-learning student screen and closes this one.
 * onCreate also sizes a banner image to the screen width and styles the input and button
 * backgrounds.
 */
package com.app.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.dorvovo.util.DorvoVoDisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.util.BelraDorDisplayUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.EnglishLearnStuActivity;

import org.json.JSONObject;

/**
 * 填写邀请码
 */

public class TtlInviteStuActivity extends BaseActivity implements View.OnClickListener{

    /**
     * This request code is used both when sending the redeem request and to pick out its reply in
     * handlerRequestResult.
     */
    private static final int FUNC_TYPE_GET_DATA_FROM_SERVER = 1;
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    private EditText mInviteEt;
    private TextView mEnsureTv;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle = msg.getData();
        switch (msg.what){
            case FUNC_TYPE_GET_DATA_FROM_SERVER:
                // Falls back to a network-error message when the reply has no state, so a toast
                // appears on every reply with this code.
                Toast.makeText(TtlInviteStuActivity.this, bundle.getString("state", "网络异常"), Toast.LENGTH_SHORT).show();
                // Only the exact string "success" moves on. Any other or missing result keeps the
                // user here to try again.
                if("success".equals(bundle.getString("result", ""))){
                    startActivity(new Intent(TtlInviteStuActivity.this, EnglishLearnStuActivity.class));
                    finish();
                }
                break;
            case 100:
                int maxProgress = (Integer) msg.obj;
                // The loading dialog is shown only when obj is 1. Other values leave it as it is.
                if (maxProgress == 1) {
                    RequestUtil.showDialog(this, "正在加载…");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ttl_invite_stu);
        initTopBar();

        ImageView banner = (ImageView) findViewById(R.id.iv_banner);
        // The code multiplies before it divides, because 310 / 690 alone is 0 in integer math. For
        // example, a 1080 px wide screen where 30 dp is 90 px gives (1080 - 90) * 310 / 690 = 444
        // px.
        int mbannerHeight = (DorvoVoDisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(30)) * 310 / 690;
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.height = mbannerHeight;
        banner.setLayoutParams(params);
        ImageLoader.getInstance().displayImage("drawable://2131231210", banner, BelraDorDisplayUtils.getImageOptions(5));

        // A zero stroke width with a white stroke gives a plain white rounded box. The input field
        // below gets a 1 dp gray border instead.
        findViewById(R.id.ll_inviteCode).setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5),
                ContextCompat.getColor(this, R.color.white), 0, ContextCompat.getColor(this, R.color.white)));
        mInviteEt = (EditText) findViewById(R.id.et_invite);
        mInviteEt.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5),
                ContextCompat.getColor(this, R.color.white), DisplayUtil.dip2px(1),
                ContextCompat.getColor(this, R.color.gray_text_light)));

        mEnsureTv = (TextView) findViewById(R.id.tv_ensure);
        mEnsureTv.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.green_main, R.color.green_alphabet_pressed, DisplayUtil.dip2px(5)));
        mEnsureTv.setOnClickListener(this);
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
     * 确认邀请
     */
    private void ensure(){
        String invatArea = mInviteEt.getText().toString().trim();
        // trim() runs first, so input made only of spaces counts as empty and no request is sent.
        if(TextUtils.isEmpty(invatArea)){
            Toast.makeText(this, "请输入邀请码", Toast.LENGTH_SHORT).show();
            return;
        }
        // 转义用户输入，防止破坏请求字段
        String escapedCode = invatArea.replace("\\", "\\\\").replace("'", "\\'");
        String params = "{'roleId':'"+ RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'mobile':'" + RequestUtil.getRoleMobile(TtlInviteStuActivity.this) + "'," +
                "'invitationCode':'" + escapedCode + "'"
                + "}";
        // 解析Json的对象
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObj) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("result", jsonObj.getString("result"));
                bundle.putString("state", jsonObj.getString("state"));
                return bundle;
            }
        };
        // 异步请求
        RequestUtil.getRequestWithErrorData(mRequestHandler, "invitationCode/receive", params,
                FUNC_TYPE_GET_DATA_FROM_SERVER, parseJsonInterfaceListener);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button registers this listener, so any other id falls through with no
        // action.
        switch (v.getId()){
            case R.id.tv_ensure:
                ensure();
                break;
        }
    }
}
