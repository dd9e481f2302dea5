/*
 * Shows the current user's blacklist, filled first from the local database and then replaced by
 * the server response. Tapping a row opens that user's profile, and a long press offers deletion.
 * mItems is the one list shared with the adapter, so every change is made to it in place and
 * followed by notifyDataSetChanged(). The server callback holds the activity only weakly and does
 * nothing once the activity has been collected.
 */
package com.app.activity.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.profile.NewProfileActivity;
import com.app.core.BaseActivity;
import com.app.core.UserServ;
import com.app.packet.BlackListPacketAccesser;
import com.app.packet.BlackUserItem;
import com.app.util.DatabaseUtil;
import com.app.util.DateUtil;
import com.app.widget.NormalItemView;
import com.altavio.youxuetong.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * app黑名单
 */
public class BlackListActivity extends BaseActivity {

	private ListView mListView;
	private String mHiNum;
	private ProgressBar mProgressBar;
	private BaseAdapter mAdapter;
	/**
	 * The same instance is handed to BlackListAdapter; assigning a new list here would leave the
	 * adapter showing the old one.
	 */
	private List<BlackUserItem> mItems = new ArrayList<BlackUserItem>();
	private TextView mTxtDel;

	private AlertDialog mAlertMenu = null;
	/**
	 * Row index picked by the last long press, or -1 when none; the delete click reads it and then
	 * resets it.
	 */
	private int longposition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);

		mListView = (ListView) findViewById(R.id.list);
		mHiNum = UserServ.getUsername();
		// 黑名单列表初始化
		initUserListFromDb();

		mProgressBar = (ProgressBar) findViewById(R.id.pgrLoading);

		findViewById(R.id.btnTopBarLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created after initUserListFromDb() has already filled mItems, so the cached rows appear
		// on first layout.
		mAdapter = new BlackListAdapter(mItems);
		mListView.setAdapter((BlackListAdapter) mAdapter);

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
				Log.d("mListView", position + "");
				longposition = position;
				showAlert();
				return true;
			};
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BlackUserItem item = (BlackUserItem) mListView.getAdapter().getItem(position);
				Intent intent = new Intent(BlackListActivity.this, NewProfileActivity.class);
				intent.putExtra("HiNum", item.getHiNum());
				startActivity(intent);
			}
		});

		// 请求服务器进行用户列表的更新
		BlackListPacketAccesser.obtain(mHiNum, new BlackListObtainListener(this));
		mListView.setDividerHeight(0);
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * 弹出对话框
	 */
	private void showAlert() {

		// The dialog and its delete listener are built once and reused. The listener reads
		// longposition when clicked, not when created, so it acts on the latest long-pressed row.
		if (mAlertMenu == null) {
			mAlertMenu = new AlertDialog.Builder(this).create();
			View view = LayoutInflater.from(this).inflate(R.layout.alert_msg_menu, null);
			mTxtDel = (TextView) view.findViewById(R.id.del);
			mAlertMenu.setView(view);
			mTxtDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAlertMenu.dismiss();
					if (longposition > -1) {
						// Removes the row locally first and asks the server to delete that user's
						// number; the adapter is refreshed right after so the row disappears.
						BlackUserItem remove = mItems.remove(longposition);
						BlackListPacketAccesser.delete(mHiNum, remove.getHiNum());
						mAdapter.notifyDataSetChanged();
					}
					longposition = -1;
				}
			});
		}

		mAlertMenu.show();
	}

	// 黑名单列表初始化
	private void initUserListFromDb() {
		DatabaseUtil mUserDb = new DatabaseUtil();
		mUserDb.open();
		List<Bundle> dataList = mUserDb.queryBlacklist(mHiNum);
		mUserDb.close();

		// A null result leaves the list empty; the server request in onCreate still runs
		// afterwards.
		if (dataList == null) {
			return;
		}

		for (int i = 0; i < dataList.size(); i++) {
			Bundle user = dataList.get(i);
			BlackUserItem item = new BlackUserItem();
			// Maps database column names to item fields. A column missing from the bundle gives a
			// null field, which getView skips for province, city and career.
			item.setHiNum(user.getString("hino"));
			item.setNickname(user.getString("username"));
			item.setAddTime(user.getString("blacktime"));
			item.setAge(user.getString("age"));
			item.setAvatar(user.getString("head"));
			item.setCareer(user.getString("career"));
			item.setProvince(user.getString("province"));
			item.setCity(user.getString("city"));
			item.setSex(user.getString("sex"));
			mItems.add(item);
		}
	}

	private ProgressBar getProgressBar() {
		return mProgressBar;
	}

	private void updateUserList(List<BlackUserItem> userItems) {
		// A null list from the server leaves the current rows, including those loaded from the
		// database, untouched; an empty list clears them.
		if (userItems != null) {
			mItems.clear();
			mItems.addAll(userItems);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 黑名单列表适配器
	 */
	public class BlackListAdapter extends BaseAdapter {
		private List<BlackUserItem> data;

		public BlackListAdapter(List<BlackUserItem> data) {
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int location) {
			return data.get(location);
		}

		public long getItemId(int location) {
			return location;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View resultView = convertView;
			BlackUserItem item = (BlackUserItem) getItem(position);
			if (item != null) {
				NormalItemView itemView = null;
				// A new row view is created only when no recycled one is given. setIsMsgItem and
				// showSex() run only then, so recycled views keep those settings.
				if (convertView == null) {
					itemView = new NormalItemView(BlackListActivity.this);
					itemView.setIsMsgItem(false);
					resultView = itemView;
					itemView.showSex();
				} else {
					itemView = (NormalItemView) convertView;
				}
				itemView.setAvatar(item.getAvatar());// 用户头像初始化
				itemView.setTopLeftText(item.getNickname());

				// Builds "province city career", skipping null parts. For province "P", city null
				// and career "C", the text is "P C".
				StringBuffer sb = new StringBuffer();
				if (item.getProvince() != null) {
					sb.append(item.getProvince());
					sb.append(" ");
				}
				if (item.getCity() != null) {
					sb.append(item.getCity());
					sb.append(" ");
				}
				if (item.getCareer() != null) {
					sb.append(item.getCareer());
				}

				itemView.setBottomText(sb.toString());
				// The sex flag is true only when the stored sex string equals the literal shown;
				// any other value, including null, passes false.
				itemView.setSex_Age("男".equals(item.getSex()), item.getAge());
				itemView.setTopRightText(DateUtil.getShorTime(item.getAddTime()));
			}
			return resultView;
		}
	}

	/**
	 * Static, so it holds no hidden reference to the activity; the WeakReference lets the activity
	 * be collected while the request is still running.
	 */
	private static class BlackListObtainListener implements BlackListPacketAccesser.OnBlackListObtainListener {
		private final WeakReference<BlackListActivity> mActivity;

		public BlackListObtainListener(BlackListActivity activity) {
			mActivity = new WeakReference<BlackListActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onComplete(boolean hasError, Bundle data) {

			BlackListActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}

			ProgressBar progress = activity.getProgressBar();
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}

			// The bar is hidden on both success and failure, before the result is handled.
			if (hasError) {
				Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
			} else {
				if (data != null) {
					if (data.containsKey("users")) {
						// Only a bundle with a users entry replaces the list; that entry is cast
						// unchecked to an ArrayList of BlackUserItem.
						activity.updateUserList((ArrayList<BlackUserItem>) data.getSerializable("users"));
					}
				}
			}
		}

		@Override
		public void onStart() {
			BlackListActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			ProgressBar progress = activity.getProgressBar();
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
		}
	}
}
