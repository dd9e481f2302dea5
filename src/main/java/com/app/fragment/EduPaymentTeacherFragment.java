/*
 * Shows a paged, pull-to-refresh list of payment items filtered by mIsFinish, and opens the detail
 * screen when an item is tapped. loadData sends the current offset and PAGE_SIZE and parses
 * "FeeList" into EduPayment objects. It passes its funcType as the result code, so
 * handlerRequestResult can tell a refresh from a load-more. A refresh replaces mDataList and a
 * load-more appends to it, while pull-up is allowed only after a full page arrives. Every onResume
 * reloads from the first page.
 */
package com.app.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.app.activity.pelviza.EduPaymentDetailTeaActivity;
import com.app.adapter.EduPaymentTeacherAdapter;
import com.app.bean.EduPayment;
import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校长、我管理的教师端
 */
public class EduPaymentTeacherFragment  extends BaseFragment 
					implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{
	
	/**
	 * A page shorter than this is taken as the last page and turns off pull-up loading.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * These two values double as message codes in handlerRequestResult.
	 */
	private static final int FUNC_TYPE_REFRESH = 1;
	private static final int FUNC_TYPE_LOAD_MORE = 2;
	
	private List<EduPayment> mDataList = new ArrayList<EduPayment>();
	
	/**
	 * Sent as isFinish. If setIsFinish was never called, the concatenation sends the text "null".
	 */
	private String mIsFinish;	//完成缴费、全部缴费
	
	private PullToRefreshLayout refreshLayout;
	private PullListView listView;
	
	private EduPaymentTeacherAdapter mAdapter;
	
	private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
	
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		Bundle data = msg.getData();
		switch (msg.what) {
		case 100:
			int funcType = (Integer) msg.obj;
			break;
			
		// Failure codes 300 and 600 both end any running refresh or load-more spinner as failed.
		case 300:
			loadFailure();
			break;

		// Replaces the whole list. For example, 7 items disables pull-up, while exactly 10 items
		// enables it for the next page.
		case FUNC_TYPE_REFRESH:
			List<EduPayment> dataList = (List<EduPayment>)data.getSerializable("dataList");
			mDataList.clear();
			mDataList.addAll(dataList);
			mAdapter.updateListView(mDataList);
			if(dataList.size() < PAGE_SIZE) {
				listView.setPullUpEnable(false);
			}else {
				listView.setPullUpEnable(true);
			}
			refreshLayout.refreshFinish(true);
			break;
		// Appends to the list. For example, 10 shown plus 3 loaded gives 13, and pull-up is turned
		// off because 3 < 10.
		case FUNC_TYPE_LOAD_MORE:
			List<EduPayment> loadList = (List<EduPayment>)data.getSerializable("dataList");
			mDataList.addAll(loadList);
			mAdapter.updateListView(mDataList);
			if(loadList.size() < PAGE_SIZE) {
				listView.setPullUpEnable(false);
			}else {
				listView.setPullUpEnable(true);
			}
			refreshLayout.loadMoreFinish(true);
			break;
			
		case 600:
			loadFailure();
			break;
		}
	}

	/**
	 * Returns this so the filter can be chained right after construction.
	 */
	public EduPaymentTeacherFragment setIsFinish(String isFinish) {
		this.mIsFinish = isFinish;
		return this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edu_payment_teacher, container, false);
		
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
		listView = (PullListView) view.findViewById(R.id.pullListView);
		
		//下拉刷新设置
		refreshLayout.setOnRefreshListener(this);
		//listView的Item单击事件
		listView.setOnItemClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Built here, after onCreateView has set listView. Pull-up stays off until a full first
		// page arrives.
		mAdapter = new EduPaymentTeacherAdapter(getActivity(), mDataList);
		listView.setAdapter(mAdapter);
		listView.setPullUpEnable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		loadData(FUNC_TYPE_REFRESH);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		loadData(FUNC_TYPE_LOAD_MORE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no items loaded, a tap reloads the data instead of opening the detail screen.
		if(mDataList.isEmpty()){
			refresh();
		}else{
			EduPayment payment = mAdapter.getItem(position);
			EduPaymentDetailTeaActivity.actionStart(getActivity(), payment);
		}
	}

	public void refresh() {
		// Only refresh shows the loading dialog; pull-down and pull-up call loadData without it.
		RequestUtil.showDialog(getActivity(), "正在加载...");
		loadData(FUNC_TYPE_REFRESH);
	}
	
	public void loadData(int funcType) {
		
		// lastCount is the server offset: 0 for a refresh, and the current size for load-more,
		// e.g. 20 after two full pages.
		int lastCount = 0;
		if(funcType == FUNC_TYPE_REFRESH) {
			lastCount = 0;
		}else {
			lastCount = mDataList.size();
		}
		
		String params = "{'roleId':'" + RequestUtil.getRoleId() + "'," +
						"'roleType':'" + RequestUtil.getRoleType() + "'," +
						"'isFinish':'" + mIsFinish + "'," + 
		                "'lastCount':'" + lastCount + "'," +
		                "'pageSize':'" + PAGE_SIZE + "'" + 
		                "}";
		
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObj) throws Exception	{
				Bundle bundle = new Bundle();
				
				List<EduPayment> dataList = new ArrayList<EduPayment>();

				// A response without "FeeList" yields an empty list, which on a refresh clears the
				// screen.
				if(jsonObj.has("FeeList")) {
					JSONArray jsonArray = jsonObj.getJSONArray("FeeList");
					for(int i=0; i<jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						EduPayment payment = new EduPayment(object);
						dataList.add(payment);
					}
				}

				bundle.putSerializable("dataList", (Serializable) dataList);
				return bundle;
			}
		};

		// funcType comes back as the message code that handlerRequestResult switches on.
		RequestUtil.getRequestVersionData(mRequestHandler, "business/item/find", params, "2_0_0", funcType, listener);
	}
	
	/**
	 * Finishes both the refresh and the load-more state, since a failure message does not say
	 * which one was running.
	 */
	private void loadFailure() {
		refreshLayout.refreshFinish(false);
		refreshLayout.loadMoreFinish(false);
	}
	

}
