/*
 * Lets the user pick a payment receiving account from a list passed in by the caller. Tapping a
 * row stores its position in shared preferences under a key scoped to the role, returns the
 * position with result code 10004, and closes the screen. The adapter reads the same key each time
 * it draws a row. It colours the stored row green and the rest grey, so the last choice stays
 * marked on later visits.
 */
package com.app.activity.pelviza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;

import java.util.List;
import java.util.Map;

/**
 * 教育缴费收款账户
 */
public class EduPaymentAccountActivity extends BaseActivity {
	private PullListView mListView;
	private List<Map<String, String>> accountList;
	/**
	 * This hides Activity.RESULT_OK inside this class, so setResult here returns 10004 rather than
	 * -1, and callers must compare against this constant.
	 */
	public static final int RESULT_OK = 10004;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_base_pull);
		initView();
		initData();
	}

	public void initView() {
		mListView = (PullListView) findViewById(R.id.pullListView);
		TopNavigationBar navigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		navigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		navigationBar.getTitleTextView().setText("设置收款账户");
		// Both pull gestures are turned off, so the list never refreshes or pages.
		mListView.setPullDownEnable(false);
		mListView.setPullUpEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The key is the role id followed by "id"; for example, role id 42 gives "42id",
				// so each role keeps its own choice.
				SPUtils.put(getBaseContext(), RequestUtil.getRoleId() + "id", position);
				Intent intent = new Intent();			
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.edu_payment_account_line_bg)));
		mListView.setDividerHeight(DisplayUtil.dip2px(0.5f));
		mListView.setBackgroundColor(getResources().getColor(R.color.homework_assign_background_gray));

	}

	public void initData() {
		if(getIntent() != null){
			//收款账户list 	
			accountList = (List<Map<String, String>>) getIntent().getSerializableExtra("accountList");
		}
		EduPaymentAccountListAdapter adapter = new EduPaymentAccountListAdapter(
				this, accountList);
		mListView.setAdapter(adapter);
	}

	public class EduPaymentAccountListAdapter extends BaseAdapter {

		private Activity mContext;
		private List<Map<String, String>> list;
		private int id;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public EduPaymentAccountListAdapter(Activity context,
				List<Map<String, String>> list) {
			this.mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			private TextView txtAccountName;
			private RelativeLayout lyEduPaymentAccount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// A row is inflated only when no recycled view is given; a recycled view reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(mContext,
						R.layout.item_edu_payment_create_account, null);
				holder.txtAccountName = (TextView) view
						.findViewById(R.id.txt_account_name);
				holder.lyEduPaymentAccount = (RelativeLayout) view
						.findViewById(R.id.ly_edu_payment_account);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.txtAccountName.setText(list.get(position).get("name"));
			// A new selector is built on each bind: white normally, with a tint while pressed.
			holder.lyEduPaymentAccount.setBackgroundDrawable(SelectorUtil
					.createSelector(getBaseContext(), R.color.white,
							R.color.edu_payment_account_press_bg, 0));
			// The stored choice is read on every row draw and kept in the id field. With nothing
			// saved, the default 0 marks the first row.
			id = (int) SPUtils.get(getBaseContext(), RequestUtil.getRoleId() + "id", 0);
			if(id == position ){
				holder.txtAccountName.setTextColor(getResources().getColor(R.color.txt_green));
			}else{
				holder.txtAccountName.setTextColor(getResources().getColor(R.color.eng_txt_gray));
			}
			return view;
		}
	}
}
