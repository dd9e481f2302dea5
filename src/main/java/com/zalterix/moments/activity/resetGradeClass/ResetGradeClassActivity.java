/*
 * Lets a student change class by typing a teacher's mobile number or a class code, or by scanning
 * a QR code. Tapping the send view checks the input and posts "student/changeClass" through
 * RequestUtil. The reply parser turns the JSON into a Bundle whose "State" value
 * handlerRequestResult acts on. State "2" carries candidate classes, which are shown in a popup;
 * picking one sets itemMaster and re-sends with a classId. State "1" logs the user out and
 * restarts at LoginActivity, and any other state is shown as a toast. Scanning first asks for the
 * camera permission, then opens CaptureActivity, and a scanned change-class link passes its
 * classId on to ResetGradeClassSureActivity.
 */
package com.zalterix.moments.activity.resetGradeClass;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.app.activity.LoginActivity;
import com.app.bean.PermissionRequest;
import com.app.core.GlobalSharedPreferences;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.activity.register.ItemMaster;
import com.zalterix.moments.activity.zxing.CaptureActivity;
import com.zalterix.moments.bean.HomeWorkPublishedBean;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 调班业务
 */
public class ResetGradeClassActivity extends BaseHideSoftWareActivity implements View.OnClickListener {

    /**
     * Request code for the change-class call. It is the what of the result message, and the obj of
     * a what-100 message that opens the progress dialog.
     */
    private final int UPDATE_CLASS_COMPLETE = 4;
    HomeWorkPublishedBean homeWorkPublishedBean = null;
    private EditText inputPhone;
    private TextView tvSend;
    /**
     * The class picked from the popup. initUpdateDataRequest clears it once the request body is
     * built, so the choice applies to exactly one request.
     */
    private ItemMaster itemMaster;
    /**
     * Candidate classes from the last state-2 reply. Popup row n maps to index n-1, because row 0
     * is a header.
     */
    private List<ItemMaster> itemMasters;
    private PopupWindow popupWindow;
    private int classId;
    private String name = "", mobile = "";
    /**
     * Passed to every RequestUtil call so that replies come back to handlerRequestResult.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case UPDATE_CLASS_COMPLETE:
                RequestUtil.disDialog();
                Bundle bundle = msg.getData();
                String state = bundle.getString("State");
                // "2" is set only by the parser when the reply has "listTeachers", so the reply
                // lists classes rather than giving a final outcome.
                if ("2".equals(state)) {
                    // The bundle holds the list as a Serializable, so an unchecked cast restores
                    // its element type.
                    @SuppressWarnings("unchecked")
                    List<ItemMaster> lists = (List<ItemMaster>) bundle
                            .get("List");
                    if (lists != null) {
                        // Replaces rather than appends, so popup positions line up with the new
                        // candidates.
                        itemMasters.clear();
                        itemMasters.addAll(lists);
                        showPopupWindow(findViewById(R.id.tv_tip));
                    }
                } else {
                    if ("1".equals(state)) {
                        Toast.makeText(getApplicationContext(), "调班成功",
                                Toast.LENGTH_SHORT).show();

                        // The logout flag is set before LoginActivity is started and the
                        // application exits, so the next start goes through login.
                        GlobalSharedPreferences.getInstance()
                                .setBoolPreferences("appisLogout", true);

                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MyApplication.getInstance().exit();
                    } else {
                        // For any other state, the parser stored the server's "state" text, which
                        // is shown as is.
                        Toast.makeText(getApplicationContext(), state,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

        // Checked separately from the switch above. A what-100 message carries the request code in
        // obj, and the dialog opened here is closed by RequestUtil.disDialog when the result
        // arrives.
        if (msg.what == 100) {
            switch ((Integer) msg.obj) {
                case UPDATE_CLASS_COMPLETE:
                    RequestUtil.showDialog(this, "正在调班...");
                    break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_grade_class_reset);
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetGradeClassActivity.this.finish();
            }
        });
        topNavigationBar.getRightImageButton().setVisibility(View.VISIBLE);
        topNavigationBar.getRightImageButton().setImageResource(R.drawable.ms_icon_scan);
        topNavigationBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButtonClick();
            }
        });
        // initData must run before any reply is handled, because it creates itemMasters, which
        // state "2" fills.
        initView();
        initData();
    }

    /**
     * Permission request code. It is separate from 100, the activity request code used for the
     * scanner.
     */
    private static final int PERMISSION_CAMERA = 1;

    private void rightButtonClick() {
        // The first Runnable runs when the camera permission is granted and the second when it is
        // refused. Only the granted path opens the scanner.
        final PermissionRequest request = new PermissionRequest(PERMISSION_CAMERA, Manifest.permission.CAMERA, new Runnable() {
            @Override
            public void run() {//获取了权限
                Intent intent = new Intent(ResetGradeClassActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 100);
            }
        }, new Runnable() {
            @Override
            public void run() {//这是没有获取权限
                Toast.makeText(ResetGradeClassActivity.this, "因为无法获取摄像机的权限，操作无法正常进行", Toast.LENGTH_SHORT).show();
            }
        });

        // If the user confirms the explanation dialog, its action asks the system for the
        // permission again with the same code.
        request.configDeniedDialog(ResetGradeClassActivity.this, "权限提醒", "为了使用摄像机扫描二维码，我们需要通过您的许可", null, new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(ResetGradeClassActivity.this, new String[]{request.getPermission()},
                        request.getRequestCode());
            }
        });

        request.configNoLongerAskDialog(ResetGradeClassActivity.this, "权限提醒", "因为无法获取摄像机的权限，操作无法正常进行，请开启摄像机权限后再进行操作\n\n设置路径：系统设置-优学通-权限", null);

        // Hands the configured request, with its two dialogs and two outcomes, to the base
        // activity.
        requestPermission(request);
    }

    private void initView() {
        inputPhone = (EditText) findViewById(R.id.edt_phone);
        findViewById(R.id.tv_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvSend = (TextView) findViewById(R.id.tv_start);
        tvSend.setOnClickListener(this);
    }

    private void initData() {
        itemMasters = new ArrayList<>();
        name = getIntent().getStringExtra("Name");
        mobile = getIntent().getStringExtra("Mobile");
        if (name == null || mobile == null) {
            name = "";
            mobile = "";
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_start) {
            // A trimmed empty input stops here, before the length check, so that it gets its own
            // message.
            if (inputPhone.getText().toString().trim().length() <= 0) {
                Toast.makeText(getApplicationContext(), "请输入手机号或班级码",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Only 11 characters (a mobile number) or 5 characters (a class code) pass. For
            // example, "1234567" has 7 characters and is rejected without a request.
            if (inputPhone.getText().toString().trim().length() != 11 && inputPhone.getText().toString().trim().length() != 5) {
                Toast.makeText(getApplicationContext(), "请输入正确的手机号或班级码",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            initUpdateDataRequest(UPDATE_CLASS_COMPLETE);

        }
    }

    // 调班请求
    public void initUpdateDataRequest(final int requestCode) {

        String jsonData = "";
        // The first attempt sends only the teacher mobile and the student id. After a popup
        // choice, the chosen class's classId is added.
        if (itemMaster == null) {
            jsonData = toJson("teacherMobile", inputPhone.getText().toString().trim(),
                    "studentId", String.valueOf(RequestUtil.getRoleId()));
        } else {
            jsonData = toJson("classId", itemMaster.getClassId(),
                    "teacherMobile", inputPhone.getText().toString().trim(),
                    "studentId", String.valueOf(RequestUtil.getRoleId()));
        }
        itemMaster = null;

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject obj) throws Exception {
                Bundle bundle = new Bundle();
                // "listTeachers" is checked first, so its presence wins over any "result" field.
                if (obj.has("listTeachers")) {
                    bundle.putString("State", "2");
                    List<ItemMaster> lists = new ArrayList<ItemMaster>();
                    JSONArray array = obj.getJSONArray("listTeachers");
                    // Each entry must have id, name, classId and className. getInt and getString
                    // throw JSONException when a key is missing.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        ItemMaster data = new ItemMaster();
                        data.setId(jsonObject.getInt("id"));
                        data.setName(jsonObject.getString("name"));
                        data.setClassId(jsonObject.getString("classId"));
                        data.setClassName(jsonObject.getString("className"));
                        lists.add(data);
                    }
                    bundle.putSerializable("List", (Serializable) lists);
                    return bundle;
                }

                // getString throws if "result" is absent. Success maps to "1", and anything else
                // forwards the server's "state" text.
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

    /**
     * Treats the arguments as key/value pairs and stores each value as a string. A trailing key
     * without a value is dropped, so ("a","1","b") gives {"a":"1"}. A null value becomes the text
     * "null" through String.valueOf(Object).
     */
    private static String toJson(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
            }
        } catch (JSONException e) {
            // Rethrows JSONException as an unchecked exception, so callers need no try block.
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    /**
     * The adapter's backing list. It is rebuilt on every popup, with a header row first and then
     * one class name per candidate.
     */
    private List<String> classNames = new ArrayList<String>();

    public void showPopupWindow(View v) {
        classNames.clear();
        classNames.add("选择班级");
        for (int i = 0; i < itemMasters.size(); i++) {
            classNames.add(itemMasters.get(i).getClassName());
        }
        LinearLayout ll_popup = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.ms_class_pop_dialog, null);
        ListView lvDialog = (ListView) ll_popup.findViewById(R.id.lv_dialog);
        ArrayAdapter adapter = new ArrayAdapter(this,
                R.layout.ms_class_pop_item_text, R.id.tv_text, classNames);
        lvDialog.setAdapter(adapter);

        // The popup is one third of the system display width, for example 360 px on a 1080-px-wide
        // screen.
        popupWindow = new PopupWindow(ll_popup, getScreenWidth() / 3,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A focusable window with a background drawable can be dismissed by touching outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int xpos = windowManager.getDefaultDisplay().getWidth() / 2
                - popupWindow.getWidth() / 2;

        // 显示在锚点视图下方，水平居中
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // x centres the popup under the anchor. For example, an anchor at x=100 that is 200 wide,
        // with a popup 360 wide, gives 100+100-180=20. y adds an 80 px offset.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] + v.getWidth() / 2 - popupWindow.getWidth() / 2,
                location[1] + popupWindow.getHeight() + 80);

        lvDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A tap on header row 0 does nothing and leaves the popup open.
                if (position != 0) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    // The index is shifted by one to skip the header. The request that follows
                    // sends this class's classId and then clears it.
                    itemMaster = itemMasters.get(position - 1);
                    initUpdateDataRequest(UPDATE_CLASS_COMPLETE);
                }
            }
        });

    }

    /**
     * Reads the system display metrics, which need no activity context.
     */
    private int getScreenWidth() {
        Resources mResources = Resources.getSystem();
        DisplayMetrics dm = mResources.getDisplayMetrics();
        return dm.widthPixels;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any activity result that returns RESULT_OK reaches this
        // parsing.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");

            // Text without the change-class path is shown as is in a confirm dialog whose confirm
            // action does nothing.
            if (result.contains("student/changebegin.do?classId=")) {
                // The text after "classId=" in the change-class path is passed on as the classId.
                final String uuid = result.substring(result.indexOf("student/changebegin.do?classId=")
                        + "student/changebegin.do?classId=".length(), result.length());
                // Everything after "classId=" is passed on, including any further query
                // parameters, for example "abc&x=1".
                Intent intent = new Intent(this, ResetGradeClassSureActivity.class);
                intent.putExtra("classId", uuid);
                startActivity(intent);
            } else {
                MaterialResultDialogUtil.showDialog(this, result, "确定", new MaterialResultDialogUtil.ConfirmListerner() {
                    @Override
                    public void onConfirm() {

                    }
                });
            }
        }
    }


}
