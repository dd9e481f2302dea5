/*
 * Shows the people who liked a camera entry and lets the user like one of them. The list and the
 * like action both go to the server through RequestUtil with a parse listener that turns the JSON
 * reply into a Bundle. Each reply comes back through weakRequestHandler into handlerRequestResult,
 * which switches on the request code. The activity owns praiseItems, which the adapter displays.
 * clickPosition records which row a pending like belongs to. initView must run before initData,
 * and initData must run before any request.
 */
package com.zalterix.moments.activity.camera;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.ministry.listener.OnChildItemClickListener;
import com.zalterix.ministry.listener.OnChildItemLongClickListener;
import com.zalterix.ministry.model.MinistryCameraBean;
import com.zalterix.moments.adapter.RecyclerCameraPraiseAdapter;
import com.zalterix.moments.bean.PraiseItem;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校园直播点赞人员
 */
public class CameraPraiseRecyclerActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener,
		OnChildItemClickListener<Character>, OnChildItemLongClickListener<Character>, RecyclerCameraPraiseAdapter.OnPraiseClickLitener
{

	private static final String TAG = CameraPraiseRecyclerActivity.class.getSimpleName();

	private TopNavigationBar topBar;

	private SwipeToLoadLayout swipeToLoadLayout;

	private RecyclerView recyclerView;

	private static final int PAGE_ITEMS = 9;
	/**
	 * Holds a freshly parsed list only while one message is handled, and is set back to null once
	 * copied.
	 */
	private List<PraiseItem> tempitemEntities;

	private List<PraiseItem> praiseItems;

	private RecyclerCameraPraiseAdapter mAdapter;
	List<MinistryCameraBean> snMinistryCameraBeanList;
	private CameraBean cameraBean;
	/**
	 * Taken from the TYPE extra and sent to the server as the roleType filter of the list request.
	 */
	private String type;

	/**
	 * Set on every like tap and read when the reply arrives, so two taps before one reply both
	 * update the last tapped row.
	 */
	private int clickPosition;

	/**
	 * These values are passed as request codes and come back as msg.what, so code 1 is the initial
	 * list load.
	 */
	private static final int BASE_ININT_DATA_COMPLETE = 1;
	private static final int BASE_PRAISE_COMPLETE = 2;

	/**
	 * Passed to every RequestUtil call in this class, and results are delivered to
	 * handlerRequestResult with msg.what set to the request code that was sent.
	 */
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	protected void handlerRequestResult(android.os.Message msg)
	{
		super.handlerRequestResult(msg);
		// Codes 300 and 600 reset the indicators as a failure. Code 100 can show a loading dialog.
		// Codes 702 and 703 only stop the refresh and load-more indicators, and only code 1
		// replaces the list contents.
		switch(msg.what)
		{
			case 300:
			case 600:
				onLoadFail();
				break;
			case BASE_ININT_DATA_COMPLETE:
				// 加载点赞人员列表数据
				Bundle bundle = msg.getData();
				tempitemEntities = (List<PraiseItem>)bundle.get("List");
				if(tempitemEntities != null)
				{
					// The list is cleared and refilled in place rather than reassigned, so the
					// instance given to the adapter in initData is the one that changes before
					// notifyDataSetChanged.
					praiseItems.clear();
					praiseItems.addAll(tempitemEntities);
					updateListData();
					tempitemEntities = null;
				}
				break;
			case BASE_PRAISE_COMPLETE:
				bundle = msg.getData();
				String result = bundle.getString("result");
				String state = bundle.getString("state");
				int likedTime=bundle.getInt("likedTime");
				int likeTime=bundle.getInt("likeTime");
				String isOverLimit=	bundle.getString("isOverLimit");
				// The parse listener stores "1" only when the server's result field was "success".
				if("1".equals(result))
				{
					if(praiseItems!=null){
						// Guards against a row index that no longer exists, for example if the
						// list was reloaded to fewer rows between the tap and the reply.
						if(clickPosition<praiseItems.size()){
							praiseItems.get(clickPosition).setPraises(likedTime);
							updateListData();
						}
					}
				}else{
					// In both branches the server's state text is shown in a dialog with a single
					// confirm button.
					if(isOverLimit.equals("1")){
						MaterialResultDialogUtil.showDialog(CameraPraiseRecyclerActivity.this, state, "确定");
					}else{
						MaterialResultDialogUtil.showDialog(CameraPraiseRecyclerActivity.this, state, "确定");
					}
				}

				break;
			case 100:
				// msg.obj is unboxed as an Integer, and only the value 1 opens the loading dialog.
				int oper = (Integer)msg.obj;
				// 开始加载
				if(oper == 1)
				{
					RequestUtil.showDialog(CameraPraiseRecyclerActivity.this, "正在加载数据...");
				}
				break;
			case 702:
			case 703:
				onLoad();
				break;
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activtity_base_recycler);
		topBar = (TopNavigationBar)this.findViewById(R.id.topNavigationBar);
		topBar.getTitleTextView().setText("校园直播点赞");
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Must come first, because initData sets the adapter on recyclerView, which initView looks
		// up.
		initView();
		initData();
		// Both gestures are turned off after their listeners are wired, so the list is fetched
		// once, when the screen opens.
		swipeToLoadLayout.setLoadMoreEnabled(false);
		swipeToLoadLayout.setRefreshEnabled(false);
	}

	public void initView()
	{
		swipeToLoadLayout = (SwipeToLoadLayout)this.findViewById(R.id.swipeToLoadLayout);
		recyclerView = (RecyclerView)this.findViewById(R.id.swipe_target);
		// 设置布局管理器
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				// canScrollVertically with direction 1 is false once the list cannot scroll
				// further down, meaning the last row is visible.
				if(newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1))
				{
					swipeToLoadLayout.setLoadingMore(true);
				}
			}
		});
	}

	public void initData()
	{
		// Every request reads cameraBean.getId(), so the CameraBean extra is required even though
		// a missing one only skips the title change here.
		cameraBean = (CameraBean)getIntent().getSerializableExtra("CameraBean");
		type = getIntent().getStringExtra("TYPE");
		if(cameraBean != null)
		{
			this.topBar.getTitleTextView().setText(cameraBean.getClassName());
		}
		praiseItems = new ArrayList<PraiseItem>();
		mAdapter = new RecyclerCameraPraiseAdapter(CameraPraiseRecyclerActivity.this, praiseItems);
		recyclerView.setAdapter(mAdapter);
		mAdapter.setOnPraiseClickLitener(this);
		// Code 1 equals BASE_ININT_DATA_COMPLETE, so the parsed list is handled by the case that
		// fills praiseItems.
		initListDataRequest(1);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops any spinning indicator so the screen does not show a stale loading state when it
		// comes back.
		if(swipeToLoadLayout.isRefreshing())
		{
			swipeToLoadLayout.setRefreshing(false);
		}
		if(swipeToLoadLayout.isLoadingMore())
		{
			swipeToLoadLayout.setLoadingMore(false);
		}
	}

	public void onLoadMore()
	{
		initListDataRequest(702);
	}

	@Override
	public void onRefresh()
	{
		initListDataRequest(703);
	}

	public void initListDataRequest(int requestCode)
	{
		int skipCount = 0;
		if(requestCode == 702)
			skipCount = praiseItems.size();
		final String strWhere;
		// A single-quoted JSON-like filter with the current operator, the camera id and the role
		// type from the intent.
		strWhere = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "','cameraId':'"
				+ cameraBean.getId() + "','roleType':'" + type + "'}";
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener()
		{
			@Override
			public Bundle onParse(JSONObject json) throws Exception
			{
				// Each entry of roles becomes one PraiseItem: head becomes the avatar, likedTime
				// becomes the like count, and name, roleId and roleType are copied.
				if(json.has("roles"))
				{
					JSONArray placeArray = json.getJSONArray("roles");

					List<PraiseItem> praises = new ArrayList<PraiseItem>();
					for(int i = 0; i < placeArray.length(); i++)
					{
						PraiseItem item = new PraiseItem();
						JSONObject mystate = placeArray.getJSONObject(i);
						item.setAvatar(mystate.getString("head"));
						item.setPraises(mystate.getInt("likedTime"));
						item.setName(mystate.getString("name"));
						item.setRoleId(mystate.getString("roleId"));
						item.setRoleType(mystate.getString("roleType"));
						praises.add(item);
					}
					Bundle bundle = new Bundle();
					// ArrayList implements Serializable, which is what lets the list go into the
					// Bundle.
					bundle.putSerializable("List", (Serializable)praises);
					return bundle;
				}
				else
				{
					// When the reply has no roles key, no Bundle is produced.
					return null;
				}
			}
		};
		RequestUtil.getRequestData(weakRequestHandler, "camera/like/findRoles", strWhere, requestCode, parseJsonInterfaceListener);
	}

	/**
	 * 点赞请求
	 */
	public void postPraises(int request, final PraiseItem item)
	{
		String strWhere;

		// The current operator is the one liking, and likedId and likedType identify the tapped
		// person on this camera.
		strWhere = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "','cameraId':'"
				+ cameraBean.getId() + "','likedId':'" + item.getRoleId() + "','likedType':'" + item.getRoleType() + "'}";
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener()
		{
			@Override
			public Bundle onParse(JSONObject json) throws Exception
			{
				Bundle bundle = new Bundle();
				// On success the counts are stored as ints and result is "1". On any other result
				// they are stored as strings and result is "0", so only the success path feeds the
				// like count update in the handler.
				if(json.getString("result").equals("success"))
				{
					bundle.putString("result", "1");
					bundle.putString("state", json.getString("state"));
					bundle.putInt("likedTime", json.getInt("likedTime"));
					bundle.putInt("likeTime", json.getInt("likeTime"));
					bundle.putString("isOverLimit", json.getString("isOverLimit"));
				}
				else
				{
					bundle.putString("result", "0");
					bundle.putString("state", json.getString("state"));
					bundle.putString("likedTime", json.getString("likedTime"));
					bundle.putString("likeTime", json.getString("likeTime"));
					bundle.putString("isOverLimit", json.getString("isOverLimit"));
				}
				return bundle;
			}
		};
		// The request argument comes back as msg.what, and onPraiseClick passes
		// BASE_PRAISE_COMPLETE.
		RequestUtil.getRequestWithErrorData(weakRequestHandler, "camera/like/add", strWhere, request, parseJsonInterfaceListener);
	}

	/**
	 * 更新列表数据
	 */
	private void updateListData()
	{
		// initData always creates the adapter, so after startup only the notify branch runs.
		if(mAdapter == null)
		{
			mAdapter = new RecyclerCameraPraiseAdapter(this, praiseItems);
			recyclerView.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called for codes 702 and 703 and identical to onLoadFail: both stop both indicators.
	 */
	public void onLoad()
	{
		swipeToLoadLayout.setRefreshing(false);
		swipeToLoadLayout.setLoadingMore(false);
	}

	public void onLoadFail()
	{
		swipeToLoadLayout.setRefreshing(false);
		swipeToLoadLayout.setLoadingMore(false);
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onChildItemClick(int groupPosition, int childPosition, Character item, View view)
	{
	}

	@Override
	public boolean onClickItemLongClick(int groupPosition, int childPosition, Character item, View view)
	{

		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onPraiseClick(View view, int position)
	{
		// The position is recorded before the bounds check, and a position past the end sends no
		// request.
		clickPosition = position;
		if(position < praiseItems.size())
		{
			postPraises(BASE_PRAISE_COMPLETE, praiseItems.get(position));
		}
	}

}
