/*
 * Shows a pull-to-refresh list of test papers or of combined papers, fetched page by page from the
 * server, and opens the chosen item in another activity. Spinner selections, pull gestures and the
 * item-delete callback each start a background thread that posts a JSON request and parses the
 * reply into a temporary list. The thread then posts a message code to mHandler, which copies or
 * appends that list into the adapter-backed list on the main thread. The shared field testType (1
 * = papers, 2 = combined papers) decides both which endpoint is called and which list and adapter
 * the handler updates. Role type "1" gets a type spinner that switches between the two list kinds,
 * and every other role gets only the top spinner.
 */
package com.tortator.testpaper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JudgeJson;
import com.gartatra.util.SPUtils;
import com.tortator.service.SettingManagerService;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPaperActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, DeleteCombinePaper {

    /**
     * The load kind passed to initPaperListData is also the handler code posted when parsing
     * succeeds: TEST_PAPER (1) equals LOAD_COMPLETE and TEST_PAPER_COMBINE (2) equals
     * LOAD_MORE_COMPLETE.
     */
    private static final int TEST_PAPER = 1;
    private static final int TEST_PAPER_COMBINE = 2;
    private static final int REFRESH_COMPLETE = 7;
    private static final int PROGRESS_DIALOG_SHOW = 5;
    private static final int DELETE_COMPLETE = 8;
    private static final int DELETE_COMPLETE_FAIL = 9;

    /**
     * Page size and the pull-up threshold; it matches the literal '20' sent as pageItems in every
     * list request.
     */
    private static final int pageItemCount = 20;
    private PullListView mPullListView;
    private PullToRefreshLayout mRefreshLayout;
    private ProgressDialog progressDialog;

    private TestPaperListViewAdapter testPaperListViewAdapter;
    private List<TestPaperType> testPaperTypes;
    private List<String> navigationList;
    private TopNavigationBar topBar = null;
    private Spinner spinnerTop;
    private Spinner spinnerTestType;
    private ArrayAdapter<String> testTypeAdapter;
    private Spinner spinnerTestPaperType;
    private ArrayAdapter<String> testPaperTypeAdapter;
    private List<TestPaperItem> testPaperItemList;
    /**
     * Set by the parsers on the worker thread and read by mHandler on the main thread; the
     * main-thread adapters only ever see it through the lists they are bound to.
     */
    private List<TestPaperItem> tempArraysAppend;
    private List<CombinePaperItem> tempArraysCombineAppend;
    private List<CombinePaperItem> combinePaperItemList;
    private CombinePaperListViewAdapter combinePaperListViewAdapter;
    private ArrayAdapter<String> topAdapter;

    /**
     * Type value of the paper type picked last; refresh, load-more and switching back to papers
     * all reuse it.
     */
    private int value;
    private final int LOAD_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    private final int SERVER_ERROR = 3;
    private final int SERVER_EXCEPTION = 4;
    private final int SIZE_ZERO = 0;
    private final int DISMISS_DIALOG = 6;
    private String isOrder;
    private String identity = null;

    /**
     * 1 selects the paper endpoint, list and adapter; 2 selects the combined-paper ones. It is
     * read on the worker thread when the request is built and again in the handler.
     */
    private int testType = 1;
    private boolean isLoadingData = false;
    /**
     * Keeps the first automatic selection of the type spinner from starting a second load
     * alongside the paper-type spinner's own first selection.
     */
    private boolean isFirstInit = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_paper);

        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        // The bar's left button closes the activity.
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
        initData();
    }

    public void initView() {
        spinnerTop = (Spinner) findViewById(R.id.spinner_top);

        spinnerTestType = (Spinner) findViewById(R.id.spinner_test_type);

        spinnerTestPaperType = (Spinner) findViewById(R.id.spinner_test_paper_type);

        // Role "1" gets the layout holding the type and paper-type spinners. The top spinner is
        // made INVISIBLE rather than GONE, so it keeps its space in the layout.
        if ("1".equals(RoleServ.getInstance().getYxt().getRoleType())) {
            spinnerTop.setVisibility(View.INVISIBLE);
            findViewById(R.id.ly_spinner).setVisibility(View.VISIBLE);
            findViewById(R.id.text_view_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.img_right).setVisibility(View.VISIBLE);
        } else {
            spinnerTop.setVisibility(View.VISIBLE);
            findViewById(R.id.ly_spinner).setVisibility(View.GONE);
            findViewById(R.id.text_view_bottom).setVisibility(View.GONE);
            findViewById(R.id.img_right).setVisibility(View.GONE);
        }
    }

    public void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        testPaperTypes = new ArrayList<TestPaperType>();
        // If the bundle is null, the exception is caught and testPaperTypes keeps the empty list
        // assigned just above. isOrder then stays null, so clicks on paper rows do nothing.
        try {
            testPaperTypes = (List<TestPaperType>) bundle.get("TestPaperTypes");
            isOrder = bundle.getString("isOrder");
        } catch (Exception e) {
            e.printStackTrace();
        }
        testPaperItemList = new ArrayList<TestPaperItem>();
        combinePaperItemList = new ArrayList<CombinePaperItem>();
        // Both adapters wrap these exact list instances. The handler changes them in place with
        // clear, addAll and remove, so assigning new lists here later would leave the adapters
        // showing old data.
        testPaperListViewAdapter = new TestPaperListViewAdapter(this, testPaperItemList);
        combinePaperListViewAdapter = new CombinePaperListViewAdapter(this, combinePaperItemList,this);

        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout.setOnRefreshListener(this);
        setListview();

        // Role type "1" uses the type and paper-type spinners. Every other role drives loading
        // from the top spinner, the only one it sees (see initView).
        if (!"1".equals(RoleServ.getInstance().getYxt().getRoleType())) {
            initTopSpinner();
        } else {
            initSpinner();
        }

    }

    /**
     * Points the shared list view at the paper adapter. The type spinner calls this again whenever
     * it returns to papers, because initCombineData swaps the adapter and the click handler.
     */
    public void setListview() {
        mPullListView.setAdapter(testPaperListViewAdapter);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Position:", "" + position);

                // "1" opens the selected paper by its id. "0" shows a dialog with the text stored
                // under the user's soleId plus "OrderText", or the built-in default text. Any
                // other value, including null, ignores the click.
                if ("1".equals(isOrder)) {
                    Intent intent = new Intent(TestPaperActivity.this, TestPaperDoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TestPaperId", testPaperItemList.get(position).getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if ("0".equals(isOrder)) {
                    Object toastString = SPUtils.get(TestPaperActivity.this, RoleServ.getInstance().getSoleId() + "OrderText", "您的天天练体验期已过，详询5550100");
                    MaterialResultDialogUtil.showDialog(TestPaperActivity.this, toastString.toString(), "确定");
                }
            }
        });

    }

    /**
     * Swaps the shared list view to the combined-paper adapter. A click passes the item id as a
     * String extra, while the paper path puts an int as a Serializable.
     */
    public void initCombineData() {
        mPullListView.setAdapter(combinePaperListViewAdapter);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Position:", "" + position);
                Intent intent = new Intent(TestPaperActivity.this, CombineTestDoActivity.class);
                intent.putExtra("TestTopicId", "" + combinePaperItemList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Spinner item i shows the name of testPaperTypes[i], so a selected position maps straight
     * back to its type. The initial selection Android makes after setAdapter also fires
     * onItemSelected, and that triggers the first load.
     */
    public void initTopSpinner() {
        navigationList = new ArrayList<>();

        for (int i = 0; i < testPaperTypes.size(); i++) {
            navigationList.add(testPaperTypes.get(i).getName());
        }

        topAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_white_center, navigationList);
        topAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerTop.setAdapter(topAdapter);
        spinnerTop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                String s = topAdapter.getItem(position);
                // For example, picking position 2 loads the papers whose typeid equals
                // testPaperTypes[2].getValue(), starting from offset 0 with the progress dialog
                // shown.
                value = testPaperTypes.get(position).getValue();
                initPaperListData(value, TEST_PAPER);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

    }

    public void initSpinner() {
        navigationList = new ArrayList<>();

        for (int i = 0; i < testPaperTypes.size(); i++) {
            navigationList.add(testPaperTypes.get(i).getName());
        }

        testPaperTypeAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_white_center, navigationList);
        testPaperTypeAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerTestPaperType.setAdapter(testPaperTypeAdapter);
        // spinnerTop gets the same adapter, but the paper-type spinner drives loading for this
        // role, since initView hides spinnerTop.
        spinnerTop.setAdapter(testPaperTypeAdapter);

        // Position 0 means papers and 1 means combined papers; initSpinnerListener maps them to
        // testType 1 and 2.
        List<String> testType = new ArrayList<>();
        testType.add("试卷");
        testType.add("组卷");
        testTypeAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_white_center, testType);
        testTypeAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerTestType.setAdapter(testTypeAdapter);

        initSpinnerListener();
    }

    public void initSpinnerListener() {
        spinnerTestType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // On the first automatic selection only the view is set up; the paper-type
                // spinner's own initial selection does the loading. Later returns to position 0
                // reload papers using the last value.
                if (i == 0) {
                    testType = 1;
                    spinnerTestPaperType.setVisibility(View.VISIBLE);
                    findViewById(R.id.txt_view_middle).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_right).setVisibility(View.VISIBLE);
                    setListview();
                    if (!isFirstInit){
                        initPaperListData(value, TEST_PAPER);
                    }
                    isFirstInit = false;
                } else if (i == 1) {
                    testType = 2;
                    spinnerTestPaperType.setVisibility(View.INVISIBLE);
                    findViewById(R.id.txt_view_middle).setVisibility(View.INVISIBLE);
                    findViewById(R.id.img_right).setVisibility(View.INVISIBLE);
                    initCombineData();
                    // Combined-paper requests never send the value argument, so zero only fills
                    // the slot. TEST_PAPER makes the request start at offset 0 with the dialog
                    // shown and ends in LOAD_COMPLETE.
                    initPaperListData(SIZE_ZERO, TEST_PAPER);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                adapterView.setVisibility(View.VISIBLE);
            }
        });

        spinnerTestPaperType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                String s = testPaperTypeAdapter.getItem(position);
                value = testPaperTypes.get(position).getValue();
                initPaperListData(value, TEST_PAPER);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Runs off the main thread. funcType decides three things: whether the progress dialog is
     * shown (only TEST_PAPER), whether the request starts at offset 0 or continues after the rows
     * already loaded, and which handler code the parser posts on success.
     */
    public void initPaperListData(final int value, final int funcType) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (funcType == TEST_PAPER) {
                    mHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                }

                String result = null;
                int unitId = 0;

                try {
                    // If no current unit can be read, unitId stays 0 and is still sent.
                    unitId = SettingManagerService.getInstance().getCurrentUnit().getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EnglishRequestToServer ers = new EnglishRequestToServer();
                int lastCount = 0;

                // Only load-more (code 2) continues from the end of the list. With 20 rows shown,
                // lastCount is 20 and the server is asked for the next 20; refresh and first loads
                // send 0.
                if (funcType == TEST_PAPER_COMBINE) {
                    if (testType == 1) {
                        lastCount = testPaperItemList.size();
                    } else {
                        lastCount = combinePaperItemList.size();
                    }
                }
                // testType is read at run time, so the endpoint follows the type that is selected
                // when the thread starts.
                if (testType == 1) {
                    result = ers.doPost("test/queryTestTopicListByTestTopicJson", "jsonInfo",
                            "{'typeid':'" + value + "','stage':'','unitId':'" + unitId + "','pageItems':'20','lastCount':'" + lastCount + "'}");
                }else {
                    result = ers.doPost("tpcompose/findTestTopicList", "jsonInfo",
                            "{'roleId':" + RoleServ.getInstance().getYxt().getRoleId() + ",'roleType':" + RoleServ.getInstance().getYxt().getRoleType() + ",'pageItems':'20','lastCount':'" + lastCount + "'}", "version", "1_0_0");

                }

                // A reply that is not valid JSON and is neither "exception" nor "error" posts no
                // message. In that case the dialog and the pull indicators are left as they are.
                if (JudgeJson.isValidJson(result)) {
                    if (testType == 1){
                        getJsonList(result, funcType);
                    }else {
                        getCombineJsonList(result,funcType);
                    }

                } else if ("exception".equals(result)) {
                    mHandler.sendEmptyMessage(SERVER_EXCEPTION);
                } else if ("error".equals(result)) {
                    mHandler.sendEmptyMessage(SERVER_ERROR);
                }
            }
        }).start();
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each case runs on the main thread. For a given testType, the LOAD and REFRESH cases
            // differ only in the toast.
            switch (msg.what) {
                case LOAD_COMPLETE:
                    if (testType == 1){
                        // Replaces the list contents instead of the list object, because the
                        // adapter holds this instance. The temp list is then cleared to null so a
                        // repeated message cannot apply it twice.
                        if (tempArraysAppend != null) {
                            testPaperItemList.clear();
                            testPaperItemList.addAll(tempArraysAppend);
                            testPaperListViewAdapter.notifyDataSetChanged();
                            tempArraysAppend = null;
                        }

                        onLoad();

                        int size = testPaperItemList.size();
                        if (size >= 0) {
                            Toast.makeText(TestPaperActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
                            Log.i("试卷记录数量：", testPaperItemList.size() + "");
                        }

                        // Pull-up stays enabled only when a full page came back. For example, 15
                        // rows means the server has no more rows, so it is turned off; 20 rows
                        // leaves it on.
                        if (testPaperItemList.size() < pageItemCount) {
                            mPullListView.setPullUpEnable(false);
                        } else {
                            mPullListView.setPullUpEnable(true);
                        }
                        break;
                    }else {
                        if (tempArraysCombineAppend != null) {
                            combinePaperItemList.clear();
                            combinePaperItemList.addAll(tempArraysCombineAppend);
                            combinePaperListViewAdapter.notifyDataSetChanged();
                            tempArraysCombineAppend = null;
                        }

                        onLoad();

                        int size = combinePaperItemList.size();
                        if (size >= 0) {
                            Toast.makeText(TestPaperActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
                            Log.i("组卷记录数量：", combinePaperItemList.size() + "");
                        }

                        if (combinePaperItemList.size() < pageItemCount) {
                            mPullListView.setPullUpEnable(false);
                        } else {
                            mPullListView.setPullUpEnable(true);
                        }
                        break;
                    }


                case LOAD_MORE_COMPLETE:

                    if (testType == 1){
                        if (tempArraysAppend != null) {
                            testPaperItemList.addAll(tempArraysAppend);
                            testPaperListViewAdapter.notifyDataSetChanged();
                            // Scrolls to the first new row: with 20 old rows and 20 new ones, 40 -
                            // 20 = 20, the first appended item.
                            mPullListView.setSelection(testPaperItemList.size() - tempArraysAppend.size());
                        }

                        onLoad();

                        // An empty page means the end was reached, so pull-up is disabled.
                        // tempArraysAppend is not set to null in this case.
                        if (tempArraysAppend != null && tempArraysAppend.size() > 0) {
                            Toast.makeText(TestPaperActivity.this, "加载成功", Toast.LENGTH_SHORT).show();
                            Log.i("卷记录数量：", testPaperItemList.size() + "");
                        } else {
                            mPullListView.setPullUpEnable(false);
                            Log.i("试卷记录数量：", testPaperItemList.size() + "");
                        }
                    }else {
                        if (tempArraysCombineAppend != null) {
                            combinePaperItemList.addAll(tempArraysCombineAppend);
                            combinePaperListViewAdapter.notifyDataSetChanged();
                            mPullListView.setSelection(combinePaperItemList.size() - tempArraysCombineAppend.size());
                        }

                        onLoad();

                        if (tempArraysCombineAppend != null && tempArraysCombineAppend.size() > 0) {
                            Toast.makeText(TestPaperActivity.this, "加载成功", Toast.LENGTH_SHORT).show();
                            Log.i("组卷记录数量：", combinePaperItemList.size() + "");
                        } else {
                            mPullListView.setPullUpEnable(false);
                            Log.i("组卷记录数量：", combinePaperItemList.size() + "");
                        }
                    }

                    break;
                // Sent after a pull-down refresh. It replaces the list and recomputes pull-up the
                // same way as LOAD_COMPLETE, but without the toast.
                case REFRESH_COMPLETE:
                    if (testType == 1){
                        if (tempArraysAppend != null) {
                            testPaperItemList.clear();
                            testPaperItemList.addAll(tempArraysAppend);
                            testPaperListViewAdapter.notifyDataSetChanged();
                            tempArraysAppend = null;
                        }

                        onLoad();
                        int size = testPaperItemList.size();
                        if (size >= 0) {
                            Log.i("试卷记录数量：", testPaperItemList.size() + "");
                        }
                        if (testPaperItemList.size() < pageItemCount) {
                            mPullListView.setPullUpEnable(false);
                        } else {
                            mPullListView.setPullUpEnable(true);
                        }
                        break;
                    }else {
                        if (tempArraysCombineAppend != null) {
                            combinePaperItemList.clear();
                            combinePaperItemList.addAll(tempArraysCombineAppend);
                            combinePaperListViewAdapter.notifyDataSetChanged();
                            tempArraysCombineAppend = null;
                        }

                        onLoad();
                        int size = combinePaperItemList.size();
                        if (size >= 0) {
                            Log.i("组卷记录数量：", combinePaperItemList.size() + "");
                        }
                        if (combinePaperItemList.size() < pageItemCount) {
                            mPullListView.setPullUpEnable(false);
                        } else {
                            mPullListView.setPullUpEnable(true);
                        }
                        break;
                    }

                case SERVER_ERROR:
                    // The dialog exists only for TEST_PAPER loads, so it can still be null if the
                    // error came from a refresh or load-more.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Ends both pull indicators and re-enables the type spinner, even though no
                    // data arrived.
                    onLoad();
                    Toast.makeText(getApplicationContext(), "服务器出错", Toast.LENGTH_SHORT).show();
                    break;

                case SERVER_EXCEPTION:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    onLoad();

                    Toast.makeText(getApplicationContext(), "服务器或网络异常", Toast.LENGTH_SHORT).show();
                    break;

                case PROGRESS_DIALOG_SHOW:
                    showProgressDialog();
                    break;

                case DISMISS_DIALOG:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;

                case DELETE_COMPLETE:
                    String message = "组卷删除成功";
                    MaterialResultDialogUtil.showDialog(TestPaperActivity.this, message, "确定");
                    // msg.obj is the row position returned by the delete confirm's
                    // ParseJsonInterface, so the removed row is the one the user confirmed.
                    int position = (int) msg.obj;
                    combinePaperItemList.remove(position);
                    combinePaperListViewAdapter.notifyDataSetChanged();
                    break;

                case DELETE_COMPLETE_FAIL:
                    String messageFail = (String) msg.obj;
                    if (messageFail != null) {
                        MaterialResultDialogUtil.showDialog(TestPaperActivity.this, messageFail, "确定");
                    }
                    break;
                // The codes 200, 300 and 600 sent by getRequestData and the generic getJsonList
                // match no case and end here.
                default:
                    break;
            }

        }

    };

    @Override
    public void onRefresh(PullToRefreshLayout refreshView) {
        // Disabling the type spinner while a load runs keeps testType fixed between the request
        // and the handler that applies its reply; onLoad enables it again.
        isLoadingData = true;
        spinnerTestType.setEnabled(false);
        Log.i(TestPaperActivity.class.getSimpleName(), "刷新最新");
        // REFRESH_COMPLETE makes the request start from offset 0 without the progress dialog, and
        // the handler then replaces the whole list.
        initPaperListData(value, REFRESH_COMPLETE);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout refreshView) {
        Log.i(TestPaperActivity.class.getSimpleName(), "加载更多");
        isLoadingData = true;
        spinnerTestType.setEnabled(false);
        // Code 2 makes initPaperListData send the current row count as lastCount, and the handler
        // appends the reply.
        initPaperListData(value, LOAD_MORE_COMPLETE);
    }

    /**
     * Runs on the worker thread. It builds a new tempArraysAppend from the "testTopic" array
     * before posting, so the handler sees the finished list. After a success it posts the caller's
     * code followed by DISMISS_DIALOG.
     */
    public List<TestPaperItem> getJsonList(String result, int message) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);

            tempArraysAppend = new ArrayList<TestPaperItem>();

            if ("success".equals(jsonObject.getString("result"))) {
                JSONArray jt = jsonObject.getJSONArray("testTopic");

                for (int i = 0; i < jt.length(); i++) {
                    JSONObject jo = jt.getJSONObject(i);
                    TestPaperItem testPaperItem = new TestPaperItem();
                    testPaperItem.setId(jo.getInt("id"));
                    testPaperItem.setTitle(jo.getString("title"));
                    tempArraysAppend.add(testPaperItem);
                }
                mHandler.sendEmptyMessage(message);
                mHandler.sendEmptyMessage(DISMISS_DIALOG);
            } else {
                mHandler.sendEmptyMessage(SERVER_ERROR);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return tempArraysAppend;
    }

    /**
     * Same flow as the paper parser, but it reads the "list" array and also fills in the create
     * time and type of each combined paper.
     */
    public List<CombinePaperItem> getCombineJsonList(String result, int message) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);

            tempArraysCombineAppend = new ArrayList<CombinePaperItem>();

            if ("success".equals(jsonObject.getString("result"))) {
                JSONArray jt = jsonObject.getJSONArray("list");

                for (int i = 0; i < jt.length(); i++) {
                    JSONObject jo = jt.getJSONObject(i);
                    CombinePaperItem combinePaperItem = new CombinePaperItem();
                    combinePaperItem.setId(jo.getInt("id"));
                    combinePaperItem.setTitle(jo.getString("title"));
                    combinePaperItem.setCreateTime(jo.getString("createTime"));
                    combinePaperItem.setType(jo.getString("type"));
                    tempArraysCombineAppend.add(combinePaperItem);
                }
                mHandler.sendEmptyMessage(message);
                mHandler.sendEmptyMessage(DISMISS_DIALOG);
            } else {
                mHandler.sendEmptyMessage(SERVER_ERROR);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return tempArraysCombineAppend;
    }

    /**
     * Ends both the refresh and the load-more indicators as successful, whichever one was active.
     */
    private void onLoad() {
        isLoadingData = false;
        spinnerTestType.setEnabled(true);
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }


    /**
     * ProgressDialog
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The "smsto:" URI carries the recipient name, and the "sms_body" extra fills in the message
     * text for the messaging app that handles ACTION_SENDTO.
     */
    public void doSendSMSTo(String name, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + name));
        intent.putExtra("sms_body", body);
        startActivity(intent);
    }


    @Override
    public void onDelete(final int position) {

        final String title = "删除组卷";
        final String content = "您确定要删除该组卷么？";
        MaterialConfirmtDialogUtil.showDialog(this, title, content, "取消", "确定", new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                // Returns the captured position instead of parsing the reply, so DELETE_COMPLETE
                // knows which row to remove.
                ParseJsonInterface parseJsonInterface = new ParseJsonInterface() {
                    @Override
                    public Object onParse(JSONObject jsonObject) {
                        return position;
                    }
                };
                // The id is read when the user confirms, from the row at that position at that
                // moment.
                int id = combinePaperItemList.get(position).getId();
                String roleId = RoleServ.getInstance().getYxt().getRoleId();
                RoleServ.getInstance();
                String jsonText = "{'topicId':'" + id + "','roleId':'" + roleId + "','roleType':'" + RoleServ.getInstance().getYxt().getRoleType() + "'}";
                getRequestData("tpcompose/delPaper", jsonText, DELETE_COMPLETE, parseJsonInterface);
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Turns a successful JSON reply into the object attached to the handler message as msg.obj.
     */
    public static interface ParseJsonInterface {
        public Object onParse(JSONObject jsonObject);
    }

    /**
     * Generic request path: it posts to partUrl with version 1_0_0 on a new thread. "error"
     * becomes code 300 and "exception" code 600. Any other valid JSON goes to the three-argument
     * getJsonList, and a null result throws, which is caught here.
     */
    public void getRequestData(final String partUrl, final String jsonInfo, final int functype, final ParseJsonInterface parseJsonInterface) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EnglishRequestToServer ers = new EnglishRequestToServer();
                    String result = ers.doPost(partUrl, "jsonInfo", jsonInfo, "version", "1_0_0");
                    if (result.equals("error")) {
                        mHandler.sendEmptyMessage(300);
                    } else if (result.equals("exception")) {
                        mHandler.sendEmptyMessage(600);
                    } else {
                        if (JudgeJson.isValidJson(result)) {
                            getJsonList(result, functype, parseJsonInterface);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void getJsonList(String result, int message, final ParseJsonInterface parseJsonInterface) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);

            // On success it posts the caller's code with the parser's object, then code 200. On
            // failure, a delete reports DELETE_COMPLETE_FAIL with the server's "message" if it has
            // one (otherwise null, and no dialog is shown); other requests post 300.
            if ("success".equals(jsonObject.getString("result"))) {
                Message msg = Message.obtain();
                msg.what = message;
                if (parseJsonInterface != null) {
                    msg.obj = parseJsonInterface.onParse(jsonObject);
                }
                mHandler.sendMessage(msg);
                mHandler.sendEmptyMessage(200);
            } else {
                if (message == DELETE_COMPLETE) {
                    Message msg = Message.obtain();
                    msg.what = DELETE_COMPLETE_FAIL;
                    if (jsonObject.has("message")) {
                        msg.obj = jsonObject.getString("message");
                    }
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(300);
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

}
