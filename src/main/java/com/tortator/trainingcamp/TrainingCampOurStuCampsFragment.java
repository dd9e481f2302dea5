/*
 * Shows a paged, pull-to-refresh list of training camps from the "ttl/camp/find" request, filtered
 * by the school, attendance and finished values set through setType. Each request sends a JSON
 * body whose lastCount is zero for a first load or refresh and the current list size for a
 * load-more. The parse callback fills tempArray, and handlerRequestResult then replaces or extends
 * mList depending on the message code that was passed as the request type. Order and region flags
 * start from SharedPreferences keyed by the role's sole id, are re-checked on every resume, and
 * are saved again when the CHECK_IS_ORDER_AND_HENAN reply arrives.
 */
package com.tortator.trainingcamp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.app.core.BaseFragment;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.gartatra.util.SPUtils;
import com.tortator.adapter.TrainCampOurStuListViewAdapter;
import com.tortator.bean.TrainingCampEntity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingCampOurStuCampsFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {


    /**
     * Message code for the order-state reply; it is kept apart from the load codes 1 to 3 so the
     * handler's switch can tell them apart.
     */
    private static final int CHECK_IS_ORDER_AND_HENAN = 10;  //查询订购状态和河南联通用户的类型
    /**
     * These three codes are passed as the request type and are matched again in
     * handlerRequestResult, which picks whether the page replaces mList or is appended to it.
     */
    private final int LOAD_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    private static final int REFRESH_COMPLETE = 3;
    // 订购状态SP
    private final static String CHECK_IS_ORDER = "CHECK_IS_ORDER";
    private final static String CHECK_IS_HENAN = "CHECK_IS_HENAN";
    private final static String CHECK_IS_NOT_HENAN_MOBILE = "CHECK_IS_NOT_HENAN_MOBILE";
    /**
     * Function type passed to checkTtlPrice once the order flags have been saved.
     */
    private final static  int FUNC_TYPE_CHECK_ENG_TTL = 11;


    private View view;
    private PullListView listViewCamp;
    private TrainCampOurStuListViewAdapter mAdapter;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * Set when a pull gesture starts a request and cleared in onLoad.
     */
    private boolean isLoadingData = false;
    private List<TrainingCampEntity> mList;
    private TrainingCampEntity entity;
    private ProgressDialog progressDialog;
    private LinearLayout lyNoData;

    /**
     * Latest parsed page, kept between onParse and the handler; the first-load and refresh
     * branches null it after merging so the same page is not merged twice.
     */
    List<TrainingCampEntity> tempArray;

    private HomePageHelper homePageHelper;  //主页相关请求帮助类
    private boolean is_order;    //订购状态
    private boolean is_henan;    //是否是河南联通
    private boolean isNotHenanMobile;

    /**
     * Page size also acts as the paging threshold: a first page of 10 rows enables pull-up, while
     * a page of 7 rows disables it.
     */
    private int pageSize = 10;
    /**
     * The defaults 1, 0, 0 match the filter of the "all" tab.
     */
    private int isOwnSchool = 1;    //是否是本校
    private int isAttend = 0;   //是否报名
    private int isOver = 0;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // Replaces the whole list with the first page.
            case LOAD_COMPLETE:
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }
                onLoad();
                if (mList.size() >= 0) {
                    Log.i("数量：", mList.size() + "");
                }
                // A full page suggests more rows may exist; for example, 10 rows with pageSize 10
                // turn pull-up on, and 9 rows turn it off.
                if (mList.size() >= pageSize) {
                    listViewCamp.setPullUpEnable(true);
                } else {
                    listViewCamp.setPullUpEnable(false);
                }
                // The empty placeholder is hidden only when rows exist; an empty result leaves
                // both views as they were.
                if (mList.size() > 0) {
                    lyNoData.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                }
                break;
            case LOAD_MORE_COMPLETE:
                if (tempArray != null) {
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the first appended row: with 10 old rows and 10 new ones, the
                    // position is 20 - 10 = 10.
                    listViewCamp.setSelection(mList.size() - tempArray.size());
                }
                onLoad();
                if (tempArray != null && tempArray.size() > 0) {
                    Log.i("数量：", mList.size() + "");
                } else {
                    // An empty or missing page ends paging by turning pull-up off.
                    listViewCamp.setPullUpEnable(false);
                    Log.i("数量：", mList.size() + "");
                }
                break;
            // Same merge as LOAD_COMPLETE, but it leaves the no-data and list visibility
            // unchanged.
            case REFRESH_COMPLETE:
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }
                onLoad();
                if (mList.size() >= 0) {
                    Log.i("数量：", mList.size() + "");
                }
                if (mList.size() >= pageSize) {
                    listViewCamp.setPullUpEnable(true);
                } else {
                    listViewCamp.setPullUpEnable(false);
                }
                break;
            // The message's obj is read as an int request type; only a first load opens the
            // progress dialog, and refresh and load-more rely on the pull indicator.
            case 100:
                int start = (int) msg.obj;
                if (start == LOAD_COMPLETE) {
                    //加载第一页显示加载弹窗
                    showProgressDialog();
                }
                break;
            // Each of these codes closes the dialog if one was created; the null check covers
            // requests that never opened one.
            case 200:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case 300:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case 600:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case CHECK_IS_ORDER_AND_HENAN:
                Bundle data = msg.getData();
                if (data != null) {
                    if (data.containsKey("isNotHeNanMobile")) {
                        // "1" means true; when a key is absent, the value loaded from
                        // SharedPreferences stays.
                        isNotHenanMobile = data.getString("isNotHeNanMobile").equals("1");
                    }
                    // Unlike the other two keys, isOrder is read without a containsKey check.
                    is_order = data.getString("isOrder").equals("1");
                    if (data.containsKey("isUnicomHN")) { //是否是河南联通的判断
                        is_henan = data.getString("isUnicomHN").equals("1");
                    }
                    //将数据保存到本地
                    SPUtils.put(getActivity(), RoleServ.getInstance().getSoleId() + CHECK_IS_ORDER, is_order);
                    SPUtils.put(getActivity(), RoleServ.getInstance().getSoleId() + CHECK_IS_HENAN, is_henan);
                    SPUtils.put(getActivity(), RoleServ.getInstance().getSoleId() + CHECK_IS_NOT_HENAN_MOBILE, isNotHenanMobile);
                    // The price check runs after the flags are saved and uses the newly received
                    // Henan flag.
                    homePageHelper.checkTtlPrice(FUNC_TYPE_CHECK_ENG_TTL, is_henan);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, cached flags and the helper are set up before initData, which needs mList and
        // listViewCamp to exist.
        view = inflater.inflate(R.layout.en_fragment_training_camp_our_stu_camps, container, false);
        listViewCamp = (PullListView) view.findViewById(R.id.pullListView);
        mRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        lyNoData = (LinearLayout) view.findViewById(R.id.ly_no_data);

        listViewCamp.setDivider(null);
        listViewCamp.setOnItemClickListener(new itemOnClickListener());
        // The list must be created before initData, because the adapter holds this same list.
        mList = new ArrayList<>();
        //初始化获取权限相关
        is_order = (Boolean) SPUtils.get(getActivity(), RoleServ.getInstance().getSoleId() + CHECK_IS_ORDER, false);
        is_henan = (Boolean) SPUtils.get(getActivity(), RoleServ.getInstance().getSoleId() + CHECK_IS_HENAN, false);
        isNotHenanMobile = (Boolean) SPUtils.get(getActivity(), RoleServ.getInstance().getSoleId() + CHECK_IS_NOT_HENAN_MOBILE, false);
        //初始化请求帮助类
        homePageHelper = new HomePageHelper(weakRequestHandler, getActivity());
        initData();
        return view;
    }

    @Override
    public void onResume() {
        // Order state is re-checked every time the fragment resumes, so changes made on other
        // screens are picked up.
        super.onResume();
        //校验订购状态
        homePageHelper.checkOrderState(CHECK_IS_ORDER_AND_HENAN);
    }

    public void initData() {
        // The adapter wraps mList itself, so changes made in the handler followed by
        // notifyDataSetChanged update the list on screen.
        mAdapter = new TrainCampOurStuListViewAdapter(getActivity(), mList, false);
        listViewCamp.setAdapter(mAdapter);
        initListDataRequest(LOAD_COMPLETE);
    }

    /**
     * Both the refresh and the load-more indicators are stopped, whichever gesture started the
     * request.
     */
    private void onLoad() {
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Log.i(getActivity() + "", "加载更多");
        isLoadingData = true;
        initListDataRequest(LOAD_MORE_COMPLETE);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingData = true;
        Log.i(getActivity() + "", "刷新最新");
        initListDataRequest(REFRESH_COMPLETE);
    }

    public void initListDataRequest(int requestType) {
        // lastCount is the server offset: 0 for a first load or refresh, and the current size for
        // load-more, so with 20 rows loaded the next page starts at 20.
        int lastCount = 0;
        if (requestType == LOAD_MORE_COMPLETE) {
            lastCount = mList.size();
        }
        // The body is built by string concatenation with single-quoted keys, and every value,
        // numbers included, is sent as a string.
        String requestJson = "{'operatorId':'" + RequestUtil.getRoleId() + "'," + "'operatorType':'"
                + RequestUtil.getRoleType() + "','isOwnSchool':'"
                + isOwnSchool + "','isOver':'" + isOver + "','isAttend':'" + isAttend + "','lastCount':'"
                + lastCount + "','pageSize':'" + pageSize + "'}";

        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // A new list is assigned even when "camps" is missing, so that case gives an empty
                // page; a camp without one of the read fields makes getInt or getString throw.
                tempArray = new ArrayList<>();
                if (jsonObject.has("camps")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("camps");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        TrainingCampEntity entity = new TrainingCampEntity();
                        entity.setCampId(json.getInt("campId"));
                        entity.setDescription(json.getString("description"));
                        entity.setPicture(json.getString("picture"));
                        entity.setIsShowAttend(json.getInt("isShowAttend"));
                        entity.setIsShowRank(json.getInt("isShowRank"));
                        entity.setPeriod(json.getString("period"));
                        entity.setTitle(json.getString("title"));
                        tempArray.add(entity);
                    }
                }
                // Results travel through tempArray rather than the returned Bundle.
                return null;
            }
        };
        // requestType is passed through so the reply reaches the matching case in
        // handlerRequestResult.
        RequestUtil.getRequestData(weakRequestHandler, "ttl/camp/find", requestJson, requestType, parseJsonInterfaceListener);
    }

    private void showProgressDialog() {
        // A new dialog is created on each first load, and the 200, 300 and 600 handler cases close
        // it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在加载,请稍候...");
        // 点击对话框外部时不关闭
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public class itemOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //如果是老师，不需要处理
            if ("2".equals(RequestUtil.getRoleType()) && !is_order) {
                homePageHelper.showOrderDialog(is_henan, isNotHenanMobile);
                return;
            }
            // The position indexes mList directly, since the adapter shows this same list.
            entity = mList.get(position);
            Intent intent = new Intent(getActivity(), TrainingCampDetailActivity.class);
            // isTea is always false from this list.
            intent.putExtra("isTea", false);
            intent.putExtra("campId", entity.getCampId());
            intent.putExtra("isShowAttend", entity.getIsShowAttend());
            intent.putExtra("isShowRank", entity.getIsShowRank());
            startActivity(intent);
        }
    }

    /**
     * Created when the fragment is constructed, so it exists before onCreateView passes it to
     * HomePageHelper and before any request uses it.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * 更改筛选条件
     *
     * @param isOwnSchool
     * @param isAttend
     * @param isOver
     */
    public void setType(int isOwnSchool, int isAttend, int isOver) {
        this.isOwnSchool = isOwnSchool;
        this.isAttend = isAttend;
        this.isOver = isOver;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result 100005 or 100006 triggers the re-check.
        if (requestCode == 0 && (resultCode == 100005 || resultCode == 100006)) {
            //校验订购状态
            homePageHelper.checkOrderState(CHECK_IS_ORDER_AND_HENAN);
        }
    }

}
