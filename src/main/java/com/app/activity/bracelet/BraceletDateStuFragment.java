/*
 * Loads a student's step chart for one period kind, draws it as a line chart, then reports the
 * latest entry as a summary. onCreateView starts the request, and the parser rebuilds chartList
 * from the reply. handlerRequestResult gives chartList to chartView and passes the last entry,
 * tagged with dateType, to getStuDateSuccessListener. An expired token instead shows the server
 * message and runs the app-wide token handler.
 */
package com.app.activity.bracelet;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.BraceletChart;
import com.app.widget.LineChartView;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手环统计日期Fragment
 */
public class BraceletDateStuFragment extends BaseFragment {

    /**
     * Passed as the request "what" and matched in handlerRequestResult.
     */
    private static final int LOAD_COMPLETE = 1;
    /**
     * Sent in the request body, and given to the chart and to the summary entry.
     */
    private int dateType;
    private LineChartView chartView;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Replaced by each valid parse and read by handlerRequestResult when the reply message
     * arrives.
     */
    private List<BraceletChart> chartList;
    /**
     * It is called with no null check whenever a valid reply holds entries, so it must be set
     * before the request finishes.
     */
    private GetStuDateSuccess getStuDateSuccessListener;

    public BraceletDateStuFragment() {
    }

    /**
     * Keeps dateType in the fragment arguments so onCreate can read it back after recreation.
     */
    public static BraceletDateStuFragment newInstance(int dateType) {
        BraceletDateStuFragment fragment = new BraceletDateStuFragment();
        Bundle args = new Bundle();
        args.putInt("dateType", dateType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dateType = getArguments().getInt("dateType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bracelet_date_stu, container, false);
        chartView = (LineChartView) view.findViewById(R.id.line_chart_view);
        // A new request starts each time the view is created, so a rebuilt view fetches fresh
        // data.
        initDataRequest(LOAD_COMPLETE);
        return view;
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // Code 100 shows the loading dialog.
            case 100:
                RequestUtil.showDialog(getActivity(), "加载中...");
                break;
            case LOAD_COMPLETE:
                Bundle bundle = msg.getData();
                // A true "tokenValid" means the parser saw tokenValid "0"; the chart is left
                // unchanged.
                if (bundle.getBoolean(
                        "tokenValid", false)) {
                    String state = bundle.getString(
                            "state",
                            "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT)
                            .show();
                    // 调用token跳转
                    MyApplication.getInstance().tokenValid();
                } else {
                    // The chart type is set before the data, and requestLayout makes the chart
                    // measure and draw again with the new entries.
                    chartView.setType(dateType);
                    chartView.setChartList(chartList);
                    chartView.requestLayout();
                    // The last chart entry is used as the current period's summary; an empty
                    // "chartList" has no summary to report.
                    if (chartList.isEmpty()) {
                        break;
                    }
                    // The last entry is taken as the current period, so 7 entries give index 6.
                    BraceletChart braceletChart = chartList.get(chartList.size() - 1);
                    braceletChart.setDateType(dateType);
                    getStuDateSuccessListener.onGetDateSuccess(braceletChart);
                }
                break;
        }
    }

    /**
     * 请求数据
     * @param what 请求完成后发送的消息类型
     */
    private void initDataRequest(int what) {
        // Only the role and dateType are sent; the server picks the date range.
        String bodyJson = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
                + RequestUtil.getRoleType() + "','dateType':'" + dateType + "'}";
        /** 解析的监听 */
        RequestUtil.ParseJsonInterfaceListener parseListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jObject) throws Exception {
                Bundle bundle = new Bundle();
                // An expired token returns early and leaves chartList as it was.
                if (jObject.has("tokenValid")
                        && "0".equals(jObject
                        .getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (jObject.has("state")) {
                        bundle.putString("state",
                                jObject.getString("state"));
                    }
                    return bundle;
                }
                // Each valid reply builds a new list, so old entries never mix with new ones.
                chartList = new ArrayList<>();
                // Read only when the token is valid; a reply without "chartList" throws from
                // getJSONArray.
                JSONArray jsonArray = jObject.getJSONArray("chartList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempObject = jsonArray.getJSONObject(i);
                    BraceletChart braceletChart = new BraceletChart();
                    braceletChart.setCalorieSum(tempObject.getString("calorieSum"));
                    braceletChart.setDate(tempObject.getString("date"));
                    braceletChart.setStepSum(tempObject.getString("stepSum"));
                    braceletChart.setGradeRank(tempObject.getString("gradeRank"));
                    braceletChart.setClassRank(tempObject.getString("classRank"));
                    braceletChart.setClassAvg(tempObject.getString("classAvg"));
                    braceletChart.setGradeAvg(tempObject.getString("gradeAvg"));
                    chartList.add(braceletChart);
                }
                return bundle;
            }
        };
        // The credential is the role mobile and the app token joined by "_".
        String loginMobileToken = RequestUtil.getRoleMobile(getActivity())
                + "_" + MyApplication.getInstance().getToken();
        // The parsed bundle reaches weakRequestHandler under the given what code.
        RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler,
                "bracelet/chartdata/get", bodyJson, null,
                loginMobileToken, what, parseListener);
    }

    public GetStuDateSuccess getGetStuDateSuccessListener() {
        return getStuDateSuccessListener;
    }

    public void setGetStuDateSuccessListener(GetStuDateSuccess getStuDateSuccessListener) {
        this.getStuDateSuccessListener = getStuDateSuccessListener;
    }

}
