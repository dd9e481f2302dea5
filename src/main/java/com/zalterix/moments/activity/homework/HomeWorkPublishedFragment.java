/*
 * Shows the current role's published homework as a pull-to-refresh list with paged loading and
 * per-item deletion. Each request goes through RequestUtil.getRequestDataWithToken with an integer
 * tag. An onParse listener turns the JSON reply into a Bundle, and the reply comes back through
 * weakRequestHandler to handlerRequestResult, which switches on msg.what. Every list change lands
 * in homeWorkPublishedBeanList and is followed by updateListData, which recomputes the date
 * headers and refreshes the adapter. Deletion takes two steps: onDelete stores deletePosition, and
 * the confirmed request later removes that same index.
 */
package com.zalterix.moments.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DateUtil;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.adapter.HomeWorkPublishedListAdapter;
import com.zalterix.moments.bean.HomeWorkPublishedBean;
import com.zalterix.moments.entity.ItemPicEntity;
import com.zalterix.moments.entity.ItemVoiceEntity;
import com.zalterix.moments.listener.DeleteItemListener;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the refresh layout's listener (onRefresh, onLoadMore) and as the adapter's
 * delete listener (onDelete).
 */
public class HomeWorkPublishedFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, DeleteItemListener {

	/**
	 * 首次进入请求成功
	 */
	private final static int HOMEWORK_PUBLISHED_COMPLETE = 1;
	/**
	 * 删除作业成功
	 */
	private final static int DELETE_HOMEWORK_COMPLETE = 3;
	private final static int CHECK_OPEN = 2;

	/**
	 * 跳入作业详情页面
	 */
	public static String PUBLISHBEAN = "PUBLISHHOMEWORKBEAN";

	/**
	 * Threshold for re-enabling pull-up loading after a refresh; the request body hard-codes pSize
	 * 10 to match it.
	 */
	private final static int PAGE_ITEMS = 10;
	// 列表
	private PullListView mPullListView;
	// 下拉刷新布局
	private PullToRefreshLayout mRefreshLayout;
	// 数据bean
	private List<HomeWorkPublishedBean> homeWorkPublishedBeanList;
	// 中间值
	private List<HomeWorkPublishedBean> tempitemEntities;
	// 列表适配器
	private HomeWorkPublishedListAdapter listItemAdapter;
	// 删除作业列表中的位置
	private int deletePosition;

	/**
	 * Carries request progress and parsed replies back into handlerRequestResult.
	 */
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		Bundle data;
		switch (msg.what) {
			case HOMEWORK_PUBLISHED_COMPLETE:
				//如果Token检测无效
				data = msg.getData();
				// The parsers set tokenValid to true when the server's tokenValid field is "0". In
				// that case the server's state text, or the default, is shown and
				// MyApplication.tokenValid() is called; the list is not touched.
				if(data.getBoolean("tokenValid", false)){
					String info = data.getString("state", "Token 失效，请重新登录");
					Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
					MyApplication.getInstance().tokenValid();
				}else{
					// Contents are replaced in place, so the field keeps pointing at the list that
					// was handed to the adapter.
					tempitemEntities = (List<HomeWorkPublishedBean>) data.get("List");
					if (tempitemEntities != null) {
						// 获取List集合
						homeWorkPublishedBeanList.clear();
						homeWorkPublishedBeanList.addAll(tempitemEntities);
						// 更新列表
						updateListData();
						tempitemEntities = null;
					}
				}
				break;
			case DELETE_HOMEWORK_COMPLETE:
				//如果Token检测无效
				data = msg.getData();
				if(data.getBoolean("tokenValid", false)){
					String info = data.getString("state", "Token 失效，请重新登录");
					Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
					MyApplication.getInstance().tokenValid();
				}else{
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					// Removes the index recorded by onDelete, so the list must not be reloaded or
					// reordered while the delete request is in flight.
					homeWorkPublishedBeanList.remove(deletePosition);
					updateListData();
				}
				break;
			case 703:
				//如果Token检测无效
				data = msg.getData();
				if(data.getBoolean("tokenValid", false)){
					String info = data.getString("state", "Token 失效，请重新登录");
					Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
					MyApplication.getInstance().tokenValid();
				}else{
					// Ends both the refresh and load-more indicators, whichever one started this
					// request.
					onLoad();
					tempitemEntities = (List<HomeWorkPublishedBean>) data.get("List");
					if (tempitemEntities != null) {
						// 获取List集合
						homeWorkPublishedBeanList.clear();
						homeWorkPublishedBeanList.addAll(tempitemEntities);
						// 更新列表
						updateListData();
						tempitemEntities = null;
					}
					// After a refresh the list holds only the first page. A full page of 10 rows
					// enables pull-up, while 7 rows disables it.
					if (homeWorkPublishedBeanList.size() >= PAGE_ITEMS) {
						// 如果当前数量不少于一页数量，则开启页底
						mPullListView.setPullUpEnable(true);
					} else {
						// 如果当前数量小于一页数量，则关闭页底
						mPullListView.setPullUpEnable(false);
					}
				}
				break;
			case 702:
				//如果Token检测无效
				data = msg.getData();
				if(data.getBoolean("tokenValid", false)){
					String info = data.getString("state", "Token 失效，请重新登录");
					Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
					MyApplication.getInstance().tokenValid();
				}else{
					onLoad();
					// 记住原有的Item
					int refreshItem = mPullListView.getCount();
					tempitemEntities = (List<HomeWorkPublishedBean>) data.get("List");
					// 如果获取的数据不为空
					if (tempitemEntities != null) {
						// 获取List集合
						homeWorkPublishedBeanList.addAll(tempitemEntities);
						// 更新列表
						updateListData();
					}
					// Pull-up stays on only when this page came back full (10 rows); a shorter
					// page means there is nothing further to load.
					if (tempitemEntities.size() >= 10) {
						mPullListView.setPullUpEnable(true);
					} else {
						mPullListView.setPullUpEnable(false);
					}
					tempitemEntities = null;
					if (refreshItem + 1 < mPullListView.getCount()) {
						mPullListView.smoothScrollToPosition(refreshItem + 1);
					}
				}
				break;
			// Codes 300 and 600 end both indicators in the failure state without changing the
			// list.
			case 300:
				onLoadFail();
				break;
			case 600:
				onLoadFail();
				break;
			// The integer in msg.obj chooses the progress dialog text. The value 3 reuses the
			// DELETE_HOMEWORK_COMPLETE constant, and any other value shows no dialog.
			case 100:
				// 网络请求开始
				int state = (Integer) msg.obj;
				switch (state) {
					case 1:
						RequestUtil.showDialog(getActivity(), "正在加载数据...");
						break;
					case 2:
						RequestUtil.showDialog(getActivity(), "正在请求数据...");
						break;
					case DELETE_HOMEWORK_COMPLETE:
						RequestUtil.showDialog(getActivity(), "正在删除...");
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ms_activity_homework_published, null);
		initView(view);
		return view;
	}

	@Override
	protected void onFirstVisible() {
		// The first load uses tag 1, so its reply replaces the list without changing the pull-up
		// state.
		super.onFirstVisible();
		// 首次加载数据
		initListDataRequest(HOMEWORK_PUBLISHED_COMPLETE);
	}

	/**
	 * 重新初始化适配器
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData already ran from onCreateView through initView. This second call replaces the
		// data list, the temp list and the adapter with new empty ones and sets the adapter on the
		// list view again.
		initData();
	}

	/**
	 * 在已经创建的View中查找控件
	 * 
	 * @param view
	 *            当前fragment的view
	 */
	private void initView(View view) {
		mRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
		mPullListView = (PullListView) view.findViewById(R.id.pullListView);
		// 设置刷新监听
		mRefreshLayout.setOnRefreshListener(this);
		// Must run after mPullListView is looked up, because initData sets the adapter on it.
		initData();

		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Clicks at positions at or past the data size are ignored. The chosen bean is
				// passed to HomeWorkDetailActivity under PUBLISHBEAN as a Serializable.
				if (position < homeWorkPublishedBeanList.size()) {
					Intent intent = new Intent(getActivity(), HomeWorkDetailActivity.class);
					intent.putExtra(PUBLISHBEAN, (Serializable) homeWorkPublishedBeanList.get(position));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化适配器
	 */
	private void initData() {
		tempitemEntities = new ArrayList<HomeWorkPublishedBean>();
		homeWorkPublishedBeanList = new ArrayList<HomeWorkPublishedBean>();
		listItemAdapter = new HomeWorkPublishedListAdapter(getActivity(), homeWorkPublishedBeanList);
		mPullListView.setAdapter(listItemAdapter);
		// Routes the adapter's delete actions to onDelete.
		listItemAdapter.setDeleteItemListener(this);
	}

	/**
	 * Refresh requests the list again from lastCount 0 under tag 703.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 刷新---> 从头重新请求列表
		initListDataRequest(703);
	}

	/**
	 * Tag 702 makes initListDataRequest send the current row count as lastCount, so paging
	 * continues after the rows already shown.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		initListDataRequest(702);
	}

	/**
	 * Walks the list in order and flags the first bean of each run of equal posttime days, setting
	 * its header text to that day plus the weekday. For days A, A, B, items 0 and 2 are flagged;
	 * beans inside a run are not changed.
	 */
	private void updateListData() {
		// 为了区别显示日期 逻辑处理
		String dateTemp = "";
		for (HomeWorkPublishedBean homeWorkPublishedBean : homeWorkPublishedBeanList) {
			String date = DateUtil.getYYMMDD(homeWorkPublishedBean.getPosttime());
			if (!date.equals(dateTemp)) {
				// 为了区别显示日期 逻辑处理
				homeWorkPublishedBean.setShowDate(true);
				homeWorkPublishedBean.setShowDatetime(DateUtil.getYYMMDD(homeWorkPublishedBean.getPosttime()) + " "
						+ DateUtil.getWeek(homeWorkPublishedBean.getPosttime()));
			}
			dateTemp = date;
		}
		// Falls back to creating and attaching an adapter if none exists yet; otherwise the
		// existing adapter is given the list again.
		if (listItemAdapter == null) {
			listItemAdapter = new HomeWorkPublishedListAdapter(getActivity(), homeWorkPublishedBeanList);
			mPullListView.setAdapter(listItemAdapter);
		} else {
			listItemAdapter.updateListView(homeWorkPublishedBeanList);
		}
	}

	/**
	 * 请求已发布作业列表
	 */
	public void initListDataRequest(final int TAG) {
		// Only load-more (702) pages from the current size. With 10 rows on screen, tag 703 asks
		// from 0 and tag 702 asks from 10. The body is a single-quoted JSON-like string.
		int lastCount = 0;
		// 加载更多时从当前数量开始
		if (TAG == 702) {
			lastCount = homeWorkPublishedBeanList.size();
		}

		// 构造请求数据
		String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
				+ "','pSize':'10','lastCount':'" + lastCount + "'}";
		// 请求Json转化接口
		RequestUtil.ParseJsonInterfaceListener inter = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				// 存储数据
				Bundle bundle = new Bundle();
				// A tokenValid value of "0" stops parsing early: only the flag and the optional
				// state text are returned, with no List key.
				if(json.has("tokenValid") && "0".equals(json.getString("tokenValid"))){
					bundle.putBoolean("tokenValid", true);
					if(json.has("state")){
						bundle.putString("state", json.getString("state"));
					}
					return bundle;
				}
				// 获取作业列表数据
				JSONArray publishedHomeWorkArray = json.getJSONArray("homeworks");
				List<HomeWorkPublishedBean> data = new ArrayList<HomeWorkPublishedBean>();
				for (int i = 0; i < publishedHomeWorkArray.length(); i++) {
					HomeWorkPublishedBean publishedHomeWorkListBean = new HomeWorkPublishedBean();
					JSONObject homeWorkObject = publishedHomeWorkArray.getJSONObject(i);
					publishedHomeWorkListBean.setId(homeWorkObject.getInt("id")); // id
					publishedHomeWorkListBean.setPosttime(homeWorkObject.getString("posttime"));
					publishedHomeWorkListBean.setPosttimeTemp(homeWorkObject.getString("posttime"));
					publishedHomeWorkListBean.setTitle(homeWorkObject.getString("title")); // 标题
					publishedHomeWorkListBean.setSubject(homeWorkObject.getString("subject")); // 科目
					publishedHomeWorkListBean.setContent(homeWorkObject.getString("content")); // 作业内容
					publishedHomeWorkListBean.setUnchecked(homeWorkObject.getString("unchecked")); // 未检查数
					publishedHomeWorkListBean.setSpeaking(homeWorkObject.getString("speaking")); // 是否需要开口说
					/*
					 * 处理图片数据
					 */
					JSONArray pictureObjects = homeWorkObject.getJSONArray("pictures");
					// Pictures and voices are each copied as id and name pairs into their own
					// entity lists.
					List<ItemPicEntity> itemPicEntities = new ArrayList<ItemPicEntity>();
					for (int j = 0; j < pictureObjects.length(); j++) {
						ItemPicEntity itemPicEntity = new ItemPicEntity();
						JSONObject pictureObject = pictureObjects.getJSONObject(j);
						itemPicEntity.setId(pictureObject.getString("id"));
						itemPicEntity.setName(pictureObject.getString("name"));
						itemPicEntities.add(itemPicEntity);
					}
					publishedHomeWorkListBean.setPictureList(itemPicEntities);
					/*
					 * 处理音频数据
					 */
					JSONArray voiceObjects = homeWorkObject.getJSONArray("voices");
					List<ItemVoiceEntity> itemVoiceEntities = new ArrayList<ItemVoiceEntity>();
					for (int j = 0; j < voiceObjects.length(); j++) {
						ItemVoiceEntity itemVoiceEntity = new ItemVoiceEntity();
						JSONObject voiceObject = voiceObjects.getJSONObject(j);
						itemVoiceEntity.setId(voiceObject.getString("id"));
						itemVoiceEntity.setName(voiceObject.getString("name"));
						itemVoiceEntities.add(itemVoiceEntity);
					}
					publishedHomeWorkListBean.setVoiceList(itemVoiceEntities);
					data.add(publishedHomeWorkListBean);
				}
				// Stored under "List", the key that handlerRequestResult reads back.
				bundle.putSerializable("List", (Serializable) data);
				return bundle;
			}
		};
		// The token value is the role's mobile number and the app token joined by an underscore;
		// the delete request builds it the same way.
		String token = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication
				.getInstance().getToken();
		// The TAG passed here selects which branch of handlerRequestResult handles the reply.
		RequestUtil.getRequestDataWithToken(weakRequestHandler, "HomeWork/get", params, "2_0_0",
				token, TAG, inter);
	}

	/**
	 * 删除作业的请求方法
	 * 
	 * @param TAG
	 */
	public void deleteHomeWork(final int TAG) {
		// 构造请求数据
		String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','id':'"
				+ homeWorkPublishedBeanList.get(deletePosition).getId() + "'}";
		// 请求Json转化接口
		RequestUtil.ParseJsonInterfaceListener inter = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				// 存储数据
				Bundle bundle = new Bundle();
				// On success no keys are set, so handlerRequestResult reads tokenValid as false
				// and removes the row.
				if(json.has("tokenValid") && "0".equals(json.getString("tokenValid"))){
					bundle.putBoolean("tokenValid", true);
					if(json.has("state")){
						bundle.putString("state", json.getString("state"));
					}
				}
				return bundle;
			}
		};
		String token = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication
				.getInstance().getToken();
		RequestUtil.getRequestDataWithToken(weakRequestHandler, "HomeWork/delete", params, "2_0_0",
				token, TAG, inter);
	}

	/**
	 * One helper covers both gestures by finishing refresh and load-more together with the success
	 * state.
	 */
	private void onLoad() {
		mRefreshLayout.refreshFinish(true);
		mRefreshLayout.loadMoreFinish(true);
	}

	/**
	 * Same as onLoad but reports failure to both indicators.
	 */
	private void onLoadFail() {
		mRefreshLayout.refreshFinish(false);
		mRefreshLayout.loadMoreFinish(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the application-wide image loader when this fragment goes away.
		MyApplication.getInstance().clearImageLoader();
	}

	@Override
	public void onDelete(int position) {
		// The position is kept in a field because both deleteHomeWork and the later reply need it.
		// Nothing is sent until the dialog's confirm callback fires.
		deletePosition = position;
		MaterialConfirmtDialogUtil.ConfirmListerner listerner = new MaterialConfirmtDialogUtil.ConfirmListerner() {
			@Override
			public void onConfirm() {
				deleteHomeWork(DELETE_HOMEWORK_COMPLETE);
			}

			@Override
			public void onCancel() {
			}
		};
		MaterialConfirmtDialogUtil.showDialog(getActivity(), "删除作业", "您确定删除该作业么？", "取消", "确定", listerner);

	}
}
