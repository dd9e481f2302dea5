/*
 * Shows the signed-in role's homework as a paged list with pull-to-refresh and pull-up loading.
 * onActivityCreated finds the two refresh views. The first time the fragment becomes visible,
 * initData builds the list and adapter and asks for the first page. Every request goes out through
 * initListDataRequest, whose parser turns the server JSON into a Bundle. handlerRequestResult
 * handles the reply, and its cases 1, 703 and 702 match the tags used for first load, refresh and
 * load-more. itemEntities is the list the adapter shows: first load and refresh replace it, and
 * load-more appends to it.
 */
package com.zalterix.moments.activity.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.util.DateUtil;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.adapter.HomeWorkStuListAdapter;
import com.zalterix.moments.bean.HomeWork;
import com.zalterix.moments.entity.ItemPicEntity;
import com.zalterix.moments.entity.ItemVoiceEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWorkStuFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout mRefreshLayout; // 下拉刷新布局
    private PullListView mPullListView; // 下拉刷新列表

    private HomeWorkStuListAdapter listItemAdapter;
    /**
     * Rows the adapter displays; null until initData runs, and initListDataRequest reads its size
     * when building a load-more request.
     */
    private List<HomeWork> itemEntities;
    /**
     * Holds the page just parsed from a reply while it is copied into itemEntities, and is set
     * back to null afterwards.
     */
    private List<HomeWork> tempitemEntities;

    /**
     * Sent as pSize; a full page keeps pull-up loading enabled and a shorter one turns it off.
     */
    private static final int PAGE_ITEMS = 10; //页大小

    private static final int NOTICE_COMPLETE = 1;
    private static final int CHECK_OPEN = 2;
    /**
     * Built with this fragment and given to RequestUtil with every list request.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);

        // msg.what picks the outcome: 1, 703 and 702 are the tags passed to initListDataRequest
        // for first load, pull-down refresh and load-more, 100 asks for a progress dialog, and 600
        // and 300 end the pull gestures as failed.
        switch (msg.what) {
            case 703:
                Bundle bundle2 = msg.getData();
                // True only when the parser found tokenValid equal to "0"; the list is then left
                // untouched, the server's state text (or the default token message) is shown, and
                // the app-wide token handler runs.
                boolean b = bundle2.getBoolean("tokenValid", false);
                if (b) {
                    String state = bundle2.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // Both pull animations are finished as successful before the data is applied.
                    onLoad();
                    tempitemEntities = (List<HomeWork>) msg.getData().get("List");
                    if (tempitemEntities != null) {
                        // A refresh replaces rather than appends, so rows from earlier load-more
                        // pages are dropped and paging starts again from lastCount 0.
                        itemEntities.clear();
                        itemEntities.addAll(tempitemEntities);
                        updateListData();

                        if (itemEntities.size() > 0) {
                            // The first row's posttime is saved under a key prefixed with the
                            // role's sole id, so each role keeps its own value; it is skipped on
                            // an empty list, where get(0) would throw.
                            SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_HOMEWORK_POSTTIME", itemEntities.get(0).getPosttime());
                        }
                        tempitemEntities = null;
                    }
                    // Judged on the whole list: 10 or more rows enable pull-up loading, 7 rows
                    // disable it.
                    if (itemEntities.size() >= PAGE_ITEMS) {
                        mPullListView.setPullUpEnable(true);
                    } else {
                        mPullListView.setPullUpEnable(false);
                    }
                    // Today's date is stored as this role's last read time whether or not the
                    // reply carried a list.
                    SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_HOMEWORK_READTIME", DateUtil.getDate());
                }
                break;

            case 702:
                Bundle bundle1 = msg.getData();
                boolean b1 = bundle1.getBoolean("tokenValid", false);
                if (b1) {
                    String state = bundle1.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    //停止刷新
                    onLoad();
                    // Row count before appending; after the increment below it is one past the old
                    // end, e.g. 10 becomes 11, and the list scrolls there only if the append made
                    // the list longer than that.
                    int position = mPullListView.getCount();
                    tempitemEntities = (List<HomeWork>) msg.getData().get("List");
                    //加载更多
                    if (tempitemEntities != null) {
                        itemEntities.addAll(tempitemEntities);
                        updateListData();
                    }

                    // Here only the size of the new page decides: a page of 10 leaves pull-up on,
                    // a page of 4 turns it off.
                    if (tempitemEntities.size() >= PAGE_ITEMS) {
                        mPullListView.setPullUpEnable(true);
                    } else {
                        mPullListView.setPullUpEnable(false);
                    }
                    tempitemEntities = null;
                    if (++position < mPullListView.getCount()) {
                        mPullListView.smoothScrollToPosition(position);
                    }
                }
                break;

            case 100:
                // The dialog request carries 1 or 2 in msg.obj to choose the message; any other
                // value shows nothing.
                int what = (Integer) msg.obj;
                if (what == 1) {
                    RequestUtil.showDialog(getActivity(), "正在加载数据...");
                } else if (what == 2) {
                    RequestUtil.showDialog(getActivity(), "正在请求数据...");
                }
                break;
            // Both failure codes mark the gestures as failed and leave the list as it was.
            case 600:
                onLoadFail();
                break;

            case 300:
                onLoadFail();
                break;

            // First load, also used when a child screen returns RESULT_OK: same replacement as a
            // refresh, but it neither finishes the pull gestures nor changes pull-up loading.
            case 1: {
                Bundle bundle = msg.getData();
                boolean b2 = bundle.getBoolean("tokenValid", false);
                if (b2) {
                    String state = bundle.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    tempitemEntities = (List<HomeWork>) bundle.get("List");
                    if (tempitemEntities != null) {
                        itemEntities.clear();
                        itemEntities.addAll(tempitemEntities);
                        updateListData();

                        if (itemEntities.size() > 0) {
                            SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_HOMEWORK_POSTTIME", itemEntities.get(0).getPosttime());
                        }
                        tempitemEntities = null;
                    }

                    SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_HOMEWORK_READTIME", DateUtil.getDate());
                }
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the views inside are looked up later in onActivityCreated.
        View v = inflater.inflate(R.layout.ms_activity_homework_stu, null);
        return v;
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();


        // The list and adapter are created and the first page requested here, after
        // onActivityCreated has bound the views.
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) getView().findViewById(R.id.pullListView);
        // This fragment receives both onRefresh and onLoadMore from the layout.
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initData() {

        tempitemEntities = new ArrayList<HomeWork>();
        itemEntities = new ArrayList<HomeWork>();

        // The adapter gets this fragment and the same list object, so later clear and addAll calls
        // change its data in place.
        listItemAdapter = new HomeWorkStuListAdapter(getActivity(), itemEntities, this);



        mPullListView.setAdapter(listItemAdapter);


        listItemAdapter.setListView(mPullListView);

        // Tag 1 sends the reply to the first-load case of handlerRequestResult.
        initListDataRequest(1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any child screen returning RESULT_OK reloads the first page; requestCode is not checked.
        if (resultCode == Activity.RESULT_OK) {
            initListDataRequest(1);//正在加载
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //下拉刷新
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Tag 703 sends lastCount 0, and the reply replaces the list.
        initListDataRequest(703);
    }

    //  加载更多
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Tag 702 sends the current row count as lastCount, so rows already shown are skipped, and
        // the reply is appended.
        initListDataRequest(702);
    }

    private void updateListData() {
        // Null only before initData; then a new adapter is bound, otherwise the existing one is
        // given itemEntities to redraw from.
        if (listItemAdapter == null) {
            listItemAdapter = new HomeWorkStuListAdapter(getActivity(), itemEntities, this);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    public void initListDataRequest(final int tag) {
        String MethodName = "HomeWork/get";
        // Request body as single-quoted JSON text; lastCount is 0 for every tag except 702, which
        // sends itemEntities.size(), e.g. '20' after two full pages.
        String reqparam = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','pSize':'" + PAGE_ITEMS + "','lastCount':'" + (tag == 702 ? itemEntities.size() : "0") + "'}";
        RequestUtil.ParseJsonInterfaceListener jsonreply = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                // tokenValid is compared as the string "0"; on a match only the token flag and
                // optional state text go into the Bundle and no list is parsed.
                if (jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (jsonObject.has("state")) {
                        bundle.putString("state", jsonObject.getString("state"));
                    }
                } else {
                    // Each field is read with a getter that throws when the key is missing, so one
                    // incomplete entry makes onParse throw and no list is returned.
                    JSONArray jsonArray = jsonObject.getJSONArray("homeworks");
                    int length = jsonArray.length();
                    List<HomeWork> list = new ArrayList<HomeWork>();
                    HomeWork item = null;
                    JSONObject entry = null;
                    for (int i = 0; i < length; ++i) {
                        item = new HomeWork();
                        entry = jsonArray.getJSONObject(i);
                        item.setId(entry.getInt("id"));
                        item.setHead(entry.getString("head"));
                        item.setPoster(entry.getString("poster"));
                        item.setPosttime(entry.getString("posttime"));

                        item.setTitle(entry.getString("title"));
                        item.setSubject(entry.getString("subject"));
                        item.setContent(entry.getString("content"));
                        // pictures and voices are stored here as text and, further down, again as
                        // lists of id and name entities built from the same keys.
                        item.setPictures(entry.getString("pictures"));
                        item.setVoices(entry.getString("voices"));
                        item.setScore(entry.getString("score"));
                        item.setFinished(entry.getString("finished"));
                        item.setSpeaking(entry.getString("speaking"));

                        JSONArray picAry = entry.getJSONArray("pictures");
                        int picLen = picAry.length();
                        List<ItemPicEntity> picList = new ArrayList<>();
                        ItemPicEntity picEntity = null;
                        for (int m = 0; m < picLen; ++m) {
                            picEntity = new ItemPicEntity();
                            JSONObject object = picAry.getJSONObject(m);
                            picEntity.setId(object.getString("id"));
                            picEntity.setName(object.getString("name"));
                            picList.add(picEntity);

                        }
                        item.setPictureList(picList);

                        JSONArray voiceAry = entry.getJSONArray("voices");
                        int voiceLen = voiceAry.length();
                        List<ItemVoiceEntity> voiceList = new ArrayList<>();
                        ItemVoiceEntity voiceEntity = null;
                        for (int n = 0; n < voiceLen; ++n) {
                            voiceEntity = new ItemVoiceEntity();
                            JSONObject object1 = voiceAry.getJSONObject(n);
                            voiceEntity.setId(object1.getString("id"));
                            voiceEntity.setName(object1.getString("name"));
                            voiceList.add(voiceEntity);

                        }
                        item.setVoiceList(voiceList);
                        list.add(item);

                    }
                    // ArrayList implements Serializable, which allows the cast;
                    // handlerRequestResult reads the list back under the same "List" key.
                    bundle.putSerializable("List", (Serializable) list);
                }
                return bundle;
            }
        };
        // Token argument: the role's mobile number and the app token joined by an underscore.
        String smsctoken = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, MethodName, reqparam, "2_0_0", smsctoken, tag, jsonreply);
    }

    private void onLoad() {
        // Both gestures are finished whichever one started the request; true marks success.
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    private void onLoadFail() {
        // Same as onLoad but with false, so the layout ends in its failed state.
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the app-wide image loader and stops playback through the adapter; the adapter is
        // null if the fragment never became visible.
        MyApplication.getInstance().clearImageLoader();
        if (listItemAdapter != null)
            listItemAdapter.stopPlay();
    }


}
