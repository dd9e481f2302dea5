/*
 * Shows the comments of one announcement, whose id comes from the intent extra "Id", and lets the
 * user post and delete comments. Every request goes through RequestUtil with the shared
 * weakRequestHandler. Results return to handlerRequestResult keyed by request id: 1 for the first
 * load, 703 for refresh, 702 for load more, 2 for a post and 3 for a delete. itemEntities is the
 * list held by the adapter, and updateListData pushes it to the adapter after each change. A
 * delete works in two steps: onDelete stores the id and row position, and the delete result later
 * removes that row.
 */
package com.zalterix.moments.activity.announcement;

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
import com.zalterix.moments.activity.manage.StuManageDialogConfirm;
import com.zalterix.moments.adapter.CommentListAdapter;
import com.zalterix.moments.bean.AnnounceCommentBean;
import com.zalterix.moments.listener.EditChangedListener;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校园公告评论
 *
 */
public class CommentActivity extends BaseHideSoftWareActivity implements PullToRefreshLayout.OnRefreshListener,CommentListAdapter.onDeleteListener {
	/**
	 * Sent as pSize. A page of at least 20 comments keeps pull-up loading enabled.
	 */
	private static final int PAGE_ITEMS = 20;
	private PullToRefreshLayout mRefreshLayout;
	private PullListView mPullListView;

    private static final int COMMENT_COMPLETE = 1;
	private static final int COMMENT_POAT_COMPLETE = 2;
	private static final int COMMENT_DELETE_COMPLETE = 3;
	private List<AnnounceCommentBean> tempitemEntities;
	/**
	 * The list shown by the adapter. It is refilled in place, and rows are inserted or removed by
	 * position.
	 */
	private List<AnnounceCommentBean> itemEntities;
	private CommentListAdapter listItemAdapter;
    private Button btnSend;
    private EditText editComment;

	//添加请求Handler
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this) ;
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case COMMENT_COMPLETE:
			// The first load replaces the list but leaves the pull-up state as it is.
			tempitemEntities = (List<AnnounceCommentBean>) msg.getData().get("List");
			if (tempitemEntities != null) {
				itemEntities.clear();
				itemEntities.addAll(tempitemEntities);
				updateListData();
				tempitemEntities = null;
			}
			break;
		case 300:
			onLoadFail();
			break;
		case 600:
			onLoadFail();
			break;
		case 100:
			// The loading text is chosen by request id, and other ids show no dialog.
			int loadingId = (Integer) msg.obj;
			if (loadingId == COMMENT_COMPLETE) {
				RequestUtil.showDialog(this, "正在加载数据...");
			}else if (loadingId == COMMENT_POAT_COMPLETE) {
				RequestUtil.showDialog(this, "正在提交评论");
			}else if (loadingId == COMMENT_DELETE_COMPLETE) {
				RequestUtil.showDialog(this, "正在删除评论");
			}
			break;
		case 703:
			onLoad();
			if ((tempitemEntities = (List<AnnounceCommentBean>) msg.getData().get("List")) != null) {
				itemEntities.clear();
				itemEntities.addAll(tempitemEntities);
				updateListData();
				tempitemEntities = null;
			}
			// Checks the size of the whole list after the refresh. If no list came back, the old
			// list size is used instead.
			if (itemEntities.size() >= PAGE_ITEMS) {
				mPullListView.setPullUpEnable(true);
			} else {
				mPullListView.setPullUpEnable(false);
			}
			break;
		case 702:
			onLoad();
			Bundle data = msg.getData();
			// Counted before appending. For example, with 20 rows before and 30 after, the list
			// scrolls to row 21.
			int selection = mPullListView.getCount();
			tempitemEntities = (List<AnnounceCommentBean>) data.get("List");
			if (tempitemEntities != null) {
				itemEntities.addAll(tempitemEntities);
				updateListData();
			}
			// When the bundle held no list, pull-up loading is turned off.
			if (tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS) {
				mPullListView.setPullUpEnable(true);
			} else {
				mPullListView.setPullUpEnable(false);
			}
			tempitemEntities = null;
			if (selection + 1 < mPullListView.getCount()) {
				mPullListView.smoothScrollToPosition(selection + 1);
			}
			break;
		case COMMENT_POAT_COMPLETE:
			//发表评论成功后，将评论直接添加进去
			int id = msg.getData().getInt("Id");
			AnnounceCommentBean commentBean = new AnnounceCommentBean();
			commentBean.setId(id);
			commentBean.setRoleId(RequestUtil.getRoleId());
			commentBean.setRoleType(RequestUtil.getRoleType());
			commentBean.setContent(editComment.getText().toString().replace("'", "\\'"));
			commentBean.setPostTime(DateUtil.getNowDate());
			commentBean.setAnnouncementId(getIntent().getStringExtra("Id"));
			commentBean.setPoster(RequestUtil.getRoleName());
			itemEntities.add(0, commentBean);
			updateListData();
			editComment.setText("");
			break;
			case COMMENT_DELETE_COMPLETE:
				// Removes the row at the position that onDelete's confirm handler stored.
				itemEntities.remove(deletePosition);
				updateListData();
				break;
		}
	}

	/**
	 * Set in onDelete's confirm callback. The id is sent to the server, and the position is the
	 * row removed when the delete result arrives.
	 */
	private int deleteId;
	private int deletePosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_announcement_comment);
		TopNavigationBar topNavigationBar = (TopNavigationBar)this.findViewById(R.id.topNavigationBar);
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});
		// The right button returns to AnnouncementActivity. FLAG_ACTIVITY_CLEAR_TOP finishes any
		// activities above an existing instance of it in the task.
		topNavigationBar.getRightImageButton().setVisibility(View.VISIBLE);
		topNavigationBar.getRightImageButton().setImageResource(R.drawable.ms_icon_cancel);
		topNavigationBar. getRightImageButton ().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CommentActivity.this,AnnouncementActivity.class);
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
		EditChangedListener commentChangedListener = new EditChangedListener(null, editComment);
		commentChangedListener.setCharMaxNum(100);//设置编辑框的最大长度
		editComment.addTextChangedListener(commentChangedListener);
		btnSend = (Button) findViewById(R.id.btn_send);
		//发送评论
		btnSend.setOnClickListener(new View.OnClickListener() {
			// 提交评论
			@Override
			public void onClick(View v) {
				// Text that is empty or only whitespace is rejected with a toast, and no request
				// is sent.
				if(editComment.getText().toString().trim().length() == 0){
					Toast.makeText(CommentActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();

				} else {
					postComment(COMMENT_POAT_COMPLETE);
				}

			}
		});
	}

	private void initData() {
		tempitemEntities = new ArrayList<AnnounceCommentBean>();
		itemEntities = new ArrayList<AnnounceCommentBean>();
		listItemAdapter = new CommentListAdapter(this, itemEntities);
		mPullListView.setAdapter(listItemAdapter);
		initListDataRequest(COMMENT_COMPLETE);
	}

	@Override
	public void onRefresh(PullToRefreshLayout refreshView) {
		initListDataRequest(703);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout refreshView) {
		initListDataRequest(702);
	}
	/**
	 * The adapter is normally created in initData, so the adapter receives the current list
	 * through updateListView.
	 */
	private void updateListData() {
		if (listItemAdapter == null) {
			listItemAdapter = new CommentListAdapter(this, itemEntities);
			mPullListView.setAdapter(listItemAdapter);
		} else {
			listItemAdapter.updateListView(itemEntities);
		}
	}

	/**
	 * lastCount is 0 for a fresh list. When loading more it is the number of comments already
	 * held, for example 40 after two full pages.
	 */
	public void initListDataRequest(int requestId) {
		int lastDate = 0;
		if (requestId == 702) {
			lastDate = itemEntities.size();
		}

		String jsonString = "{" 
				+ "'aId':'" + getIntent().getStringExtra("Id") +"'"+ "," 
				+ "'pSize':'" + PAGE_ITEMS + "'"+ "," 
				+ "'lastCount':'" + lastDate + "'" 
				+ "}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				// Without a "comments" key, no bundle is built and null is returned.
				if(jsonObject.has("comments")) {
					JSONArray array = jsonObject.getJSONArray("comments");
					// Gson maps each element of the array to an AnnounceCommentBean via
					// JsonHelper.
					List<AnnounceCommentBean> tempitemEntities = JsonHelper.jsonToList(array.toString(), new TypeToken<ArrayList<AnnounceCommentBean>>() {}.getType());
					Bundle data = new Bundle();
					data.putSerializable("List", (Serializable) tempitemEntities);
					return data;
				}
				return null;
			}
		};
		RequestUtil.getRequestData(weakRequestHandler,"announcement/comment/get",jsonString,requestId, listener);
	}
	
	
	public void postComment(int requestId) {
		// The content is trimmed, then backslashes are doubled, then single quotes are escaped, so
		// the text fits inside a single-quoted value. For example, it's becomes it\'s. Reversing
		// the two replacements would double the backslash just added before the quote.
		String jsonString = "{" 
				+ "'roleId':'" + RequestUtil.getRoleId() +"'"+ "," 
				+ "'roleType':'" + RequestUtil.getRoleType() + "'"+ "," 
				+ "'aId':'" + getIntent().getStringExtra("Id") + "'"+ "," 
				+ "'parentId':'0'" + ","
				+ "'content':'"+editComment.getText().toString().trim().replace("\\", "\\\\").replace("'", "\\'")+"'"
				+ "}";
		
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				// Only the new comment's id is passed on, under "Id", for the handler to build the
				// local row.
				if (jsonObject.has("id")) {
					Bundle data = new Bundle();
					int id = jsonObject.getInt("id");
					data.putInt("Id", id);
					return data;
				}
				return null;
			}
		};
		RequestUtil.getRequestData(weakRequestHandler,"announcement/comment/new",jsonString,requestId, listener);
	}
	
	public void deleteComment(int requestId) {
		String jsonString = "{" 
				+ "'id':'" + deleteId +"'" 
				+ "}";
		// No parse listener is given, because the delete result is handled without any response
		// data.
		RequestUtil.getRequestData(weakRequestHandler,"announcement/comment/delete" ,jsonString,requestId, null);
	}
	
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
		
		MyApplication.getInstance().clearImageLoader();
	}

    /**
     * 删除评论
     */
	@Override
	public void onDelete(final int position) {
		// Nothing is sent until the user confirms. Cancelling leaves the list and the stored
		// delete state unchanged.
		final StuManageDialogConfirm aut = new StuManageDialogConfirm(this, "删除评论", "您确定要删除该条评论么？");
		aut.setConfirmListerner(new MaterialConfirmtDialogUtil.ConfirmListerner() {
			@Override
			public void onConfirm() {
				// The id and position are both read from the clicked row at the moment the user
				// confirms.
				deleteId = itemEntities.get(position).getId();
				deleteComment(COMMENT_DELETE_COMPLETE);
				deletePosition = position;
			}

			@Override
			public void onCancel() {
			}
		});
		aut.show();
	}
}
