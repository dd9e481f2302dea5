/*
 * Confirms joining the class whose id arrives in the "classId" extra. onCreate loads that class
 * through "class/findClassById", and handlerRequestResult shows its school and class names. A
 * "确认加入" button built in code then posts "student/changeClass" with the classId, an empty teacher
 * mobile and the student's role id. Both replies come back through weakRequestHandler and are told
 * apart by request code. The load parser writes targetClass and the handler reads it. A successful
 * change sets the logout flag, starts LoginActivity and exits the application.
 */
package com.zalterix.moments.activity.resetGradeClass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.LoginActivity;
import com.app.core.BaseActivity;
import com.app.core.GlobalSharedPreferences;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.bean.ItemClassChange;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetGradeClassSureActivity extends BaseActivity {

    /**
     * Request code for the change-class call. It must differ from LOAD_CLASS_INFO_COMPLETE,
     * because the two replies share one handler.
     */
    private final int UPDATE_CLASS_COMPLETE = 2;
    private LinearLayout lyResetGradeClassSure;
    private TextView txtScloolName;
    private TextView txtClassName;
    private TextView txtSure;
    /**
     * Written by the class-info parser and read when the LOAD_CLASS_INFO_COMPLETE result is
     * handled.
     */
    private ItemClassChange targetClass;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private static final int LOAD_CLASS_INFO_COMPLETE = 1;

    /**
     * Stays null when the extra is missing, and then initClassInfoRequestData sends nothing.
     */
    private String classId;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {

            case UPDATE_CLASS_COMPLETE:

                RequestUtil.disDialog();
                Bundle bundle = msg.getData();
                String state = bundle.getString("State");
                // "1" is set only when the reply's result is "success".
                if ("1".equals(state)) {
                    Toast.makeText(getApplicationContext(), "调班成功",
                            Toast.LENGTH_SHORT).show();

                    GlobalSharedPreferences.getInstance()
                            .setBoolPreferences("appisLogout", true);

                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    MyApplication.getInstance().exit();

                } else {
                    // Every other state shows a fixed message, and the server's text is not
                    // displayed.
                    Toast.makeText(getApplicationContext(), "学校或班级信息有误",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case LOAD_CLASS_INFO_COMPLETE:

                Bundle bundle1 = msg.getData();
                // A null "state" means coreClass was parsed, so targetClass is filled. A reply with
                // neither key also gives null here, and targetClass may then be unset.
                if (bundle1.getString(("state")) == null) {
                    txtClassName.setText(targetClass.getName());
                    txtScloolName.setText(targetClass.getSchooName());
                } else {
                    // Here the server sent a "state" text instead of a class, and that text is
                    // shown.
                    Toast.makeText(this, bundle1.getString(("state")), Toast.LENGTH_SHORT).show();
                }

        }

        // Only the change-class request opens a progress dialog. The class-info load shows none.
        if (msg.what == 100) {
            switch ((Integer) msg.obj) {
                case UPDATE_CLASS_COMPLETE:
                    RequestUtil.showDialog(this, "正在调班...");
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_reset_grade_class_sure);

        // The id is taken only when the extra is non-null, so an earlier value is never
        // overwritten with null.
        if (getIntent() != null && getIntent().getExtras().getString("classId") != null) {
            classId = getIntent().getExtras().getString("classId");
        }

        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetGradeClassSureActivity.this.finish();
            }
        });

        initView();
        // Runs after initView, so that the text views exist when the reply is handled.
        initClassInfoRequestData(LOAD_CLASS_INFO_COMPLETE);
    }

    public void initView() {
        lyResetGradeClassSure = (LinearLayout) findViewById(R.id.ly_reset_grade_class_sure);
        txtScloolName = (TextView) findViewById(R.id.txt_school_name);
        txtClassName = (TextView) findViewById(R.id.txt_class_name);
        txtSure = new TextView(this);
        // The confirm button is built in code and appended to the layout, before the tip text, so
        // it sits above the tip.
        SelectorUtil.setSureTextView(txtSure, false, -1, DisplayUtil.dip2px(48), DisplayUtil.dip2px(20), DisplayUtil.dip2px(20), DisplayUtil.dip2px(40), 0, 0, 0, "确认加入", getResources().getColor(R.color.white), 18, this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4));
        lyResetGradeClassSure.addView(txtSure);


        // These parameters give the tip text full width and a 10 dp gap below the button.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtil.dip2px(10);

        TextView tipMes = new TextView(this);
        tipMes.setTextSize(12);
        tipMes.setTextColor(getResources().getColor(R.color.register_sml_gray));
        tipMes.setGravity(Gravity.CENTER);
        // Auto-link turns the phone number in the tip into a tappable link.
        tipMes.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        tipMes.setText("如有疑问，请拨打客服电话：5550100");
        tipMes.setLayoutParams(lp);
        lyResetGradeClassSure.addView(tipMes);

        txtSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initUpdateDataRequest(UPDATE_CLASS_COMPLETE);
            }
        });

    }

    // 调班请求
    public void initUpdateDataRequest(final int requestCode) {

        String jsonData = "";
        // The teacher mobile is sent empty, so the class is identified only by the classId from
        // the intent.
        jsonData = toJson("classId", classId,
                "teacherMobile", "",
                "studentId", String.valueOf(RequestUtil.getRoleId()));

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject obj) throws Exception {
                Bundle bundle = new Bundle();
                // getString throws if "result" is missing. Success maps to "1", and anything else
                // copies the server's "state".
                if (obj.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                } else {
                    bundle.putString("State", obj.getString("state"));
                }
                return bundle;
            }
        };
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "student/changeClass",
                jsonData, requestCode, listener);

    }

    public void initClassInfoRequestData(final int requestCode) {
        // Without a classId no request is made, and the labels keep their layout text.
        if (classId == null) return;

        String json = toJson("classId", classId);

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject obj) throws Exception {
                String state = null;
                // "coreClass" is checked first and leaves state null, which the handler takes to
                // mean that targetClass is filled.
                if (obj.has("coreClass")) {
                    JSONObject object = obj.getJSONObject("coreClass");
                    targetClass = new ItemClassChange();
                    targetClass.setId(object.getString("id"));
                    targetClass.setName(object.getString("name"));
                    targetClass.setClassCode(object.getString("classCode"));
                    targetClass.setSchooId(object.getString("schoolId"));
                    targetClass.setSchooName(object.getString("schoolName"));
                } else if (obj.has("state")) {
                    state = obj.getString("state");
                }

                // The lowercase "state" key is what the LOAD handler reads. The change-class
                // bundle uses "State" instead.
                Bundle bundle = new Bundle();
                bundle.putString("state", state);
                return bundle;
            }
        };

        RequestUtil.getRequestWithErrorData(weakRequestHandler, "class/findClassById", json, requestCode, listener);

    }

    /**
     * Builds a JSON object from key/value pairs and stores each value as a string. An unpaired
     * trailing key is ignored, and a null value becomes the text "null".
     */
    private static String toJson(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

}
