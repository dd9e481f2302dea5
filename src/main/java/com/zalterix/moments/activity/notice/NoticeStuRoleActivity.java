/*
 * Shows a paged list of notices for the current role. Each page comes from notice/get with pSize
 * 10 and a lastCount offset, and the parsed notices, with their pictures and voices, return
 * through weakRequestHandler to handlerRequestResult. The key tells why the load was made:
 * NOTICE_COMPLETE for the first load, 703 for pull-to-refresh, 702 for loading more. The first
 * load and refresh replace itemEntities, loading more appends to it, and the adapter is then
 * refreshed from that same list. The newest notice's post time is saved per role in preferences,
 * and a statistics record is sent on creation and updated on leaving.
 */
package com.zalterix.moments.activity.notice;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.adapter.NoticeListAdapter;
import com.zalterix.moments.entity.ItemEntity;
import com.zalterix.moments.entity.ItemPicEntity;
import com.zalterix.moments.entity.ItemVoiceEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeStuRoleActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, AppStatistics {
    private PullListView mPullListView;
    private PullToRefreshLayout mRefreshLayout;

    private static final int NOTICE_COMPLETE = 1;
    private static final int CHECK_OPEN = 2;
    /**
     * Sent as pSize; a page shorter than this turns pull-up off, e.g. a refresh returning 7
     * notices leaves no further page to ask for.
     */
    private static final int PAGE_ITEMS = 10;

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private NoticeListAdapter listItemAdapter;
    /**
     * Holds the page just parsed only while it is merged, then reset to null.
     */
    private List<ItemEntity> tempitemEntities;
    /**
     * List handed to NoticeListAdapter at creation; it is cleared and refilled in place rather
     * than replaced.
     */
    private List<ItemEntity> itemEntities;

    /**
     * Sends and updates the usage statistics records, using the same handler as the notice
     * requests.
     */
    private HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);

    // 子类重写父类的handlerRequestResult，对msg进行反馈处理
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        int handler_key = msg.what;
        switch (handler_key) {
            case NOTICE_COMPLETE:
                Bundle data = msg.getData();
                if (data.getBoolean("tokenValid", false))//如果tokenValid为true，则表示Token失效，需要重新登录
                {
                    Toast.makeText(this, data.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    tempitemEntities = (List<ItemEntity>) data.get("List");
                    // 当前为首页，需要更新列表数据;更新完数据后，值为空
                    if (tempitemEntities != null) {
                        // The first load replaces the list rather than appending to it.
                        itemEntities.clear();
                        itemEntities.addAll(tempitemEntities);
                        updateListData();
                        //存储最新一条通知的发布时间
                        if (itemEntities.size() > 0) {
                            ItemEntity entity = itemEntities.get(0);
                            // Key is the role's sole id followed by LAST_NOTICE_POSTTIME; the
                            // value is the time of the first notice in the reply.
                            SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_NOTICE_POSTTIME", entity.getTime());
                        }
                        tempitemEntities = null;
                    }
                }
                break;
            case 703:
                // 刷新首页
                Bundle refreshData = msg.getData();
                if (refreshData.getBoolean("tokenValid", false))//如果tokenValid为true，则表示Token失效，需要重新登录
                {
                    Toast.makeText(this, refreshData.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // Ends the refresh animation as successful before the list is changed.
                    onLoad();

                    tempitemEntities = (List<ItemEntity>) refreshData.get("List");
                    // 刷新首页时，正常更新，更新完数据后，值为空
                    if (tempitemEntities != null) {
                        itemEntities.clear();
                        itemEntities.addAll(tempitemEntities);
                        updateListData();
                        //存储最新一条通知的发布时间
                        if (itemEntities.size() > 0) {
                            ItemEntity entity = itemEntities.get(0);
                            SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_NOTICE_POSTTIME", entity.getTime());
                        }
                        tempitemEntities = null;
                    }

                    // Pull-up stays on only while at least a full page is held: 10 or more notices
                    // may mean another page exists.
                    if (itemEntities.size() < PAGE_ITEMS)
                        mPullListView.setPullUpEnable(false);
                    else
                        mPullListView.setPullUpEnable(true);
                }
                break;
            case 702:
                // 加载下一页
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("tokenValid", false))//如果tokenValid为true，则表示Token失效，需要重新登录
                {
                    Toast.makeText(this, bundle.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    onLoad();

                    //加载下一页时，需要先获得已加载列表的数量
                    int loadmore_old_first_pos = mPullListView.getCount();

                    List<ItemEntity> tmplist = (List<ItemEntity>) bundle.get("List");
                    tempitemEntities = tmplist;
                    // 加载下一页时，累加下一页
                    if (tempitemEntities != null) {
                        itemEntities.addAll(tempitemEntities);
                        updateListData();
                    }

                    // Judged on this page alone, not the whole list: 10 held plus 3 new turns
                    // further pull-up off.
                    if (tempitemEntities.size() < PAGE_ITEMS)
                        mPullListView.setPullUpEnable(false);
                    else
                        mPullListView.setPullUpEnable(true);

                    tempitemEntities = null;

                    loadmore_old_first_pos = loadmore_old_first_pos + 1;
                    if (loadmore_old_first_pos < mPullListView.getCount()) {
                        //滚动到新加载的第一条
                        mPullListView.smoothScrollToPosition(loadmore_old_first_pos);
                    }
                }
                break;
            // Both keys end refresh and load-more with a failed status and leave the list as it
            // is.
            case 300:
            case 600:
                onLoadFail();
                break;
            case 100:
                int show_dialog_state = (int) msg.obj;
                switch (show_dialog_state) {
                    case NOTICE_COMPLETE:
                        RequestUtil.showDialog(NoticeStuRoleActivity.this, "正在加载数据...");
                        break;
                    // Literal 2 is the value of CHECK_OPEN; the notice requests in this class use
                    // the keys 1, 703 and 702.
                    case 2:
                        RequestUtil.showDialog(NoticeStuRoleActivity.this, "正在请求数据...");
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_notice_stu);
        // The statistics record is sent before the views are set up; both the back button and
        // onBackPressed update it before leaving.
        statsSend();
        TopNavigationBar tnb = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        tnb.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statsUpdate();
                NoticeStuRoleActivity.this.finish();
            }
        });
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);

        mRefreshLayout.setOnRefreshListener(this);

        initData();
    }

    private void initData() {
        tempitemEntities = new ArrayList<ItemEntity>();
        itemEntities = new ArrayList<ItemEntity>();
        listItemAdapter = new NoticeListAdapter(this, itemEntities);
        mPullListView.setAdapter(listItemAdapter);
        listItemAdapter.setListView(mPullListView);

        // The first page uses NOTICE_COMPLETE, which replaces the list but does not change the
        // pull-up state.
        initListDataRequest(NOTICE_COMPLETE);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Refresh asks again for the first page, with lastCount 0.
        initListDataRequest(703);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load more asks for the page after the notices already held.
        initListDataRequest(702);
    }

    private void updateListData() {
        // Null only before initData has run; otherwise the existing adapter is given the same list
        // object again.
        if (listItemAdapter == null) {
            listItemAdapter = new NoticeListAdapter(this, itemEntities);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    public void initListDataRequest(int HandlerKey) {
        // lastCount is the number of notices already held, and only for load more; e.g. 20 held
        // gives lastCount 20 with pSize 10.
        int lastcount = 0;
        if (HandlerKey == 702)
            lastcount = itemEntities.size();

        String JSONStr = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'pSize':'" + PAGE_ITEMS + "'," +
                "'lastCount':'" + lastcount + "'" +
                "}";

        RequestUtil.ParseJsonInterfaceListener mListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle params = new Bundle();

                // An expired token returns early with only the flag and an optional state, so the
                // handler gets no List.
                if (jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))) {
                    // token失效，重新登录
                    params.putBoolean("tokenValid", true);
                    if (jsonObject.has("state"))
                        params.putString("state", jsonObject.getString("state"));
                    return params;
                }
                // Each notice maps head, poster, posttime, title, content and commentCount, plus
                // nested pictures and voices arrays of id/name pairs.
                JSONArray itemArray = jsonObject.getJSONArray("notices");
                List<ItemEntity> tmplist = new ArrayList<ItemEntity>();
                for (int i = 0; i < itemArray.length(); i++) {
                    ItemEntity itemEntity = new ItemEntity();
                    JSONObject item = itemArray.getJSONObject(i);

                    itemEntity.setId(item.getInt("id"));
                    itemEntity.setAvatar(item.getString("head"));
                    itemEntity.setName(item.getString("poster"));
                    itemEntity.setTime(item.getString("posttime"));
                    itemEntity.setTitle(item.getString("title"));
                    itemEntity.setContent(item.getString("content"));
                    itemEntity.setReplyCount(item.getInt("commentCount"));

                    //当前文章的图片数据初始化
                    JSONArray itemArray2 = item.getJSONArray("pictures");
                    List<ItemPicEntity> itemPicEntities = new ArrayList<ItemPicEntity>();
                    for (int j = 0; j < itemArray2.length(); j++) {
                        ItemPicEntity itemPicEntity = new ItemPicEntity();
                        JSONObject picItem = itemArray2.getJSONObject(j);

                        itemPicEntity.setId(picItem.getString("id"));
                        itemPicEntity.setName(picItem.getString("name"));

                        itemPicEntities.add(itemPicEntity);
                    }
                    itemEntity.setPictureList(itemPicEntities);

                    //当前文章的音频数据初始化
                    itemArray2 = item.getJSONArray("voices");
                    List<ItemVoiceEntity> itemVoiceEntities = new ArrayList<ItemVoiceEntity>();
                    for (int j = 0; j < itemArray2.length(); j++) {
                        ItemVoiceEntity itemVoiceEntity = new ItemVoiceEntity();
                        JSONObject voiceItem = itemArray2.getJSONObject(j);

                        itemVoiceEntity.setId(voiceItem.getString("id"));
                        itemVoiceEntity.setName(voiceItem.getString("name"));

                        itemVoiceEntities.add(itemVoiceEntity);
                    }
                    itemEntity.setVoiceList(itemVoiceEntities);

                    tmplist.add(itemEntity);
                }

                params.putSerializable("List", (Serializable) tmplist);

                return params;
            }
        };

        // Credential string: the role's mobile, an underscore, then the current token.
        String mobile = RequestUtil.getRoleMobile(this) + '_' + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/get", JSONStr, "2_0_0", mobile, HandlerKey, mListener);
    }


    /**
     * Finishes both the refresh and the load-more indicator as successful, whichever one is
     * running.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application's image loader and stops any audio the adapter is playing.
        MyApplication.getInstance().clearImageLoader();
        listItemAdapter.stopPlay();
    }

    @Override
    public void statsSend() {
        Log.e("NoticeStu", "开始");
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 102);
    }

    @Override
    public void statsUpdate() {
        Log.e("NoticeStu", "结束");
        // Skipped while statisticId is null, so no update is sent without a record id.
        if (null != statisticId) {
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
