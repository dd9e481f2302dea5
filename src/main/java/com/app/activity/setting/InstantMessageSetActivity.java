/*
 * Shows and changes whether chat messages are also sent to this role as SMS, using an on/off image
 * switch. On open, the switch is drawn from a value cached in SPUtils. A query then asks the
 * server for the current value, and its reply redraws the switch and refreshes the cache. Each tap
 * flips the switch at once, submits the new value and caches it. Both requests reply through
 * weakRequestHandler into handlerRequestResult, which tells them apart by msg.what.
 */
package com.app.activity.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

import org.json.JSONObject;

/**
 * 即时消息短信提醒设置
 */
public class InstantMessageSetActivity extends BaseActivity {
    /**
     * These codes have the same values as the fourth argument given to getRequestData (1 for
     * submit, 2 for query), and handlerRequestResult switches on msg.what to tell the replies
     * apart.
     */
    private static final int RECEIVE_MESSAGE_SUBMIT = 1;
    private static final int RECEIVE_MESSAGE_QEQUEST = 2;

    ImageView chMessageReceive;
    /**
     * Tracks which image the switch shows, where true means on. The click handler and the query
     * reply both read or overwrite it, so it must always change together with the image.
     */
    boolean touch_receive = false;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        //处理请求返回
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case RECEIVE_MESSAGE_SUBMIT://提交操作结果
                Bundle data = msg.getData();
                // The server's state text is shown as is, and the switch is not turned back
                // whatever that text says.
                Toast.makeText(this, data.getString("state"), Toast.LENGTH_SHORT).show();
                break;
            case RECEIVE_MESSAGE_QEQUEST://查询操作结果
                Bundle data_2 = msg.getData();
                // Only the exact string "1" turns the switch on. "0", null or any other value
                // turns it off.
                if ("1".equals(data_2.getString("isSendSMS"))) {
                    chMessageReceive.setImageResource(R.drawable.switch_on);
                    touch_receive = true;
                } else {
                    chMessageReceive.setImageResource(R.drawable.switch_off);
                    touch_receive = false;
                }
                //保存到sp
                SPUtils.put(this,RoleServ.getInstance().getSoleId()+"InstantMessageSetActivity",data_2.getString("isSendSMS"));
                break;
            case 100:
                int state = (int) msg.obj;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_msg_send);

        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chMessageReceive = (ImageView) findViewById(R.id.chTTLMessage);
        // The default "1" means a role with nothing cached sees the switch on until the query
        // reply arrives.
        if (SPUtils.get(this,RoleServ.getInstance().getSoleId()+"InstantMessageSetActivity","1").equals("1")) {
            chMessageReceive.setImageResource(R.drawable.switch_on);
            touch_receive = true;
        } else {
            chMessageReceive.setImageResource(R.drawable.switch_off);
            touch_receive = false;
        }
        //发送请求，查询当前设置状态
        initIssms();

        chMessageReceive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The image and the flag flip before the request is sent, so the switch changes at
                // once without waiting for the server.
                if (touch_receive) {
                    //开→关
                    chMessageReceive.setImageResource(R.drawable.switch_off);
                    touch_receive = false;
                } else {
                    //关→开
                    chMessageReceive.setImageResource(R.drawable.switch_on);
                    touch_receive = true;
                }
                //发送设置请求
                submitIssms(touch_receive);
                //保存设置
                String send;
                if (touch_receive) {
                    send = "1";
                } else {
                    send = "0";
                }
                SPUtils.put(InstantMessageSetActivity.this,RoleServ.getInstance().getSoleId()+"TTLMessageSetActivity",send);
            }
        });
    }

    /**
     * 查询当前设置状态
     */
    private void initIssms() {
        RequestUtil.ParseJsonInterfaceListener l = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject data) throws Exception {
                Bundle data_2 = new Bundle();
                data_2.putString("isSendSMS", data.getString("isSendSMS"));
                return data_2;
            }
        };
        // The parameters are built as a single-quoted, JSON-like string holding the roleId and
        // roleType taken from RequestUtil.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "userInfo/getIsSendChatSMS", params, 2, l);
    }

    /**
     * 提交设置
     */
    private void submitIssms(boolean click) {
        RequestUtil.ParseJsonInterfaceListener l = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject data) throws Exception {
                Bundle data_2 = new Bundle();
                data_2.putString("state", data.getString("state"));
                return data_2;
            }
        };
        String send;
        if (click) {
            send = "1";
        } else {
            send = "0";
        }
        // true becomes "1" and false becomes "0", the same encoding the query reply uses for
        // isSendSMS.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','isSendSMS':'" + send + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "userInfo/setIsSendChatSMS", params, 1, l);
    }
}
