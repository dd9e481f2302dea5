/*
 * Lets a user write and send a notice. On creation it asks notice/checkRole whether the user is an
 * admin. That reply comes through weakRequestHandler into handlerRequestResult under
 * CHECK_ADMIN_COMPLETE; it sets isAdmin and, for non-admins ("0"), stores the class list and shows
 * the class picker card. A class pick made in ChooseClassActivity comes back through
 * onActivityResult into reciever. The send button checks the content and, for non-admins, that a
 * class was chosen, then posts to notice/send, whose reply returns under PUBLISH_NOTICE_COMPLETE
 * and either shows a result dialog or starts re-login.
 */
package com.zalterix.moments.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.CommonResultDialog;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.ChooseClassActivity;
import com.zalterix.moments.entity.ItemClass;
import com.zalterix.moments.listener.EditChangedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticePublishActivity extends BaseActivity {
    /**
     * Both requests here are given this handler, so their replies and progress-dialog messages end
     * up in handlerRequestResult.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private EditText edtTitle;
    private EditText edtContent;
    private TextView tvCount;
    private CardView cvChooseClass;
    /**
     * Handler keys: each request is sent with one of these, and the parsed reply comes back with
     * it as msg.what.
     */
    private static final int CHECK_ADMIN_COMPLETE = 1;
    private static final int PUBLISH_NOTICE_COMPLETE = 2;
    /**
     * Request code for ChooseClassActivity; onActivityResult reads a result only when it carries
     * this code together with RESULT_OK.
     */
    public final static int REQUSET = 1;
    /**
     * Class ids returned under KEY_CLASS_IDS; empty until a class is picked, and sent unchanged as
     * "reciever" in the notice/send body.
     */
    private String reciever = "";
    /**
     * Starts as "1" so no class is demanded before the role check replies; the value from that
     * reply is also sent back in notice/send.
     */
    private String isAdmin = "1";
    /**
     * Class choices handed to ChooseClassActivity; replaced by the parsed classInfo list when the
     * role check returns "0".
     */
    private List<ItemClass> list;

    // 子类重写父类的handlerRequestResult，对msg进行反馈处理
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        int handler_key = msg.what;
        switch (handler_key) {
            case CHECK_ADMIN_COMPLETE:
                Bundle adminData = msg.getData();
                if (adminData.getBoolean("tokenValid", false))//如果tokenValid为true，则表示Token失效，需要重新登录
                {
                    Toast.makeText(this, adminData.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // An admin reply ("1") carries an empty List, so the card stays hidden and
                    // sending needs no class.
                    isAdmin = adminData.getString("isAdmin");
                    if (adminData.getString("isAdmin").equals("0")) {
                        list = (List<ItemClass>) adminData.get("List");
                        cvChooseClass.setVisibility(View.VISIBLE);
                    } else {
                        cvChooseClass.setVisibility(View.GONE);
                    }
                }
                break;
            case PUBLISH_NOTICE_COMPLETE:
                Bundle publishData = msg.getData();
                if (publishData.getBoolean("tokenValid", false))//如果tokenValid为true，则表示Token失效，需要重新登录
                {
                    Toast.makeText(this, publishData.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // The notice/send parser only extracts the token flag, so any reply without
                    // tokenValid "0" lands here and is shown as success.
                    new CommonResultDialog(this, "通知", "发送成功").show();
                }
                break;
            // Key 100 is the one used here to show a progress dialog. Its msg.obj is the
            // HandlerKey of the request: one for the role check and one for sending.
            case 100:
                int show_dialog_state = (int) msg.obj;
                switch (show_dialog_state) {
                    case CHECK_ADMIN_COMPLETE:
                        RequestUtil.showDialog(this, "正在请求数据...");
                        break;
                    case PUBLISH_NOTICE_COMPLETE:
                        RequestUtil.showDialog(this, "正在发送通知...");
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_publish);
        TopNavigationBar tnb = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        tnb.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticePublishActivity.this.finish();
            }
        });
        tnb.getRightImageButton().setImageResource(R.drawable.ms_icon_send);
        tnb.getRightImageButton().setVisibility(View.VISIBLE);
        tnb.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is trimmed before the length check, so whitespace-only text is refused;
                // the title is not checked and may be empty.
                if (edtContent.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                } else if ("0".equals(isAdmin) && reciever.length() == 0) {
                    Toast.makeText(getApplicationContext(), "请选择班级", Toast.LENGTH_SHORT).show();
                } else {
                    publishNoticeRequest(PUBLISH_NOTICE_COMPLETE);
                }
            }
        });
        // initView binds cvChooseClass, which the role-check reply started by initData later shows
        // or hides.
        initView();
        initData();
    }

    private void initView() {
        edtTitle = (EditText) findViewById(R.id.edt_title);
        edtContent = (EditText) findViewById(R.id.edt_content);
        cvChooseClass = (CardView) findViewById(R.id.cv_choose_class);
        tvCount = (TextView) findViewById(R.id.tv_count);
        // Watcher tied to tvCount and edtContent, configured with a 500-character maximum.
        EditChangedListener textWatcher = new EditChangedListener(tvCount, edtContent);
        textWatcher.setCharMaxNum(500);
        edtContent.addTextChangedListener(textWatcher);
        cvChooseClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoticePublishActivity.this, ChooseClassActivity.class);
                // Sent as a Serializable extra; until the role check fills it, this is the empty
                // list created in initData.
                intent.putExtra("GradeClassInfo", (Serializable) list);
                // 启动带返回结果的Activity
                startActivityForResult(intent, REQUSET);
            }
        });
    }

    private void initData() {
        list = new ArrayList<ItemClass>();
        initListDataRequest(CHECK_ADMIN_COMPLETE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 得到返回结果的Activity中回传的数据
        if (requestCode == REQUSET && resultCode == RESULT_OK) {
            // Each successful pick overwrites the previous ids, so notice/send carries only the
            // latest choice.
            reciever = data.getStringExtra("KEY_CLASS_IDS");
            // 将数据设置到控件中
            TextView txt_choose_class = (TextView) findViewById(R.id.txt_choose_class);
            txt_choose_class.setText(data.getStringExtra("KEY_CLASS_NAMES"));
        }
    }

    /**
     * HandlerKey becomes msg.what of the reply. The send button passes
     * PUBLISH_NOTICE_COMPLETE.
     */
    public void publishNoticeRequest(int HandlerKey) {
        // All values go in as strings, with title and content trimmed; a JSONException returns
        // before any request is made.
        JSONObject request = new JSONObject();
        try {
            request.put("roleId", String.valueOf(RequestUtil.getRoleId()));
            request.put("roleType", String.valueOf(RequestUtil.getRoleType()));
            request.put("isAdmin", String.valueOf(isAdmin));
            request.put("reciever", String.valueOf(reciever));
            request.put("title", edtTitle.getText().toString().trim());
            request.put("content", edtContent.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String JSONStr = request.toString();

        RequestUtil.ParseJsonInterfaceListener mListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle params = new Bundle();
                // Only the token flag is parsed: a server "0" becomes tokenValid true in the
                // Bundle, which handlerRequestResult treats as an expired session.
                if (jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))) {
                    // token失效，重新登录
                    params.putBoolean("tokenValid", true);
                    if (jsonObject.has("state"))
                        params.putString("state", jsonObject.getString("state"));
                }
                return params;
            }
        };

        // Credential string: the role's mobile, an underscore, then the current token.
        String mobile = RequestUtil.getRoleMobile(MyApplication.getInstance()) + '_' + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(
                weakRequestHandler,
                "notice/send",
                JSONStr,//上传内容
                "2_0_0",
                mobile,
                HandlerKey,
                mListener
        );
    }

    public void initListDataRequest(int HandlerKey) {
        // Body carries only the role id and type, built by concatenation with single-quoted keys
        // and values.
        String JSONStr = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'" +
                "}";

        RequestUtil.ParseJsonInterfaceListener mListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle params = new Bundle();
                if (jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))) {
                    // token失效，重新登录
                    params.putBoolean("tokenValid", true);
                    if (jsonObject.has("state"))
                        params.putString("state", jsonObject.getString("state"));
                } else {
                    // This local shadows the isAdmin field; the field is set later on the handler
                    // side from the Bundle's "isAdmin".
                    String isAdmin = jsonObject.getString("isAdmin");
                    List<ItemClass> tempList = new ArrayList<ItemClass>();
                    // Any value other than "1" reads classInfo; each entry's id and name become
                    // one ItemClass.
                    if (!"1".equals(isAdmin)) {
                        JSONArray classInfo = jsonObject.getJSONArray("classInfo");
                        for (int j = 0; j < classInfo.length(); j++) {
                            JSONObject item = classInfo.getJSONObject(j);
                            //当前班级数据初始化
                            ItemClass temp = new ItemClass();
                            temp.setId(item.getInt("id"));
                            temp.setClassName(item.getString("name"));
                            tempList.add(temp);
                        }
                    }

                    params.putSerializable("List", (Serializable) tempList);
                    params.putString("isAdmin", isAdmin);
                }
                return params;
            }
        };

        String mobile = RequestUtil.getRoleMobile(MyApplication.getInstance()) + '_' + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/checkRole", JSONStr, "2_0_0", mobile, HandlerKey, mListener);
    }

}
