/*
 * Shows one camera's recorded playback clips for a chosen day as a paged pull-to-refresh list, and
 * opens a tapped clip in a player screen. Refresh, load-more and date picking all go through
 * initListDataRequest, which builds a JSON parameter string from the page index, the camera serial
 * and the day's time window. That method hands DaHuaCameraHelper a parse callback that turns the
 * response's "data" array into PlayBackVideo objects under the bundle key "List". The result comes
 * back to handlerRequestResult by message code: 703 replaces the list and 702 appends to it. The
 * adapter holds the same groupPlayBackVideos list, so results change that list in place and then
 * the adapter is told to update.
 */
package com.zalterix.moments.activity.camera.playback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.app.activity.setting.messagesecurity.DateTimePickDialogUtil;
import com.app.activity.setting.messagesecurity.SettingDateListener;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DateUtil;
import com.app.widget.TopNavigationBar;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.ministry.listener.OnChildItemClickListener;
import com.zalterix.ministry.listener.OnChildItemLongClickListener;
import com.zalterix.moments.activity.camera.CameraBean;
import com.zalterix.moments.activity.camera.DaHuaCameraHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the refresh, load-more, date-picked and clip-click listener, so every entry
 * point to loading and playback stays in this class.
 */
public class AdminPlayBackRecyclerActivity extends BaseActivity
        implements OnRefreshListener,
        OnLoadMoreListener
        , SettingDateListener
        , OnChildItemClickListener<PlayBackVideo>
        , OnChildItemLongClickListener<PlayBackVideo> {

    private static final String TAG = AdminPlayBackRecyclerActivity.class.getSimpleName();
    private static final int BASE_ININT_DATA_COMPLETE = 1;
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    /**
     * Decides which layout manager initView installs and is also passed to the adapter. With the
     * default grid and a span of 1, clips appear in a single column.
     */
    private int mType = TYPE_GRID;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private CameraBean cameraBean;
    /**
     * Holds the page being handled inside handlerRequestResult and is set back to null once that
     * page has been merged.
     */
    private List<PlayBackVideo> tempitemEntities;
    private AdminPlayBackAdapter mAdapter;
    private TopNavigationBar topBar;

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);


    /**
     * initData replaces both values with today's full-day window before the first request is sent.
     */
    private String startTime = "2019-07-10 14:34:30";
    private String endTime = "2019-07-10 14:34:30";

    /**
     * The day being shown, as returned by DateUtil.parseDate. chooseDate splits it on "-" into
     * three parts, and it also becomes the title of the single list group.
     */
    private String firstDate;

    /**
     * Created in code and never added to the layout; it only serves as the target view handed to
     * the date picker dialog.
     */
    private TextView virtualTextView;
    private static final int PAGE_ITEMS = 20;
    /**
     * The same list object the adapter was built with, so it is cleared and refilled rather than
     * reassigned. After a refresh it holds exactly one group.
     */
    private List<GroupPlayBackVideo> groupPlayBackVideos;
    List<PlayBackVideo> palyBackBeanList;
    /**
     * One-based page number, derived from how many clips are already shown.
     */
    private int indexPage = 1;

    /**
     * Branches on msg.what. Cases 703 and 702 use the same codes that onRefresh and onLoadMore
     * pass as request types, while 300 and 600 only stop the loading indicators.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle;
        switch (msg.what) {
            case 703://下拉刷新

                onLoad();
                bundle = msg.getData();
                tempitemEntities = (List<PlayBackVideo>) bundle.get("List");
                if (tempitemEntities != null) {
                    if (palyBackBeanList != null) {
                        palyBackBeanList.clear();
                        palyBackBeanList.addAll(tempitemEntities);
                    }
                    // Rebuilds a single group titled with the current day and gives it a fresh
                    // list, so clips from an earlier day or page are dropped.
                    groupPlayBackVideos.clear();
                    GroupPlayBackVideo groupPlayBackVideo = new GroupPlayBackVideo();
                    groupPlayBackVideo.setTitle(firstDate);
                    groupPlayBackVideos.add(groupPlayBackVideo);
                    if (groupPlayBackVideos != null && groupPlayBackVideos.size() > 0) {
                        final ArrayList<PlayBackVideo> playBackVideoList = new ArrayList<>();
                        groupPlayBackVideos.get(0).setPlayBackVideoList(playBackVideoList);

                        if (groupPlayBackVideos.get(0).getPlayBackVideoList() != null) {
                            groupPlayBackVideos.get(0).getPlayBackVideoList().clear();
                            groupPlayBackVideos.get(0).getPlayBackVideoList().addAll(tempitemEntities);
                        }
                    }
                    updateListData();
                    // Null is already excluded by the enclosing check, so in practice this fires
                    // only for an empty page.
                    if (tempitemEntities != null && tempitemEntities.size() == 0 || tempitemEntities == null) {
                        Toast.makeText(AdminPlayBackRecyclerActivity.this, "暂无回放数据", Toast.LENGTH_SHORT).show();
                    }
                    tempitemEntities = null;
                }

                // After a refresh the total equals the page just received. For example, 20 clips
                // turn load-more on and 7 clips turn it off. If the bundle had no list, the count
                // of clips already shown decides.
                if (getAllSize() >= PAGE_ITEMS) {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }
                break;
            case 702:
                onLoad();
                bundle = msg.getData();
                // The count is captured before appending so the list can scroll toward the new
                // clips.
                int prePosition = getAllSize();
                tempitemEntities = (List<PlayBackVideo>) bundle.get("List");
                if (tempitemEntities != null) {
                    if (palyBackBeanList != null) {
                        palyBackBeanList.clear();
                        palyBackBeanList.addAll(tempitemEntities);
                    }

                    // If no group exists yet, nothing is appended and the page is dropped.
                    if (groupPlayBackVideos != null && groupPlayBackVideos.size() > 0) {
                        if (groupPlayBackVideos.get(0).getPlayBackVideoList() == null) {
                            final ArrayList<PlayBackVideo> playBackVideoList = new ArrayList<>();
                            groupPlayBackVideos.get(0).setPlayBackVideoList(playBackVideoList);
                        }
                        if (groupPlayBackVideos.get(0).getPlayBackVideoList() != null) {
                            groupPlayBackVideos.get(0).getPlayBackVideoList().addAll(tempitemEntities);
                        }
                    }
                    updateListData();
                }
                // A null "List" in the bundle turns load-more off. A full page of 20 keeps
                // load-more on, and a shorter page is taken as the last one.
                if (tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS) {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }
                tempitemEntities = null;
                // Trace: with 20 clips shown and 20 appended, prePosition becomes 21, which is
                // below 40, so the list scrolls to index 21. With nothing appended, 21 is not
                // below 20 and no scroll happens.
                prePosition++;
                if (prePosition < getAllSize()) {
                    recyclerView.smoothScrollToPosition(prePosition);
                }
                break;
            case 100:
                // msg.obj must be an Integer. Only the value 1 opens the loading dialog.
                int value = (Integer) (msg.obj);
                if (value == 1) {
                    RequestUtil.showDialog(AdminPlayBackRecyclerActivity.this, "正在加载数据...");
                }
                break;
            case 300:
                onLoadFail();
                break;
            case 600:
                onLoadFail();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_base_recycler);
        // The camera passed by the caller. Its serial number is needed for every request.
        cameraBean = (CameraBean) getIntent().getSerializableExtra("CameraBean");
        topBar = findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText("回放");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initData();
        // Posted so it runs after the view is laid out. It starts the refresh that loads the first
        // page through onRefresh, because nothing else requests data when the screen opens.
        swipeToLoadLayout.setRefreshEnabled(true);
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    public void initView() {
        virtualTextView = new TextView(this);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(this);
        } else if (mType == TYPE_GRID) {
            // Span count 1 gives a one-column grid. The staggered option uses two vertical
            // columns.
            layoutManager = new GridLayoutManager(this, 1);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView,
                                             int newState) {
                // State 0 is the idle scroll state. Once scrolling stops at the bottom, where the
                // list cannot move further down, load-more is started.
                if (newState == 0 && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
    }

    public void initData() {

        // The day and both times come from separate new Date() calls, all formatted through
        // DateUtil.parseDate with fixed start-of-day and end-of-day times appended.
        firstDate = DateUtil.parseDate(new Date());
        startTime = DateUtil.parseDate(new Date()) + " " + "00:00:00";
        endTime = DateUtil.parseDate(new Date()) + " " + "23:59:59";
        topBar.getRightImageButton().setVisibility(View.VISIBLE);
        topBar.getRightImageButton().setImageResource(R.drawable.ms_ijk_play_date_select);
        topBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate();
            }
        });
        // These lists must exist before any result arrives, because case 703 clears
        // groupPlayBackVideos without a null check.
        groupPlayBackVideos = new ArrayList<>();
        palyBackBeanList = new ArrayList<>();
        mAdapter = new AdminPlayBackAdapter(mType, groupPlayBackVideos, this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setmOnChildItemClickListener(this);
    }

    private void chooseDate() {
        // Relies on firstDate having exactly three dash-separated parts. It rebuilds them with
        // Chinese year, month and day markers plus " 00:00" as the picker's starting value.
        String dateParts[] = firstDate.split("-");
        String date = dateParts[0] + "年" + dateParts[1] + "月" + dateParts[2] + "日";
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                this, date + " 00:00", this);
        dateTimePicKDialog.datePicKDialog(virtualTextView, false);
    }

    @Override
    public void onListener() {

    }

    @Override
    public void onChildItemClick(int groupPosition, int childPosition, PlayBackVideo plsayBackVideo, View view) {
        Intent intent = new Intent(this, PlayBackCustomPlayerActivity.class);
        intent.putExtra("url", plsayBackVideo.getUrl());
        intent.putExtra("name", plsayBackVideo.getName());
        startActivity(intent);
    }

    @Override
    public boolean onClickItemLongClick(int groupPosition, int childPosition, PlayBackVideo gift, View view) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is started here and stopped in onPause, so its work runs only while the
        // screen is visible.
        mAdapter.start();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears any indicator still running when the screen leaves the foreground, because the
        // result that would normally stop it may arrive later or not at all.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }

        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
        mAdapter.stop();
    }

    @Override
    public void onLoadMore() {
        initListDataRequest(702);
    }

    @Override
    public void onRefresh() {
        initListDataRequest(703);
    }



    public void initListDataRequest(int requestType) {
        // A refresh always asks for page 1. Load-more derives the next page from the clips shown,
        // for example 40 clips give 40 / 20 + 1 = page 3. Each value in the parameter string,
        // including page_size, is sent as a JSON string.
        int prePosition = getAllSize();
        if (requestType == 703) {
            prePosition = 0;
        }
        indexPage = prePosition / PAGE_ITEMS + 1;
        String param = "{\"index_page\":\"" + indexPage + "\",\"ipc_sn\":\"" + cameraBean.getSn() + "\"," +
                "\"start_time\":\"" + startTime + "\",\"end_time\":\"" + endTime + "\",\"page_size\":\"" + PAGE_ITEMS + "\"}";

        RequestUtil.ParseJsonInterfaceListener parseJsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject object) throws Exception {

                // A response without "data" yields a null bundle, which the 702 and 703 cases
                // treat as no new list.
                if (object.has("data")) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    List<PlayBackVideo> playBackVideos = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PlayBackVideo playBackVideo = new PlayBackVideo();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        playBackVideo.setDuration(jsonObject.getString("duration"));
                        if (cameraBean != null) {
                            // Every clip takes the camera's class name as its display name. "path"
                            // becomes the URL that the player receives on click.
                            playBackVideo.setName(cameraBean.getClassName());
                        }
                        playBackVideo.setUrl(jsonObject.getString("path"));
                        playBackVideo.setStartTime(jsonObject.getString("start_time"));
                        playBackVideos.add(playBackVideo);
                    }
                    final Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("List", (Serializable) playBackVideos);
                    return bundle1;
                } else {
                    return null;
                }
            }
        };

        // The handler passed here brings the parsed bundle and status codes back into
        // handlerRequestResult.
        DaHuaCameraHelper.getPlayBackVideosRequest(weakRequestHandler, param, requestType, parseJsonInterface);
    }


    private void updateListData() {
        // The adapter is already created in initData, so normally this only calls updateData. The
        // null branch rebuilds the adapter around the same group list.
        if (mAdapter == null) {
            mAdapter = new AdminPlayBackAdapter(mType, groupPlayBackVideos, this);
            recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.updateData();
        }

    }

    /**
     * Adds up the clip lists of all groups. Every group gets a list before this runs: case 703
     * sets one right after adding its group, and case 702 sets one if it is missing.
     */
    private int getAllSize() {
        int allSize = 0;
        if (groupPlayBackVideos != null && groupPlayBackVideos.size() > 0) {
            for (GroupPlayBackVideo groupPlayBackVideo : groupPlayBackVideos) {
                allSize = allSize + groupPlayBackVideo.getPlayBackVideoList().size();
            }
        }
        return allSize;
    }

    //结束刷新和加载更多
    public void onLoad() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    //请求失败时结束刷新和加载更多
    public void onLoadFail() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void getDate(int whichDate, Date date) {
        firstDate = DateUtil.parseDate(date);
        startTime = firstDate + " " + "00:00:00";
        endTime = firstDate + " " + "23:59:59";
        initListDataRequest(703);
    }
}
