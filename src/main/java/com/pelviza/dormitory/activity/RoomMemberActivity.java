/*
 * Shows the students of one dormitory for a given school and day, and opens a student's detail
 * screen on tap. actionStart packs the school id, day and a Serializable Dormitory into Intent
 * extras, and onCreate reads them back, wires the list and adapter, then calls getStudents;
 * pull-to-refresh calls it again. getStudents sends a request tagged FUNC_TYPE_GET_STUDENTS with a
 * listener that turns the reply's stuList into a Bundle. handlerRequestResult toggles the spinner
 * on what 100 and 200, and on the func type it copies the parsed list into mStudentList and pushes
 * it to the adapter.
 */
package com.pelviza.dormitory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.pelviza.dormitory.adapter.DormitoryStudentAdapter;
import com.pelviza.dormitory.bean.Dormitory;
import com.pelviza.dormitory.bean.DormitoryStudent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 宿舍成员列表界面
 */

public class RoomMemberActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Sent as the request's func type and matched as msg.what in handlerRequestResult, so it must
     * differ from 100 and 200, which are other cases in the same switch.
     */
    private static final int FUNC_TYPE_GET_STUDENTS = 1;

    /**
     * Keys written by actionStart and read by onCreate; renaming one side alone leaves the
     * matching field null.
     */
    private static final String INTENT_EXTRA_KEY_SCHOOL_ID = "INTENT_EXTRA_KEY_SCHOOL_ID";
    private static final String INTENT_EXTRA_KEY_DATE = "INTENT_EXTRA_KEY_DATE";
    private static final String INTENT_EXTRA_KEY_DORMITORY = "INTENT_EXTRA_KEY_DORMITORY";

    /**
     * Taken from the launching Intent in onCreate and sent again on every load; mDormitory must be
     * non-null because initTopBar and getStudents both call methods on it.
     */
    private String mSchoolId;
    private String mDate;
    private Dormitory mDormitory;

    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListLv;
    private DormitoryStudentAdapter mAdapter;

    /**
     * Backing list the adapter is built with; handlerRequestResult refills it in place instead of
     * replacing it.
     */
    private List<DormitoryStudent> mStudentList;

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);

    /**
     * 该Activity的启动接口
     */
    public static void actionStart(Context context, String schoolId, String date, Dormitory dormitory) {
        Intent intent = new Intent(context, RoomMemberActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_SCHOOL_ID, schoolId);
        intent.putExtra(INTENT_EXTRA_KEY_DATE, date);
        intent.putExtra(INTENT_EXTRA_KEY_DORMITORY, dormitory);
        context.startActivity(intent);
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle = msg.getData();
        switch (msg.what) {
            // What 100 carries here: msg.obj is cast to int, and only FUNC_TYPE_GET_STUDENTS shows
            // the spinner.
            case 100:
                int funcType = (int) msg.obj;
                if (funcType == FUNC_TYPE_GET_STUDENTS) {
                    mRefreshLayout.setRefreshing(true);
                }
                break;
            // What 200 hides the spinner whichever request it belongs to.
            case 200:
                mRefreshLayout.setRefreshing(false);
                break;
            case FUNC_TYPE_GET_STUDENTS:
                // The key "list" matches the one onParse writes, and onParse always stores an
                // ArrayList, which is empty when the reply has no stuList, so the cast holds.
                ArrayList<DormitoryStudent> list = (ArrayList<DormitoryStudent>) bundle.getSerializable("list");
                // Clearing and refilling keeps the same list object the adapter was given, then
                // updateListView redraws the rows.
                mStudentList.clear();
                mStudentList.addAll(list);
                mAdapter.updateListView(mStudentList);
                // Once any student is shown, swipe-to-refresh is switched off and nothing here
                // turns it back on; an empty reply leaves it on, so pulling down calls getStudents
                // again.
                if (!mStudentList.isEmpty()) {
                    mRefreshLayout.setEnabled(false);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_member);
        // Extras are read before initTopBar because the title comes from mDormitory.
        Intent intent = getIntent();
        mSchoolId = intent.getStringExtra(INTENT_EXTRA_KEY_SCHOOL_ID);
        mDate = intent.getStringExtra(INTENT_EXTRA_KEY_DATE);
        mDormitory = (Dormitory) intent.getSerializableExtra(INTENT_EXTRA_KEY_DORMITORY);
        initTopBar();
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mListLv = (ListView) findViewById(R.id.lv_list);
        mListLv.setOnItemClickListener(this);
        mStudentList = new ArrayList<>();
        mAdapter = new DormitoryStudentAdapter(this, mStudentList);
        mListLv.setAdapter(mAdapter);
        getStudents();
    }

    @Override
    public void onRefresh() {
        getStudents();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions with no student item are ignored; a tapped student opens the detail screen
        // keyed by its code.
        DormitoryStudent student = mAdapter.getItem(position);
        if (student != null) {
            DormitoryStudentActivity.actionStart(this, student.getCode());
        }
    }

    /**
     * 设置顶部导航栏的样式
     */
    private void initTopBar() {
        TopNavigationBar mTopbar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        View leftButton = mTopbar.getLeftButton();
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopbar.setTitleText(mDormitory.getDormitoryName());
        View rightButton = mTopbar.getRightButton();
        rightButton.setVisibility(View.GONE);
        mTopbar.getViewLine().setVisibility(View.VISIBLE);
    }

    /**
     * 获取住宿生列表
     */
    private void getStudents() {
        // Builds the request body by concatenation, with single-quoted keys and values in the
        // order role id, role type, school id, dormitory id and day; each value goes in as it
        // stands.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "',"
                + "'roleType':'" + RequestUtil.getRoleType() + "',"
                + "'schoolId':'" + mSchoolId + "',"
                + "'dormitoryId':'" + mDormitory.getDormitoryId() + "',"
                + "'day':'" + mDate + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                List<DormitoryStudent> list = new ArrayList<>();
                // A reply without stuList gives an empty list, which clears the screen and keeps
                // refresh enabled.
                if (jsonObject.has("stuList")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("stuList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element makes getJSONObject throw, and the exception leaves
                        // onParse, as its throws clause allows.
                        DormitoryStudent student = new DormitoryStudent(jsonArray.getJSONObject(i));
                        list.add(student);
                    }
                }
                bundle.putSerializable("list", (Serializable) list);
                return bundle;
            }
        };
        // The func type sent here comes back as the msg.what that handlerRequestResult matches for
        // the result.
        RequestUtil.getRequestData(mRequestHandler, "pinganDormitory/tea/getDormitoryStuState",
                params, FUNC_TYPE_GET_STUDENTS, listener);
    }
}
