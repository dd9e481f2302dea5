/*
 * Shows a paged list of payment items from "business/item/find" with pull-down refresh and pull-up
 * load-more, plus a create button that "business/item/checkRole" can reveal. Each request goes
 * through RequestUtil with weakRequestHandler. Its parse listener fills tempArray, and the request
 * code comes back as msg.what in handlerRequestResult, which merges tempArray into mList and
 * rebuilds the adapter. Message 100 opens a progress dialog for the first load, and 200, 300 and
 * 600 dismiss it. Tapping a row stores mClickedPosition and opens the detail screen;
 * onActivityResult then either reloads the list or changes that row in place through updateItem.
 */
package com.app.activity.pelviza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.bean.EduPayment;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ScreenUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EduPaymentTeaActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, AppStatistics {

    private PullListView mListView;
    private PullToRefreshLayout mRefreshLayout;
    private EduPaymentTeaListViewAdapter mAdapter;
    /**
     * Backing list for the adapter; each adapter built here receives this same list object as its
     * objectList.
     */
    private List<Object> mList;
    private TopNavigationBar topNavigationBar;
    /**
     * Set true when a pull gesture starts a request and cleared in onLoad.
     */
    private boolean isLoadingData = false;
    /**
     * Request codes double as the msg.what of the reply: 1 replaces the list on the first load, 2
     * appends a page, 3 replaces the list after a pull-down, 4 handles the create-permission
     * reply.
     */
    private final int LOAD_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    private static final int REFRESH_COMPLETE = 3;
    private static final int LOAD_ISCANCREATE = 4;
    private ProgressDialog progressDialog;
    /**
     * Filled by the list parse listener and read in handlerRequestResult; null means there is
     * nothing to merge.
     */
    List<Object> tempArray;
    /**
     * Field initializers run in order, so this handler exists before the helper below receives it.
     */
    WeakRequestHandler weakRequestHandler=new WeakRequestHandler(this);
    private HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);
    /**
     * Sent as the page size, and also the threshold for pull-up: a reply that fills a page (10
     * rows or more) keeps load-more on, and a shorter one turns it off.
     */
    private int pageSize=10;
    /**
     * Stays -1 until a row is tapped; updateItem ignores -1 because its view index is then
     * negative.
     */
    private int mClickedPosition=-1;
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case LOAD_COMPLETE:
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    // A fresh adapter is set on every merge, which is why the load-more branch
                    // restores the scroll position with setSelection.
                    mAdapter = new EduPaymentTeaListViewAdapter(this, mList);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }
                // Ends both the refresh and the load-more animations, whether or not any rows
                // arrived.
                onLoad();
                if(mList.size()>=0){
                    Log.i("全部问题数量：",mList.size()+"");
                }
                // Example: a first load returning 10 rows enables pull-up; one returning 7
                // disables it.
                if(mList.size()>=pageSize){
                    mListView.setPullUpEnable(true);
                }else{
                    mListView.setPullUpEnable(false);
                }
                break;
            case LOAD_MORE_COMPLETE:
                if (tempArray != null) {
                    mList.addAll(tempArray);
                    mAdapter = new EduPaymentTeaListViewAdapter(this, mList);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the first appended row: with 10 rows shown and 10 appended, size
                    // is 20 and the selection is row 10.
                    mListView.setSelection(mList.size()-tempArray.size());
                }
                onLoad();
                // Unlike the other branches, this one tests the size of the new page only; a
                // second page of 4 rows turns load-more off.
                if(tempArray!=null && tempArray.size()>=pageSize){
                    mListView.setPullUpEnable(true);
                }else{
                    mListView.setPullUpEnable(false);
                }
                break;
            case REFRESH_COMPLETE:
                if (tempArray!=null){
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter = new EduPaymentTeaListViewAdapter(this, mList);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }
                onLoad();
                if(mList.size()>=0){
                    Log.i("全部问题数量：",mList.size()+"");
                }
                if(mList.size()>=pageSize){
                    mListView.setPullUpEnable(true);
                }else{
                    mListView.setPullUpEnable(false);
                }
                break;
            case 100:
                // For message 100, msg.obj holds the request code. Only LOAD_COMPLETE
                // shows the dialog, so refresh and load-more run without it.
                int requestType = (int) msg.obj;
                if (requestType == LOAD_COMPLETE) {
                    showProgressDialog();
                }
                break;
            case 200:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case LOAD_ISCANCREATE:
                Bundle bundle = msg.getData();
                // The bundle comes from initIsCanCreateRequest, which returns null when
                // "isCanCreate" is absent. In that case the button stays hidden.
                if("1".equals(bundle.getString("isCanCreate"))){
                    topNavigationBar.getRightButton().setText("创建缴费");
                    topNavigationBar.getRightButton().setTextColor(getResources().getColor(R.color.eng_txt_gray));
                    topNavigationBar.getRightButton().setVisibility(View.VISIBLE);
                }else{
                    topNavigationBar.getRightButton().setVisibility(View.GONE);
                }
                break;
            case 300:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            // Dismisses the dialog, then falls into default, which only breaks.
            case 600:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);
        // Statistics are sent before any view is set up.
        statsSend();
        // initView must run first because initData uses mListView.
        initView();
        initData();
    }

    public void initView() {
        topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getTitleTextView().setText("教育缴费");
        topNavigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EduPaymentTeaActivity.this, EduPaymentCreateActivity.class);
                // Request code 0; the reply is told apart by resultCode in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.rl_base_pull).setBackgroundColor(getResources().getColor(R.color.homework_assign_background_gray));
        //左按钮添加点击事件（返回）
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates statistics before closing, as onBackPressed does.
                statsUpdate();
                finish();
            }
        });

        mListView = (PullListView) findViewById(R.id.pullListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item gives nothing to open; otherwise the position is kept so the detail
                // screen's result can update this row.
                EduPayment eduPayment = (EduPayment) mAdapter.getItem(position);
                if (eduPayment == null) {
                    return;
                }

                mClickedPosition=position;
                EduPaymentDetailTeaActivity.actionStart(EduPaymentTeaActivity.this, eduPayment);
            }
        });
        mListView.setBackgroundColor(getResources().getColor(R.color.homework_assign_background_gray));
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
    }

    public void initData() {
        mList = new ArrayList<>();
        mList = new ArrayList<>();
        mAdapter = new EduPaymentTeaListViewAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setDivider(null);
        // Both requests start together; only the list request shows the dialog, per the message
        // 100 case.
        initListDataRequest(LOAD_COMPLETE);
        initIsCanCreateRequest(LOAD_ISCANCREATE);
    }



    /**
     * Called after every list reply, so the pull layout never stays stuck in its loading state.
     */
    private void onLoad() {
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Log.i("QuestionAndAnswerStuActivity", "加载更多");
        isLoadingData = true;
        initListDataRequest(LOAD_MORE_COMPLETE);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingData = true;
        Log.i("QuestionAndAnswerStuActivity", "刷新最新");
        initListDataRequest(REFRESH_COMPLETE);
    }


    /**
     * Fetches one page. lastCount is the offset: a load-more with 20 rows shown sends 20, while
     * the first load and a refresh send 0 so the server starts from the top.
     */
    public void initListDataRequest(final int requestCode) {
        int lastCount;

        if (requestCode == LOAD_MORE_COMPLETE) {
            lastCount = mList.size();
        } else {
            lastCount = 0;
        }
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // A new list is made on every reply, so a reply without "FeeList" yields an empty,
                // non-null list, and a first load or refresh then clears the shown rows.
                tempArray = new ArrayList<>();
                if (jsonObject.has("FeeList")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("FeeList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        EduPayment eduPayment = new EduPayment();
                        // Each field is read with getString, which throws JSONException when the
                        // key is missing and ends the parse.
                        eduPayment.setId(item.getString("id"));
                        eduPayment.setCreateId(item.getString("createId"));
                        eduPayment.setBusiness(item.getString("business"));
                        eduPayment.setCreateTime(item.getString("createTime"));
                        eduPayment.setCreateUser(item.getString("createUser"));
                        eduPayment.setEndDate(item.getString("endDate"));
                        // Formats the amount with two decimals, so "12.5" becomes "12.50";
                        // String.format uses the default locale, and Double.valueOf throws on a
                        // non-numeric value.
                        eduPayment.setPayAmount(String.format("%1$.2f",Double.valueOf(item.getString("payAmount"))));
                        eduPayment.setPayDescription(item.getString("payDescription"));
                        eduPayment.setPayerTotal(item.getString("payerTotal"));
                        eduPayment.setPayNum(item.getString("payNum"));
                        eduPayment.setStartDate(item.getString("startDate"));
                        eduPayment.setBusinessState(item.getString("businessState"));
                        eduPayment.setPayTitle(item.getString("payTitle"));
                        eduPayment.setBusinessAccountName(item.getString("businessAccountName"));
                        tempArray.add(eduPayment);
                    }
                }
                // The rows travel through tempArray, so no Bundle is returned.
                return null;
            }
        };


        // Builds a JSON-like body by string concatenation, with single-quoted keys and values.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'lastCount':'" + lastCount + "','pageSize':'" + pageSize + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "business/item/find", params, requestCode, parseJsonInterfaceListener);
    }

    public void initIsCanCreateRequest(final int requestCode) {
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // The Bundle is made only when the reply has "isCanCreate"; otherwise null is
                // returned.
                Bundle bundle;
                if (jsonObject.has("isCanCreate")) {
                    bundle = new Bundle();
                    bundle.putString("isCanCreate",jsonObject.getString("isCanCreate"));
                    return bundle;
                }
                return null;
            }
        };
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "business/item/checkRole", params, requestCode, parseJsonInterfaceListener);
    }

    private void showProgressDialog() {
        // A new dialog is made on each call, and the field keeps only the latest one for the
        // dismiss cases.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Binds each row of mList to either an empty-state view or a payment row, and can refresh one
     * visible row's status text in place.
     */
    public class EduPaymentTeaListViewAdapter extends BasePullListAdapter<Object> {
        /**
         * Holds view references for one recycled row; only the fields for its own layout are set.
         */
        class ViewHolder {
            private LinearLayout noDataRootLayout;
            private TextView txtPaymentTitle;
            private TextView txtPaymentAmount;
            private TextView txtPaymentTime;
            private TextView txtPaymentResult;
            private RelativeLayout rlEduPaymentTeaList;


            public TextView getTxtPaymentResult() {
                return txtPaymentResult;
            }

            public void setTxtPaymentResult(TextView txtPaymentResult) {
                this.txtPaymentResult = txtPaymentResult;
            }
        }

        /**
         * Replaced in the constructor by the list passed in, so it is the same list as the
         * activity's mList.
         */
        private List<Object> objectList = new ArrayList<>();
        private Activity mContext;

        public EduPaymentTeaListViewAdapter(Activity context, List<Object> objectList) {
            super(context, objectList);
            mContext = context;
            this.objectList = objectList;

        }

        @Override
        public View getView(final int position, View item, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            if (item == null) {
                viewHolder = new ViewHolder();
                // View type 0 inflates the empty-state layout; any other type inflates a payment
                // row.
                if (getItemViewType(position) == 0) {
                    view = mContext.getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);
                    viewHolder.noDataRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
                    TextView textView = (TextView) view.findViewById(R.id.txt_no_data);
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.en_icon_no_data_testpaper);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(null, drawable, null, null);
                    textView.setCompoundDrawablePadding(20);
                    textView.setText("暂无内容");
                } else {
                    view = View.inflate(mContext, R.layout.item_edu_payment_tea_list, null);
                    viewHolder.txtPaymentTitle = (TextView)view.findViewById(R.id.txt_payment_title);
                    viewHolder.txtPaymentAmount = (TextView)view.findViewById(R.id.txt_payment_amount);
                    viewHolder.txtPaymentTime = (TextView)view.findViewById(R.id.txt_payment_time);
                    viewHolder.txtPaymentResult = (TextView)view.findViewById(R.id.txt_payment_result);
                    viewHolder.rlEduPaymentTeaList = (RelativeLayout) view.findViewById(R.id.item_edu_payment_tea_list);
                }
                // The holder is stored as the tag so recycled views skip findViewById.
                view.setTag(viewHolder);
            } else {
                view = item;
                viewHolder = (ViewHolder) view.getTag();
            }
            // For the empty state, the view is stretched to screen width and two-thirds of screen
            // height, for example 1280 pixels on a 1920-pixel screen.
            if (hasNoData) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext) * 2 / 3);
                viewHolder.noDataRootLayout.setLayoutParams(params);
            } else {
                // Sets a pressed-state selector as the background on every bind: white normally,
                // the pressed color when touched.
                viewHolder.rlEduPaymentTeaList.setBackgroundDrawable(SelectorUtil.createSelector(getBaseContext(),R.color.white,
                        R.color.edu_payment_account_press_bg,0));
                Object startLevel = objectList.get(position);
                if (startLevel instanceof EduPayment) {
                    EduPayment eduPayment = (EduPayment) startLevel;
                    viewHolder.txtPaymentTitle.setText(eduPayment.getPayTitle());
                    viewHolder.txtPaymentAmount.setText(eduPayment.getPayAmount());
                    viewHolder.txtPaymentTime.setText("截止时间："+eduPayment.getFormattedDate(eduPayment.getEndDate()));
                    String result="";
                    // State "1" shows "3/40已缴费" while 3 of 40 have paid and "已收齐" once payNum
                    // reaches payerTotal; state "2" shows "停止缴费"; any other state leaves the text
                    // blank. Integer.valueOf throws on non-numeric counts.
                    if (eduPayment.getBusinessState().equals("1")){
                        if ((Integer.valueOf(eduPayment.getPayNum())) <(Integer.valueOf(eduPayment.getPayerTotal()))){
                            result=eduPayment.getPayNum()+"/"+eduPayment.getPayerTotal()+"已缴费";
                        }
                        else{
                            result="已收齐";
                        }
                    }
                    else if (eduPayment.getBusinessState().equals("2")){
                        result="停止缴费";
                    }
                    viewHolder.txtPaymentResult.setText(result);
                }
            }
            return view;
        }

        /**
         * Stores the new state in the item and rewrites the status text of its row, but only when
         * that row is on screen.
         */
        public void updateItem(ListView listView, int firstPosition, String flag) {
            if (listView != null) {
                int position = firstPosition;
                // Maps an adapter position to a child index: with the first visible row at 5,
                // position 7 is child 2.
                int itemViewIndex = position - listView.getFirstVisiblePosition();
                // only the row currently shown on screen is refreshed
                if ((itemViewIndex >= 0) && (itemViewIndex < listView.getChildCount())) {
                    ViewHolder viewHolder = (ViewHolder) listView.getChildAt(itemViewIndex).getTag();

                    ((EduPayment) objectList.get(position)).setBusinessState(flag);
                    String result="";
                    if (flag.equals("1")){
                        if ((Integer.valueOf(((EduPayment) objectList.get(position)).getPayNum())) <(Integer.valueOf(((EduPayment) objectList.get(position)).getPayerTotal()))){
                            result=((EduPayment) objectList.get(position)).getPayNum()+"/"+((EduPayment) objectList.get(position)).getPayerTotal()+"已缴费";
                        }
                        else{
                            result="已收齐";
                        }
                    }
                    else if (((EduPayment) objectList.get(position)).getBusinessState().equals("2")){
                        result="停止缴费";
                    }
                    viewHolder.getTxtPaymentResult().setText(result);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == EduPaymentCreateActivity.RESULT_OK) {
            // The create screen's result reloads the list from the start.
            initListDataRequest(LOAD_COMPLETE);
        }else if (resultCode==EduPaymentDetailTeaActivity.RESULT_OK){
            // The detail screen's result carries the new businessState for the row at
            // mClickedPosition. data is used without a null check.
            String  flag = data.getStringExtra("businessState");
            // Changes only the tapped row rather than reloading the list.
            mAdapter.updateItem(mListView,mClickedPosition,flag);
        }
    }
    @Override

    public void statsSend() {

        // Sends the statistics record for this screen with code 507.
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 507);

    }

    @Override
    public void statsUpdate() {

        // Skips the update when no statistic id is set.
        if (statisticId != null) {

            helper.appStatisticUpdate(801, statisticId);
        }
    }

    @Override
    public void onBackPressed() {
        statsUpdate();
        super.onBackPressed();

    }

    @Override
    protected void statisticsSend() {
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }
}
