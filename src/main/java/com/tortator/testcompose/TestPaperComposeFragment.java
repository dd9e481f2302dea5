/*
 * Shows a paged, pull-to-refresh list of test papers loaded from the server, with a different list
 * source for each paper type. The host activity calls onSelected, which turns its type code into
 * testType and value and starts the first load on a worker thread. switchRequest builds the JSON
 * request for the current testType and mode, and getJsonList parses the reply into
 * tempArraysAppend. The list itself is changed only in mHandler, which copies tempArraysAppend
 * into testPaperItemList. tempArraysAppend is shared between the worker thread and the handler,
 * and the handler reads it only after getJsonList posts a message. Tapping a row opens one of two
 * activities, chosen by the user's role type.
 */
package com.tortator.testcompose;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.core.RoleServ;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JudgeJson;
import com.tortator.core.RequestUtil;
import com.tortator.service.SettingManagerService;
import com.tortator.testpaper.TestPaperItem;
import com.tortator.testpaper.TestPaperListViewAdapter;
import com.tortator.testpaper.TestPaperStuDoActivity;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull layout's refresh and load-more listener and as the host activity's selection
 * callback, so it serves both paper selection and paging.
 */
public class TestPaperComposeFragment extends BaseFragment implements
        PullToRefreshLayout.OnRefreshListener, TestPaperComposeActivity.onSelectedListener {
    // 试卷预览返回
    private static final int REQUEST_CODE_FOR_TEST_PAPER_PREVIEW = 1;
	/**
	 * Paper type codes that switchRequest branches on; the training codes 3, 4 and 5 are also sent
	 * to the server as 'classify'.
	 */
	public static final int TEST_TYPE_TEST = 0;// 考试
	public static final int TEST_LESSON_EXERCISE = 3;//课时训练
	public static final int TEST_TYPE_HOLIDAT_WINTER = 4;// 寒假训练
	public static final int TEST_TYPE_HOLIDAT_SUMMER = 5;// 暑假训练
	public static final int TEST_TYPE_COMPOSITE = -6;// 综合训练
	public static final int TEST_TYPE_UPLOAD = -5;// 上传的试卷
    /**
     * Used in onActivityResult both as the expected result code and as the code passed back to the
     * host's caller.
     */
    public static final int RESULT_SUCCESS = 1;

	/**
	 * Set by onSelected from the host's type code and read by switchRequest to pick the endpoint;
	 * it is 0 (TEST_TYPE_TEST) until onSelected runs.
	 */
	private int testType;
    /**
     * The position passed to onSelected; exam requests send it as 'typeId'.
     */
    private int value;
    /**
     * The raw type code from the host, kept so a click can add the 'lntp' extra for student users.
     */
    private int tempTestType;
    private PullListView mPullListView;
    private TestPaperListViewAdapter listItemAdapter;
    /**
     * Filled on a worker thread by getJsonList and read by mHandler; the load and refresh cases
     * set it to null after copying it into the list.
     */
    private List<TestPaperItem> tempArraysAppend; // 每次请求下来临时的数组
    /**
     * Created once in initData and shared by reference with the adapter, so the handler changes it
     * in place and does not replace it.
     */
    private List<TestPaperItem> testPaperItemList; // 考试列表
    // 每次从服务器请求多少条数据
    private static final int pageItemCount = 15;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * Lets onSelected load data only once; the host can clear it through setFirst to allow another
     * selection.
     */
    private boolean isFirst;
    private ProgressDialog progressDialog;

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * The three completion codes also act as request modes for switchRequest, so one value picks
     * both the request and the handler branch.
     */
    private final int LOAD_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    private final int SERVER_ERROR = 3;
    private final int SERVER_EXCEPTION = 4;
    private static final int PROGRESS_DIALOG_SHOW = 5;
    private final int DISMISS_DIALOG = 6;
    private static final int REFRESH_COMPLETE = 7;

    /**
     * A no-argument Handler runs on the looper of the thread that builds the fragment, and every
     * list and dialog change is made here, not on the worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_COMPLETE:{
                    // A first load replaces the list contents instead of appending to them.
                    if (testPaperItemList != null) {
                        if (tempArraysAppend != null) {
                            testPaperItemList.clear();
                            testPaperItemList.addAll(tempArraysAppend);
                            updateListData();
                            tempArraysAppend = null;
                        }

                        onLoad();
                        if (testPaperItemList.size() >= 0) {
                            Log.i("试卷记录数量：", testPaperItemList.size() + "");
                        }

                        // Pull-up paging is allowed only after a full page: 15 items enables it,
                        // while 9 items shows the server had fewer than pageItemCount and disables
                        // it.
                        if (testPaperItemList.size() >= pageItemCount) {
                            mPullListView.setPullUpEnable(true);
                        } else {
                            mPullListView.setPullUpEnable(false);
                        }

                    } else {
                        onLoad();
                    }
                }
                    break;

                case LOAD_MORE_COMPLETE:
                    if (tempArraysAppend != null) {
                        testPaperItemList.addAll(tempArraysAppend);
                        updateListData();
                        // Scrolls to the first new row; for example, 15 rows plus 15 new ones
                        // gives size 30 and selection 30 - 15 = 15.
                        mPullListView.setSelection((testPaperItemList.size() - tempArraysAppend.size()));
                    }

                    onLoad();
                    // An empty page here means the server has nothing past lastCount, so paging is
                    // turned off and the user is told.
                    if (tempArraysAppend != null && tempArraysAppend.size() > 0) {
                        Log.i("试卷记录数量：", testPaperItemList.size() + "");

                    } else {
                        mPullListView.setPullUpEnable(false);
                        Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        Log.i("试卷记录数量：", testPaperItemList.size() + "");
                    }
                    break;

                // Same as LOAD_COMPLETE but triggered by pull-down, which shows no progress
                // dialog.
                case REFRESH_COMPLETE: {
                    if (tempArraysAppend != null) {
                        testPaperItemList.clear();
                        testPaperItemList.addAll(tempArraysAppend);
                        updateListData();
                        tempArraysAppend = null;
                    }

                    onLoad();
                    if (testPaperItemList.size() >= 0) {
                        Log.i("试卷记录数量：", testPaperItemList.size() + "");
                    }

                    if (testPaperItemList.size() >= pageItemCount) {
                        mPullListView.setPullUpEnable(true);
                    } else {
                        mPullListView.setPullUpEnable(false);
                    }
                }
                break;

                // Closes the dialog and marks the refresh and load-more indicators as failed so
                // the pull layout stops waiting.
                case SERVER_ERROR:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    onLoadFail();
                    Toast.makeText(getActivity(), "服务器出错", Toast.LENGTH_SHORT).show();
                    break;

                case SERVER_EXCEPTION:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    onLoadFail();
                    Toast.makeText(getActivity(), "服务器或网络异常", Toast.LENGTH_SHORT).show();
                    break;

                // The dialog is shown through the handler because initPaperListData asks for it
                // from a worker thread.
                case PROGRESS_DIALOG_SHOW:
                    showProgressDialog();
                    break;

                case DISMISS_DIALOG:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;

            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The pull layout is shared with other screens, and its own top bar is hidden in
        // onActivityCreated.
        return inflater.inflate(R.layout.ms_activity_base_pull, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bar from the shared layout is hidden here, and findViewById can run because
        // getView() exists by onActivityCreated.
        TopNavigationBar topNavigationBar = (TopNavigationBar) getView().findViewById(R.id.topNavigationBar);
        topNavigationBar.setVisibility(View.GONE);
        initView();
        initData();
    }


    public void initView() {

    }


    public void initData() {
        // The adapter gets this same list instance, so later in-place edits only need
        // updateListData to be shown.
        testPaperItemList = new ArrayList<TestPaperItem>();
        listItemAdapter = new TestPaperListViewAdapter(
                getActivity(), testPaperItemList);
        mRefreshLayout = (PullToRefreshLayout) getView().findViewById(
                R.id.pullToRefreshLayout);
        mPullListView = (PullListView) getView()
                .findViewById(R.id.pullListView);
        mPullListView.setAdapter(listItemAdapter);
        // Paging starts enabled, and the handler turns it on or off after each load based on page
        // size.
        mPullListView.setPullUpEnable(true);
        mRefreshLayout.setOnRefreshListener(this);
        mPullListView.setDivider(null);
        
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("Position:", position + "");
				// The index is checked against the list size before any get call is made.
				if (testPaperItemList != null && (position < testPaperItemList.size())) {
					// Role type "1" opens the compose screen; any other role opens the student
					// screen.
					if (RequestUtil.getRoleType().equals("1")) {
						Intent intent = new Intent(getActivity(), TestPaperComposeDoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("TopicId", testPaperItemList.get(position).getId());
						bundle.putSerializable("TopicTitle", testPaperItemList.get(position).getTitle());
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), TestPaperStuDoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("TopicId", testPaperItemList.get(position).getId());
						bundle.putSerializable("TopicTitle", testPaperItemList.get(position).getTitle());
					    // Adds 'lntp' from the raw host code: 10008 gives "1", 10009 gives "2" and
					    // 10011 gives "12"; any other code sends no 'lntp'.
					    if(tempTestType==10008){
                            bundle.putSerializable("lntp", "1");
                        }
                        else if(tempTestType==10009){
                            bundle.putSerializable("lntp", "2");
                        }
                        else if(tempTestType==10011){
                            bundle.putSerializable("lntp", "12");
                        }
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
    }

   /**
    * Shows the dialog and runs a first-page request on a new thread; the request reads the
    * testType and value fields set by onSelected.
    */
   public void initPaperListData(final int testType,final int value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posted before the blocking request so the dialog is visible while the network
                // call runs.
                mHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                switchRequest(LOAD_COMPLETE);
            }
        }).start();
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull-down reloads the first page off the main thread, and any exception is printed so
        // the thread does not crash.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    switchRequest(REFRESH_COMPLETE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Fetches the next page off the main thread; the handler appends the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    switchRequest(LOAD_MORE_COMPLETE);
            }
        }).start();
    }

    /**
     * Blocks on the network, so it must run on a worker thread; it reports only by posting handler
     * messages, directly or through getJsonList.
     */
    public void switchRequest(int num) {
        EnglishRequestToServer requestToServer = new EnglishRequestToServer();
        String result = null;
        String jsonInfo = null;
        // unitId stays 0 if looking up the current unit throws.
        int unitId = 0;
        try{
            unitId = SettingManagerService.getInstance().getCurrentUnit().getId();
        } catch (Exception e){
            e.printStackTrace();
        }
        final String roleId = RoleServ.getInstance().getYxt().getRoleId();
        final String roleType = RoleServ.getInstance().getYxt().getRoleType();
        switch (num) {
            // A first load always sends lastCount 0, so the server returns the first pageItemCount
            // papers.
            case LOAD_COMPLETE: {
                switch (testType) {
                    case TEST_TYPE_TEST: {
                        // 考试类型
    					jsonInfo="{'roleId':'"+roleId+"','roleType':'"+roleType+"','typeId':'"+value+"','stage':'','unitId':'"+unitId+"','pageSize':'"+pageItemCount+"','lastCount':'"+"0"+"'}";
    				    result = requestToServer.doPost("homework/findTestTopic",
    							"jsonInfo", jsonInfo);
                    }
                    break;
                    // The three training types share one endpoint and differ only in 'classify',
                    // which is testType itself, for example 4 for winter training.
                    case TEST_TYPE_HOLIDAT_WINTER:
                    case TEST_TYPE_HOLIDAT_SUMMER:
                    case TEST_LESSON_EXERCISE:
                        // 寒假训练、暑假训练、课时训练
        				jsonInfo = "{'operatorId':'"+roleId+"','operatorType':'"+roleType+"','classify':'"+testType+"','unitId':'"+unitId+"','pageSize':'"+pageItemCount+"','lastCount':'"+"0"+"'}";
        				result = requestToServer.doPost("ttl/paper/find","jsonInfo", jsonInfo);
                        break;
                    // Uploaded and composed papers use the same request body and differ only in
                    // the endpoint path.
                    case TEST_TYPE_UPLOAD:
        				//教师端上传的试卷
                        jsonInfo="{'roleId':'"+roleId+"','roleType':'"+roleType+"','listKey':'"+"testTopic"+"','pageSize':'"+pageItemCount+"','lastCount':'"+"0"+"'}";
    				    result = requestToServer.doPost("homework/findTeaTopic",
    							"jsonInfo", jsonInfo);
                        break;
                    case TEST_TYPE_COMPOSITE:
        				//教师端综合试卷
                        jsonInfo="{'roleId':'"+roleId+"','roleType':'"+roleType+"','listKey':'"+"testTopic"+"','pageSize':'"+pageItemCount+"','lastCount':'"+"0"+"'}";
    				    result = requestToServer.doPost("homework/findComposedTopic",
    							"jsonInfo", jsonInfo);
                        break;

                    // An unknown testType sends no request, so result stays null.
                    default:
                        break;
                }
                // doPost can return the literal strings "exception" or "error" instead of JSON;
                // they are sent to different handler messages.
                if (JudgeJson.isValidJson(result)) {
                    getJsonList(result, LOAD_COMPLETE);
                } else if ("exception".equals(result)) {
                    mHandler.sendEmptyMessage(SERVER_EXCEPTION);
                } else if ("error".equals(result)) {
                    mHandler.sendEmptyMessage(SERVER_ERROR);
                }

            }
            break;
            // lastCount is the current list size, so with 15 rows loaded the server is asked for
            // rows after the 15th.
            case LOAD_MORE_COMPLETE: {
                try {
                    switch (testType) {
                        case TEST_TYPE_TEST: {
                            // 考试类型
							jsonInfo="{'roleId':'"+roleId+"','roleType':'"+roleType+"','typeId':'"+value+"','stage':'','unitId':'"+unitId+"','pageSize':'"+pageItemCount+"','lastCount':'"+ testPaperItemList.size() +"'}";
						    result = requestToServer.doPost("homework/findTestTopic",
									"jsonInfo", jsonInfo);
                        }
                        break;
                        case TEST_TYPE_HOLIDAT_WINTER:
                        case TEST_TYPE_HOLIDAT_SUMMER:
                        case TEST_LESSON_EXERCISE:
                          // 寒假训练、暑假训练、课时训练
        				 jsonInfo = "{'operatorId':'"+roleId+"','operatorType':'"+roleType+"','classify':'"+testType+"','unitId':'"+unitId+"','pageSize':'"+pageItemCount+"','lastCount':'"+ testPaperItemList.size() +"'}";
        				 result = requestToServer.doPost("ttl/paper/find","jsonInfo", jsonInfo);
                          break;
                        case TEST_TYPE_UPLOAD:
        					//教师端上传的试卷
        					jsonInfo = "{'roleId':'"+roleId+"','roleType':'"+roleType+"','listKey':'"+"testTopic"+"','pageSize':'"+pageItemCount+"','lastCount':'"+ testPaperItemList.size() +"'}";
        				   result = requestToServer.doPost("homework/findTeaTopic","jsonInfo", jsonInfo);
                           break;
                        case TEST_TYPE_COMPOSITE:
                            //教师端综合试卷
                    	    jsonInfo = "{'roleId':'"+roleId+"','roleType':'"+roleType+"','listKey':'"+"testTopic"+"','pageSize':'"+pageItemCount+"','lastCount':'"+ testPaperItemList.size() +"'}";
    				        result = requestToServer.doPost("homework/findComposedTopic","jsonInfo", jsonInfo);
                            break;

                        default:
                            break;
                    }
                    // Here the error strings are checked before the JSON check, and everything is
                    // inside a try block, so a failure is only printed.
                    if (result.equals("error")) {
                        mHandler.sendEmptyMessage(SERVER_ERROR);
                    } else if (result.equals("exception")) {
                        mHandler.sendEmptyMessage(SERVER_EXCEPTION);
                    } else if (JudgeJson.isValidJson(result)) {
                        getJsonList(result, LOAD_MORE_COMPLETE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;

            // Same request bodies as LOAD_COMPLETE with lastCount 0, but the reply goes to the
            // REFRESH_COMPLETE branch.
            case REFRESH_COMPLETE:
                switch (testType) {
                    case TEST_TYPE_TEST: {
                        // 考试类型
                    	jsonInfo = "{'roleId':'"+roleId+"','roleType':'"+roleType+"','typeId':'"+value+"','stage':'','unitId':'"+unitId+"','pageSize':'"+pageItemCount+"','lastCount':'"+"0"+"'}";
				        result = requestToServer.doPost("homework/findTestTopic",
							"jsonInfo", jsonInfo);
                    }
                    break;
                    case TEST_TYPE_HOLIDAT_WINTER:
                    case TEST_TYPE_HOLIDAT_SUMMER:
                    case TEST_LESSON_EXERCISE:
                        // 寒假训练、暑假训练、课时训练
					    jsonInfo = "{'operatorId':'"+roleId+"','operatorType':'"+roleType+"','classify':'"+testType+"','unitId':'"+unitId+"','pageSize':'"+pageItemCount+"','lastCount':'"+"0"+"'}";
					    result = requestToServer.doPost("ttl/paper/find","jsonInfo", jsonInfo);
                        break;
                    case TEST_TYPE_UPLOAD:
        				//教师端上传的试卷
                    	jsonInfo = "{'roleId':'"+roleId+"','roleType':'"+roleType+"','listKey':'"+"testTopic"+"','pageSize':'"+pageItemCount+"','lastCount':'"+"0"+"'}";
				        result = requestToServer.doPost("homework/findTeaTopic",
							"jsonInfo", jsonInfo);
                        break;
                    case TEST_TYPE_COMPOSITE:
        				//教师端综合试卷
                    	jsonInfo = "{'roleId':'"+roleId+"','roleType':'"+roleType+"','listKey':'"+"testTopic"+"','pageSize':'"+pageItemCount+"','lastCount':'"+"0"+"'}";
				        result = requestToServer.doPost("homework/findComposedTopic",
							"jsonInfo", jsonInfo);
                        break;

                    default:
                        break;
                }
				if (result.equals("error")) {// 网络或服务器异常
					mHandler.sendEmptyMessage(SERVER_ERROR);
				} else if (result.equals("exception")) {// 网络或服务器异常
					mHandler.sendEmptyMessage(SERVER_EXCEPTION);
				} else if (JudgeJson.isValidJson(result)) {
					getJsonList(result, REFRESH_COMPLETE);
				}
        }
    }

    /**
     * Turns a reply like the sample below into TestPaperItem objects in a new tempArraysAppend,
     * then posts num so the handler can merge them. A reply whose result is not "success" posts
     * SERVER_ERROR; a JSONException is printed and no message is posted.
     */
    public List<TestPaperItem> getJsonList(String json, int num) {
		/*
		 * {"result":"success","testTopic":[{"id":249,"title":" 生物试题",
		 * }, {"id":250,"title":" 生物试题 2",}]}
		 */
        try {
            String topicsFlag = "testTopic"; // 列表所在的字段名
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array;
            JSONObject object = null;
             // A new list is made on each call, so the handler reads only this reply's items.
             tempArraysAppend = new ArrayList<TestPaperItem>();

            if ("success".equals(jsonObject.getString("result"))) {

                // The array may be under "testTopic" or "topics"; with neither, getJSONArray("")
                // throws JSONException, which is caught below.
                if (jsonObject.has("testTopic")) {
                    topicsFlag = "testTopic";
                } else if (jsonObject.has("topics")) {
                    topicsFlag = "topics";
                } else {
                    topicsFlag = "";
                }
                array=jsonObject.getJSONArray(topicsFlag);
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    TestPaperItem kqdItem = new TestPaperItem();
                    kqdItem.setId(object.getInt("id"));
                    kqdItem.setTitle(object.getString("title"));
                    if (object.has("isAssigned")) {
                        // isAssigned is the string "1" for true; any other value gives false, and
                        // a missing key leaves the item's default.
                        kqdItem.setAssigned("1".equals(object.getString("isAssigned")) ? true : false);
                    }
                    tempArraysAppend.add(kqdItem);
                }
                // The data message is posted before DISMISS_DIALOG, and the handler runs them in
                // that order, so the list updates before the dialog closes.
                mHandler.sendEmptyMessage(num);
                // 完成后，关闭加载对话框
                mHandler.sendEmptyMessage(DISMISS_DIALOG);
            } else {
                mHandler.sendEmptyMessage(SERVER_ERROR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tempArraysAppend;
    }

    /**
     * Ends both the refresh and load-more animations as successful; the layout gets no mode, so
     * both are always called.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

    /**
     * The dialog is built once, on first use, and reused; it is not built if the fragment has no
     * activity.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            if (getActivity() != null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("正在加载,请稍候...");
                progressDialog.setCanceledOnTouchOutside(false);
            }

        }
        // Showing is skipped while the activity is finishing.
        if (progressDialog != null && !getActivity().isFinishing()) {
            progressDialog.show();
        }

    }

    /**
     * Rebuilds the adapter only if it is missing; otherwise it passes the same list to
     * updateListView.
     */
    private void updateListData() {
        if (listItemAdapter == null) {
            listItemAdapter = new TestPaperListViewAdapter(getActivity(), testPaperItemList);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(testPaperItemList);
        }
    }

    /**
     * On a successful preview result, forwards TopicId and TopicTitle to the host activity's
     * caller and closes the host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE_FOR_TEST_PAPER_PREVIEW && resultCode == RESULT_SUCCESS) {
            int topicId = data.getExtras().getInt("TopicId");
            String topicTitle = data.getExtras().getString("TopicTitle");

            Log.e("TestPaperAssign result", topicId + "");

            Intent intent = new Intent();
            intent.putExtra("TopicId", topicId);
            intent.putExtra("TopicTitle", topicTitle);
            getActivity().setResult(RESULT_SUCCESS, intent);

            // 销毁自身返回上一页
            getActivity().finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps the host's type code to testType: 10010 uses position as testType; 10008 and 10009
     * become 0 (exam); 10007 becomes 3, 10011 becomes 4 and 10012 becomes 5; any other code stays
     * as it is. For example, type 10011 with position 2 gives testType 4, value 2 and an 'lntp' of
     * "12" on click.
     */
    @Override
    public void onSelected(int type, int position) {
        // Only the first selection starts a load until setFirst(false) is called.
        if(!isFirst){
            isFirst=true;
            testType = type;
            value = position;
            tempTestType=type;
            if(tempTestType == 10010){
                testType = position;
            }else if(type==10009){
                testType=0;
            }
            else if(type==10008){
                testType=0;
            }
            else if(type==10007){
                testType=3;
            }
            else if(type==10011){
                testType=4;
            }
            else if(type==10012){
                testType=5;
            }
            initPaperListData(type, position);
        }

    }
}
