/*
 * Student-side card screen that reuses the teacher screen and takes over three of its items: gate
 * records, dormitory swipes and campus consumption. A tap sends a role check to the server under a
 * function code, and the parsed reply returns through handlerRequestResult with that code as
 * msg.what. The reply then opens the feature, shows the empty dormitory page, or shows the
 * server's tip in a dialog. Any other tap is handled by the teacher screen. The new message count
 * travels into the consumption page and is replaced by the one that page returns.
 */
package com.app.activity.pelviza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.app.bean.NewMessageCount;
import com.altavio.youxuetong.R;
import com.pelviza.activity.SchoolConsumeStudentActivity;
import com.pelviza.dormitory.activity.DormitoryStudentActivity;
import com.pelviza.gates.activity.GatesStudentActivity;
import com.tortator.core.RequestUtil;
import com.zalterix.moments.activity.dormitory.DormitoryEmptyActivity;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import org.json.JSONObject;

/**
 * 一卡通 (家长): the teacher's page with the student's own gate records, dormitory swipes and campus
 * consumption; the bracelet and the lost-card report are the same as the teacher's.
 */
public class PelviZaStuActivity extends PelviZaTeaActivity {
    /**
     * These request codes come back as msg.what, which lets each reply be matched to the item that
     * was tapped.
     */
    private static final int FUNC_TYPE_GATES = 11;
    private static final int FUNC_TYPE_DORMITORY = 12;
    private static final int FUNC_TYPE_CONSUME = 13;
    private static final int REQUEST_CODE_CONSUME = 1;
    private NewMessageCount mCount;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, PelviZaStuActivity.class));
    }

    public static void actionStart(Context context, NewMessageCount newMessageCount) {
        Intent intent = new Intent(context, PelviZaStuActivity.class);
        intent.putExtra(INTENT_KEY_NEW_MESSAGE_COUNT, newMessageCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This extra is absent when the screen is started through actionStart(Context), so an
        // empty count is created and the consumption page always receives one.
        mCount = (NewMessageCount) getIntent().getSerializableExtra(INTENT_KEY_NEW_MESSAGE_COUNT);
        if (mCount == null) {
            mCount = new NewMessageCount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subItem0:
                check("pingantong/checkSchoolIsPatByRole", FUNC_TYPE_GATES);
                break;
            case R.id.subItem1:
                check("pingantong/isOpen", FUNC_TYPE_DORMITORY);
                break;
            case R.id.subItem3:
                check("schoolConsume/checkIsCanUseConsume", FUNC_TYPE_CONSUME);
                break;
            default:
                super.onClick(v);
        }
    }

    private void check(String api, int funcType) {
        String body = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.getRequestData(weakRequestHandler, api, body, funcType, new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle b = new Bundle();
                // Only keys present in the reply are copied, so a missing key reads back as null
                // or as the getString default used below. Every value is stored as a string, so
                // the "1" checks match whether the server sent a number or text.
                for (String k : new String[]{"state", "isOpen", "isCanUse", "cannotUseTip", "showMessage"}) {
                    if (json.has(k)) {
                        b.putString(k, json.getString(k));
                    }
                }
                return b;
            }
        });
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        // The teacher screen handles the reply first, and the student codes are checked
        // afterwards.
        super.handlerRequestResult(msg);
        Bundle b = msg.getData();
        switch (msg.what) {
            case FUNC_TYPE_GATES:
                if ("1".equals(b.getString("state"))) {
                    GatesStudentActivity.actionStart(this);
                } else {
                    MaterialResultDialogUtil.showDialog(this, b.getString("cannotUseTip", "贵校暂未开通门禁服务"), "确定");
                }
                break;
            case FUNC_TYPE_DORMITORY:
                // The dormitory check has two steps. If isOpen is not "1", the empty page opens.
                // If isOpen is "1", an isCanUse of "1" opens the records and anything else shows
                // cannotUseTip. For example, isOpen "1" with isCanUse "0" shows the dialog.
                if (!"1".equals(b.getString("isOpen"))) {
                    startActivity(new Intent(this, DormitoryEmptyActivity.class));
                } else if ("1".equals(b.getString("isCanUse"))) {
                    DormitoryStudentActivity.actionStart(this);
                } else {
                    MaterialResultDialogUtil.showDialog(this, b.getString("cannotUseTip"), "确定");
                }
                break;
            case FUNC_TYPE_CONSUME:
                if ("1".equals(b.getString("state"))) {
                    SchoolConsumeStudentActivity.actionStartForResult(this, REQUEST_CODE_CONSUME, mCount);
                } else {
                    MaterialResultDialogUtil.showDialog(this, b.getString("showMessage", "暂无权限查看"), "确定", null);
                }
                break;
            // Code 200 closes RequestUtil's dialog, and codes 300 and 600 are passed to
            // RequestUtil.Toast.
            case 200:
                RequestUtil.disDialog();
                break;
            case 300:
            case 600:
                RequestUtil.Toast(getApplicationContext(), msg.what);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the consumption page that carries a count replaces mCount,
        // so a back press or a missing extra keeps the old count.
        if (requestCode == REQUEST_CODE_CONSUME && resultCode == Activity.RESULT_OK && data != null) {
            NewMessageCount c = (NewMessageCount) data.getSerializableExtra(SchoolConsumeStudentActivity.RESULT_INTENT_EXTRA_KEY_NEW_MESSAGE_COUNT);
            if (c != null) {
                mCount = c;
            }
        }
    }
}
