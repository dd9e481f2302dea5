/*
 * Edits the current role's display name. The field is prefilled from the "Name" extra, and the
 * save button checks that the entry is non-blank and passes ChineseNameUtil before posting it to
 * the student/edit endpoint. Replies come back through the weak request handler into
 * handlerRequestResult, keyed by the request type passed to submitNameDataRequest. On success the
 * new name is written into the local role tables, returned to the caller under "Name", and the
 * screen closes. On an expired token the application's token handling runs instead.
 */
package com.app.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.bean.User;
import com.app.bean.Youxuetong;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.dao.util.CurrentRoleDB;
import com.altavio.dao.util.RoleUserDB;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.groupchat.GroupProfileActivity;
import com.zalterix.moments.util.ChineseNameUtil;

import org.json.JSONObject;

public class EditNameActivity extends BaseActivity {
    private EditText edt;
    private static final int EDIT_NAME_COMPLETE = 2;
    /**
     * Shadows Activity.RESULT_OK inside this class, which is why the success path names the
     * platform constant explicitly.
     */
    public static final int RESULT_OK = 1000;
    TopNavigationBar topBar;

    private int itemPosition;
    private int deleteId;

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg){
        super.handlerRequestResult(msg);

        switch (msg.what) {
            // Message 100 signals that a request is starting, with its request type in msg.obj;
            // only the name edit shows a progress dialog.
            case 100:
                int requestType = (int)msg.obj;
                if (requestType == EDIT_NAME_COMPLETE) {
                    RequestUtil.showDialog(this, "正在提交修改...");
                }
                break;
            case EDIT_NAME_COMPLETE:
                Bundle data = msg.getData();
                // The parser sets tokenValid to true when the server reports tokenValid as "0", so
                // true here means the token was rejected. The toast falls back to a default text
                // when no state was sent.
                if(data.getBoolean("tokenValid", false)){
                    Toast.makeText(this, data.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else if("success".equals(data.getString("result"))) {
                    // Reads the field again rather than keeping the submitted value, so the saved
                    // name is whatever the field holds when the reply arrives.
                    updateUserName(edt.getText().toString().trim());
                    /**
                     * 修改成功，返回结果
                     */
                    Intent intent = new Intent(this, GroupProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Name", edt.getText().toString().trim());
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK,intent);

                    finish();
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, data.getString("state"), Toast.LENGTH_SHORT).show();
                }
                break;
            default:

                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupname_edit);
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initData();
    }

    private void initView() {

        edt= (EditText) findViewById(R.id.edt_group_name);
        topBar.getTitleTextView().setText("编辑姓名");
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(edt.getText().toString().trim())){
                    Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
                } else if (!ChineseNameUtil.isChineseName(edt.getText().toString().trim())) {//暂限定2-5个汉字。
                    Toast.makeText(getApplicationContext(), "姓名限制为2-5个汉字", Toast.LENGTH_SHORT).show();
                } else {
                    submitNameDataRequest(EDIT_NAME_COMPLETE);
                }
            }
        });
    }

    private void initData() {
        edt.setText(getIntent().getStringExtra("Name"));
        Editable etext = edt.getText();
        Selection.setSelection(etext, etext.length());
    }

    public void submitNameDataRequest(int requestType) {
        // Built by string concatenation, with roleId and studentId both taken from
        // RequestUtil.getRoleId and roleType fixed at 2.
        String jsonData = "{'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'2'," +
                "'studentId':'" + RequestUtil.getRoleId() + "'," +
                "'name':'" + edt.getText().toString().trim() + "'}";

        RequestUtil.ParseJsonInterfaceListener parser = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle b = new Bundle();
                // result and state are copied only together, and only when result is present. A
                // reply without result leaves them unset, so handlerRequestResult falls through to
                // the error toast.
                if (jsonObject.has("result")) {
                    b.putString("result", jsonObject.getString("result"));
                    b.putString("state", jsonObject.getString("state"));
                }
                if(jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))){
                    b.putBoolean("tokenValid", true);
                    if(jsonObject.has("state")){
                        b.putString("state",jsonObject.getString("state"));
                    }
                }
                return b;
            }
        };

        // The token is the role's mobile and the application token joined by an underscore.
        String token=RequestUtil.getRoleMobile(this) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler,"student/edit", jsonData, "3_0_0", token, requestType, parser);
    }

    private void updateUserName(String newName){

        // Rebuilds the stored role name around its last '[', so the name must contain one. For
        // role type "2" the new name replaces everything before it, so "Old[ClassA]" with "New"
        // becomes "New[ClassA]". For other role types the part from the last '[' on is replaced,
        // so "Parent[Old]" becomes "Parent[New]".
        String rawAllName = RoleServ.getInstance().getYxt().getRoleName();
        String newName2 = "";
        if(RoleServ.getInstance().getYxt().getRoleType().equals("2")){
            int mLeft = rawAllName.lastIndexOf("[");
            String allUserClassAndJob = rawAllName.substring(mLeft);
            newName2 = newName + allUserClassAndJob;

        } else {
            int m = rawAllName.lastIndexOf("[");
            String aa=rawAllName.substring(0,m);
            newName2 = aa + "["+ newName +"]";
        }


        RoleUserDB db2 = new RoleUserDB(this);
        CurrentRoleDB db3 = new CurrentRoleDB(this);
        User user =new User();
        Youxuetong xtongBean =new Youxuetong();
        // The new Youxuetong is replaced at once by the current role, whose id and type key the
        // row updated in RoleUserDB; CurrentRoleDB gets the same combined name.
        xtongBean=RoleServ.getInstance().getYxt();
        user.setId(xtongBean.getRoleId());
        user.setIdentity(xtongBean.getRoleType());
        user.setUserName(newName2);
        db2.updateRoleUserName(user);
        db3.updateCurrentRoleName(newName2);

    }

}
