/*
 * Lets the user search the students of one school by name and open one of them. Pressing the
 * keyboard's search action calls search(), which builds a request string and passes it to
 * RequestUtil.getRequestData with mRequestHandler and FUNC_TYPE_SEARCH. The parser turns the
 * response's "stuList" array into DormitoryStudent objects and stores them in a Bundle under
 * "list". handlerRequestResult matches msg.what against that request ID and copies the results
 * into mStudentList, which the adapter shares. Tapping a row opens GatesStudentActivity with the
 * student's code and no date.
 */
package com.pelviza.gates.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.pelviza.dormitory.bean.DormitoryStudent;
import com.pelviza.gates.adapter.GatesStudentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索学生页面
 */
public class GatesSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher {

    /** Intent传递参数，学校ID */
    private static final String INTENT_EXTRA_KEY_SCHOOL_ID = "INTENT_EXTRA_KEY_SCHOOL_ID";

    private EditText mInputEt;
    private ImageView mClearInputIv;
    private TextView mResultTv;
    private ListView mListLv;
    private GatesStudentAdapter mAdapter;
    /**
     * This one list instance is handed to the adapter in onCreate and is only ever cleared and
     * refilled in place, so the activity and adapter always see the same contents.
     */
    private List<DormitoryStudent> mStudentList = new ArrayList<>();

    /**
     * Read only from the Intent extra set by actionStart; when the extra is absent this stays null
     * and is concatenated into the request as the text null.
     */
    private String mSchoolId;

    /**
     * Request ID given to getRequestData; it comes back as msg.what for results and as msg.obj for
     * the loading message 100.
     */
    private static final int FUNC_TYPE_SEARCH = 1;

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle data = msg.getData();
        switch (msg.what) {
            case FUNC_TYPE_SEARCH:
                // onParse always stores a list under "list", empty when the response has no
                // "stuList", so addAll below never receives null from this path.
                ArrayList<DormitoryStudent> list = (ArrayList<DormitoryStudent>) data.getSerializable("list");
                // Clearing first makes each search replace the previous results instead of
                // appending to them.
                mStudentList.clear();
                mStudentList.addAll(list);
                notifyDataSetChanged();
                break;
            // Message 100 with obj FUNC_TYPE_SEARCH opens the loading dialog; any other obj value
            // leaves the screen unchanged here.
            case 100:
                // msg.obj must be an Integer here; the cast unboxes it.
                int funcType = (Integer) msg.obj;
                if (funcType == FUNC_TYPE_SEARCH) {
                    RequestUtil.showDialog(GatesSearchActivity.this, "正在加载…");
                }
                break;
            default:

                break;
        }
    }

    /**
     * 启动本页面
     *
     * @param context
     * @param schoolId 学校ID
     */
    public static void actionStart(Context context, String schoolId) {
        Intent intent = new Intent(context, GatesSearchActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_SCHOOL_ID, schoolId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gates_search);
        Intent intent = getIntent();
        mSchoolId = intent.getStringExtra(INTENT_EXTRA_KEY_SCHOOL_ID);

        initTopBar();
        findViewById(R.id.ll_input).setBackgroundDrawable(SelectorUtil.getDrawable(
                DisplayUtil.dip2px(5), Color.parseColor("#ececec"), DisplayUtil.dip2px(0.5f), Color.parseColor("#f1f1f1")));

        mInputEt = (EditText) findViewById(R.id.et_input);
        mInputEt.setOnEditorActionListener(this);
        mInputEt.addTextChangedListener(this);
        mClearInputIv = (ImageView) findViewById(R.id.iv_clearInput);
        mClearInputIv.setOnClickListener(this);

        mResultTv = (TextView) findViewById(R.id.tv_result);

        mListLv = (ListView) findViewById(R.id.lv_list);
        mListLv.setOnItemClickListener(this);
        mAdapter = new GatesStudentAdapter(this, mStudentList);
        mListLv.setAdapter(mAdapter);
        // Runs with the still-empty list, so the screen starts with the result label hidden and a
        // transparent list.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_clearInput) {
            clearInput();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is skipped, so the tap does nothing.
        DormitoryStudent student = mAdapter.getItem(position);
        if (student != null) {
            // The date argument is null; GatesStudentActivity then falls back to today's date
            // because the extra is empty.
            GatesStudentActivity.actionStart(this, student.getCode(), null);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                search();
                break;
            default:
                break;
        }
        // Returning false reports the action as not consumed, so the editor's default handling
        // still runs after the search.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        // The clear icon shows only while there is text; INVISIBLE keeps its layout space, unlike
        // GONE.
        if (text.length() > 0) {
            mClearInputIv.setVisibility(View.VISIBLE);
        } else {
            mClearInputIv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void initTopBar() {
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        View leftButton = topBar.getLeftButton();
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GatesSearchActivity.this.finish();
            }
        });
        topBar.setTitleText("搜索学生");
        topBar.getRightButton().setVisibility(View.GONE);
        topBar.getViewLine().setVisibility(View.VISIBLE);
    }

    /**
     * Shows the result label and a white list background only when there are results, and always
     * pushes the current list to the adapter.
     */
    private void notifyDataSetChanged() {
        if (mStudentList.isEmpty()) {
            mResultTv.setVisibility(View.GONE);
            mListLv.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mResultTv.setVisibility(View.VISIBLE);
            mListLv.setBackgroundColor(Color.WHITE);
        }
        mAdapter.updateListView(mStudentList);
    }

    /**
     * 清空输入框
     */
    private void clearInput() {
        // Setting empty text also fires onTextChanged, which hides the clear icon as well.
        mInputEt.setText("");
        mClearInputIv.setVisibility(View.INVISIBLE);
        // Dropping the old results makes notifyDataSetChanged return the screen to its empty
        // state.
        mStudentList.clear();
        notifyDataSetChanged();
    }

    /**
     * 搜索
     */
    private void search() {
        String key = mInputEt.getText().toString();

        // Only an empty key is rejected; a key of spaces is still sent.
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
            return;
        }

        // The keyboard is hidden before the request so the results are not covered.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEt.getWindowToken(), 0);

        // 转义关键字，避免破坏请求JSON
        String safeKey = key.replace("\\", "\\\\").replace("'", "\\'");
        // Values are concatenated into a single-quoted string and only the name is escaped.
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: Li'Ming becomes Li\'Ming, and a\b becomes a\\b.
        String requestJsonString = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','schoolId':'" + mSchoolId
                + "','name':'" + safeKey + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject response) throws Exception {

                Bundle dataBundle = new Bundle();
                List<DormitoryStudent> studentList = new ArrayList<>();
                // A response without "stuList" yields an empty list, which shows the empty state.
                if (response.has("stuList")) {
                    JSONArray stuListArray = response.getJSONArray("stuList");
                    for (int i = 0; i < stuListArray.length(); i++) {
                        DormitoryStudent student = new DormitoryStudent(stuListArray.getJSONObject(i));
                        studentList.add(student);
                    }
                }

                dataBundle.putSerializable("list", (ArrayList<DormitoryStudent>) studentList);
                return dataBundle;
            }
        };
        // The result returns to handlerRequestResult under FUNC_TYPE_SEARCH.
        RequestUtil.getRequestData(mRequestHandler, "pingantong/doorAccess/searchStuState", requestJsonString, FUNC_TYPE_SEARCH, listener);
    }

}
