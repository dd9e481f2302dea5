/*
 * Shows the comment list for one competition activity and lets the user post and delete comments.
 * The activity id and type come from the "Id" and "activityType" intent extras and go into every
 * request. Each request is sent through RequestUtil with a what code and weakRequestHandler, and
 * the matching code is then handled in handlerRequestResult, which updates itemEntities, the list
 * the adapter shows. Pull-down reloads the first page and pull-up appends the next one. A post or
 * a delete edits the shown list locally once its request completes.
 */
package com.zalterix.moments.activity.competition;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DateUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JsonHelper;
import com.tortator.core.RequestUtil;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.adapter.CompetitionCommentListAdapter;
import com.zalterix.moments.bean.CompetitionCommentBean;
import com.zalterix.moments.listener.EditChangedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own pull-to-refresh listener and as the adapter's delete callback, so both list
 * gestures and row deletions lead into the request methods below.
 */
public class CompetitionCommentActivity extends BaseHideSoftWareActivity implements PullToRefreshLayout.OnRefreshListener, CompetitionCommentListAdapter.onDeleteListener {
    private static final int PAGE_ITEMS = 20;
    /**
     * These what codes share one switch with the status codes 100, 200, 300, 600, 702 and 703, so
     * any new code must avoid those values.
     */
    private static final int BASE_COMPLETE = 1;
    private static final int COMMENT_POAT_COMPLETE = 2;
    private static final int COMMENT_DELETE_COMPLETE = 3;
    private Button btnSend;
    private EditText editComment;
    private PullListView mPullListView;
    private PullToRefreshLayout mRefreshLayout;
    private CompetitionCommentListAdapter listItemAdapter;
    private List<CompetitionCommentBean> tempitemEntities;
    /**
     * The adapter is built on this list, and the handlers clear and refill it in place instead of
     * replacing it, so the adapter and this field keep pointing at the same instance.
     */
    private List<CompetitionCommentBean> itemEntities;
    /**
     * Both are set by onDelete: deleteId goes into the delete request, and deletePosition is the
     * row that COMMENT_DELETE_COMPLETE removes.
     */
    private int deletePosition, deleteId;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        // The base class sees every message first; the cases below then act on the what code the
        // request was sent with, or on the status codes.
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 200:
                RequestUtil.disDialog();
                break;
            // These codes end whichever refresh or load-more is pending with a failed result.
            case 300:
                onLoadFail();
                break;
            case 600:
                onLoadFail();
                break;
            // Reply to onRefresh or to the reload after a post: a non-null list replaces all rows.
            // Pull-up is enabled only when a full page is shown, for example 20 rows enable it and
            // 13 rows disable it.
            case 703: {
                onLoad();
                tempitemEntities = (List<CompetitionCommentBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                if (itemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                break;
            }
            // Reply to onLoadMore: the new page is appended, and pull-up stays on only if this
            // page was full. The row count taken before appending, plus one, is the scroll target:
            // 20 old rows and a page of 20 give target 21, which is below the new count of 40, so
            // the list scrolls into the new rows.
            case 702: {
                onLoad();
                Bundle data = msg.getData();
                int scrollPosition = mPullListView.getCount();
                tempitemEntities = (List<CompetitionCommentBean>) data.get("List");
                if (tempitemEntities != null) {
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                }
                if (tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities = null;
                scrollPosition = scrollPosition + 1;
                if (scrollPosition < mPullListView.getCount()) {
                    mPullListView.smoothScrollToPosition(scrollPosition);
                }
                break;
            }
            // msg.obj carries the what code of the request that is starting, and a matching
            // loading dialog is shown; case 200 closes it through RequestUtil.disDialog.
            case 100: {
                int index = (int) msg.obj;
                switch (index) {
                    case BASE_COMPLETE:
                        RequestUtil.showDialog(CompetitionCommentActivity.this, "正在加载数据...");
                        break;
                    case COMMENT_POAT_COMPLETE:
                        RequestUtil.showDialog(CompetitionCommentActivity.this, "正在提交评论");
                        break;
                    case COMMENT_DELETE_COMPLETE:
                        RequestUtil.showDialog(CompetitionCommentActivity.this, "正在删除评论");
                        break;
                }
                break;
            }
            case BASE_COMPLETE: {
                tempitemEntities = (List<CompetitionCommentBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                break;
            }
            // The new comment is put at the top at once. Its text is read from editComment before
            // setText clears it, so these steps must stay in this order.
            case COMMENT_POAT_COMPLETE: {
                CompetitionCommentBean entity = new CompetitionCommentBean();
                entity.setContent(editComment.getText().toString().replace("'", "\\'"));
                entity.setPostTime(DateUtil.getNowDate());
                // Expects the Id extra to hold a decimal integer; Integer.valueOf throws
                // NumberFormatException for anything else.
                entity.setActivityId(Integer.valueOf(getIntent().getStringExtra("Id")));
                entity.setName(RequestUtil.getRoleName());
                itemEntities.add(0, entity);
                updateListData();
                editComment.setText("");
                // The local copy has no server id, so the list is reloaded to get the stored entry.
                initListDataRequest(703);
                break;
            }
            // Removes the row that onDelete recorded, then redraws the shorter list.
            case COMMENT_DELETE_COMPLETE: {
                itemEntities.remove(deletePosition);
                updateListData();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_announcement_comment);
        TopNavigationBar mTopNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        mTopNavigationBar.getTitleTextView().setText("评论");
        mTopNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTopNavigationBar.getRightImageButton().setVisibility(View.VISIBLE);
        mTopNavigationBar.getRightImageButton().setImageResource(R.drawable.ms_icon_cancel);

        mTopNavigationBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitionCommentActivity.this, CompetitionActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to a CompetitionActivity already in the task and
                // finishes the screens above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });


        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);

        mPullListView = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout.setOnRefreshListener(this);
        initView();
        initData();
    }

    private void initView() {
        editComment = (EditText) findViewById(R.id.commentEdit);
        // The listener watches editComment and is given a cap of 100 characters.
        EditChangedListener textChangedListener = new EditChangedListener(null, editComment);
        textChangedListener.setCharMaxNum(100);
        editComment.addTextChangedListener(textChangedListener);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty after trimming, such as only spaces, shows a toast and sends
                // nothing.
                if (editComment.getText().toString().trim().length() == 0)
                    Toast.makeText(CompetitionCommentActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                else
                    postComment(COMMENT_POAT_COMPLETE);
            }
        });
    }

    /**
     * The adapter is bound to itemEntities before the first request, so every reply finds both the
     * list and the adapter in place.
     */
    private void initData() {
        tempitemEntities = new ArrayList<CompetitionCommentBean>();
        itemEntities = new ArrayList<CompetitionCommentBean>();
        listItemAdapter = new CompetitionCommentListAdapter(this, itemEntities);
        mPullListView.setAdapter(listItemAdapter);
        initListDataRequest(BASE_COMPLETE);

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(703);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(702);
    }

    /**
     * If there is no adapter, one is created and bound; otherwise the same list is passed back to
     * the existing adapter to redraw.
     */
    private void updateListData() {
        if (listItemAdapter == null) {
            listItemAdapter = new CompetitionCommentListAdapter(CompetitionCommentActivity.this, itemEntities);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    /**
     * Builds a single-quoted JSON string with a fixed page size of 20 and a lastCount offset. The
     * offset is 0 for a first load or a refresh and the current row count for load-more, so 40
     * shown rows ask for the rows after 40. The parser turns the messages array into
     * CompetitionCommentBean entries under the key List, or returns null when messages is absent.
     */
    public void initListDataRequest(int what) {
        int lastCount = 0;
        // loading more continues after the items already shown
        if (what == 702)
            lastCount = itemEntities.size();
        String json = "{'activityId':'" + getIntent().getStringExtra("Id") + "','activityType':'" + getIntent().getStringExtra("activityType") + "','pSize':'" + "20" + "','lastCount':'" + lastCount + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                if (json.has("messages")) {
                    List<CompetitionCommentBean> list = (List<CompetitionCommentBean>) JsonHelper.jsonToList(json.getJSONArray("messages").toString(),
                            new TypeToken<ArrayList<CompetitionCommentBean>>() {
                            }.getType());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("List", (Serializable) list);
                    return bundle;
                } else
                    return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "activity/message/get", json, what, listener);
    }

    /**
     * Values are wrapped in single quotes, so backslashes are doubled before apostrophes are
     * escaped; in the reverse order the backslash just added would be doubled too. For example,
     * a\b's becomes a\\b\'s. No parser is passed, and the completion case reads nothing from the
     * reply.
     */
    public void postComment(int what) {
        String json = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','activityId':'"
                + getIntent().getStringExtra("Id") + "','activityType':'" + getIntent().getStringExtra("activityType")
                + "','content':'" + editComment.getText().toString().trim().replace("\\", "\\\\").replace("'", "\\'") + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "activity/message/add", json, what, null);
    }

    public void deleteComment(int what) {
        String json = "{'id':'" + deleteId + "'}";
        // Deletion goes to the competition comment endpoint, beside get and add, and sends only the comment id.
        RequestUtil.getRequestData(weakRequestHandler, "activity/message/delete", json, what, null);
    }

    /**
     * Both refresh and load-more are ended as successful, because either gesture may be the one
     * pending.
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

        // Calls the application's clearImageLoader when this screen is destroyed.
        MyApplication.getInstance().clearImageLoader();
    }

    @Override
    public void onDelete(int position) {
        deleteId = itemEntities.get(position).getId();
        deleteComment(COMMENT_DELETE_COMPLETE);
        deletePosition = position;
    }
}
