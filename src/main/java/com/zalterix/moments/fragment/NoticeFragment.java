/*
 * Loads notices from the notice/get service into a pull-to-refresh list and deletes them through
 * notice/delete. Each request is sent with weakRequestHandler and a what code, and its parsed
 * Bundle comes back to handlerRequestResult under that code: 1 for a full reload, 703 for
 * pull-down refresh, 702 for load-more and 3 for delete, plus 100 when a request starts. The
 * "SEND" argument chooses between the user's sent notices (value "1", with delete buttons) and
 * received notices. It sets both the request's isOwn flag and the JSON array that is parsed.
 * itemEntities is the list on screen; each response either replaces it or extends it.
 */
package com.zalterix.moments.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.adapter.NoticeListAdapter;
import com.zalterix.moments.entity.ItemEntity;
import com.zalterix.moments.entity.ItemPicEntity;
import com.zalterix.moments.entity.ItemVoiceEntity;
import com.zalterix.moments.listener.DeleteItemListener;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,DeleteItemListener{
	/**
	 * Page size sent as pSize; a response with at least this many items enables pull-up loading,
	 * and fewer items disable it.
	 */
	private static final int PAGE_ITEMS = 10;
	private static final int NOTICE_COMPLETE = 1;
	private static final int CHECK_OPEN = 2;
	private static final int DELETE_NOTICE_COMPLETE = 3;
	private PullListView mPullListView;
	private PullToRefreshLayout mRefreshLayout;
	
	/**
	 * Holds a parsed page only while a handler case copies it into itemEntities, and is then set
	 * back to null.
	 */
	private List<ItemEntity> tempitemEntities;
	
	/**
	 * The rows on screen, created in initData; the handler cases that append or remove rows assume
	 * it already exists.
	 */
	private List<ItemEntity> itemEntities;
	private NoticeListAdapter listItemAdapter;
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	/**
	 * Copied from the "SEND" argument, where "1" means the user's own sent notices; it must be
	 * non-null because initListDataRequest calls equals on it.
	 */
	String isSend;
	/**
	 * Set in onDelete before the confirmation dialog, then read by deleteNotice for the id and by
	 * the delete result case for the removal.
	 */
	private int deletePosition;
	
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		Bundle data;
		switch (msg.what) {
		case NOTICE_COMPLETE:
			data = msg.getData();
			// The parsers set this flag when the server answers tokenValid "0"; the page is then
			// dropped and the app's token-expired handling runs instead.
			boolean tokenValidNotice = data.getBoolean("tokenValid", false);
			if (tokenValidNotice){
				String tokenStateinfo = data.getString("state","Token 失效，请重新登录");
				Toast.makeText(getActivity(), tokenStateinfo, Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
			}else {
				tempitemEntities = (List<ItemEntity>) data.get("List");
				if(tempitemEntities != null)
				{
					if(itemEntities != null){
						itemEntities.clear();
						itemEntities.addAll(tempitemEntities);
						updateListData();
						if(itemEntities.size() > 0){
							// Stores the time of item 0 for each user, under soleId followed by
							// LAST_NOTICE_POSTTIME; an empty page leaves the stored value
							// unchanged.
							SPUtils.put(MyApplication.getInstance().getApplicationContext(),RoleServ.getInstance().getSoleId()+"LAST_NOTICE_POSTTIME",itemEntities.get(0).getTime());
						}
					tempitemEntities = null;
					}
				}
			}
			break;
		// request started: show a progress dialog
		case 100:
			// obj carries the what code of the request that is starting; 703 and 702 show no
			// dialog and leave feedback to the pull layout.
			int tmpState = (int) msg.obj;
			if (tmpState == NOTICE_COMPLETE) {
				if(getActivity() != null && !getActivity().isFinishing()){
					RequestUtil.showDialog(getActivity(), "正在加载数据...");
				}
			}else if(tmpState == DELETE_NOTICE_COMPLETE){
				RequestUtil.showDialog(getActivity(), "正在删除...");
			}
			break;

		case 703:
			data = msg.getData();
			boolean tokenValidfalse = data.getBoolean("tokenValid", false);
			if (tokenValidfalse){
				String tokenStateinfo = data.getString("state","Token 失效，请重新登录");
				Toast.makeText(getActivity(), tokenStateinfo, Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
			}else {
				// Closes both pull indicators before the list is replaced.
				onLoad();
				tempitemEntities = (List<ItemEntity>) msg.getData().get("List");
				if(tempitemEntities != null)
				{
					if(itemEntities != null){
						itemEntities.clear();
						itemEntities.addAll(tempitemEntities);
						updateListData();
						if(itemEntities.size() > 0){
							SPUtils.put(MyApplication.getInstance().getApplicationContext(),RoleServ.getInstance().getSoleId()+"LAST_NOTICE_POSTTIME",itemEntities.get(0).getTime());
						}
					tempitemEntities = null;
					}
			}
				// Example: a refresh that returns 10 items enables pull-up, while one that returns
				// 7 items disables it.
				if(itemEntities.size() >= PAGE_ITEMS){
					mPullListView.setPullUpEnable(true);
				}else{
					mPullListView.setPullUpEnable(false);
				}
			}
			break;
		case 300:

			// Codes 300 and 600 end both pull indicators as failed and leave the list unchanged.
			onLoadFail();

			break;

		case 600:

			onLoadFail();

			break;

		case 702:	
			data = msg.getData();
			boolean tokenValidfalse702 = data.getBoolean("tokenValid", false);
			if (tokenValidfalse702){
				String tokenStateinfo = data.getString("state","Token 失效，请重新登录");
				Toast.makeText(getActivity(), tokenStateinfo, Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
			}else {
				onLoad();
		
				// Row count before appending, e.g. 10; after a 10-item page the count is 20, and
				// the list scrolls to position 11, just past the old last row.
				int firstVisiblePosition = mPullListView.getCount();
				
				tempitemEntities = (List<ItemEntity>) msg.getData().get("List");
				if(tempitemEntities != null)
				{
					itemEntities.addAll(tempitemEntities);
					updateListData();
			
				}
				
				// Pull-up stays enabled only if this page was full, judged by the page size rather
				// than by the total.
				if(tempitemEntities.size() >= PAGE_ITEMS){
					mPullListView.setPullUpEnable(true);
				}else{
					mPullListView.setPullUpEnable(false);
				}
				tempitemEntities = null;
		
				if((firstVisiblePosition + 1) < mPullListView.getCount()){
					mPullListView.smoothScrollToPosition(firstVisiblePosition + 1);
				}
			}
			break;
		case DELETE_NOTICE_COMPLETE:
			data = msg.getData();
			boolean tokenValid = data.getBoolean("tokenValid", false);
			if (tokenValid){
				String tokenStateinfo = data.getString("state","Token 失效，请重新登录");
				Toast.makeText(getActivity(), tokenStateinfo, Toast.LENGTH_SHORT).show();
			    MyApplication.getInstance().tokenValid();
			}else {
			Toast.makeText(getActivity(), "删除成功" , Toast.LENGTH_SHORT).show();
			// Removes the row at the position stored by onDelete, then pushes the shortened list
			// to the adapter.
			itemEntities.remove(deletePosition);
			updateListData();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ms_fragment_notice, null);
		Bundle bundle = getArguments();
		// The fragment must be created with arguments, because a null Bundle here would throw;
		// isSend is read from them once.
		isSend = bundle.getString("SEND");
		initView(view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	private void initView(View view)
	{
		mRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
		mPullListView = (PullListView) view.findViewById(R.id.pullListView);
		mRefreshLayout.setOnRefreshListener(this);
	}
	private void initData()
	{
		tempitemEntities = new ArrayList<ItemEntity>();
		itemEntities = new ArrayList<ItemEntity>();
		listItemAdapter = new NoticeListAdapter(getActivity(), itemEntities);
		mPullListView.setAdapter(listItemAdapter);
		listItemAdapter.setListView(mPullListView);
		
		// Only sent notices get delete buttons with this fragment as their listener, and
		// setFunType(4) is applied only in that mode.
		if("1".equals(isSend)){
			listItemAdapter.setShowDelete(true);
			listItemAdapter.setDeleteItemListener(this);
			listItemAdapter.setFunType(4);
		}else{
			listItemAdapter.setShowDelete(false);
		}
	}
	public void onResume(){
		super.onResume();
		Log.e("NoticeFragment","---onResume");
	}
	
	public void refreshData(String send){
		// Changes which notices the next request and its parser use; the adapter's delete setting
		// from initData is not updated.
		isSend = send;
		initListDataRequest(NOTICE_COMPLETE);
	}
	@Override
	public void onRefresh(PullToRefreshLayout refreshView) {
		initListDataRequest(703);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout refreshView) {
		initListDataRequest(702);
	}
	private void updateListData()
	{
		// The adapter is null only if this runs before initData; otherwise the adapter is given
		// the current list.
		if(listItemAdapter == null)
		{
			listItemAdapter = new NoticeListAdapter(getActivity(), itemEntities);
			mPullListView.setAdapter(listItemAdapter);
		}else
		{
			listItemAdapter.updateListView(itemEntities);
		}	   
	}
	
	public void initListDataRequest(int what) {
		int lastCount = 0;
		// loading more continues after the items already shown
		if(what == 702){
			// Example: with 20 rows shown, the request goes out with lastCount 20 and pSize 10.
			lastCount = itemEntities.size();
		}else{
			lastCount = 0;
		}
		
		int isOwnVal =  isSend.equals("1")?1:0;
		// The body is JSON-like text that uses single quotes and sends every value as a quoted
		// string.
		String body = "{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','lastCount':'"+lastCount+"','pSize':'"+PAGE_ITEMS+"','isOwn':'"+isOwnVal+"'}";
		RequestUtil.ParseJsonInterfaceListener listtener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(org.json.JSONObject data) throws Exception {

				Bundle tempBundle = new Bundle();
				// A tokenValid of "0" stops parsing early, so the Bundle carries only the flag and
				// the optional state message, with no "List".
				if (data.has("tokenValid") && "0".equals(data.getString("tokenValid"))) {
					tempBundle.putBoolean("tokenValid", true);
					if (data.has("state")) {
						tempBundle.putString("state", data.getString("state"));
					}
					return tempBundle;
				}
				JSONArray jdata = null;
				// Reads isSend when the response is parsed, not when the request was sent.
				if(isSend.equals("1")){
					jdata = data.getJSONArray("sentNotices");
				}else{
					jdata = data.getJSONArray("notices");
				}
				List<ItemEntity> tempitemEntities = new ArrayList<ItemEntity>();
				for(int i = 0; i<jdata.length();i ++)
				{
					ItemEntity tempitemEntity = new ItemEntity();
					JSONObject obj = jdata.getJSONObject(i);
					
					// Maps server keys to entity fields: head to avatar, poster to name, posttime
					// to time and commentCount to reply count. getString and getInt throw
					// JSONException if a key is missing, and the exception propagates out of
					// onParse.
					tempitemEntity.setId(obj.getInt("id"));
					tempitemEntity.setAvatar(obj.getString("head"));
					tempitemEntity.setName(obj.getString("poster"));
					tempitemEntity.setTime(obj.getString("posttime"));
					tempitemEntity.setTitle(obj.getString("title"));
					tempitemEntity.setContent(obj.getString("content"));
					tempitemEntity.setReplyCount(obj.getInt("commentCount"));
					//解析图片
					JSONArray jpictures = obj.getJSONArray("pictures");
					List<ItemPicEntity> tempitemPicEntities = new ArrayList<ItemPicEntity>();
					for(int j = 0; j< jpictures.length(); j++){
						ItemPicEntity tempitemPicEntity = new ItemPicEntity();
						JSONObject jp =  jpictures.getJSONObject(j);
						tempitemPicEntity.setId(jp.getString("id"));
						tempitemPicEntity.setName(jp.getString("name"));
						tempitemPicEntities.add(tempitemPicEntity);
					}
					tempitemEntity.setPictureList(tempitemPicEntities);
					
					// Like pictures, each voice keeps only its id and name; an empty array gives
					// an empty list.
					JSONArray jVoices = obj.getJSONArray("voices");
					List<ItemVoiceEntity> tempitemVoiceEntities = new ArrayList<ItemVoiceEntity>();
					for(int k = 0; k<jVoices.length();k ++ ){
						ItemVoiceEntity tempitemVoiceEntity = new ItemVoiceEntity();
						JSONObject jVoice = jVoices.getJSONObject(k);
						tempitemVoiceEntity.setId(jVoice.getString("id"));
						tempitemVoiceEntity.setName(jVoice.getString("name"));
						tempitemVoiceEntities.add(tempitemVoiceEntity);
					}
					tempitemEntity.setVoiceList(tempitemVoiceEntities);
					
					tempitemEntities.add(tempitemEntity);
				}
				// Stored under "List", the key that every handler case reads back.
				tempBundle.putSerializable("List",(Serializable)tempitemEntities);
				return tempBundle;
			}
		};
		// 设置头部
		String roleMobile = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
		RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/get", body,
				"2_0_0", roleMobile, what, listtener);
	}
	
	public void deleteNotice(int what) {
		// Uses the id of the row at deletePosition, so onDelete must have set it first.
		String body = "{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','id':'"+itemEntities.get(deletePosition).getId()+"'}";
		RequestUtil.ParseJsonInterfaceListener listtener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(org.json.JSONObject data) throws Exception {
				Bundle tempBundle = new Bundle();
				// Only the token state is extracted; the result case treats any response without
				// the flag as a successful delete.
				if (data.has("tokenValid") && "0".equals(data.getString("tokenValid"))) {
					tempBundle.putBoolean("tokenValid", true);
					if (data.has("state")) {
						tempBundle.putString("state", data.getString("state"));
					}
				}
				return tempBundle;
			}
		};
		// 设置头部
		String roleMobile = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
		RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/delete", body,
				"2_0_0", roleMobile, what, listtener);
	}
	/**
	 * Finishes both the refresh and the load-more indicators as successful, since the handler does
	 * not track which gesture is running. The null check covers results that arrive before
	 * initView.
	 */
	private void onLoad() {
		if (mRefreshLayout != null) {
			mRefreshLayout.refreshFinish(true);
			mRefreshLayout.loadMoreFinish(true);
		}
	}
	/**
	 * Same as onLoad, but marks both indicators as failed.
	 */
	private void onLoadFail() {
		if (mRefreshLayout != null) {
			mRefreshLayout.refreshFinish(false);
			mRefreshLayout.loadMoreFinish(false);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().clearImageLoader();	
		// Requires initData to have run, since listItemAdapter is created there.
		listItemAdapter.stopPlay();
	}
	@Override
	public void onDelete(int position) {
          // Stored before the dialog so the confirm callback and the later result know which row
          // to delete; cancel leaves it set but sends no request.
          deletePosition = position;
          
          MaterialConfirmtDialogUtil.ConfirmListerner listener = new MaterialConfirmtDialogUtil.ConfirmListerner() {
			
			@Override
			public void onConfirm() {
				  deleteNotice(DELETE_NOTICE_COMPLETE);
			}
			
			@Override
			public void onCancel() {
				
			}
		};
		MaterialConfirmtDialogUtil.showDialog(getActivity(), "删除通知","您确定删除该条通知么？", "取消", "确定", listener);
	
	}
}
