/*
 * Shows the students tied to one payment item, filtered to either the paid or the unpaid group,
 * and fetches them from the server at most once per fragment. getDataFromServer picks one of two
 * endpoints depending on whether a class id was given. RequestUtil hands the JSON to mListener,
 * which turns it into a list of EduPaymentStudent inside a Bundle. The result then comes back to
 * mRequestHandler under GET_DATA_FROM_SERVER. The handler copies that list into mStudentList,
 * which MyAdapter reads directly, and switches between the list and the empty placeholder.
 */
package com.app.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.bean.EduPaymentStudent;
import com.app.core.MyApplication;
import com.app.util.DateUtil;
import com.app.widget.RoundImageView;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EduPaymentStuListFragment  extends Fragment implements View.OnClickListener {
	
	// HttpUtils Params
	private static final int GET_DATA_FROM_SERVER = 1;  
	
	/**
	 * Passed in as isPaid. NO_PAID makes the parser read "NoPaidList"; any other value reads
	 * "PaidList".
	 */
	public static final int NO_PAID = 0;
	public static final int HAVE_PAID = 1;
	
	/**
	 * Supplied by the constructor and used for dialogs, toasts and inflating rows.
	 */
	private final Context mContext;
	
	private View root;
	private ListView listView;
	private View llNoData;
	
	private int mIsPaid;
	private String mBusinessItemId;
	private String mClassId;
	
	private MyAdapter mAdapter;
	
	private ArrayList<EduPaymentStudent> mStudentList = new ArrayList<EduPaymentStudent>();
	
	/**
	 * Cleared once the first GET_DATA_FROM_SERVER result arrives, after which getDataFromServer
	 * does nothing.
	 */
	private boolean needGetData = true;	
	
	public EduPaymentStuListFragment(Context context, int isPaid, String businessItemId, String classId) {
		mContext = context;
		mIsPaid = isPaid;
		mBusinessItemId = businessItemId;
		mClassId = classId;
	}
	
	/**
	 * Also removes the placeholder's click listener on every call, so after the first response a
	 * tap on the empty view no longer retries the load.
	 */
	private void isHaveData() {
		llNoData.setOnClickListener(null);
    	if(mStudentList.size() == 0){
    		llNoData.setVisibility(View.VISIBLE);
    		listView.setVisibility(View.GONE);
    		return;
    	}
		llNoData.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		root = inflater.inflate(R.layout.fragment_edu_payment_stu_list, null);
		listView = (ListView) root.findViewById(R.id.lv_student);
		llNoData = root.findViewById(R.id.ll_no_data);
		// Before any response arrives, tapping the empty placeholder starts the load through
		// onClick.
		llNoData.setOnClickListener(this);
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		
		return root;
	}
	
	//主线程中处理UI事件
	private Handler mRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// GET_DATA_FROM_SERVER is 1, so it cannot clash with the status codes 100, 200, 300
			// and 600 that arrive on the same handler.
			switch (msg.what) {
			case 100:
				// For code 100, msg.obj must be an Integer; the dialog is shown only when it is
				// GET_DATA_FROM_SERVER.
				int funcType = (Integer) msg.obj;
				if(funcType==GET_DATA_FROM_SERVER) {
					RequestUtil.showDialog(mContext, "正在加载...");
				}
				break;
			
			case 200:
				RequestUtil.disDialog();
				break;
				
			case 300:
				RequestUtil.Toast(mContext, 300);
				break;
	
			case 600:
				RequestUtil.Toast(mContext, 600);
				break;
	
			// The parser always returns a list, which is empty when "result" is not "success". An
			// empty list clears the old rows and shows the placeholder.
			case GET_DATA_FROM_SERVER:
				Bundle data = msg.getData();
				ArrayList<EduPaymentStudent> list = (ArrayList<EduPaymentStudent>) data.getSerializable("data");
				if (list != null) {
					mStudentList.clear();
					mStudentList.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
				// Set even for an empty list, so the fetch is not repeated automatically.
				needGetData = false;
				isHaveData();
				break;
						
			}
		}
	};
	
	private RequestUtil.ParseJsonInterfaceListener mListener = new RequestUtil.ParseJsonInterfaceListener(){
		
		@Override
		public Bundle onParse(JSONObject jsonObj) throws Exception {
			
			List<EduPaymentStudent> list = new ArrayList<EduPaymentStudent>();
			// Any "result" value other than the string "success", such as "fail", skips parsing
			// and yields an empty list.
			Object result = jsonObj.get("result");
			
			if("success".equals(result)){
				
				JSONArray jsonArray = null;
				
				if(mIsPaid == NO_PAID) {
					jsonArray = jsonObj.getJSONArray("NoPaidList");
				}else {
					jsonArray = jsonObj.getJSONArray("PaidList");
				}
				
				// "id", "name", "mobile" and "head" must all be present or getString throws out of
				// onParse. "createTime" is optional and defaults to "".
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject obj = jsonArray.getJSONObject(i);
					String id = obj.getString("id");
					String name = obj.getString("name");
					String mobile = obj.getString("mobile");
					String head = obj.getString("head");
					String createTime = "";
					if(obj.has("createTime")) {
						createTime = obj.getString("createTime");
					}
					
					list.add(new EduPaymentStudent(id, name, mobile, head, createTime));
				}
			}				
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", (Serializable)list);
			return bundle;
		}
		
	};
	
	public void getDataFromServer() {
		
		if(!needGetData) {
			return;
		}
		
		// A null or empty class id uses the endpoint without classId; otherwise the class-scoped
		// endpoint is called.
		if(TextUtils.isEmpty(mClassId)) {
			normalTeaRequest();
		}else {
			adminTeaRequest();
		}			
		
	}
	
	private void normalTeaRequest() {
		// Builds single-quoted JSON-style text by concatenation, e.g. isPaid 0 is sent as
		// 'isPaid':'0'.
		String params = "{'roleId':'" + RequestUtil.getRoleId() + "',"
					   + "'roleType':'" + RequestUtil.getRoleType() + "',"
					   + "'businessItemId':'" + mBusinessItemId + "',"
					   + "'isPaid':'" + mIsPaid + "'}";		
		
		RequestUtil.getRequestWithErrorData(mRequestHandler, "businessPayer/find", params, GET_DATA_FROM_SERVER, mListener);
	}
	
private void adminTeaRequest() {
	

		
		// Same fields as normalTeaRequest plus classId, sent to businessPayer/findWithClassId.
		String params = "{'roleId':'" + RequestUtil.getRoleId() + "',"
					   + "'roleType':'" + RequestUtil.getRoleType() + "',"
					   + "'businessItemId':'" + mBusinessItemId + "',"
					   + "'classId':'" + mClassId + "',"
					   + "'isPaid':'" + mIsPaid + "'}";		
		
		RequestUtil.getRequestWithErrorData(mRequestHandler, "businessPayer/findWithClassId", params, GET_DATA_FROM_SERVER, mListener);
	
}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {  
        case R.id.ll_no_data:  
        	getDataFromServer();
            break;  		
		}
	}
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the fragment's live list, so the count changes as soon as the handler refills
			// it.
			return mStudentList.size();
		}

		@Override
		public EduPaymentStudent getItem(int position) {
			return mStudentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Inflates a row only when there is no recycled view; otherwise the holder cached in
			// the tag is reused.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_edu_payment_student, null);
				holder = new ViewHolder();
				holder.divider = (View) convertView.findViewById(R.id.divider);
				holder.riv_head = (RoundImageView) convertView.findViewById(R.id.riv_head);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Hides the divider on the first row only, so dividers appear just between rows.
			if(position == 0) {
				holder.divider.setVisibility(View.GONE);
			}else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			
			EduPaymentStudent student = getItem(position);
			String head = student.getHead();
			// An empty head or name clears whatever a recycled view last showed.
			if(!TextUtils.isEmpty(head)) {
				ImageLoader.getInstance().displayImage(head, holder.riv_head, MyApplication.getInstance().getDefaultHeadOptions());
			}else {
				ImageLoader.getInstance().displayImage(null, holder.riv_head, MyApplication.getInstance().getDefaultHeadOptions());
			}
			
			String name = student.getName();
			if(!TextUtils.isEmpty(name)) {
				holder.tvName.setText(name);
			}else {
				holder.tvName.setText("");
			}
			
			String createTime = student.getCreateTime();
			String time = DateUtil.getTime(createTime);
			// When DateUtil yields empty text, e.g. for a missing createTime, the time view is
			// hidden instead of showing a blank.
			if(!TextUtils.isEmpty(time)) {
				holder.tvTime.setText(time);
				holder.tvTime.setVisibility(View.VISIBLE);
			}else {
				holder.tvTime.setVisibility(View.GONE);
			}

			return convertView;
		}
		
	}
	
	static class ViewHolder {

		public View divider;
		public RoundImageView riv_head;
		public TextView tvName;
		public TextView tvTime;

	}
	
}
