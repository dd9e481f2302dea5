/*
 * Shows the student's meal records for this week or last week. Tapping a week container sets
 * mWeekType and calls onRefresh, which updates the two selection icons and then requests
 * "schoolConsume/getRepastList" with selectType set to the week type. The parser fills
 * mEatStatusStudentList directly instead of returning it in the Bundle, and the handler later
 * passes that shared list, with the weekday labels, to EatStatusStudentGroupView. Message code 100
 * for this request turns the swipe spinner on, and code 200 turns it off.
 */
package com.pelviza.fragment.student;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.pelviza.bean.EatStatusStudent;
import com.pelviza.widget.EatStatusStudentGroupView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生端 就餐情况
 */


public class EatStatusStudentFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private ImageView imgThisWeek, imgLastWeek;
    private EatStatusStudentGroupView eatStatusStudentGroupView;

    private static final int WEEK_TYPE_THIS_WEEK = 1;
    private static final int WEEK_TYPE_LAST_WEEK = 2;

    private int mWeekType = WEEK_TYPE_THIS_WEEK;
    /**
     * The request id is used both as the request type passed to RequestUtil and as the message
     * code that triggers drawing the data.
     */
    private static final int FUNC_TYPE_GET_EAT_STATUS = 1;

    /**
     * Seven weekday labels, Monday to Sunday, passed with the records to the group view.
     */
    String[] mWeeks = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * The parser writes this list and the handler reads it, so results pass between them through
     * this field rather than through the Bundle.
     */
    private List<EatStatusStudent> mEatStatusStudentList = new ArrayList<>();

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(EatStatusStudentFragment.this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);

        switch (msg.what) {
            case 100:
                // The spinner is shown only when msg.obj is the eat-status request, which is the
                // only request this fragment sends.
                if (((Integer) msg.obj) == FUNC_TYPE_GET_EAT_STATUS) {
                    refreshLayout.setRefreshing(true);
                }
                break;
            case 200:
                refreshLayout.setRefreshing(false);
                break;
            case FUNC_TYPE_GET_EAT_STATUS:
                eatStatusStudentGroupView.setData(mWeeks, mEatStatusStudentList);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eat_status_student, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        imgThisWeek = (ImageView) view.findViewById(R.id.img_thisWeek);
        imgLastWeek = (ImageView) view.findViewById(R.id.img_lastWeek);
        view.findViewById(R.id.container_thisWeek).setOnClickListener(this);
        view.findViewById(R.id.container_lastWeek).setOnClickListener(this);

        eatStatusStudentGroupView = (EatStatusStudentGroupView) view.findViewById(R.id.eatStatusStudentGroupView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_thisWeek:
                mWeekType = WEEK_TYPE_THIS_WEEK;
                onRefresh();
                break;
            case R.id.container_lastWeek:
                mWeekType = WEEK_TYPE_LAST_WEEK;
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The icons are updated before the request, so the chosen week is marked at once, even
        // while loading.
        refreshWeekType();
        getEatStatus();
    }

    private void refreshWeekType() {
        if (mWeekType == WEEK_TYPE_THIS_WEEK) {
            imgThisWeek.setImageResource(R.drawable.icon_consume_oval_with_dot);
            imgLastWeek.setImageResource(R.drawable.icon_consume_oval);
        } else if (mWeekType == WEEK_TYPE_LAST_WEEK) {
            imgThisWeek.setImageResource(R.drawable.icon_consume_oval);
            imgLastWeek.setImageResource(R.drawable.icon_consume_oval_with_dot);
        }
    }

    private void getEatStatus() {
        // defaultState is called on every refresh, before the new request is sent.
        eatStatusStudentGroupView.defaultState();

        String params = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'selectType':'" + mWeekType + "'" +
                "}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {

                // The list is cleared only when "repastList" is present; a response without it
                // leaves the previous records in place, and the handler then draws them again.
                if (jsonObject.has("repastList")) {
                    mEatStatusStudentList.clear();

                    JSONArray repastList = jsonObject.getJSONArray("repastList");

                    for (int index = 0; index < repastList.length(); ++index) {
                        JSONObject item = repastList.getJSONObject(index);
                        mEatStatusStudentList.add(new EatStatusStudent(item));
                    }
                }

                // The empty Bundle carries nothing; the data reaches the handler through
                // mEatStatusStudentList.
                return new Bundle();
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "schoolConsume/getRepastList", params, FUNC_TYPE_GET_EAT_STATUS, listener);
    }
}
