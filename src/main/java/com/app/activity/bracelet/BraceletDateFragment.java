/*
 * Shows a paged step-count ranking for one day, week or month, picked from a row of date tabs. It
 * reloads the ranking when a tab is clicked, the list is pulled, or a name search arrives. The
 * arguments fix the period kind and the tab dates. initData builds the tabs with the last one
 * selected, then initRankDataRequest posts the query and its parser fills tempArray.
 * handlerRequestResult moves tempArray into list: first loads and refreshes replace the list,
 * while load-more appends to it, and pull-up is turned on or off from the row counts. The name
 * filter is sent only while isSearchName is true, and a tab click clears it.
 */
package com.app.activity.bracelet;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.bean.BraceletRank;
import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.BraceletDateView;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手环日期Fragment
 */
public class BraceletDateFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, SearchByNameListener {

    /**
     * Period kinds as passed in the "type" argument; initData maps each one to the same number in
     * dateType.
     */
    private static final int MONTH_TYPE = 3;
    private static final int WEEK_TYPE = 2;
    private static final int DAY_TYPE = 1;
    private LinearLayout lyBraceletDate;
    /**
     * One entry per tab: a day string, a "start:end" pair for weeks, or a month string; the last
     * entry is the current period. It must be non-empty for the three known kinds, since initData
     * reads its last entry.
     */
    private ArrayList<String> dateList = new ArrayList<>();
    private int type;
    private BraceletDateView[] braceletDateViews;
    /**
     * Sent as dateType in the request body; it stays 1 when type matches none of the three kinds.
     */
    private int dateType = 1; // 1:日,2:周,3:月
    private String gradeId;
    private String classId;
    /**
     * Only the field or fields for the current kind are ever set; the others stay "" but are still
     * sent in every request body.
     */
    private String date = "";
    private String month = "";
    private String startDate = "";
    private String endDate = "";
    private ListAdapter mAdapter;
    /**
     * The same list object is handed to mAdapter, so changes here show once notifyDataSetChanged
     * is called.
     */
    private List<BraceletRank> list;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private PullListView lvRank;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * The request body asks for a literal page size of 10; a first page or refresh with at least
     * this many rows turns pull-up loading on.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * These codes are passed to the request as its "what" and come back as msg.what, telling
     * handlerRequestResult whether to replace or append.
     */
    private static final int LOAD_COMPLETE = 5;
    private static final int LOAD_MORE_COMPLETE = 6;
    private static final int REFRESH_COMPLETE = 8;
    /**
     * Rows parsed from the latest reply that wait for handlerRequestResult to merge them; null
     * means nothing is pending.
     */
    private List<BraceletRank> tempArray;
    private String name;
    /**
     * When false, initRankDataRequest blanks name so the query is not filtered by name.
     */
    private boolean isSearchName;
    private SearchByDateListener listener;

    public BraceletDateFragment() {
        this.list = new ArrayList<>();
        this.gradeId = "";
        this.classId = "";
    }

    /**
     * Keeps the inputs in the fragment arguments, which Android restores when it recreates the
     * fragment; onCreate reads them back under the same keys.
     */
    public static BraceletDateFragment newInstance(ArrayList<String> dateList, int type, String gradeId, String classId) {
        BraceletDateFragment fragment = new BraceletDateFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("dateList", dateList);
        args.putInt("type", type);
        args.putString("gradeId", gradeId);
        args.putString("classId", classId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dateList = getArguments().getStringArrayList("dateList");
            type = getArguments().getInt("type");
            gradeId = getArguments().getString("gradeId");
            classId = getArguments().getString("classId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bracelet_date, container, false);
        lyBraceletDate = (LinearLayout) view.findViewById(R.id.ly_bracelet_date);
        lvRank = (PullListView) view.findViewById(R.id.lv_rank);
        mRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        // Pull-down calls onRefresh and pull-up calls onLoadMore, both on this fragment.
        mRefreshLayout.setOnRefreshListener(this);
        initData();
        return view;
    }

    /**
     * Sets the selected period to the last tab, builds the tabs, binds the adapter, shows the
     * loading dialog and asks for the first page.
     */
    private void initData() {
        /**
         * int型type
         * 日=1；
         * 周=2；
         * 月=3；
         */
        switch (type) {
            case DAY_TYPE:
                dateType = 1;
                ((BraceletSportRankActivity) getActivity()).setSearchByNameListener(this);
                initDateView("今天");
                // The default query period matches the tab that initDateView highlights, which is
                // the last one.
                date = dateList.get(dateList.size() - 1);
                break;
            case WEEK_TYPE:
                dateType = 2;
                // A week entry such as "A:B" gives startDate "A" and endDate "B"; an entry without
                // ":" throws when split[1] is read.
                String[] split = dateList.get(dateList.size() - 1).split(":");
                startDate = split[0];
                endDate = split[1];
                initDateView("本周");
                break;
            case MONTH_TYPE:
                dateType = 3;
                month = dateList.get(dateList.size() - 1);
                initDateView("本月");
                break;
        }
        mAdapter = new ListAdapter(getActivity(), list);
        lvRank.setAdapter(mAdapter);
        // Posts message 100 so handlerRequestResult shows the loading dialog before the request
        // starts.
        showDialog();
        initRankDataRequest(LOAD_COMPLETE);
    }

    private void initDateView(String text) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(lyParams);
        // The weight sum equals the tab count and each tab has weight 1 with width 0, so 7 tabs
        // each get one seventh of the row.
        linearLayout.setWeightSum(dateList.size());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 创建日期选项，最后一项为当前日期并默认选中
        braceletDateViews = new BraceletDateView[dateList.size()];
        for (int i = 0; i < dateList.size(); i++) {
            BraceletDateView braceletDateView = new BraceletDateView(getActivity());
            braceletDateView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            // The tab index is captured so a click can find its date entry and highlight only that
            // tab.
            braceletDateView.getLyDate().setOnClickListener(new onClickListener(i));
            // The current period shows the given label, such as "今天", instead of a formatted date,
            // and starts highlighted.
            if (i == dateList.size() - 1) {
                braceletDateView.getTvDate().setText(text);
                braceletDateView.getViewDate().setBackground(getResources().getDrawable(R.color.green_main_new_view));
                braceletDateView.getTvDate().setTextColor(getResources().getColor(R.color.green_main_new_view));
            } else {
                braceletDateView.getTvDate().setText(BraceletUtil.formatDate(dateList.get(i), type));
            }
            linearLayout.addView(braceletDateView);
            // The views are kept so a click can recolour every tab.
            braceletDateViews[i] = braceletDateView;
        }
        lyBraceletDate.addView(linearLayout);
    }

    /**
     * Click handler for one date tab; it moves the highlight, sets the period fields for that
     * entry and reloads from the first page.
     */
    private class onClickListener implements View.OnClickListener {

        private int index;

        public onClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Exactly one tab, the clicked one, gets the selected colour; all others are reset to
            // the unselected colour.
            for (int i = 0; i < braceletDateViews.length; i++) {
                if (i == index) {
                    braceletDateViews[i].getViewDate().setBackground(getResources().getDrawable(R.color.green_main_new_view));
                    braceletDateViews[i].getTvDate().setTextColor(getResources().getColor(R.color.green_main_new_view));
                } else {
                    braceletDateViews[i].getViewDate().setBackground(getResources().getDrawable(R.color.bracelet_date_view_unselected));
                    braceletDateViews[i].getTvDate().setTextColor(getResources().getColor(R.color.bracelet_date_view_unselected));
                }
            }
            if (type == DAY_TYPE) {
                date  = dateList.get(index);
            } else if (type == WEEK_TYPE) {
                String[] split = dateList.get(index).split(":");
                startDate = split[0];
                endDate = split[1];
            } else if (type == MONTH_TYPE) {
                month = dateList.get(index);
            }
            // Choosing a date drops any name filter, so the next request sends an empty name.
            isSearchName = false;
            // The listener is called on every click with no null check, so it must be set before
            // tabs are clicked.
            listener.onSearchByDate();
            // LOAD_COMPLETE makes the reply replace the list instead of adding to it.
            initRankDataRequest(LOAD_COMPLETE);
        }
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 100:
                RequestUtil.showDialog(getActivity(), "加载中...");
                break;
            case LOAD_COMPLETE:
                Bundle bundleLOAD_COMPLETE = msg.getData();
                // A true "tokenValid" in the bundle means the parser saw tokenValid "0" from the
                // server; the list is left unchanged and the app-wide token handler runs instead.
                if (bundleLOAD_COMPLETE.getBoolean(
                        "tokenValid", false)) {
                    String state = bundleLOAD_COMPLETE.getString(
                            "state",
                            "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT)
                            .show();
                    // 调用token跳转
                    MyApplication.getInstance().tokenValid();
                } else {
                    // A first load replaces the whole list; tempArray is cleared so a later
                    // message cannot merge it again.
                    if (tempArray != null) {
                        list.clear();
                        list.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    }
                    // Ends both the refresh and the load-more animations, whichever one is
                    // running.
                    onLoad();
                    // 设置是否有更多数据
                    if (list.size() >= PAGE_SIZE) {
                        lvRank.setPullUpEnable(true);
                    } else {
                        lvRank.setPullUpEnable(false);
                    }
                    if (list.size() == 0) {
                        Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case LOAD_MORE_COMPLETE:
                Bundle bundleLOAD_MORE_COMPLETE = msg.getData();
                if (bundleLOAD_MORE_COMPLETE.getBoolean(
                        "tokenValid", false)) {
                    String state = bundleLOAD_MORE_COMPLETE.getString(
                            "state",
                            "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT)
                            .show();
                    // 调用token跳转
                    MyApplication.getInstance().tokenValid();
                } else {
                    // tempArray is cleared only after the following check, which needs to see how
                    // many rows the page added; a later message then cannot add the page again.
                    if (tempArray != null) {
                        // Load-more appends the new page after the rows already shown.
                        list.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        // Scrolls to the first new row: a list of 10 that gains 10 becomes 20, and
                        // the selection goes to 10.
                        lvRank.setSelection(list.size() - tempArray.size());
                    }
                    onLoad();
                    // 设置是否有更多数据
                    if (tempArray == null || tempArray != null
                            && tempArray.size() <= 0) {
                        lvRank.setPullUpEnable(false);
                    }
                    tempArray = null;
                }
                break;
            case REFRESH_COMPLETE:
                Bundle bundleRefresh = msg.getData();
                if (bundleRefresh.getBoolean(
                        "tokenValid", false)) {
                    String state = bundleRefresh.getString(
                            "state",
                            "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT)
                            .show();
                    // 调用token跳转
                    MyApplication.getInstance().tokenValid();
                } else {
                    // A refresh replaces the list like a first load, but shows no "暂无数据" toast
                    // when it is empty.
                    if (tempArray != null) {
                        list.clear();
                        list.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    }
                    onLoad();
                    // 设置是否有更多数据
                    if (list.size() >= PAGE_SIZE) {
                        lvRank.setPullUpEnable(true);
                    } else {
                        lvRank.setPullUpEnable(false);
                    }
                }
                break;
        }
    }

    /**
     * Asks the handler to show the loading dialog, instead of showing it directly.
     */
    private void showDialog() {
        Message msgNeedDialog = new Message();
        msgNeedDialog.what = 100;
        weakRequestHandler.sendMessage(msgNeedDialog);
    }

    @Override
    public void onRefresh(PullToRefreshLayout refreshView) {
        initRankDataRequest(REFRESH_COMPLETE);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout refreshView) {
        // 加载更多数据
        initRankDataRequest(LOAD_MORE_COMPLETE);
    }

    /**
     * Called after each load result so the pull layout can leave its loading state.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    /**
     * 请求排行榜数据
     *
     * @param what 请求完成后发送的消息类型
     */
    private void initRankDataRequest(int what) {
        // lastCount is the offset sent to the server: the current row count for load-more, so the
        // next page follows on, and 0 for first loads and refreshes.
        int lastCount = 0;
        if (what == LOAD_MORE_COMPLETE) {
            lastCount = list.size();
        }
        if (!isSearchName) {
            name = "";
        }
        // Every value, including dateType and lastCount, is sent as a quoted string inside
        // single-quoted keys; period fields not used by the current kind go as "".
        String bodyJson = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
                + RequestUtil.getRoleType() + "','dateType':'" + dateType + "'," + "'gradeId':'"
                + gradeId + "','classId':'" + classId + "','date':'" + date + "'," + "'month':'"
                + month + "','name':'" + name + "','startDate':'" + startDate + "','endDate':'"
                + endDate + "','lastCount':'" + lastCount + "','pageSize':'10'}";
        /** 解析的监听 */
        RequestUtil.ParseJsonInterfaceListener parseListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jObject) throws Exception {
                Bundle bundle = new Bundle();
                // An expired token is reported as tokenValid "0"; the parser returns early and
                // leaves tempArray as it was.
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
                // Each valid reply gets a fresh list, which the handler merges according to the
                // message code.
                tempArray = new ArrayList<>();
                // Read only when the token is valid; a reply without "rankList" throws from
                // getJSONArray.
                JSONArray jsonArray = jObject.getJSONArray("rankList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempObject = jsonArray.getJSONObject(i);
                    BraceletRank braceletRank = new BraceletRank();
                    braceletRank.setRoleName(tempObject.getString("roleName"));
                    braceletRank.setClassName(tempObject.getString("className"));
                    braceletRank.setStepSum(tempObject.getString("stepSum"));
                    braceletRank.setGradeRank(tempObject.getString("gradeRank"));
                    braceletRank.setClassRank(tempObject.getString("classRank"));
                    tempArray.add(braceletRank);
                }
                return bundle;
            }
        };
        // The credential is the role mobile and the app token joined by "_".
        String loginMobileToken = RequestUtil.getRoleMobile(getActivity())
                + "_" + MyApplication.getInstance().getToken();
        // The reply goes to parseListener, and the resulting bundle reaches weakRequestHandler
        // under the given what code.
        RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler,
                "bracelet/manage/getRank", bodyJson, null,
                loginMobileToken, what, parseListener);
    }

    /**
     * 排行榜列表的适配器
     */
    public class ListAdapter extends BaseAdapter {
        private Context context;
        private List<BraceletRank> list;

        public ListAdapter(Context context, List<BraceletRank> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates the layout once and keeps its views in a ViewHolder tag; recycled
            // rows reuse the tag and skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bracelet_rank_list_view, null);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvClass = (TextView) convertView.findViewById(R.id.tv_class);
                viewHolder.tvClassRank = (TextView) convertView.findViewById(R.id.tv_class_rank);
                viewHolder.tvGradeRank = (TextView) convertView.findViewById(R.id.tv_grade_rank);
                viewHolder.tvStep = (TextView) convertView.findViewById(R.id.tv_step);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            BraceletRank braceletRank = list.get(position);
            viewHolder.tvGradeRank.setText(braceletRank.getGradeRank());
            viewHolder.tvClassRank.setText(braceletRank.getClassRank());
            viewHolder.tvName.setText(braceletRank.getRoleName());
            viewHolder.tvClass.setText(braceletRank.getClassName());
            viewHolder.tvStep.setText(braceletRank.getStepSum());
            return convertView;
        }

        class ViewHolder {
            TextView tvClass;
            TextView tvClassRank;
            TextView tvGradeRank;
            TextView tvName;
            TextView tvStep;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (lvRank != null) {
                lvRank.setSelection(0);
            }
            if (getActivity() != null) {
                ((BraceletSportRankActivity) getActivity()).setSearchByNameListener(this);
            }
        } else {
            if (getActivity() != null) {
                ((BraceletSportRankActivity) getActivity()).setSearchByNameListener(null);
            }
        }
    }

    @Override
    public void onSearchName(boolean isName, String name) {
        this.isSearchName = isName;
        if (isName) {
            this.name = name;
            initRankDataRequest(LOAD_COMPLETE);
        } else {
            this.name = "";
            initRankDataRequest(LOAD_COMPLETE);
        }
    }

    public SearchByDateListener getListener() {
        return listener;
    }

    /**
     * Receives onSearchByDate on every tab click.
     */
    public void setListener(SearchByDateListener listener) {
        this.listener = listener;
    }
}
