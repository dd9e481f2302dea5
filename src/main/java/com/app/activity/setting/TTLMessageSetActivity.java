/*
 * Shows and toggles one user's message-receive switch. On creation the switch is first drawn from
 * a locally cached value, which defaults to on, and then a server query replaces it. Each tap
 * flips the switch, sends the new value to the server and writes it to the same cache key.
 * touch_receive mirrors the switch image and is the only state the click handler reads, so the two
 * must always be changed together. The request codes passed to RequestUtil come back as msg.what
 * in handlerRequestResult.
 */
package com.app.activity.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

import org.json.JSONObject;

/**
 * 消息接收设置界面
 */
public class TTLMessageSetActivity extends BaseActivity {
    ImageView chMessageReceive;
    /**
     * True while the switch shows on. It starts false, but onCreate sets it from the cache before
     * any click can happen.
     */
    boolean touch_receive = false;
    private static final int RECEIVE_MESSAGE_SUBMIT = 1;
    private static final int RECEIVE_MESSAGE_QEQUEST = 2;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case RECEIVE_MESSAGE_SUBMIT:

                break;
            case RECEIVE_MESSAGE_QEQUEST:
                Bundle bundle = msg.getData();
                // Any value other than the string "1", including a missing one, is treated as off.
                if ("1".equals(bundle.getString("isSms")))//接收
                {
                    chMessageReceive.setImageResource(R.drawable.switch_on);
                    touch_receive = true;
                } else {
                    chMessageReceive.setImageResource(R.drawable.switch_off);
                    touch_receive = false;
                }
                // The cache key joins the user's id with a fixed suffix, so each user keeps a
                // separate setting. The stored string is the server's raw value.
                SPUtils.put(TTLMessageSetActivity.this, RoleServ.getInstance().getSoleId() + "TTLMessageSetActivity", bundle.getString("isSms"));
                break;

            case 100:
                int maxProgress = (Integer) msg.obj;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ttl_message_set);
        TopNavigationBar tnb = (TopNavigationBar) findViewById(R.id.topBar);
        tnb.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chMessageReceive = (ImageView) findViewById(R.id.chTTLMessage);
        //判断是否已接收了
        if (SPUtils.get(TTLMessageSetActivity.this, RoleServ.getInstance().getSoleId() + "TTLMessageSetActivity", "1").equals("1"))//接收，默认
        {
            chMessageReceive.setImageResource(R.drawable.switch_on);
            touch_receive = true;
        } else {
            chMessageReceive.setImageResource(R.drawable.switch_off);
            touch_receive = false;
        }

        // This runs after the cached state is shown. Its reply later overwrites both the image and
        // the cache.
        initIssms();

        //消息接收开关
        chMessageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_receive) {
                    chMessageReceive.setImageResource(R.drawable.switch_off);
                    touch_receive = false;
                } else {
                    chMessageReceive.setImageResource(R.drawable.switch_on);
                    touch_receive = true;
                }
                // The server is sent the state after the flip. For example, tapping an on switch
                // sends "0".
                submitIssms(touch_receive);
                String RID;
                if (touch_receive) {
                    RID = "1";
                } else {
                    RID = "0";
                }
                // The choice is cached at once, without waiting for the submit reply, so the next
                // load shows it even before the query returns.
                SPUtils.put(TTLMessageSetActivity.this, RoleServ.getInstance().getSoleId() + "TTLMessageSetActivity", RID);
            }
        });

    }

    //请求数据
    private void initIssms() {
            /*
             * 解析Json的对象
			 */
        RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObj) throws Exception {
                Bundle bundle = new Bundle();
                // JSONObject.getString throws JSONException when issms is absent, and onParse
                // declares that exception rather than catching it.
                bundle.putString("isSms", jsonObj.getString("issms"));
                return bundle;
            }
        };

          /*
          请求字段
         */
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "'," + "'roleType':'"
                + RequestUtil.getRoleType() + "'," + "'server_version':'1-0'}";

        RequestUtil.getRequestData(weakRequestHandler, "engUser/queryUserGVTAndMsg", params,
                RECEIVE_MESSAGE_QEQUEST, jsonInterfaceListener);
    }

    /**
     * 提交更改数据
     *
     * @param ischange true 接收
     */
    private void submitIssms(boolean ischange) {
        // Maps the boolean to the same "1"/"0" strings that the query returns and the cache
        // stores.
        String RID;
        if (ischange) {
            RID = "1";
        } else {
            RID = "0";
        }
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "'," + "'roleType':'"
                + RequestUtil.getRoleType() + "'," + "'issms':'" + RID + "'}";

        RequestUtil.getRequestData(weakRequestHandler, "engUser/updateUserGVTAndMsg", params,
                RECEIVE_MESSAGE_SUBMIT, null);
    }

}
