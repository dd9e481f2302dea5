/*
 * Shows a paged list of heart-rate rows for one grade and class, which can also be filtered by a
 * typed name. The list header holds the grade/class picker and the name search box, and every
 * change there calls initListDataRequest. That method sends the current gradeId, classId, name and
 * a row offset to "bracelet/manage/getHeartRate" through weakRequestHandler. The parse callback
 * leaves the page in tempArray, and handlerRequestResult, keyed by the tag that went out with the
 * request, then replaces or extends list. list is the adapter's backing list and tempArray is the
 * hand-off between parsing and the handler, so the handler must run after the parse of the same
 * request.
 */
package com.app.activity.bracelet;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.adapter.BraceletTeaHeartRateListAdapter;
import com.app.bean.BraceletHeartRate;
import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.BraceletGradeClassView;
import com.tortator.bean.BraceletGrade;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BraceletHeartRateFragment extends BaseFragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, BraceletGradeClassView.GradeClassListener {
    private PullListView lvHeartRate;
    private PullToRefreshLayout mRefreshLayout;
    private View headerView;
    private BraceletTeaHeartRateListAdapter mAdapter;
    /**
     * One parsed page waiting for the handler; null means no page is pending, so a handler pass
     * with null leaves list untouched.
     */
    private List<BraceletHeartRate> tempArray;
    /**
     * Replaced in onCreate from the arguments; initData reads its first grade and that grade's
     * first class, so it needs at least one grade with at least one class.
     */
    private List<BraceletGrade> gradeList=new ArrayList<>();
    private BraceletGradeClassView braceletGradeClass;
    private EditText edtName;
    private ImageView imgSearch;
    /**
     * Filter values kept between requests, so a load-more asks for the next page of the same
     * grade, class and name.
     */
    private String gradeId, classId, name;
    /**
     * True only while a search started from the search icon is active; when false,
     * initListDataRequest sends an empty name.
     */
    private boolean isSearchName;
    private static final int LOAD_COMPLETE = 1;
    private static final int LOAD_MORE_COMPLETE = 2;
    private static final int REFRESH_COMPLETE = 3;
    /**
     * Page length sent as pageSize; the handlers' check for 10 rows matches this value.
     */
    private static final int PAGE_SIZE = 10;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Backing list of the adapter, changed in place so notifyDataSetChanged sees the new rows.
     */
    private List<BraceletHeartRate> list = new ArrayList<>();

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        // msg.what is the tag given to initListDataRequest, or 100 from showDialog.
        switch (msg.what) {
            case 100:
                RequestUtil.showDialog(getActivity(), "加载中...");
                break;
            case REFRESH_COMPLETE: {
                Bundle b = msg.getData();
                // The parser sets this flag when the reply's "tokenValid" is "0"; the reply's
                // state text, or a fixed message, is shown before MyApplication.tokenValid() is
                // called.
                if (b.getBoolean("tokenValid", false)) {
                    String state = b.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                }else {
                    if (tempArray != null) {
                        list.clear();
                        list.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    }
                    onLoad();
                    // A full page suggests more rows may exist: 10 rows enables pull-up, 7 rows
                    // disables it.
                    if (list != null && list.size() >= 10) {
                        lvHeartRate.setPullUpEnable(true);
                    } else {
                        lvHeartRate.setPullUpEnable(false);
                    }
                }
            }
            break;
            case LOAD_MORE_COMPLETE: {
                Bundle b = msg.getData();
                if (b.getBoolean("tokenValid", false)) {
                    String state = b.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                }else {
                    // tempArray is cleared after the checks below, so a second load-more result
                    // with no new page does not add the same rows again.
                    if (tempArray != null) {
                        list.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        // Positions the list at the old row count; with 10 old and 10 new rows
                        // this is setSelection(10).
                        lvHeartRate.setSelection(list.size() - tempArray.size());
                    }
                    onLoad();
                    // An empty page means the server has no more rows, so pull-up is turned off
                    // until a fresh load enables it again.
                    if (tempArray == null || tempArray.size() <= 0)
                        lvHeartRate.setPullUpEnable(false);
                    tempArray = null;
                }
            }
            break;
            case LOAD_COMPLETE: {
                Bundle b = msg.getData();
                if (b.getBoolean("tokenValid", false)) {
                    String state = b.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                }else {
                    String result = b.getString("result");
                    // A reply without "result" is treated as a failure.
                    if ("success".equals(result)) {
                        if (tempArray != null) {
                            list.clear();
                            list.addAll(tempArray);
                            mAdapter.notifyDataSetChanged();
                            tempArray = null;
                        }
                        onLoad();
                        if (list != null && list.size() >= 10) {
                            lvHeartRate.setPullUpEnable(true);
                        } else {
                            lvHeartRate.setPullUpEnable(false);
                        }
                    } else {
                        Toast.makeText(getActivity(), b.getString("state"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        }
    }

    public static BraceletHeartRateFragment newInstance(List<BraceletGrade> gradeList) {
        BraceletHeartRateFragment fragment = new BraceletHeartRateFragment();
        Bundle args = new Bundle();
        args.putSerializable("gradeList", (Serializable) gradeList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gradeList = (List<BraceletGrade>)getArguments().getSerializable("gradeList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_bracelet_heart_rate, container, false);
        lvHeartRate = (PullListView) view.findViewById(R.id.lv_heart_rate);
        mRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);

        // A transparent selector, so tapping a row shows no highlight.
        lvHeartRate.setSelector(new ColorDrawable(0));
        // Pull-down is off, so the layout only ever triggers onLoadMore.
        lvHeartRate.setPullDownEnable(false);
        mRefreshLayout.setOnRefreshListener(this);

        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_bracelet_header_view, lvHeartRate, false);
        braceletGradeClass = ((BraceletGradeClassView) headerView
                .findViewById(R.id.bracelet_grade_class));
        imgSearch = ((ImageView) headerView
                .findViewById(R.id.img_search));
        edtName = ((EditText) headerView.findViewById(R.id.edt_name));

        imgSearch.setOnClickListener(this);
        braceletGradeClass.setListener(this);
        braceletGradeClass.setBraceletGradeList(gradeList);
        // The header goes in before initData sets the adapter, the order older ListView versions
        // require.
        lvHeartRate.addHeaderView(headerView);

        edtName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blanking the search box, even with spaces only, drops the name filter and
                // reloads the first page.
                if (s.toString().trim().equals("")) {
                    isSearchName = false;
                    initListDataRequest(LOAD_COMPLETE);
                }
            }
        });
        initData();
        return view;
    }

    private void initData() {
        mAdapter = new BraceletTeaHeartRateListAdapter(getActivity(), list);
        lvHeartRate.setAdapter(mAdapter);
        // list is a field and outlives the view, so a recreated view reuses its rows and only the
        // first creation sends the initial request with the first grade and class.
        if(list.size()==0) {
            gradeId = gradeList.get(0).getId();
            classId=gradeList.get(0).getClassList().get(0).getId();
            name="";
            showDialog();
            initListDataRequest(LOAD_COMPLETE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_search:
                searchByName();
                break;
            default:
                break;
        }
    }

    private void searchByName() {
        isSearchName = true;
        name = edtName.getText().toString();
        initListDataRequest(LOAD_COMPLETE);
    }

    private void showDialog() {
        Message msg = new Message();
        msg.what = 100;
        weakRequestHandler.sendMessage(msg);
    }
    private void initListDataRequest(final int tag) {
        // Offset for paging: with 20 rows loaded, load-more sends lastCount 20; any other tag
        // starts again from 0.
        int lastCount=list.size();
        if (tag != LOAD_MORE_COMPLETE) {
            lastCount = 0;
        }
        // Outside search mode the name typed so far is not sent.
        if (!isSearchName) {
            name = "";
        }
        // JSONObject.quote escapes the name and wraps it in double quotes, so quotes typed in the
        // box stay inside the string; the other values are joined in single quotes without
        // escaping.
        String dataSend = "{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','gradeId':'" + gradeId + "','classId':'" + classId + "'," +
                "'name':"+JSONObject.quote(name)+",'lastCount':'" + lastCount + "','pageSize':'"+PAGE_SIZE+"'}";
        // 解析json段
        RequestUtil.ParseJsonInterfaceListener mListener = new RequestUtil.ParseJsonInterfaceListener() {

                @Override
                public Bundle onParse(JSONObject jsonObj) throws Exception {
                    Bundle bundle = new Bundle();
                    // Only the string "0" sets the flag; any other value, or no key, is treated as
                    // a normal reply.
                    if (jsonObj.has("tokenValid") && "0".equals(jsonObj.getString("tokenValid"))) {
                        bundle.putBoolean("tokenValid", true);
                    }
                    if (jsonObj.has("state")) {
                        bundle.putString("state",jsonObj.getString("state"));
                    }
                    if (jsonObj.has("result")) {
                        bundle.putString("result",jsonObj.getString("result"));
                    }
                    // With the flag set, the method returns before tempArray is touched, so no
                    // rows change.
                    if (bundle.getBoolean("tokenValid")) {
                        return bundle;
                    }
                    // Written from the callback and read later in the handler; any other reply
                    // without "heartRateList" throws here before tempArray is filled.
                    tempArray = new ArrayList<BraceletHeartRate>();
                    JSONArray jsonArray = jsonObj.getJSONArray("heartRateList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        BraceletHeartRate braceletHeartRate=new BraceletHeartRate();
                        braceletHeartRate.setRoleName(json
                                .getString("roleName"));
                        braceletHeartRate.setClassName(json
                                .getString("className"));
                        braceletHeartRate.setHeartRate(json
                                .getString("heartRate"));
                        tempArray.add(braceletHeartRate);
                    }
                    return bundle;
                }
            };
        // The token header value is the role's mobile, an underscore, then the stored app token.
        String token=RequestUtil.getRoleMobile(getActivity())+"_"+MyApplication.getInstance().getToken();
        // tag comes back as msg.what, which decides in the handler whether rows replace or extend
        // list.
        RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler,
                "bracelet/manage/getHeartRate", dataSend, null, token,
                    tag, mListener);
    }
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(LOAD_MORE_COMPLETE);
    }

    private void onLoad() {
        // Both indicators are finished whichever one ran, so one helper serves every tag.
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    /**
     * 实现班级name，id回调方法
     */
    @Override
    public void getGradeClass(String gradeId, String classId) {
        // A null id keeps the previous value, so a change reported for only the grade keeps the
        // current class; the name filter is cleared and the first page reloaded.
        isSearchName=false;
        if(gradeId!=null){
            this.gradeId=gradeId;
        }
        if(classId!=null){
            this.classId=classId;
        }
        edtName.setText("");
        name="";
        initListDataRequest(LOAD_COMPLETE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the page becomes visible, the list scrolls back to its first position.
        if(isVisibleToUser){
            lvHeartRate.setSelection(0);
        }
    }
}
