/*
 * Runs an extra registration step for a user whose name and mobile arrive as intent extras. It
 * loads grades from school/findGrades into a grid the user can show or hide, then submits either a
 * typed phone number or class code, or a chosen grade, to userInfo/addUserInfoByJsonVersion.
 * Results come back as messages to handlerRequestResult, sorted by the request code each call was
 * given. If the reply lists classes, a popup shows them, and picking one sends a second submission
 * with that class's ids. Either submission opens LoginActivity once validation passes.
 */
package com.zalterix.moments.activity.register;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.activity.LoginActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.adapter.DepartGridViewAdapter;
import com.zalterix.moments.bean.HomeWorkPublishedBean;
import com.zalterix.moments.entity.ItemClass;
import com.zalterix.moments.widget.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterAddActivity extends BaseHideSoftWareActivity implements OnClickListener{
    private EditText inputPhone;
    private TextView txtGrade;
    private TextView tvSend;
    private ImageView imageArrow;
    private MyGridView gradeGridView;
    /**
     * Holds a grade list only between the GRADE_COMPLETE message and its copy into gradeClasslist,
     * then is reset to null.
     */
    private List<ItemClass> gradeClasslistTemp;
    /**
     * Backing list of the grade grid adapter; it is refilled in place and assigned only in
     * initData, so the adapter keeps seeing it.
     */
    private List<ItemClass> gradeClasslist;
    private DepartGridViewAdapter gradeGridViewAdapter;
    /**
     * Classes returned under listTeachers; popup row n+1 maps to entry n.
     */
    private List<ItemMaster> itemMasters;
    /**
     * Class chosen in the popup; it must be set before initMasterDataRequest builds its
     * parameters.
     */
    private ItemMaster itemMaster;
    /**
     * Id of the grade tapped in the grid, or 0 if none was tapped; the add request sends it as a
     * quoted string.
     */
    private int gradeId;
    /**
     * Request codes passed as what to each request and matched in handlerRequestResult.
     */
    private final int ADD_COMPLETE = 3;
    private final int ADD_MASTER_COMPLETE = 4;
    private final int GRADE_COMPLETE = 5;
    HomeWorkPublishedBean homeWorkPublishedBean = null;
    private String name="";
    private String mobile="";
    /**
     * Passed to every RequestUtil call here as the target for results.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Popup rows: a fixed heading at index 0, then one class name per itemMasters entry.
     */
    private List<String> classNames = new ArrayList<String>();
    private PopupWindow popupWindow;

    @Override
    protected void handlerRequestResult(final Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case ADD_COMPLETE:
                RequestUtil.disDialog();
                Bundle bundle = msg.getData();
                String state = bundle.getString("State");
                // State is set by the add request's parser: "2" means a class list came back, "1"
                // means validation passed, and anything else is the server's own state text, shown
                // as it is.
                if ("2".equals(state)) {
                    // This local list holds class entries and hides the grade field of the same
                    // name, which stays untouched.
                    List<ItemMaster> gradeClasslistTemp = (List<ItemMaster>) bundle.get("List");
                    if (null != gradeClasslistTemp) {
                        // Refilled in place so showPopupWindow reads the new entries; tv_tip
                        // serves as the popup's anchor.
                        itemMasters.clear();
                        itemMasters.addAll(gradeClasslistTemp);
                        showPopupWindow(findViewById(R.id.tv_tip));
                    }
                } else if ("1".equals(state)){
                    Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(RegisterAddActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), state, Toast.LENGTH_SHORT).show();
                }
                break;
            case ADD_MASTER_COMPLETE:
                RequestUtil.disDialog();
                // Only "1", set when isValidate is "1", means success; any other value is the
                // server's state text.
                String blockName = msg.getData().getString("State");
                if ("1".equals(blockName)){
                    Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(RegisterAddActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), blockName, Toast.LENGTH_SHORT).show();
                }
                break;
            case GRADE_COMPLETE:
                gradeClasslistTemp = (List<ItemClass>) msg.getData().get("List");
                if (null != gradeClasslistTemp) {
                    // Copied into the adapter's own list before notifying, so the grid redraws
                    // with the new grades.
                    gradeClasslist.clear();
                    gradeClasslist.addAll(gradeClasslistTemp);
                    updateListData();
                    gradeClasslistTemp = null;
                }
                break;
            case 100:
                // Only the first submission shows a progress dialog; the what-100 message carries
                // the request code in obj, and both completion cases close the dialog.
                if ((Integer) msg.obj == ADD_COMPLETE) {
                    RequestUtil.showDialog(this, "正在注册...");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_register_add);
        TopNavigationBar topBar = (TopNavigationBar) super.findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView must run first, because initData sets the adapter on the grid view that
        // initView looks up.
        initView();
        initData();
    }
    private void initView() {
        inputPhone = (EditText) findViewById(R.id.edt_phone);
        findViewById(R.id.tv_tip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tvSend = (TextView) findViewById(R.id.tv_start);
        tvSend.setOnClickListener(this);
        imageArrow = (ImageView) findViewById(R.id.img_arrow);
        txtGrade = (TextView) findViewById(R.id.txt_grade);
        gradeGridView = (MyGridView) findViewById(R.id.gridview);
        gradeGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a grade fills the label that onClick checks and records the id sent with
                // the add request.
                txtGrade.setText(gradeClasslist.get(position).getClassName());
                gradeId = gradeClasslist.get(position).getId();
            }
        });
        imageArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow toggles the grade grid and swaps its icon to match.
                if (gradeGridView.getVisibility() == View.GONE) {
                    imageArrow.setImageResource(R.drawable.ms_icon_contacter_arrow_up);
                    gradeGridView.setVisibility(View.VISIBLE);
                } else {
                    imageArrow.setImageResource(R.drawable.ms_icon_contacter_arrow_down);
                    gradeGridView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {
        itemMasters = new ArrayList<>();
        name = getIntent().getStringExtra("Name");
        mobile = getIntent().getStringExtra("Mobile");
        // If either extra is missing, both are blanked, so the two fields stay non-null together.
        if(null == name || null == mobile) {
            name = "";
            mobile = "";
        }
        gradeClasslist = new ArrayList<>();
        gradeGridViewAdapter = new DepartGridViewAdapter(this, gradeClasslist);
        gradeGridView.setAdapter(gradeGridViewAdapter);
        // Grades load as soon as the screen opens; the result arrives as GRADE_COMPLETE.
        initGradeDataRequest(GRADE_COMPLETE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                // Non-empty input must be 11 or 5 characters after trimming. For example,
                // "12345678901" (11) or "A1B2C" (5) pass, while "1234" is rejected. Empty input is
                // allowed only if a grade was picked, which the next branch checks.
                if (inputPhone.getText().toString().trim().length() > 0 && inputPhone.getText().toString().trim().length() != 11 && inputPhone.getText().toString().trim().length() != 5) {
                    Toast.makeText(getApplicationContext(), "请输入正确的手机号或班级码", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isBlank(inputPhone.getText().toString().trim()) && StringUtils.isBlank(txtGrade.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请选择年级", Toast.LENGTH_SHORT).show();
                } else {
                    // Either a valid code or a picked grade reaches here; with only a code,
                    // gradeId may still be 0.
                    initAddDataRequest(ADD_COMPLETE);
                }
                break;
        }

    }
    /**
     * Submits the first registration step with the user's mobile and name, the trimmed input as
     * teacherMobile, and gradeId inside single quotes; the parsed result reaches
     * handlerRequestResult under what.
     */
    public void initAddDataRequest(int what){
        // user-supplied values are quoted and escaped so they cannot break out of the JSON string
        String params = "{'mobile':" + JSONObject.quote(mobile) + ",'name':" +
                JSONObject.quote(name) + ",'teacherMobile':" + JSONObject.quote(inputPhone.getText().toString().trim()) + ",'gradeId':'" + gradeId +"'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle returnBundle = new Bundle();

                // A listTeachers key takes precedence over isValidate; its entries are packed as
                // state "2" for the popup.
                if (json.has("listTeachers")) {
                    returnBundle.putString("State", "2");
                    List<ItemMaster> lists = new ArrayList<>();
                    JSONArray contacter = json.getJSONArray("listTeachers");
                    for (int i = 0; i < contacter.length(); i++) {
                        JSONObject jsonObject = contacter.getJSONObject(i);
                        ItemMaster itemMaster = new ItemMaster();
                        // Each entry must have all five keys, since org.json's getString throws if
                        // one is missing.
                        itemMaster.setAreaId(jsonObject.getString("areaid"));
                        itemMaster.setClassId(jsonObject.getString("classId"));
                        itemMaster.setGradeId(jsonObject.getString("gradeId"));
                        itemMaster.setSchoolId(jsonObject.getString("schoolid"));
                        itemMaster.setClassName(jsonObject.getString("className"));
                        lists.add(itemMaster);
                    }
                    returnBundle.putSerializable("List", (Serializable) lists);
                } else {
                    // Without listTeachers, isValidate is required; "1" maps to state "1", and
                    // otherwise the server's state text is passed through.
                    if(json.getString("isValidate").equals("1")) {
                        returnBundle.putString("State", "1");
                    } else {
                        returnBundle.putString("State", json.getString("state"));
                    }
                }
                return returnBundle;
            }
        };
        // Versioned call with version 2_0_0; initMasterDataRequest uses the same endpoint and
        // version.
        RequestUtil.getRequestVersionData(weakRequestHandler,
                "userInfo/addUserInfoByJsonVersion", params, "2_0_0", what, listener);
    }
    /**
     * Second submission after a class is picked in the popup. It sends itemMaster's area, school,
     * grade and class ids instead of gradeId, and its result arrives as ADD_MASTER_COMPLETE.
     */
    public void initMasterDataRequest(int what){
        String params = "{'mobile':" + JSONObject.quote(mobile) + ",'name':" +
                JSONObject.quote(name) + ",'areaId':'" + itemMaster.getAreaId() + "','schoolId':'" + itemMaster.getSchoolId() + "','gradeId':'" + itemMaster.getGradeId() + "','classId':'" + itemMaster.getClassId() + "','teacherMobile':" + JSONObject.quote(inputPhone.getText().toString().trim()) + "}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // This response is not checked for listTeachers; only isValidate decides success.
                String isValidate= json.getString("isValidate");
                Bundle bundle = new Bundle();
                if(isValidate.equals("1")) {
                    bundle.putString("State", "1");
                } else {
                    bundle.putString("State", json.getString("state"));
                }
                return bundle;
            }
        };
        RequestUtil.getRequestVersionData(weakRequestHandler,
                "userInfo/addUserInfoByJsonVersion", params, "2_0_0", what, listener);
    }
    /**
     * Fetches the grade list with no parameters through the unversioned request; each grades
     * element gives an int id and a name.
     */
    public void initGradeDataRequest(int what){
        String params = "";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                ItemClass itemClass;
                JSONObject jsonObject;
                JSONArray contacter = json.getJSONArray("grades");
                List<ItemClass> lists = new ArrayList<>();
                for (int i = 0; i < contacter.length(); i++) {
                    itemClass = new ItemClass();
                    jsonObject = contacter.getJSONObject(i);
                    itemClass.setId(jsonObject.getInt("id"));
                    itemClass.setClassName(jsonObject.getString("name"));
                    lists.add(itemClass);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("List", (Serializable) lists);
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler,
                "school/findGrades", params, what, listener);
    }

    public void updateListData(){
        gradeGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds classNames from itemMasters and shows them in a popup a third of the screen wide,
     * centred horizontally on v; a row tap submits the matching class. Example: on a 1080-pixel
     * screen the popup is 360 wide, so an anchor at x 100 that is 400 wide gives x = 100 + 200 -
     * 180 = 120.
     */
    public void showPopupWindow(View v) {
        classNames.clear();
        // Heading row at index 0, so list positions run one ahead of itemMasters indexes.
        classNames.add("选择班级");
        for(int i = 0; i< itemMasters.size(); i++) {
            classNames.add(itemMasters.get(i).getClassName());
        }
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LinearLayout  ll = (LinearLayout) layoutInflater.inflate(R.layout.ms_class_pop_dialog, null);
        ListView lv = (ListView) ll.findViewById(R.id.lv_dialog);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.ms_class_pop_item_text, R.id.tv_text, classNames);  //构建列表适配器adapter

        lv.setAdapter(adapter);//填充ListView控件
        popupWindow = new PopupWindow(ll,getScreenWidth()/3,WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable lets the list take taps and key input, and the background drawable lets the
        // popup close on an outside touch.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //表示popwindow的显示位置，获取当前屏幕尺寸

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final int ret = wm.getDefaultDisplay().getWidth()/2;
        final int mWidth = popupWindow.getWidth()/2;
        //获取textview的在屏幕上面的位置
        int [] arrayOfInt = new int[2];
        v.getLocationOnScreen(arrayOfInt);	//xy就是锚view的位置
        int x = arrayOfInt[0];		//就是锚view的x位置
        int y = arrayOfInt[1];		//就是锚view的y位置
        // The vertical offset is the anchor's top, plus the popup's height value, plus 80 pixels.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,x+v.getWidth()/2 - popupWindow.getWidth()/2, y + popupWindow.getHeight() + 80);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the heading, so a tap on it is ignored and the popup stays open;
                // position 2, for example, picks itemMasters.get(1).
                if(position != 0) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    itemMaster = itemMasters.get(position-1);
                    initMasterDataRequest(ADD_MASTER_COMPLETE);
                }
            }
        });
    }
    /**
     * Width comes from the system resources' display metrics, not from this activity's.
     */
    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
