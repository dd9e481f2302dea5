/*
 * Runs the mute ("gag") settings screen for one group chat, which arrives as a GroupChat in the
 * intent extra. A slide switch turns muting of the whole group on or off, a row opens
 * GroupGagPartActivity to mute chosen members, and a list shows muted members with per-member and
 * remove-all unmute buttons. On every onResume the switch state is fetched through mRequestHandler
 * and the muted list through weakRequestHandler. Requests are JSON-like strings with single
 * quotes: group type 3 sends groupId with the caller's roleId/roleType and identifies members by
 * roleId, while other types send classId and identify members by id. Sliding is disabled while a
 * whole-group request is pending.
 */
package com.zalterix.moments.activity.groupchat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.core.RequestUtil.ParseJsonInterfaceListener;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.widget.SlideSwitch;
import com.zalterix.moments.widget.SlideSwitch.SlideListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupGagSettingActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = GroupGagSettingActivity.class.getSimpleName();

	/**
	 * Key of the GroupChat extra this screen reads; gagPart passes the same object on under the
	 * same key.
	 */
	public static final String INTENT_EXTRA_KEY_GROUP_CHAT = "INTENT_EXTRA_KEY_GROUP_CHAT";

	/**
	 * Request codes, used as msg.what for parsed results and as msg.obj of the status-100 message
	 * so the right loading text can be chosen.
	 */
	private static final int GET_GROUP_MEMBER_LIST = 1;
	private static final int IF_ALL_GAG_OPEN = 15;
	private static final int SET_ALL_GAG = 16;
	private static final int REMOVE_GAG_MEMBER = 17;
	private static final int REMOVE_ALL_GAG_MEMBER = 18;

	private SlideSwitch switchGagAll;
	private LinearLayout llGagPart;
	private LinearLayout llGagMember;
	private TextView tvRemoveAll;
	private ListView lvGagMember;
	private MyAdapter mAdapter;

	private ArrayList<GroupMemberWithGag> mMemberList = new ArrayList<GroupMemberWithGag>();
	private GroupChat groupChat;
	/**
	 * Whole-group mute state as last confirmed by the server; the switch is reset to this value
	 * after any failed toggle.
	 */
	private boolean ifAllGagOpen;
	/**
	 * Index of the row whose single-member unmute request is pending; the success branch removes
	 * the row at this index.
	 */
	private int clickPosition;

	/**
	 * Receives only the status messages and SET_ALL_GAG result of changeAllGagState; 100, 200, 300
	 * and 600 are RequestUtil status codes.
	 */
	private Handler mGagAllSwitchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// 操作中
				RequestUtil.showDialog(GroupGagSettingActivity.this, "正在操作...");
				break;
			case 200:
				RequestUtil.disDialog();
				break;
			case 300:
				// 错误
				RequestUtil.Toast(getApplicationContext(), 300);
				// Putting back the stored state undoes the user's slide and makes the switch
				// slidable again.
				setSwitch(ifAllGagOpen);
				break;
			case SET_ALL_GAG:
				String result = msg.getData().getString("result");
				if ("success".equals(result)) {
					// On success the stored state is flipped before the toast reads it: e.g. false
					// becomes true, so the "enabled" text is shown; the muted list is then
					// reloaded.
					setSwitch(!ifAllGagOpen);

					if (ifAllGagOpen) {
						Toast.makeText(GroupGagSettingActivity.this, "全员禁言已开启", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(GroupGagSettingActivity.this, "全员禁言已关闭", Toast.LENGTH_SHORT).show();
					}
					getGagedGroupMemberList();
				} else {
					// On failure result holds the server's "state" text, shown as-is.
					Toast.makeText(GroupGagSettingActivity.this, result, Toast.LENGTH_SHORT).show();
					setSwitch(ifAllGagOpen);
				}
				break;
			case 600:
				// Handled like 300: toast the code and revert the switch.
				RequestUtil.Toast(getApplicationContext(), 600);
				setSwitch(ifAllGagOpen);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置开关
	 */
	private void setSwitch(boolean isOpen) {
		ifAllGagOpen = isOpen;
		switchGagAll.setSlideListener(null);
		switchGagAll.setState(isOpen);
		switchGagAll.setSlideListener(slideListener);
		switchGagAll.setSlideable(true);
	}

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case 100:
			// 操作中
			switch ((Integer) msg.obj) {
			case GET_GROUP_MEMBER_LIST:
				// 获取群成员列表
				RequestUtil.showDialog(GroupGagSettingActivity.this, "正在加载数据...");
				break;
			case REMOVE_GAG_MEMBER:
				// 移除禁言群员
				RequestUtil.showDialog(GroupGagSettingActivity.this, "正在操作...");
				break;
			case REMOVE_ALL_GAG_MEMBER:
				// 移除全部禁言成员
				RequestUtil.showDialog(GroupGagSettingActivity.this, "正在操作...");
				break;

			default:
				break;
			}
			break;
		case GET_GROUP_MEMBER_LIST:
			// 获取群成员列表
			ArrayList<GroupMemberWithGag> list = (ArrayList<GroupMemberWithGag>) msg.getData().get("Member");
			// A null list keeps the current rows; a failed parse gives an empty list, which clears
			// them.
			if (list != null) {
				mMemberList.clear();
				mMemberList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
			// The whole muted-members section is hidden when no one is listed.
			if (mMemberList.size() > 0) {
				llGagMember.setVisibility(View.VISIBLE);
			} else {
				llGagMember.setVisibility(View.GONE);
			}
			break;
		case REMOVE_GAG_MEMBER:
			// 移除禁言群员
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				Toast toast = Toast.makeText(GroupGagSettingActivity.this, "解除禁言成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Removes by the stored index, so the list must not change between the tap and
				// this result.
				mMemberList.remove(clickPosition);
				onRemoveSuccess();
			} else {
				Toast.makeText(GroupGagSettingActivity.this, result, Toast.LENGTH_SHORT).show();
			}
			break;
		case REMOVE_ALL_GAG_MEMBER:
			// 移除全部禁言成员
			String result2 = msg.getData().getString("result");
			// Remove-all success empties the local list without reloading it from the server.
			if ("success".equals(result2)) {
				Toast toast = Toast.makeText(GroupGagSettingActivity.this, "解除禁言成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mMemberList.clear();
				onRemoveSuccess();
			} else {
				Toast.makeText(GroupGagSettingActivity.this, result2, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for the opposite of the stored state: ifAllGagOpen false gives silentedType 1, true
	 * gives 0; the stored state only changes once the server reports success.
	 */
	private void changeAllGagState() {
		// Blocks further slides until mGagAllSwitchHandler restores the switch.
		switchGagAll.setSlideable(false);
		int silentedType = ifAllGagOpen ? 0 : 1;// 0：解除禁言 1：开始禁言
		String requestData;
		if (groupChat.getGroupType() == 3) {
			requestData = "{" + "'roleId':" + "'" + RequestUtil.getRoleId() + "'," + "'roleType':" + "'"
					+ RequestUtil.getRoleType() + "'," + "'silentedType':" + "'" + silentedType + "'," + "'groupId':" + "'"
					+ groupChat.getGroupId() + "'," + "'studentIds':" + "''" + "}";
		} else {
			requestData = "{" + "'silentedType':" + "'" + silentedType + "'," + "'classId':" + "'"
					+ groupChat.getGroupId() + "'," + "'studentIds':" + "''" + "}";
		}

		// A "result" of "success" is passed on as "success"; anything else is replaced by the
		// response's "state" text for display.
		RequestUtil.ParseJsonInterfaceListener LISTENER = new ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject j) throws Exception {

				String code = j.getString("result");
				String result = "";
				if ("success".equals(code)) {
					result = "success";
				} else {
					result = j.getString("state");
				}

				Bundle data = new Bundle();
				data.putString("result", result);
				return data;
			}
		};
		// Results go to mGagAllSwitchHandler, not weakRequestHandler, so the SET_ALL_GAG branch
		// there handles them.
		RequestUtil.getRequestWithErrorData(mGagAllSwitchHandler, "member/silent/update/status", requestData,
				SET_ALL_GAG, LISTENER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_gag_setting);
		// Every request reads groupChat, so this extra must be present.
		groupChat = (GroupChat) getIntent().getSerializableExtra(INTENT_EXTRA_KEY_GROUP_CHAT);

		initTopBar();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both loads run on each return to the screen, including coming back from
		// GroupGagPartActivity.
		ifAllGagOpen();
		getGagedGroupMemberList();
	}

	/**
	 * 获取已经禁言的群员列表
	 */
	private void getGagedGroupMemberList() {
		String requestData;
		// The body always carries type '1'; only the id key differs by group type.
		if (groupChat.getGroupType() == 3) {
			requestData = "{" + "'type':" + "'1'," + "'groupId':" + "'" + groupChat.getGroupId() + "'" + "}";
		} else {
			requestData = "{" + "'type':" + "'1'," + "'classId':" + "'" + groupChat.getGroupId() + "'" + "}";
		}
		ParseJsonInterfaceListener LISTENER = new ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject j) throws Exception {

				String code = j.getString("result");
				ArrayList<GroupMemberWithGag> list = new ArrayList<GroupMemberWithGag>();
				// When result is not "success" the empty list is returned.
				if ("success".equals(code)) {
					// 首先解析群员列表
					if (groupChat.getGroupType() == 3) {
						JSONArray array = j.getJSONArray("members");
						for (int i = 0; i < array.length(); i++) {
							JSONObject groupMember = array.getJSONObject(i);

							// 初始化参数
							String memberId = groupMember.getString("id");
							String groupRoleId = groupMember.getString("roleId");
							String groupRoleType = groupMember.getString("roleType");
							String groupMemberName = groupMember.getString("name");
							String type = groupMember.getString("type");
							String groupMemberHead = groupMember.getString("head");
							String gagState = groupMember.getString("isQuiet");
							GroupMemberWithGag member = new GroupMemberWithGag(memberId, groupMemberName,
									groupMemberHead, gagState, groupRoleId, groupRoleType, (type));
							list.add(member);
						}
					} else {
						JSONArray array = j.getJSONArray("students");
						for (int i = 0; i < array.length(); i++) {
							JSONObject groupMember = array.getJSONObject(i);

							// 初始化参数
							String id = groupMember.getString("id");
							String name = groupMember.getString("name");
							String head = groupMember.getString("head");
							String isQuiet = groupMember.getString("isQuiet");
							String classId = groupMember.getString("classId");
							GroupMemberWithGag member = new GroupMemberWithGag(id, name, head, isQuiet, classId);
							list.add(member);
						}
					}
				}
				Bundle data = new Bundle();
				data.putSerializable("Member", list);
				return data;
			}
		};
		// Sent through weakRequestHandler, so the GET_GROUP_MEMBER_LIST branch of
		// handlerRequestResult receives the list.
		RequestUtil.getRequestData(weakRequestHandler, "member/silent/silentedList", requestData,
				GET_GROUP_MEMBER_LIST, LISTENER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_gagPart:
			gagPart();
			break;
		case R.id.tv_removeAll:
			removeAllGagMember();
			break;
		default:
			break;
		}
	}

	/**
	 * 移除全部的禁言成员
	 */
	private void removeAllGagMember() {
		// 首先拼接所有的id
		String ids = "";
		// Joins ids with commas, e.g. rows a, b, c give "a,b,c"; an empty list gives "".
		if (groupChat.getGroupType() == 3) {
			for (int i = 0; i < mMemberList.size(); i++) {
				ids = (i == 0) ? (ids + mMemberList.get(i).getRoleId()) : (ids + ("," + mMemberList.get(i).getRoleId()));
			}
		} else {
			for (int i = 0; i < mMemberList.size(); i++) {
				ids = (i == 0) ? (ids + mMemberList.get(i).getId()) : (ids + ("," + mMemberList.get(i).getId()));
			}
		}

		// silentedType is fixed at 0, the value changeAllGagState uses to lift muting.
		String requestData;
		if (groupChat.getGroupType() == 3) {
			requestData = "{" + "'roleId':" + "'" + RequestUtil.getRoleId() + "'," + "'roleType':" + "'"
					+ RequestUtil.getRoleType() + "'," + "'silentedType':" + "'" + 0 + "'," + "'groupId':" + "'"
					+ groupChat.getGroupId() + "'," + "'studentIds':" + "'" + ids + "'" + "}";
		} else {
			requestData = "{" + "'silentedType':" + "'" + 0 + "'," + "'classId':" + "'" + groupChat.getGroupId() + "',"
					+ "'studentIds':" + "'" + ids + "'" + "}";
		}
		ParseJsonInterfaceListener LISTENER = new ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject j) throws Exception {
				String code = j.getString("result");
				String result = "";
				if ("success".equals(code)) {
					result = "success";
				} else {
					result = j.getString("state");
				}

				Bundle data = new Bundle();
				data.putString("result", result);
				return data;
			}
		};
		RequestUtil.getRequestWithErrorData(weakRequestHandler, "member/silent/update/status", requestData,
				REMOVE_ALL_GAG_MEMBER, LISTENER);
	}

	/**
	 * 禁言部分组员
	 */
	private void gagPart() {
		// Choosing members to mute does nothing while the whole group is muted.
		if (ifAllGagOpen) {
			return;
		}
		Intent intent = new Intent(this, GroupGagPartActivity.class);
		intent.putExtra(INTENT_EXTRA_KEY_GROUP_CHAT, groupChat);

		startActivity(intent);
	}

	private void initView() {
		switchGagAll = (SlideSwitch) findViewById(R.id.switch_gagAll);
		// The switch stays locked until the first state check returns in mRequestHandler.
		switchGagAll.setSlideable(false);
		llGagPart = (LinearLayout) findViewById(R.id.ll_gagPart);
		llGagPart.setOnClickListener(this);
		llGagMember = (LinearLayout) findViewById(R.id.ll_gagMember);
		tvRemoveAll = (TextView) findViewById(R.id.tv_removeAll);
		tvRemoveAll.setOnClickListener(this);
		lvGagMember = (ListView) findViewById(R.id.lv_gagMember);
		mAdapter = new MyAdapter();
		lvGagMember.setAdapter(mAdapter);
	}

	/**
	 * 判断群里是否开启了全部禁言
	 */
	private void ifAllGagOpen() {
		// The listener stays detached until mRequestHandler sets the fetched state, so loading it
		// cannot trigger a toggle.
		switchGagAll.setSlideListener(null);
		String requestData;
		if (groupChat.getGroupType() == 3) {
			requestData = "{" + "'roleId':" + "'" + RequestUtil.getRoleId() + "'," + "'roleType':" + "'"
					+ RequestUtil.getRoleType() + "'," + "'groupId':" + "'" + groupChat.getGroupId() + "'" + "}";
		} else {
			requestData = "{" + "'roleId':" + "'" + RequestUtil.getRoleId() + "'," + "'roleType':" + "'"
					+ RequestUtil.getRoleType() + "'," + "'classId':" + "'" + groupChat.getGroupId() + "'" + "}";
		}
		ParseJsonInterfaceListener LISTENER = new ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject j) throws Exception {
				// Only the string "1" counts as on; any other value means off.
				boolean ifOpen = "1".equals(j.getString("isOpenSilent"));

				Bundle data = new Bundle();
				data.putBoolean("ifAllGagOpen", ifOpen);
				return data;
			}
		};

		// mRequestHandler handles only IF_ALL_GAG_OPEN, so status messages for this request are
		// ignored.
		RequestUtil.getRequestData(mRequestHandler, "group/member/checkPermission", requestData,
				IF_ALL_GAG_OPEN, LISTENER);
	}

	private void initTopBar() {
		TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.setTitleText("设置群内禁言");
		topBar.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private Handler mRequestHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IF_ALL_GAG_OPEN:
				Bundle data = msg.getData();
				ifAllGagOpen = data.getBoolean("ifAllGagOpen", false);
				// The state is set before the listener is reattached, for the same reason as in
				// setSwitch.
				switchGagAll.setState(ifAllGagOpen);
				switchGagAll.setSlideListener(slideListener);
				switchGagAll.setSlideable(true);
				break;

			default:
				break;
			}
		};
	};
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	/**
	 * 移除禁言
	 */
	private void removeGag(int position) {
		// Stored so the REMOVE_GAG_MEMBER result knows which row to drop.
		clickPosition = position;
		String ids;
		// Type 3 groups identify members by roleId, others by id, matching the ids sent by
		// removeAllGagMember.
		if (groupChat.getGroupType() == 3) {
			ids = mMemberList.get(position).getRoleId();
		} else {
			ids = mMemberList.get(position).getId();
		}

		String requestData;
		if (groupChat.getGroupType() == 3) {
			requestData = "{" + "'roleId':" + "'" + RequestUtil.getRoleId() + "'," + "'roleType':" + "'"
					+ RequestUtil.getRoleType() + "'," + "'silentedType':" + "'" + 0 + "'," + "'groupId':" + "'"
					+ groupChat.getGroupId() + "'," + "'studentIds':" + "'" + ids + "'" + "}";
		} else {
			requestData = "{" + "'silentedType':" + "'" + 0 + "'," + "'classId':" + "'" + groupChat.getGroupId() + "',"
					+ "'studentIds':" + "'" + ids + "'" + "}";
		}

		ParseJsonInterfaceListener LISTENER = new ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject j) throws Exception {
				String code = j.getString("result");
				String result = "";
				if ("success".equals(code)) {
					result = "success";
				} else {
					result = j.getString("state");
				}

				Bundle data = new Bundle();
				data.putString("result", result);
				return data;
			}
		};
		RequestUtil.getRequestWithErrorData(weakRequestHandler, "member/silent/update/status", requestData,
				REMOVE_GAG_MEMBER, LISTENER);
	}

	/**
	 * 成功移除禁言
	 */
	private void onRemoveSuccess() {
		// Any successful unmute also shows whole-group mute as off locally, without a request; the
		// listener is detached around setState for the same reason as in setSwitch.
		if (ifAllGagOpen) {
			ifAllGagOpen = false;
			switchGagAll.setSlideListener(null);
			switchGagAll.setState(false);
			switchGagAll.setSlideListener(slideListener);
		}
		// The section is hidden once the last muted member has been removed.
		if (mMemberList.size() == 0) {
			llGagMember.setVisibility(View.GONE);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds mMemberList directly, so callers must call notifyDataSetChanged after changing that
	 * list.
	 */
	private class MyAdapter extends BaseAdapter {
		private DisplayImageOptions mAvatarOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.defaulthead).showImageForEmptyUri(R.drawable.defaulthead)
				.cacheInMemory(true).cacheOnDisc(true).build();

		@Override
		public int getCount() {
			return mMemberList.size();
		}

		@Override
		public GroupMemberWithGag getItem(int position) {
			return mMemberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(GroupGagSettingActivity.this, R.layout.item_list_view_gag_member, null);
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

				// 移除禁言按钮
				holder.tvRemoveGag = (TextView) convertView.findViewById(R.id.tv_removeGag);
				// Button colors and background are set only when a row view is first inflated;
				// recycled rows keep them.
				SelectorUtil.setSelectorColor(holder.tvRemoveGag, Color.parseColor("#ffffff"),
						Color.parseColor("#3cad6b"));
				StateListDrawable sdSignDrawable = SelectorUtil.getSelector(
						SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#00000000"),
								DisplayUtil.dip2px(1), Color.parseColor("#3cad6b")),
						SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#3cad6b"), 0,
								Color.parseColor("#3cad6b")));
				holder.tvRemoveGag.setBackgroundDrawable(sdSignDrawable);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind so that a recycled row unmutes the member now shown at this
			// position.
			holder.tvRemoveGag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeGag(position);
				}
			});

			GroupMemberWithGag groupMember = getItem(position);

			ImageLoader.getInstance().displayImage(groupMember.getHead(), holder.ivAvatar, mAvatarOptions);
			holder.tvName.setText(groupMember.getName());

			return convertView;
		}
	}

	/** 开关滑动事件 */
	private SlideListener slideListener = new SlideListener() {
		@Override
		public void open() {
			changeAllGagState();
		}

		@Override
		public void close() {
			changeAllGagState();
		}
	};

	/**
	 * Caches a row's views in its tag so getView looks them up only once.
	 */
	static class ViewHolder {
		public ImageView ivAvatar;
		public TextView tvName;
		public TextView tvRemoveGag;
	}
}
