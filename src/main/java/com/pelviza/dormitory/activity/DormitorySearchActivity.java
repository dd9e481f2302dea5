/*
 * Lets a user type a student name, sends it with the school id and current role to a search
 * endpoint, and lists the matching DormitoryStudent entries. Tapping an entry opens
 * DormitoryStudentActivity with that student's code. The keyboard's search action calls search(),
 * which builds the request and hands a parser to RequestUtil. Outcomes come back through the
 * WeakRequestHandler to handlerRequestResult, which refills mStudentList in place and calls
 * notifyDataSetChanged to update the label, the list background and the adapter. mSchoolId comes
 * only from the intent, so the screen should be started through actionStart.
 */
package com.pelviza.dormitory.activity;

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
import com.pelviza.dormitory.adapter.DormitoryStudentAdapter;
import com.pelviza.dormitory.bean.DormitoryStudent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索学生
 */
public class DormitorySearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher {
    
    /**
     * The same key is used by actionStart to write the school id and by onCreate to read it.
     */
    private static final String INTENT_EXTRA_KEY_SCHOOL_ID = "INTENT_EXTRA_KEY_SCHOOL_ID";
    
    private EditText mInputEt;
    private ImageView mClearInputIv;
    private TextView mResultTv;
    private ListView mListLv;
    private DormitoryStudentAdapter mAdapter;
    
    private String mSchoolId;
    /**
     * The same instance is handed to the adapter in onCreate and is refilled in place by each
     * search result; it is never replaced.
     */
    private List<DormitoryStudent> mStudentList;
    /**
     * Passed to RequestUtil so that request start and result messages reach handlerRequestResult.
     */
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    
    /**
     * Tags the search request; it comes back as msg.what for the result and as msg.obj for the
     * start message.
     */
    private static final int FUNC_TYPE_SEARCH = 1;
    
    public static void actionStart(Context context, String schoolId) {
        Intent intent = new Intent(context, DormitorySearchActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_SCHOOL_ID, schoolId);
        context.startActivity(intent);
    }
    
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle data = msg.getData();
        switch (msg.what) {
            case FUNC_TYPE_SEARCH:
                // The Bundle is expected to be the one built by onParse in search(), which always
                // puts an ArrayList (possibly empty) under "list". Clearing first and then calling
                // addAll therefore leaves exactly the new results on screen.
                List<DormitoryStudent> studentList = (List<DormitoryStudent>) data.getSerializable("list");
                mStudentList.clear();
                mStudentList.addAll(studentList);
                notifyDataSetChanged();
                break;
            // 请求开始
            case 100:
                // Unboxing cast: obj must be a non-null Integer here, or this line throws.
                int funcType = (Integer) msg.obj;
                switch (funcType) {
                    case FUNC_TYPE_SEARCH:
                        RequestUtil.showDialog(this, "正在加载…");
                        break;
                }
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormitory_search);
        // Null if the activity was started without this extra; string concatenation in search()
        // would then send the text "null" as schoolId.
        mSchoolId = getIntent().getStringExtra(INTENT_EXTRA_KEY_SCHOOL_ID);
        initTopBar();
        findViewById(R.id.ll_input).setBackgroundDrawable(
                SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#ececec"),
                        DisplayUtil.dip2px(0.5F), Color.parseColor("#f1f1f1")));
        mInputEt = findViewById(R.id.et_input);
        mInputEt.setOnEditorActionListener(this);
        mInputEt.addTextChangedListener(this);
        mClearInputIv = findViewById(R.id.iv_clearInput);
        mClearInputIv.setOnClickListener(this);
        mResultTv = findViewById(R.id.tv_result);
        mListLv = findViewById(R.id.lv_list);
        mListLv.setOnItemClickListener(this);
        // The list must exist before the adapter is built and before the first
        // notifyDataSetChanged call, which reads it.
        mStudentList = new ArrayList<>();
        mAdapter = new DormitoryStudentAdapter(this, mStudentList);
        mListLv.setAdapter(mAdapter);
        // The list starts empty, so this first call hides the result label and leaves the list
        // background transparent.
        notifyDataSetChanged();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clearInput:
                clearInput();
                break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A null item is ignored, so a tap opens a student page only when the adapter returns an
        // entry.
        DormitoryStudent item = mAdapter.getItem(position);
        if (item != null) {
            DormitoryStudentActivity.actionStart(this, item.getCode());
        }
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action starts a query. Returning false marks the action as not consumed,
        // so default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
        }
        return false;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the clear icon only while there is text. INVISIBLE rather than GONE keeps the
        // icon's space, so the input field does not shift.
        if (s.toString().length() > 0) {
            mClearInputIv.setVisibility(View.VISIBLE);
        } else {
            mClearInputIv.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    
    }
    
    private void initTopBar() {
        TopNavigationBar topBar = findViewById(R.id.topNavigationBar);
        View leftButton = topBar.getLeftButton();
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.setTitleText("搜索学生");
        topBar.getRightButton().setVisibility(View.GONE);
        topBar.getViewLine().setVisibility(View.VISIBLE);
    }
    
    private void clearInput() {
        // setText("") also fires onTextChanged with empty text, which hides the icon as well.
        mInputEt.setText("");
        mClearInputIv.setVisibility(View.INVISIBLE);
    }
    
    private void search() {
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before validation, so it closes even when the empty-input toast
        // is shown.
        inputManager.hideSoftInputFromWindow(mInputEt.getWindowToken(), 0);
        String input = mInputEt.getText().toString();
        // Empty input shows a toast and sends no request. Input made only of spaces is not empty
        // and is sent as typed.
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        // 转义输入，避免破坏单引号包裹的 JSON 字符串
        String escapedInput = input.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again; for example, O'Neil is sent as O\'Neil.
        String requestData = "{'roleId':'" + RequestUtil.getRoleId()
                + "','roleType':'" + RequestUtil.getRoleType()
                + "','schoolId':'" + mSchoolId
                + "','name':'" + escapedInput
                + "'}";
        // Parses the response data. If "stuList" is missing, the result is an empty list rather
        // than an error, which clears any earlier results on screen.
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject data) throws Exception {
                Bundle bundle = new Bundle();
                List<DormitoryStudent> list = new ArrayList<>();
                if (data.has("stuList")) {
                    JSONArray array = data.getJSONArray("stuList");
                    for (int i = 0; i < array.length(); i++) {
                        list.add(new DormitoryStudent(array.getJSONObject(i)));
                    }
                }
                // The cast holds because list was created as an ArrayList, which is Serializable
                // as putSerializable requires.
                bundle.putSerializable("list", (ArrayList) list);
                return bundle;
            }
        };
        // FUNC_TYPE_SEARCH tags both the start message (what 100) and the result message handled
        // in handlerRequestResult.
        RequestUtil.getRequestData(mRequestHandler, "pinganDormitory/tea/searchStuState",
                requestData, FUNC_TYPE_SEARCH, listener);
    }
    
    private void notifyDataSetChanged() {
        // An empty list hides the result label and makes the list background transparent; a
        // non-empty list shows the label on a white background.
        if (mStudentList.isEmpty()) {
            mResultTv.setVisibility(View.GONE);
            mListLv.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mResultTv.setVisibility(View.VISIBLE);
            mListLv.setBackgroundColor(Color.WHITE);
        }
        // The adapter receives the same list instance it was built with, now holding the new
        // contents.
        mAdapter.updateListView(mStudentList);
    }
    
}
