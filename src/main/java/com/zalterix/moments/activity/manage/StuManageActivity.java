/*
 * Lists the students of the class passed in the launching intent, and lets the class's master
 * teacher add, rename or delete them. Each onResume posts a student/find request, and the edit and
 * delete dialogs post student/edit and student/delete requests. Every reply comes back through
 * handlerRequestResult, which switches on the same request codes. The fields itemPosition and
 * editName carry the tapped grid index and the new name from the tap and the dialogs to the
 * request builders, and then to the reply handling, which reads them as they stand when the reply
 * arrives. For a master teacher, list index 0 is a placeholder add entry, which shifts every count
 * and index by one.
 */
package com.zalterix.moments.activity.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.bean.Student;
import com.app.core.BaseFragmentActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.frm.youxuetongs.add.AddStuActivity;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.StudentGridViewAdapter;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.widget.ActionSheet;
import com.zalterix.moments.widget.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

//学生管理
public class StuManageActivity extends BaseFragmentActivity {
    /**
     * Handed to each RequestUtil call as the target for its result messages.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Request codes passed as requestType and matched as msg.what in handlerRequestResult; the
     * values 1 to 3 also match the progress-dialog show types under case 100.
     */
    private static final int STUDENT_COMPLETE = 1;
    private static final int EDIT_NAME_COMPLETE = 2;
    private static final int DELETE_STU_COMPLETE = 3;
    //记录条目位置
    private int itemPosition;
    private TopNavigationBar topBar;
    private int classId;
    /**
     * Class read from the launching intent; its isMaster flag decides whether the placeholder
     * entry, the action sheet and the count offset apply.
     */
    private MyClass myClass;
    private MyGridView myGridView;
    private StudentGridViewAdapter studentGridViewAdapter;
    /**
     * List given to the adapter; it is cleared and refilled in place rather than replaced, so the
     * list the adapter was built with stays the one being changed.
     */
    private List<Student> itemEntities;
    //用来动态刷新GridView页面的temp
    private List<Student> tempitemEntities;
    //编辑界面的name
    private String editName;
    //删除学生的id
    private int deleteId;
    /**
     * One-element list holding myClass, sent to the QR card screen under itemClassQrList.
     */
    private ArrayList<MyClass> tempArray = null;

    //access interfacd callback
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);

        Bundle bundle;
        switch (msg.what) {
            case STUDENT_COMPLETE:
                bundle = msg.getData();
                // The flag is true only when the parser saw tokenValid "0" in the reply, meaning
                // the token was rejected; the toast then shows the server's state text or the
                // fallback.
                boolean isTokenValid = bundle.getBoolean("tokenValid", false);
                if (isTokenValid) {
                    Toast.makeText(this, bundle.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // Absent when the reply had no students array, and in that case the current
                    // list is left untouched.
                    tempitemEntities = (List<Student>) bundle.get("List");
                    if (tempitemEntities != null) {
                        itemEntities.clear();
                        itemEntities.addAll(tempitemEntities);
                        // Example: a master with 30 students gets 31 entries including the
                        // placeholder, so the title ends in 30.
                        if (myClass.getIsMaster() == 1) {
                            topBar.setTitleText(myClass.getName() + (tempitemEntities.size() - 1) + "人");
                        } else {
                            topBar.setTitleText(myClass.getName() + tempitemEntities.size() + "人");
                        }
                        studentGridViewAdapter.notifyDataSetChanged();
                        tempitemEntities = null;
                    }
                }
                break;
            case EDIT_NAME_COMPLETE:
                bundle = msg.getData();
                if (bundle != null) {
                    isTokenValid = bundle.getBoolean("tokenValid", false);
                    if (isTokenValid) {
                        Toast.makeText(this, bundle.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                        MyApplication.getInstance().tokenValid();
                    } else {
                        String result = bundle.getString("result");
                        String state = bundle.getString("state");
                        if ("success".equals(result)) {
                            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                            // The name is changed locally only when the position is still inside
                            // the list and a non-blank name was stored, so the grid shows it
                            // without a reload.
                            if (itemEntities != null && itemPosition < itemEntities.size() && !StringUtils.isBlank(editName)) {
                                itemEntities.get(itemPosition).setFullname(editName);
                                studentGridViewAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, state, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case DELETE_STU_COMPLETE:
                bundle = msg.getData();
                if (bundle != null) {
                    isTokenValid = bundle.getBoolean("tokenValid", false);
                    if (isTokenValid) {
                        Toast.makeText(this, bundle.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                        MyApplication.getInstance().tokenValid();
                    } else {
                        String result = bundle.getString("result");
                        String state = bundle.getString("state");
                        if ("success".equals(result)) {
                            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                            // Removes by index because itemPosition is an int, so this relies on
                            // the list not having been reloaded or reordered since the delete was
                            // sent.
                            itemEntities.remove(itemPosition);
                            // 主老师的列表首项是“添加学生”，不计入人数
                            if (myClass.getIsMaster() == 1) {
                                topBar.setTitleText(myClass.getName() + (itemEntities.size() - 1) + "人");
                            } else {
                                topBar.setTitleText(myClass.getName() + itemEntities.size() + "人");
                            }
                            studentGridViewAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, state, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Progress-dialog message: msg.obj must be an Integer, which is unboxed here, and
            // values other than 1, 2 or 3 show nothing.
            case 100:
                int showtype = (Integer) msg.obj;
                switch (showtype) {
                    case 1:
                        RequestUtil.showDialog(this, "正在加载数据...");
                        break;
                    case 2:
                        RequestUtil.showDialog(this, "正在提交修改...");
                        break;
                    case 3:
                        RequestUtil.showDialog(this, "正在删除学生...");
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_stu);

        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        // The left button closes this screen.
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StuManageActivity.this.finish();
            }
        });

        Intent mIntent = getIntent();
        // The intent must carry the class under this key, because initView, the click handlers and
        // every request dereference it.
        myClass = (MyClass) mIntent.getSerializableExtra("MyClass");
        tempArray = new ArrayList<>();
        tempArray.add(myClass);
        topBar.getRightImageButton().setVisibility(View.VISIBLE);
        topBar.getRightImageButton().setImageResource(R.drawable.ms_icon_class_change_qr);
        // The right button opens the class QR card screen for this one class.
        topBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tempArray == null) {//传递对象为空
                    Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(StuManageActivity.this, ClassChangeQRCardActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("itemClassQrList", tempArray);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            }
        });

        // initView must run first, because initData attaches the adapter to the grid view found
        // there.
        initView();
        initData();
    }

    private void initView() {

        // The first title uses the count stored on the class; the first student/find reply
        // replaces it with the loaded count.
        topBar.setTitleText(myClass.getName() + myClass.getStudentCount() + "人");
        myGridView = (MyGridView) findViewById(R.id.grid_view_stu);
        // A fully transparent selector hides the default tap highlight.
        myGridView.setSelector(new ColorDrawable(0));
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // For a master, index 0 is the placeholder and opens the add screen with the class
                // id; for other teachers, index 0 is a real student.
                if (position == 0 && myClass.getIsMaster() == 1) {
                    Intent intent = new Intent(StuManageActivity.this, AddStuActivity.class);
                    intent.putExtra("ClassId", myClass.getId());
                    startActivity(intent);
                } else {
                    // Non-master taps only record the position, and no menu is shown.
                    itemPosition = position;
                    if (myClass.getIsMaster() == 1) {//当前老师是该孩子的主老师
                        showActionSheet();
                    }
                }
            }
        });
    }

    private void initData() {
        itemEntities = new ArrayList<>();
        studentGridViewAdapter = new StudentGridViewAdapter(StuManageActivity.this, itemEntities);
        myGridView.setAdapter(studentGridViewAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so students added on the add screen appear on return; the first
        // load after onCreate also comes through here.
        initListDataRequest(STUDENT_COMPLETE);
    }

    //学生操作菜单（编辑、删除）
    private void showActionSheet() {
        setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(this, getFragmentManager()).setCancelButtonTitle("取消")
                .setOtherButtonTitles("编辑", "删除")
                .setBackgroundSelector(R.drawable.ms_btn_dial_selector)
                .setIsShowCancel(true).setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is edit and index 1 is delete, in the order given to
                        // setOtherButtonTitles.
                        switch (index) {
                            case 0:
                                initEditDialog();
                                break;
                            case 1:
                                initConfirmDialog();
                                break;
                        }
                    }
                }).show();
    }

    //编辑dialog的展示
    private void initEditDialog() {
        // Confirm validates the trimmed text; on failure the dialog stays open, because the dialog
        // itself does not close on confirm.
        final StuManageDialogEditConfirm dialogEditConfirm = new StuManageDialogEditConfirm(this);
        dialogEditConfirm.setConfirmListerner(new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                if (StringUtils.isBlank(dialogEditConfirm.getEdtName().getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
                } else if (!isChineseName(dialogEditConfirm.getEdtName().getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "姓名限制为2-5个汉字", Toast.LENGTH_SHORT).show();
                } else {
                    hideKeyboard(dialogEditConfirm.getEdtName());
                    dialogEditConfirm.cancel();
                    // Stored before the request because both the request body and the reply
                    // handler read editName.
                    editName = dialogEditConfirm.getEdtName().getText().toString().trim();
                    submitNameDataRequest(EDIT_NAME_COMPLETE);
                }
            }

            @Override
            public void onCancel() {
                hideKeyboard(dialogEditConfirm.getEdtName());
            }
        });
        // show() must come before getEdtName(): the field is only looked up in the dialog's
        // onCreate, which runs on first show, so before that it is null.
        dialogEditConfirm.show();
        dialogEditConfirm.getEdtName().setText(itemEntities.get(itemPosition).getFullname());
        CharSequence text = dialogEditConfirm.getEdtName().getText();
        // Moves the cursor to the end of the prefilled name; the instanceof check guards the cast.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    private void initConfirmDialog() {
        // Reads the name at itemPosition, so this relies on a grid tap having set that position.
        String msg = "您确认删除" + itemEntities.get(itemPosition).getFullname() + "同学么？";
        StuManageDialogConfirm dialogConfirm = new StuManageDialogConfirm(this, "删除学生", msg);
        dialogConfirm.setConfirmListerner(new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                // The delete uses itemPosition as it stands when confirm is pressed.
                deleteStuRequest(DELETE_STU_COMPLETE);
            }

            @Override
            public void onCancel() {

            }
        });
        dialogConfirm.show();
    }

    //加载学生列表
    public void initListDataRequest(int requestType) {
        // Parameter string with single-quoted values, built from the role id and the class id.
        String paramData = "{'teacherId':'" + RequestUtil.getRoleId() + "','classId':'" + myClass.getId() + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject resultObject) throws Exception {
                Bundle bundle = new Bundle();
                if (resultObject.has("students")) {
                    JSONArray dataArray = resultObject.getJSONArray("students");
                    // A fresh local list, separate from the field, so the shown list changes only
                    // in the handler.
                    List<Student> itemEntities = new ArrayList<Student>();

                    if (myClass.getIsMaster() == 1) {//当前老师是该孩子的主老师
                        //添加条目
                        Student student = new Student();
                        // The placeholder has only a name and no id, and for a master it is always
                        // index 0.
                        student.setFullname("添加学生");
                        itemEntities.add(student);
                    }

                    for (int i = 0; i < dataArray.length(); i++) {

                        // getString throws JSONException if any of these keys is missing, so one
                        // incomplete entry ends parsing with an exception.
                        JSONObject itemObject = dataArray.getJSONObject(i);

                        Student entity = new Student();
                        entity.setId(itemObject.getString("id"));
                        entity.setFullname(itemObject.getString("name"));
                        entity.setImg(itemObject.getString("head"));
                        entity.setPhoneNumber(itemObject.getString("mobile"));
                        itemEntities.add(entity);
                    }
                    bundle.putSerializable("List", (Serializable) itemEntities);
                }
                if (resultObject.has("tokenValid")) {
                    String tokenValid = resultObject.getString("tokenValid");
                    // Only the string "0" marks the token as rejected; any other value leaves the
                    // flag unset.
                    if ("0".equals(tokenValid)) {
                        bundle.putBoolean("tokenValid", true);
                        if (resultObject.has("state")) {
                            bundle.putString("state", resultObject.getString("state"));
                        }
                    }
                }
                return bundle;
            }
        };
        // Token value: the role mobile and the stored token, joined by an underscore.
        String token = RequestUtil.getRoleMobile(this) + "_" + MyApplication.getInstance().getToken();
        // requestType is the code that handlerRequestResult switches on.
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "student/find", paramData, "3_0_0", token, requestType, parseJsonInterfaceListener);
    }

    //学生编辑
    public void submitNameDataRequest(int requestType) {
        // Uses the id at itemPosition and the stored editName; for a master the placeholder is
        // never used here, because tapping it opens the add screen instead.
        String paramData = "{'teacherId':'" + RequestUtil.getRoleId() + "','studentId':'" +
                itemEntities.get(itemPosition).getId() +
                "','name':'" + editName + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject resultObject) throws Exception {
                Bundle bundle = new Bundle();
                // When result is present, state must be present too, since getString throws on a
                // missing key; the handler shows state as the error text when result is not
                // success.
                if (resultObject.has("result")) {
                    bundle.putString("result", resultObject.getString("result"));
                    bundle.putString("state", resultObject.getString("state"));
                }
                if (resultObject.has("tokenValid")) {
                    String tokenValid = resultObject.getString("tokenValid");
                    if ("0".equals(tokenValid)) {
                        bundle.putBoolean("tokenValid", true);
                        if (resultObject.has("state")) {
                            bundle.putString("state", resultObject.getString("state"));
                        }
                    }
                }
                return bundle;
            }
        };

        String token = RequestUtil.getRoleMobile(this) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "student/edit", paramData, "3_0_0", token, requestType, parseJsonInterfaceListener);
    }

    //删除学生
    public void deleteStuRequest(int requestType) {
        // Same body as the edit request, without the name.
        String paramData = "{'teacherId':'" + RequestUtil.getRoleId() + "','studentId':'" +
                itemEntities.get(itemPosition).getId() +
                "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject resultObject) throws Exception {
                Bundle bundle = new Bundle();
                if (resultObject.has("result")) {
                    bundle.putString("result", resultObject.getString("result"));
                    bundle.putString("state", resultObject.getString("state"));
                }
                if (resultObject.has("tokenValid")) {
                    String tokenValid = resultObject.getString("tokenValid");
                    if ("0".equals(tokenValid)) {
                        bundle.putBoolean("tokenValid", true);
                        if (resultObject.has("state")) {
                            bundle.putString("state", resultObject.getString("state"));
                        }
                    }
                }
                return bundle;
            }
        };

        String token = RequestUtil.getRoleMobile(this) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "student/delete", paramData, "3_0_0", token, requestType, parseJsonInterfaceListener);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window, because its window token picks the window whose
        // keyboard is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
    }

    /**
     * 判断是否为中文名字
     */
    public static boolean isChineseName(String name) {
        // Accepts only 2 to 5 characters in the U+4E00 to U+9FA5 range; matches() already requires
        // the whole string to match. Example: two ideographs pass, while one or six fail, as does
        // any string containing a Latin letter or a space.
        String regex = "^[\\u4e00-\\u9fa5]{2,5}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(name);
        if (m.matches()) {
            return true;
        }
        return false;
    }
}
