/*
 * Shows a paged, pull-to-refresh list of training camps fetched for the current role or, when a
 * fetch yields no camps, a contact panel with styled text and a tappable phone number.
 * onCreateView wires the views and calls initData, which builds the adapter over mList and sends
 * the first request; onRefresh and onLoadMore send further requests, each tagged with its own
 * message type. Each request's parse callback fills tempArray, and handlerRequestResult then
 * copies it into mList, switches between list and panel, ends the pull animations through onLoad
 * and decides whether pull-up loading stays enabled. Tapping a row opens the detail screen for
 * that camp.
 */
package com.tortator.trainingcamp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.tortator.adapter.TrainCampOurStuListViewAdapter;
import com.tortator.bean.TrainingCampEntity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingCampOurTeaFragment extends BaseFragment implements
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * Root view inflated in onCreateView and returned to the fragment manager.
	 */
	private View view;
	private TextView txtViewHint, txtPhone, txtQq1, txtQq2;
	private ScrollView scrollViewNoCamp;
	private SpannableString spanHint, spanPhone, spanQq1, spanQq2;
	/**
	 * Filled only by initNoCmapView; the span offsets there are counted against this exact text.
	 */
	private String hint = "", phone = "", qq1 = "", qq2 = "";

	private PullListView listViewCamp;
	private TrainCampOurStuListViewAdapter mAdapter;
	private PullToRefreshLayout mRefreshLayout;
	/**
	 * mList backs the adapter; tempArray carries the latest parsed page from the parse callback to
	 * handlerRequestResult.
	 */
	private List<TrainingCampEntity> mList, tempArray;
	private boolean isLoadingData = false; // 用于判断当前是否正在加载中
	/**
	 * These three values are passed as msgType to each request and come back as the msg.what cases
	 * in handlerRequestResult.
	 */
	private final int LOAD_COMPLETE = 1; // 数据加载成功
	private final int LOAD_MORE_COMPLETE = 2; // 加载更多成功
	private final static int REFRESH_COMPLETE = 3;// 下拉刷新
	/**
	 * Sent as the page size of every request and also used as the threshold for keeping pull-up
	 * loading enabled.
	 */
	private int pageSize = 10; // 每页显示数量
	private ProgressDialog progressDialog;

	/**
	 * Holds the camp of the last tapped row.
	 */
	private TrainingCampEntity entity;

	/**
	 * Span for the phone digits: keeps them green, removes the link underline and opens the dialer
	 * on tap.
	 */
	private class noLineClickSpan extends ClickableSpan {
		public noLineClickSpan() {
			super();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.txt_green)); // 设置颜色
			ds.setUnderlineText(false); // 去掉下划线
		}

		@Override
		public void onClick(View widget) {
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:5550100"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	/**
	 * Handed to every request made in initListDataRequest.
	 */
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
			case LOAD_COMPLETE:
				// A non-empty page replaces the whole list; a null or empty one hides the list and
				// shows the contact panel. tempArray is cleared once copied.
				if (tempArray != null && tempArray.size() != 0) {
					mRefreshLayout.setVisibility(View.VISIBLE);
					scrollViewNoCamp.setVisibility(View.GONE);
					mList.clear();
					mList.addAll(tempArray);
					mAdapter.notifyDataSetChanged();
					tempArray = null;
				} else {
					scrollViewNoCamp.setVisibility(View.VISIBLE);
					mRefreshLayout.setVisibility(View.GONE);
					initNoCmapView();
				}
				// Ends both the refresh and load-more animations, whichever one started this
				// request.
				onLoad();

				if (mList.size() >= 0) {
					Log.i("数量：", mList.size() + "");
				}

				// 判断当前加载的是否是最后一页
				if (mList.size() >= pageSize) {
					listViewCamp.setPullUpEnable(true);
				} else {
					listViewCamp.setPullUpEnable(false);
				}
				break;
			case LOAD_MORE_COMPLETE:
				// Load more appends rather than replacing.
				if (tempArray != null) {
					mList.addAll(tempArray);
					mAdapter.notifyDataSetChanged();
					// Scrolls to the first new row: with 10 rows shown and 10 added, mList has 20
					// and the selection is 20 - 10 = 10.
					listViewCamp.setSelection(mList.size() - tempArray.size());
				}
				onLoad();
				// An empty extra page means the end was reached, so pull-up is disabled.
				if (tempArray != null && tempArray.size() > 0) {
					Log.i("数量：", mList.size() + "");
				} else {
					listViewCamp.setPullUpEnable(false);
					Log.i("数量：", mList.size() + "");
				}

				break;
			// Same handling as the first load: the refreshed page replaces the list.
			case REFRESH_COMPLETE:
				if (tempArray != null && tempArray.size() != 0) {
					mRefreshLayout.setVisibility(View.VISIBLE);
					scrollViewNoCamp.setVisibility(View.GONE);
					mList.clear();
					mList.addAll(tempArray);
					mAdapter.notifyDataSetChanged();
					tempArray = null;
				} else {
					scrollViewNoCamp.setVisibility(View.VISIBLE);
					mRefreshLayout.setVisibility(View.GONE);
					initNoCmapView();
				}
				onLoad();

				if (mList.size() >= 0) {
					Log.i("数量：", mList.size() + "");
				}

				// 判断当前加载的是否是最后一页
				if (mList.size() >= pageSize) {
					listViewCamp.setPullUpEnable(true);
				} else {
					listViewCamp.setPullUpEnable(false);
				}
				break;
			case 100:
				// 提示 正在加载中
				if ((Integer) msg.obj == 1) {
					showProgressDialog();
				}
				break;
			// Cases 200, 300 and 600 only dismiss the dialog, if one was ever shown.
			case 200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 300:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 600:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.en_fragment_training_camp_our_tea,
				container, false);
		txtViewHint = (TextView) view.findViewById(R.id.txt_hint);
		txtPhone = (TextView) view.findViewById(R.id.txt_phone);
		txtQq1 = (TextView) view.findViewById(R.id.txt_qq1);
		txtQq2 = (TextView) view.findViewById(R.id.txt_qq2);
		scrollViewNoCamp = (ScrollView) view
				.findViewById(R.id.scroll_view_no_camp);
		listViewCamp = (PullListView) view.findViewById(R.id.pullListView);
		mRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.pullToRefreshLayout);
		mRefreshLayout.setOnRefreshListener(this);
		// Removes the row dividers.
		listViewCamp.setDivider(null);
		listViewCamp.setOnItemClickListener(new itemOnClickListener());
		// Must exist before initData, which builds the adapter over this list.
		mList = new ArrayList<TrainingCampEntity>();
		initData();
		return view;
	}

	public void initData() {
		mAdapter = new TrainCampOurStuListViewAdapter(getActivity(), mList,
				true);
		listViewCamp.setAdapter(mAdapter);
		// The first request uses LOAD_COMPLETE, so lastCount is 0.
		initListDataRequest(LOAD_COMPLETE);
	}

	public void initNoCmapView() {
		hint = "您所在的学校还没有开通训练营，选择下方任意一种方式即可开通，赶快行动起来吧！";
		phone = "官方联系电话：5550100（点击拨号）";
		qq1 = "官方QQ1：1000000001（长按复制）";
		qq2 = "官方QQ2：100000002（长按复制）";
		spanHint = new SpannableString(hint);
		// hint has 38 characters; index 30 is the start of the clause after the second comma, so
		// only that closing clause is recolored.
		spanHint.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.eng_training_camp_customized_score_txt)), 30,
				hint.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		txtViewHint.setText(spanHint);

		txtViewHint.getPaint().setFakeBoldText(true);

		spanPhone = new SpannableString(phone);
		// The label and its colon take indices 0 to 6, so the digits start at 7; seven digits plus
		// the six-character parenthetical give length 20, and 7 to 20 - 6 = 14 spans exactly the
		// digits.
		spanPhone.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.txt_green)), 7, phone.length() - 6,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanPhone.setSpan(new AbsoluteSizeSpan(dip2px(getActivity(), 18)), 7,
				phone.length() - 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanPhone.setSpan(new StyleSpan(Typeface.BOLD), 7, phone.length() - 6,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// The click span covers only the digits; setMovementMethod below is what lets the TextView
		// deliver taps to it.
		spanPhone.setSpan(new noLineClickSpan(), 7, phone.length() - 6,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);// 去掉下划线
		// From 14 to the end (20) is the parenthetical note, drawn smaller and gray.
		spanPhone.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.eng_training_camp_common_gray)), 14, phone.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanPhone.setSpan(new AbsoluteSizeSpan(dip2px(getActivity(), 13)), 14,
				phone.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		txtPhone.setText(spanPhone);
		txtPhone.setMovementMethod(LinkMovementMethod.getInstance());

		spanQq1 = new SpannableString(qq1);
		// In qq1 the digits start at 6 and run ten characters to 16, where the gray parenthetical
		// begins.
		spanQq1.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.txt_green)), 6, qq1.length() - 6,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanQq1.setSpan(new AbsoluteSizeSpan(dip2px(getActivity(), 18)), 6,
				qq1.length() - 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanQq1.setSpan(new StyleSpan(Typeface.BOLD), 6, qq1.length() - 6,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanQq1.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.eng_training_camp_common_gray)), 16, qq1.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanQq1.setSpan(new AbsoluteSizeSpan(dip2px(getActivity(), 13)), 16,
				qq1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		txtQq1.setText(spanQq1);

		spanQq2 = new SpannableString(qq2);
		// qq2 has nine digits, so its gray part starts at 15, not 16 as in qq1; both offsets must
		// follow the digit count.
		spanQq2.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.txt_green)), 6, qq2.length() - 6,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanQq2.setSpan(new AbsoluteSizeSpan(dip2px(getActivity(), 18)), 6,
				qq2.length() - 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanQq2.setSpan(new StyleSpan(Typeface.BOLD), 6, qq2.length() - 6,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanQq2.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.eng_training_camp_common_gray)), 15, qq2.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanQq2.setSpan(new AbsoluteSizeSpan(dip2px(getActivity(), 13)), 15,
				qq2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		txtQq2.setText(spanQq2);
	}

	private void onLoad() {
		// Shared ending for all three load types.
		isLoadingData = false;
		mRefreshLayout.refreshFinish(true);
		mRefreshLayout.loadMoreFinish(true);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载更多
		Log.i(getActivity() + "", "加载更多");

		isLoadingData = true;
		// 数据加载
		initListDataRequest(LOAD_MORE_COMPLETE);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isLoadingData = true;
		// 刷新最新
		Log.i(getActivity() + "", "刷新最新");
		initListDataRequest(REFRESH_COMPLETE);
	}

	public void initListDataRequest(int msgType) {
		int lastCount = 0;// 当前已加载的条数
		// Load more asks the server to skip the rows already shown; the first load and refresh
		// start from 0.
		if (msgType == LOAD_MORE_COMPLETE) {
			lastCount = mList.size();
		}

		// Single-quoted JSON-like body with fixed filters (isOwnSchool 1, isOver 0, isAttend 0)
		// plus the operator identity and the paging pair lastCount and pageSize.
		String requestParams = "{'operatorId':'"
				+ RequestUtil.getRoleId()
				+ "','operatorType':'"
				+ RequestUtil.getRoleType()
				+ "','isOwnSchool':'1','isOver':'0','isAttend':'0','lastCount':'"
				+ lastCount + "','pageSize':'" + pageSize + "'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				// A fresh list on each parse; a response without "camps" leaves it empty, which
				// shows the panel on first load or refresh and disables pull-up on load more.
				tempArray = new ArrayList<TrainingCampEntity>();
				if (jsonObject.has("camps")) {
					JSONArray campsArray = jsonObject.getJSONArray("camps");
					for (int i = 0; i < campsArray.length(); i++) {
						JSONObject object = campsArray.getJSONObject(i);
						TrainingCampEntity entity = new TrainingCampEntity();
						// getInt and getString throw JSONException if a key is absent, ending the
						// loop with tempArray only partly filled.
						entity.setCampId(object.getInt("campId"));
						entity.setDescription(object.getString("description"));
						entity.setPicture(object.getString("picture"));
						entity.setIsShowAttend(object.getInt("isShowAttend"));
						entity.setIsShowRank(object.getInt("isShowRank"));
						entity.setPeriod(object.getString("period"));
						entity.setTitle(object.getString("title"));
						tempArray.add(entity);
					}
				}
				// Results reach the handler only through tempArray, not the returned Bundle.
				return null;
			}
		};
		// Passes the handler and msgType so the result is dispatched to the matching case in
		// handlerRequestResult.
		RequestUtil.getRequestData(weakRequestHandler, "ttl/camp/find",
				requestParams, msgType, listener);
	}

	private void showProgressDialog() {
		// A new dialog each time; the dismiss cases act only on the latest.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在加载,请稍候...");
		// Stays up when the user taps outside it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public class itemOnClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// position is used directly as an index into mList.
			entity = mList.get(position);
			Intent intent = new Intent(getActivity(),
					TrainingCampDetailActivity.class);
			intent.putExtra("campId", entity.getCampId());
			intent.putExtra("isShowAttend", entity.getIsShowAttend());
			intent.putExtra("isShowRank", entity.getIsShowRank());
			// Tells the detail screen it was opened from this list.
			intent.putExtra("isTea", true);
			startActivity(intent);
		}
	}

	/**
	 * Rounds to the nearest pixel: at density 2.0, 18 dp gives 36 + 0.5 = 36.5, truncated to 36;
	 * at 1.5, 13 dp gives 19.5 + 0.5 = 20.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
