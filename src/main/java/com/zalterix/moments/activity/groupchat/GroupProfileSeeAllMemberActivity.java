/*
 * Data comes in through the launching intent and goes to the server through RequestUtil calls
 * posted to mRequestHandler. Replies come back in handlerRequestResult, which switches on the
 * request code each call was sent with. The muted-member list is a local set of role id strings,
 * filled on resume when the silent flag is set and then patched by mute and unmute replies. A
 * successful deletion shrinks the member list, refreshes the title, may rename the group from the
 * remaining members, and saves the group through GroupDaoSingleton.
 */
package com.zalterix.moments.activity.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.chat.ChatActivity;
import com.app.bean.Student;
import com.app.core.AppManager;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.packet.ProfilePacketAccesser;
import com.app.util.DatabaseUtil;
import com.app.widget.TopNavigationBar;
import com.app.widget.dialog.GroupMemberManageDialog;
import com.tortator.core.RequestUtil;
import com.altavio.dao.util.ContacterDB;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.groupchat.Dao.GroupDaoSingleton;
import com.zalterix.moments.activity.manage.StuManageDialogConfirm;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Grid of all members of one group chat, opened with the group, its member list and two permission
 * flags as intent extras. Tapping a member opens a dialog to chat with them, mute or unmute them,
 * or remove them. Mutes act on the member at itemPosition, so that field must still point at the
 * tapped member when the server reply arrives; a deletion removes the member recorded when its
 * request was sent.
 */
public class GroupProfileSeeAllMemberActivity extends BaseActivity {
	private static final String TAG = "GroupProfileSeeAllMembe";
	public static final String INTENT_EXTRA_KEY_GROUP_CHAT = "INTENT_EXTRA_KEY_GROUP_CHAT";
	public static final String INTENT_EXTRA_KEY_IS_HAVE_ADD_OR_DELETE_PERMISSION = "INTENT_EXTRA_IS_HAVE_ADD_OR_DELETE_PERMISSION";
	public static final String INTENT_EXTRA_KEY_IS_HAVE_SILENT_PERMISSION = "INTENT_IS_HAVE_SILENT_PERMISSION";

	private TopNavigationBar topBar;
	private GridView gvGroupMember;
	private GroupChat groupChat;

	/**
	 * Index into itemEntities of the most recently tapped grid cell. Every tap overwrites it, and
	 * the confirm dialog, setMemberGag and the mute replies all read it at the time they run.
	 */
	private int itemPosition;
	private boolean isHaveAddOrDeletePermission = false;
	private boolean isHaveSilentPermission = false;
	/**
	 * Request codes 1, 3, 101 and 102 serve as Message.what values in handlerRequestResult and as
	 * the obj of progress message 100, so they must stay distinct from each other and from 100.
	 */
	private static final int DELETE_MEMBER_COMPLETE = 3;
	/**
	 * The adapter reads this list directly, so the grid shrinks by removing from it and then
	 * calling notifyDataSetChanged.
	 */
	private ArrayList<GroupMember> itemEntities;
	private GroupMember deletingMember;
	private MyAdapter mAdapter;

	private static final int GET_GAGED_GROUP_MEMBER_LIST = 1;
	private static final int SET_MEMBER_GAG = 101;
	private static final int REMOVE_MEMBER_GAG = 102;
	/**
	 * Role id strings of muted members. It is only filled from the server when the silent flag is
	 * set; otherwise it stays empty and no member counts as muted.
	 */
	private ArrayList<GroupMemberWithGag> mGagedMemberList = new ArrayList<GroupMemberWithGag>();
	WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
	/**
	 * Same list object as GroupProfileActivity.haveGetProfileMessageId, so an id added on either
	 * screen blocks a duplicate profile fetch on the other.
	 */
	private ArrayList<String> haveGetProfileMessageId = GroupProfileActivity.haveGetProfileMessageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_profile_see_all_member);

		final Intent intent = getIntent();
		groupChat = (GroupChat) intent.getSerializableExtra(INTENT_EXTRA_KEY_GROUP_CHAT);
		// A missing flag reads as false, which disables removing, muting and the add button.
		isHaveAddOrDeletePermission = intent.getBooleanExtra(INTENT_EXTRA_KEY_IS_HAVE_ADD_OR_DELETE_PERMISSION, false);
		isHaveSilentPermission = intent.getBooleanExtra(INTENT_EXTRA_KEY_IS_HAVE_SILENT_PERMISSION, false);
		// The member list travels under the literal key "GroupMembers", not under one of the
		// constants above.
		itemEntities = (ArrayList<GroupMember>) intent.getSerializableExtra("GroupMembers");
		

		// initTopBar ends in configMemberCount, so an empty member list calls finish() before the
		// grid is even built.
		initTopBar();
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The muted list is requested on every resume, not only at creation; without the flag no
		// request is made at all.
		if (isHaveSilentPermission) {
			getGagedGroupMemberList();
		}
	}
	
	private void getGagedGroupMemberList() {
		String param = "";
		// Group type 3 is queried by groupId; every other type is queried as a class by classId,
		// using the same id value.
		if (groupChat.getGroupType() == 3) {
			param = "{'type':'"+1+"','groupId':'" + groupChat.getGroupId() + "'}";
		} else
			param = "{'type':'"+1+"','classId':'" + groupChat.getGroupId() + "'}";
		

		RequestUtil.ParseJsonInterfaceListener parseJson = new RequestUtil.ParseJsonInterfaceListener() {
			
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				
				ArrayList<GroupMemberWithGag> memberList = new ArrayList<GroupMemberWithGag>();
				String result = jsonObject.getString("result");
				// Any result other than success still returns an empty, non-null list, so
				// handlerRequestResult clears every local mute.
				if ("success".equals(result)) {
					if (groupChat.getGroupType() == 3) {
						JSONArray memarrArray = jsonObject.getJSONArray("members");
						for (int i = 0; i < memarrArray.length(); i++) {
							JSONObject mem = memarrArray.getJSONObject(i);
							String roleId = mem.getString("roleId");
							GroupMemberWithGag GroupMember = new GroupMemberWithGag(roleId);
							memberList.add(GroupMember);
						}
					}else{
						// Non-type-3 replies list students under "students" and carry the id in
						// "id" rather than "roleId"; both kinds end up as strings compared by
						// isBeGaged.
						JSONArray memarrArray = jsonObject.getJSONArray("students");
						for (int i = 0; i < memarrArray.length(); i++) {
							JSONObject mem = memarrArray.getJSONObject(i);
							String roleId = mem.getString("id");
							GroupMemberWithGag GroupMember = new GroupMemberWithGag(roleId);
							memberList.add(GroupMember);
						}
					}
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("Member", memberList);
				return bundle;
			}
		};
		RequestUtil.getRequestData(mRequestHandler, "member/silent/silentedList", param,
				GET_GAGED_GROUP_MEMBER_LIST, parseJson);
	}
	
	/**
	 * 
	 * @param roleId GroupMember roleId
	 * @return  已禁言，返回 true
	 */
	private boolean isBeGaged(String roleId) {
		// Linear scan by string equality, so the int group role id must be passed through
		// String.valueOf first; for example, 42 matches only an entry "42".
		boolean isBeGaged = false;
		for (GroupMemberWithGag GroupMember : mGagedMemberList) {
			if (roleId.equals(GroupMember.getRoleId())) {
				isBeGaged = true;
				break;
			}
		}
		return isBeGaged;
	}

	/**
	 * Holds a cell's two child views in its tag, so getView calls findViewById only when a cell is
	 * first inflated.
	 */
	static class ViewHolder {
		public ImageView ivAvatar;
		public TextView tvName;
	}

	private class MyAdapter extends BaseAdapter {
		private DisplayImageOptions mAvatarOptions;

		/**
		 * A failed load and an empty avatar URL both fall back to the default head image; loaded
		 * avatars are cached in memory and on disk.
		 */
		public MyAdapter() {
			mAvatarOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.defaulthead).showImageForEmptyUri(R.drawable.defaulthead)
					.cacheInMemory(true).cacheOnDisc(true).build();
		}
		@Override
		public int getCount() {
			return itemEntities.size();
		}

		@Override
		public GroupMember getItem(int position) {
			return itemEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(GroupProfileSeeAllMemberActivity.this, R.layout.item_grid_view_group_member, null);
				viewHolder = new ViewHolder();
				viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GroupMember mGroupMember = getItem(position);

			ImageLoader.getInstance().displayImage(mGroupMember.getGroupMemberHead(), viewHolder.ivAvatar, mAvatarOptions);
			viewHolder.tvName.setText(mGroupMember.getGroupMemberName());
			return convertView;
		}
	}

	private void initView() {
		gvGroupMember = (GridView) findViewById(R.id.gv_groupMember);
		mAdapter = new MyAdapter();
		gvGroupMember.setAdapter(mAdapter);
		gvGroupMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// Stored before the self check, so tapping one's own cell still moves itemPosition
				// even though no dialog opens.
				itemPosition = position;
				String roleId = RequestUtil.getRoleId();
				final int memberRoleId = itemEntities.get(itemPosition).getGroupRoleId();
				// A match means the viewer tapped their own entry, which opens no dialog.
				if(roleId.equals(String.valueOf(memberRoleId)))
					return;
				final GroupMemberManageDialog dialog = new GroupMemberManageDialog(GroupProfileSeeAllMemberActivity.this,
						isHaveAddOrDeletePermission,isHaveSilentPermission);
				dialog.setItemButtonClickListener(new GroupMemberManageDialog.OnItemButtonClickListener() {
					@Override
					public void onSend(GroupMemberManageDialog dialog) {

						ContacterDB contacterDB = new ContacterDB(GroupProfileSeeAllMemberActivity.this);
						String currentRoleId = contacterDB.getCurrentRoleUserId();
						String roleId = String.valueOf(itemEntities.get(itemPosition).getGroupRoleId());
						// -1 means the member has no local contact row, which ends in the failure
						// toast below.
						int autoId = contacterDB.queryAutoIdById(roleId, currentRoleId);
						if (autoId != -1) {
							final Student student = contacterDB.getContacter(String.valueOf(autoId));
							
							// With stored user info the chat opens at once; otherwise the profile
							// is fetched from the server first and the chat opens in the callback.
							if(DatabaseUtil.getUserInfo(student.getUid(),student.getId(),String.valueOf(student.getRoleType()))!=null){//已有联系人信息
								// 关闭聊天界面
								AppManager.getAppManager().finishActivity(ChatActivity.class);
								
								Intent intent = new Intent(GroupProfileSeeAllMemberActivity.this, ChatActivity.class);
								intent.putExtra("jid", student.getUid());
								intent.putExtra("STU", student);
								startActivity(intent);
							}else{//从服务器获取联系人信息
								// 防止重复获取相同消息的个人信息
								if (haveGetProfileMessageId.contains(student.getId())) {
									Toast.makeText(GroupProfileSeeAllMemberActivity.this, "获取联系人信息失败", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									return;
								}
								// Recorded before the request, so a second tap while it runs hits
								// the contains check above and shows the failure toast instead of
								// fetching again.
								haveGetProfileMessageId.add(student.getId());
								ProfilePacketAccesser.obtain(student.getUid(), student.getId(), String.valueOf(student.getRoleType()), null, new ProfilePacketAccesser.OnObtainListener() {
									
									@Override
									public void onComplete(boolean error, Bundle bundle) {
										
										if (error) {
											// Dropping the id on error lets a later tap retry; on
											// success the id stays in the shared list.
											haveGetProfileMessageId.remove(student.getId());
											Toast.makeText(GroupProfileSeeAllMemberActivity.this, "获取联系人信息失败", Toast.LENGTH_SHORT).show();
										} else {
											// 获取 联系人信息 成功
											// 关闭聊天界面
											AppManager.getAppManager().finishActivity(ChatActivity.class);
											
											Intent intent = new Intent(GroupProfileSeeAllMemberActivity.this, ChatActivity.class);
											intent.putExtra("jid", student.getUid());
											intent.putExtra("STU", student);
											startActivity(intent);
										}
									}
								});
							}
							
						} else {
							Toast.makeText(GroupProfileSeeAllMemberActivity.this, "获取联系人信息失败", Toast.LENGTH_SHORT).show();
						}
						// The dialog closes as soon as the fetch is sent or the chat is started,
						// without waiting for the profile callback.
						dialog.dismiss();

					}

					@Override
					public void onGag(GroupMemberManageDialog dialog) {

						dialog.dismiss();
						setMemberGag();

					}

					@Override
					public void onRemove(GroupMemberManageDialog dialog) {

						dialog.dismiss();
						// Without the add-or-delete flag, a remove tap only closes the dialog.
						if (isHaveAddOrDeletePermission) {
							initConfirmDialog();
						}

					}

					@Override
					public void onCancel(GroupMemberManageDialog dialog) {
						dialog.dismiss();
					}
				});
				
				// A member already in the muted list gets the unmute label; setMemberGag repeats
				// the same check to choose the request.
				if(isBeGaged(String.valueOf(memberRoleId)))
					dialog.setGagText("解除禁言");
				dialog.show();
			}
		});
	}
	
	
	private void setMemberGag(){
		if(!isHaveSilentPermission){
			return;
		}
		final GroupMember groupMember = itemEntities.get(itemPosition);
		String type = "1";
		int what = SET_MEMBER_GAG;
		// An already muted member flips the request to silentedType "0" with REMOVE_MEMBER_GAG,
		// instead of "1" with SET_MEMBER_GAG.
		if (isBeGaged(String.valueOf(groupMember.getGroupRoleId()))) {//已被禁言
			type = "0";
			what = REMOVE_MEMBER_GAG;
		}
		
		
		String param;
		// Type-3 groups send the member's group role id as studentIds along with the caller's
		// role; class groups send the member's getId() and classId instead.
		if (groupChat.getGroupType() == 3) {
			param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
					+ RequestUtil.getRoleType() + "','silentedType':'" + type 
					+ "','groupId':'" + groupChat.getGroupId() + "','studentIds':'"+groupMember.getGroupRoleId()+"'}";
			
		} else
			param = "{'silentedType':'" + type + "','classId':'" + groupChat.getGroupId()
					+ "','studentIds':'"+groupMember.getId()+"'}";
		
		
		RequestUtil.ParseJsonInterfaceListener parseJson = new RequestUtil.ParseJsonInterfaceListener() {
			
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				
				Bundle bundle = new Bundle();
				return bundle;
			}
		};
		RequestUtil.getRequestData(mRequestHandler, "member/silent/update/status", param,
				what, parseJson);
	
	}
	
	private void removeGagedMember(){

		String roleId = String.valueOf(itemEntities.get(itemPosition).getGroupRoleId());
		
		// Breaking right after the single removal keeps the for-each loop from continuing over a
		// list it has just changed.
		for (GroupMemberWithGag gagedMember : mGagedMemberList) {
			if(roleId.equals(gagedMember.getRoleId())){
				mGagedMemberList.remove(gagedMember);
				break;
			}
		}
	}

	private void initConfirmDialog() {
		String message = "您确认删除" + itemEntities.get(itemPosition).getGroupMemberName() + "么？";
		StuManageDialogConfirm mDialog = new StuManageDialogConfirm(this, "删除群成员", message);
		mDialog.setConfirmListerner(new MaterialConfirmtDialogUtil.ConfirmListerner() {
			@Override
			public void onConfirm() {
				// The reply is handled by the delete branch of handlerRequestResult.
				deleteMemberRequest(DELETE_MEMBER_COMPLETE);
			}

			@Override
			public void onCancel() {

			}
		});
		mDialog.show();
	}

	/**
	 * 
	 * @param what
	 *            请求码
	 */
	public void deleteMemberRequest(int what) {
		// The same member's getId() is sent as memberIds below, so the reply removes exactly the
		// member named in the request.
		deletingMember = itemEntities.get(itemPosition);
		
		String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
				+ RequestUtil.getRoleType() + "','groupId':'" + groupChat.getGroupId() + "','memberIds':'"
				+ itemEntities.get(itemPosition).getId() + "'}";
		
		RequestUtil.ParseJsonInterfaceListener parseJson = new RequestUtil.ParseJsonInterfaceListener() {
			
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				
				Bundle bundle = new Bundle();
				String result = jsonObject.getString("result");
				// Success maps to State "1"; any other result passes the server's "state" text
				// through, and the handler shows it as the toast.
				if (result.equals("success")) {
					bundle.putString("State", "1");
				} else {
					bundle.putString("State", jsonObject.getString("state"));
				}
				return bundle;
			}
		};
		RequestUtil.getRequestWithErrorData(mRequestHandler, "group/member/delete", param,
				what, parseJson);
	}

	private void configMemberCount() {
		// For example, 5 members give the title "群成员(5)"; an empty list finishes the activity.
		if (itemEntities.size() > 0)
			topBar.setTitleText("群成员(" + itemEntities.size() + ")");
		else
			finish();
	}

	private void initTopBar() {
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (groupChat.getGroupType() == 3 && isHaveAddOrDeletePermission) {
			topBar.getRightButton().setVisibility(View.VISIBLE);
			topBar.getRightButton().setText("添加成员");
			topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Adding members is left to the caller; this screen only returns RESULT_OK and
					// closes.
					setResult(RESULT_OK);
					finish();
				}
			});
		}
		configMemberCount();
	}

	private void initData() {
	}

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);

		switch (msg.what) {
		case GET_GAGED_GROUP_MEMBER_LIST:
			ArrayList<GroupMemberWithGag> gagedMemberList = (ArrayList<GroupMemberWithGag>) msg.getData().get("Member");
			// A null list leaves the previous mutes in place, while an empty list clears them.
			if (gagedMemberList != null) {
				mGagedMemberList.clear();
				mGagedMemberList.addAll(gagedMemberList);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case SET_MEMBER_GAG:
			Toast.makeText(this, "禁言成功", Toast.LENGTH_SHORT).show();
			// The muted list is patched locally with the member at itemPosition instead of being
			// fetched again.
			int roleId = itemEntities.get(itemPosition).getGroupRoleId();
			
			mGagedMemberList.add(new GroupMemberWithGag(String.valueOf(roleId)));
			break;
		case REMOVE_MEMBER_GAG:
			Toast.makeText(this, "解除成功", Toast.LENGTH_SHORT).show();
			removeGagedMember();
			break;
		case DELETE_MEMBER_COMPLETE:
			String state = msg.getData().getString("State");
			if ("1".equals(state)) {
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();

				// The member recorded when the delete request was sent is the one removed, even if
				// another member was tapped while the request was running.
				itemEntities.remove(deletingMember);
				configMemberCount();
				String groupName = groupChat.getGroupName();
				// 群名称也需要修改
				if (itemEntities.size() > 1) {

					// Only a name containing "(" is rebuilt from member names. For example, if
					// members A, B and C remain, the group is renamed "A、B...(3人)"; other names
					// are kept.
					if (groupName.contains("(")) {
						groupName = itemEntities.get(0).getGroupMemberName() + "、" + itemEntities.get(1).getGroupMemberName() + "...";
						groupChat.setGroupName(groupName + "(" + itemEntities.size() + "人)");
					}
				} else if (itemEntities.size() == 1) {
					groupChat.setGroupName(itemEntities.get(0).getGroupMemberName() + "创建的群组");
				}

				// The group is saved even when its name is unchanged or the list is now empty; in
				// the empty case configMemberCount above has already called finish().
				GroupDaoSingleton.getInstance().updateGroup(groupChat);
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, state, Toast.LENGTH_SHORT).show();
			}

			break;
		// 100 is handled as a progress message whose obj is the request code, so a loading dialog
		// matches the request that started it.
		case 100:
			// The request code arrives boxed in obj; codes not listed here, such as
			// DELETE_MEMBER_COMPLETE, get no loading dialog.
			int requestCode = (Integer)msg.obj;
			switch (requestCode) {
			case GET_GAGED_GROUP_MEMBER_LIST:
				RequestUtil.showDialog(this, "正在加载数据...");
				break;
			case SET_MEMBER_GAG:
				RequestUtil.showDialog(this, "正在操作...");
				break;
			case REMOVE_MEMBER_GAG:
				RequestUtil.showDialog(this, "正在操作...");
				break;
			}
			
			break;
		}

	}

}
