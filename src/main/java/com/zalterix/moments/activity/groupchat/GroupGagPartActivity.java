/*
 * Lets the user pick group members who are not yet silenced and submit them in one request to
 * silence them. Each onResume fetches the member list through RequestUtil. The parsed Bundle comes
 * back on the weak handler to handlerRequestResult, which keeps only members whose isQuiet is "0"
 * in mMemberList. The checked state lives both as each member's isChecked flag and as
 * mCheckedMemberList, and is shown by the row checkboxes, a horizontal recycler strip and a grid
 * in a toggled panel. Every change to that state ends in onCheckedMemberChanged, which refreshes
 * all three adapters and the confirm button, and a successful confirm request closes the screen.
 */
package com.zalterix.moments.activity.groupchat;

import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the check-all icon, the panel open and close icons and the
 * panel background, dispatched by view id in onClick.
 */
public class GroupGagPartActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG=GroupGagPartActivity.class.getSimpleName();
    public static final String INTENT_EXTRA_KEY_GROUP_CHAT="INTENT_EXTRA_KEY_GROUP_CHAT";
    private GroupChat groupChat;
    private TopNavigationBar topBar;
    /**
     * Members that can still be silenced, backing the list view; rebuilt from scratch on each
     * member-list response.
     */
    private ArrayList<GroupMemberWithGag> mMemberList =new ArrayList<>();
    private LinearLayout llGridView;
    private GridView gridView;
    /**
     * Ordered checked members, read by both the grid and recycler adapters, so their positions
     * index this list directly; it must stay in step with each member's isChecked flag.
     */
    private ArrayList<GroupMemberWithGag> mCheckedMemberList=new ArrayList<>();
    private RecyclerView recyclerView;
    private ListView listView;
    private ImageView ivCheckAll;
    private MyRecyclerViewAdapter mRecyclerViewAdapter;
    private MyGridViewAdapter mGridViewAdapter;
    private MyListViewAdapter mListViewAdapter;
    /**
     * Mirrors the pressed state of the check-all icon; reset whenever a single member is unchecked
     * from the strip or the grid.
     */
    private boolean isAllChecked=false;
    private ImageView ivOpen;
    /**
     * Receives parsed request results and loading signals, which reach handlerRequestResult keyed
     * by message code.
     */
    WeakRequestHandler weakRequestHandler=new WeakRequestHandler(this);
    /**
     * Used as request codes for RequestUtil, as msg.what of the replies and as the obj of the
     * loading message 100.
     */
    private final static int GET_GROUP_MEMBER_LIST=1;
    private final static int SET_CHECKED_GAG=2;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what){
            case GET_GROUP_MEMBER_LIST:
                // Members are reloaded on every onResume, so the list is rebuilt from scratch;
                // checked members from a previous load are re-matched against the new objects.
                ArrayList<GroupMemberWithGag> previousChecked=new ArrayList<>(mCheckedMemberList);
                // Cleared before the loop so objects from the previous load are not kept;
                // previousChecked holds the snapshot used for re-matching.
                mCheckedMemberList.clear();
                mMemberList.clear();
                ArrayList<GroupMemberWithGag> groupMemberListAll= (ArrayList<GroupMemberWithGag>) msg.getData().get("Member");
                for (GroupMemberWithGag member:
                groupMemberListAll) {
                    // Members with any other isQuiet value are dropped from both lists and cannot
                    // be selected.
                    if ("0".equals(member.getIsQuiet())){
                        for (GroupMemberWithGag old : previousChecked) {
                            // Matched by memberKey, not by identity, because the reload builds
                            // fresh objects. Example: in a type 3 group, a member with roleId 12
                            // checked before the reload is checked again if the reload still lists
                            // roleId 12 as not silenced.
                            if (memberKey(old).equals(memberKey(member))) {
                                member.isChecked = true;
                                mCheckedMemberList.add(member);
                                break;
                            }
                        }
                        mMemberList.add(member);
                    }
                }
                // The size check is needed because with 0 members and 0 checked, equality alone
                // would show check-all as pressed.
                isAllChecked=mMemberList.size()>0 && mCheckedMemberList.size()==mMemberList.size();
                ivCheckAll.setImageResource(isAllChecked ? R.drawable.check_pressed : R.drawable.check_normal);
                // Hides the panel when no selection survived the reload, so it cannot stay open
                // over an empty grid.
                if (mCheckedMemberList.size()==0){
                    llGridView.setVisibility(View.GONE);
                }
                onCheckedMemberChanged();
                break;
            case SET_CHECKED_GAG:
                String result=msg.getData().getString("result");
                // The confirm listener's onParse maps the reply to "success" or to the server's
                // state text, which is toasted as it is.
                if ("success".equals(result)){
                    Toast.makeText(this,"禁言成功",Toast.LENGTH_SHORT).show();
                    // The screen closes only on success; on failure the selection stays so the
                    // user can retry.
                    finish();
                }else{
                    Toast.makeText(this,result,Toast.LENGTH_SHORT).show();
                }
                break;
            // loading indicator; obj carries the loading type
            case 100:
                switch (((int) msg.obj)) {
                    case GET_GROUP_MEMBER_LIST:
                        RequestUtil.showDialog(this, "正在加载数据...");
                        break;
                    case SET_CHECKED_GAG:
                        RequestUtil.showDialog(this, "正在操作...");
                        break;
                }

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_gag_part);
        // groupChat must be supplied by the caller, since getGroupMemberList, memberKey and the
        // confirm request all read its group type and id.
        groupChat= (GroupChat) getIntent().getSerializableExtra(INTENT_EXTRA_KEY_GROUP_CHAT);
        initTopBar();
        // Views are bound here, before onResume starts the first load, because the response
        // handler writes to ivCheckAll, llGridView and the adapters.
        initView();
    }


    private void initTopBar() {
        topBar=findViewById(R.id.topNavigationBar);
        topBar.setTitleText("部分禁言");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the tap does nothing; configTopBarRightButton greys the
                // button in that state.
                if (mCheckedMemberList.size()>0){
                    String studentIds = "";
                    // Group type 3 sends each member's roleId, other types the member id, the same
                    // key memberKey uses. Example: checked ids 5 then 9 give studentIds "5,9", in
                    // mCheckedMemberList order.
                    if (groupChat.getGroupType() == 3) {
                        for (int i = 0; i < mCheckedMemberList.size(); i++) {
                            if (i==0){
                                studentIds += mCheckedMemberList.get(i).getRoleId();
                            }else{
                                studentIds += "," + mCheckedMemberList.get(i).getRoleId();
                            }

                        }
                    } else {
                        for (int i = 0; i < mCheckedMemberList.size(); i++) {
                            if (i==0){
                                studentIds += mCheckedMemberList.get(i).getId();
                            }else{
                                studentIds += "," + mCheckedMemberList.get(i).getId();
                            }
                        }
                    }
                    String js;
                    // The type 3 body also carries the current user's roleId and roleType and uses
                    // groupId; other types use classId, and silentedType is '1' in both.
                    if (groupChat.getGroupType() == 3) {
                        js = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','silentedType':'1','groupId':'" + groupChat.getGroupId() + "','studentIds':'" + studentIds + "'}";
                    }else{
                        js = "{'silentedType':'1','classId':'"+groupChat.getGroupId() + "','studentIds':'" + studentIds + "'}";
                    }
                    RequestUtil.ParseJsonInterfaceListener listener=new RequestUtil.ParseJsonInterfaceListener() {
                        @Override
                        public Bundle onParse(JSONObject jsonObject) throws Exception {
                            String result="";
                            if ("success".equals(jsonObject.getString("result"))) {
                                result="success";
                            } else {
                                result=jsonObject.getString("state");
                            }
                            Bundle bundle=new Bundle();
                            bundle.putString("result",result);
                            return bundle;
                        }
                    };

                    // The reply comes back as SET_CHECKED_GAG on weakRequestHandler carrying the
                    // bundle built by onParse.
                    RequestUtil.getRequestWithErrorData(weakRequestHandler,"member/silent/update/status",js,SET_CHECKED_GAG,listener);

                }
            }
        });
        // Sets the initial grey label while the checked list is still empty.
        configTopBarRightButton();
    }

    /**
     * 配置右上角按钮
     */
    private void configTopBarRightButton(){
        Button rightButton=topBar.getRightButton();
        // The label carries the count, e.g. three checked members give "确定(3)" in the green
        // colour.
        if (mCheckedMemberList.size()>0){
            rightButton.setTextColor(getResources().getColor(R.color.eng_phonics_bg_green));
            rightButton.setText("确定("+mCheckedMemberList.size()+")");
        }else{
            rightButton.setTextColor(getResources().getColor(R.color.gray_text));
            rightButton.setText("确定");
        }
    }

    private void initView() {
        llGridView=findViewById(R.id.ll_gridView);
        // Tapping the panel background dismisses it, like iv_close.
        llGridView.setOnClickListener(this);
        ivCheckAll=findViewById(R.id.iv_checkAll);
        ivCheckAll.setOnClickListener(this);

        listView=findViewById(R.id.listView);
        mListViewAdapter=new MyListViewAdapter();
        listView.setAdapter(mListViewAdapter);

        recyclerView = findViewById(R.id.recyclerView);
        mRecyclerViewAdapter=new MyRecyclerViewAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        recyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Removing any member means not all are checked, so check-all is reset before the
                // list shrinks.
                if (isAllChecked){
                    isAllChecked=false;
                    ivCheckAll.setImageResource(R.drawable.check_normal);
                }
                // position indexes mCheckedMemberList directly, because the recycler adapter binds
                // from that list.
                GroupMemberWithGag member = mCheckedMemberList.get(position);
                member.isChecked = false;
                mCheckedMemberList.remove(position);
                onCheckedMemberChanged();
                // Closes the panel once the last checked member has been removed.
                if (mCheckedMemberList.size()==0){
                    llGridView.setVisibility(View.GONE);
                }
            }
        });


        gridView=findViewById(R.id.gridView);
        mGridViewAdapter = new MyGridViewAdapter();
        gridView.setAdapter(mGridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isAllChecked){
                    isAllChecked=false;
                    ivCheckAll.setImageResource(R.drawable.check_normal);
                }
                // Same removal path as the strip: clear the flag, drop the entry at the same
                // index, then refresh every view.
                GroupMemberWithGag member = mGridViewAdapter.getItem(position);
                member.isChecked = false;
                mCheckedMemberList.remove(position);
                onCheckedMemberChanged();
                if (mCheckedMemberList.size()==0){
                    llGridView.setVisibility(View.GONE);
                }
            }
        });


        // ivOpen is shown only while something is checked; onCheckedMemberChanged keeps its
        // visibility in step.
        ivOpen=findViewById(R.id.iv_open);
        ivOpen.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up the current silence state; handlerRequestResult
        // carries the checked set across reloads.
        getGroupMemberList();
    }

    private void getGroupMemberList() {
        String js = "";
        // Type 3 queries by groupId, other types by classId; both ask with type '0'.
        if(groupChat.getGroupType() == 3){
            js = "{'type':'0','groupId':'"+groupChat.getGroupId()+"'}";
        }else {
            js = "{'type':'0','classId':'"+groupChat.getGroupId()+"'}";
        }
        RequestUtil.ParseJsonInterfaceListener listener=new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                ArrayList<GroupMemberWithGag> groupMemberList = new ArrayList<GroupMemberWithGag>();
                // When result is not "success" this returns an empty list, so the handler clears
                // both lists and no members are shown.
                if ("success".equals(jsonObject.getString("result"))) {
                    if(groupChat.getGroupType() == 3){
                        // Type 3 replies list "members" with role fields; other types list
                        // "students" with a classId and use the shorter constructor.
                        JSONArray jsonArray = jsonObject.getJSONArray("members");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String id = jo.getString("id");
                            String roleId = jo.getString("roleId");
                            String roleType = jo.getString("roleType");
                            String name = jo.getString("name");
                            String type = jo.getString("type");
                            String head = jo.getString("head");
                            String isQuiet = jo.getString("isQuiet");

                            groupMemberList.add(new GroupMemberWithGag(id,name,head,isQuiet,roleId,roleType,type));
                        }

                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("students");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String id = jo.getString("id");
                            String name = jo.getString("name");
                            String head = jo.getString("head");
                            String isQuiet = jo.getString("isQuiet");
                            String classId = jo.getString("classId");
                            groupMemberList.add(new GroupMemberWithGag(id,name,head,isQuiet,classId));
                        }

                    }
                }
                Bundle results = new Bundle();
                // The key "Member" is read back in handlerRequestResult.
                results.putSerializable("Member", groupMemberList);
                return results;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler,"member/silent/silentedList",js,GET_GROUP_MEMBER_LIST,listener);

    }


    class MyListViewAdapter extends BaseAdapter{
        private DisplayImageOptions mAvatarOptions;
        public MyListViewAdapter(){
            // Failed or empty avatar URLs fall back to the default head image, and loaded images
            // are cached in memory and on disk.
            mAvatarOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.defaulthead)
                    .showImageForEmptyUri(R.drawable.defaulthead)
                    .cacheInMemory(true).cacheOnDisc(true).build();
        }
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
        public View getView(int position, View convertView, ViewGroup parent) {
            MyListViewViewHolder viewHolder;
            // Rows are inflated and their child views looked up once, then reused through the view
            // tag.
            if (convertView == null) {
                convertView = View.inflate(GroupGagPartActivity.this, R.layout.item_list_view_group_gag_part, null);
                viewHolder = new MyListViewViewHolder();

                viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.ivChecked=convertView.findViewById(R.id.iv_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyListViewViewHolder) convertView.getTag();
            }

            final GroupMemberWithGag member = getItem(position);
            ImageLoader.getInstance().displayImage(member.getHead(),viewHolder.ivAvatar, mAvatarOptions);
            viewHolder.tvName.setText(member.getName());
            // The check icon is read from the member's own flag, so a recycled row shows the state
            // of the member now bound.
            if (member.isChecked){
                viewHolder.ivChecked.setImageResource(R.drawable.check_pressed);
            }else{
                viewHolder.ivChecked.setImageResource(R.drawable.check_normal);
            }
            // The listener is set on every bind so a recycled row toggles the member it currently
            // shows, not the one it was created for.
            viewHolder.ivChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemCheck(member);
                }
            });

            return convertView;
        }
    }

    static class MyListViewViewHolder{
        public ImageView ivAvatar;
        public TextView tvName;
        public ImageView ivChecked;
    }


    class MyGridViewAdapter extends BaseAdapter{

        private int itemWidth;
        public MyGridViewAdapter(){
            WindowManager windowManager=(WindowManager)(getSystemService(GroupGagPartActivity.this.WINDOW_SERVICE));
            Display display=windowManager.getDefaultDisplay();
            // Each grid cell is a quarter of the screen width, e.g. a 1080 px display gives 270 px
            // cells.
            int parentWidth=display.getWidth();
            itemWidth=parentWidth/4;
        }

        @Override
        public int getCount() {
            return mCheckedMemberList.size();
        }

        @Override
        public GroupMemberWithGag getItem(int position) {
            return mCheckedMemberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView==null){
                // Cells are plain TextViews built in code; layout and styling are applied only on
                // creation and kept when the view is reused.
                convertView=new TextView(GroupGagPartActivity.this);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth
                        , ViewGroup.LayoutParams.WRAP_CONTENT));
                ((TextView)convertView).setGravity(Gravity.CENTER);
                convertView.setPadding(DisplayUtil.dip2px(10),DisplayUtil.dip2px(25)
                        ,DisplayUtil.dip2px(10),DisplayUtil.dip2px(25));
                ((TextView)convertView).setTextSize(14);
                ((TextView)convertView).setTextColor(getResources().getColor(R.color.gray_text));

            }
            GroupMemberWithGag member = getItem(position);
            ((TextView)convertView).setText(member.getName());
            return convertView;
        }
    }

    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyRecuclerViewViewHolder> {
        OnRecyclerItemClickListener mOnRecyclerItemClickListener;

        public void setOnItemClickListener(OnRecyclerItemClickListener listener){
            mOnRecyclerItemClickListener=listener;
        }

        @NonNull
        @Override
        public MyRecuclerViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyRecuclerViewViewHolder(LayoutInflater.from(GroupGagPartActivity.this).inflate(R.layout.item_recycler_view_group_gag_part,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyRecuclerViewViewHolder holder, int position) {
            holder.tvName.setText(mCheckedMemberList.get(position).getName());
            // Reports the bound position to the activity's listener, which removes that entry from
            // mCheckedMemberList.
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRecyclerItemClickListener!=null){
                        mOnRecyclerItemClickListener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCheckedMemberList.size();
        }

        class MyRecuclerViewViewHolder extends RecyclerView.ViewHolder{
            public TextView tvName;
            public MyRecuclerViewViewHolder(View itemView) {
                super(itemView);
                tvName=itemView.findViewById(R.id.tv_name);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_checkAll:
                checkAll();
                break;
            case R.id.iv_open:
                // The panel opens only when there is something to show in it.
                if (mCheckedMemberList.size()>0){
                    llGridView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_close:
                llGridView.setVisibility(View.GONE);
                break;
            case R.id.ll_gridView:
                llGridView.setVisibility(View.GONE);
                break;
        }
    }

    private void onItemCheck(GroupMemberWithGag member){
        // Toggles the flag, then brings the list in line; the contains checks keep the list free
        // of duplicates.
        member.isChecked = !member.isChecked;
        if (member.isChecked){
            if (!mCheckedMemberList.contains(member)){
                mCheckedMemberList.add(member);
            }
        } else{
            if (mCheckedMemberList.contains(member)){
                mCheckedMemberList.remove(member);
            }
        }

        // Check-all turns on once every offered member is checked. Example: with 4 members and 3
        // checked, checking the fourth makes 4 of 4 and presses the icon.
        if (mCheckedMemberList.size()==mMemberList.size()){
            isAllChecked=true;
            ivCheckAll.setImageResource(R.drawable.check_pressed);
        }else{
            isAllChecked=false;
            ivCheckAll.setImageResource(R.drawable.check_normal);
        }
        onCheckedMemberChanged();
    }

    private void checkAll() {
        // The state is flipped rather than read, so the same icon both selects and clears every
        // member.
        isAllChecked=!isAllChecked;
        for(GroupMemberWithGag member:mMemberList){
            member.isChecked = isAllChecked;
        }
        if (isAllChecked){
            ivCheckAll.setImageResource(R.drawable.check_pressed);
            mCheckedMemberList.clear();
            // Copies the members in list order, replacing any earlier selection order, which the
            // confirm request's studentIds follow.
            mCheckedMemberList.addAll(mMemberList);
        }else{
            ivCheckAll.setImageResource(R.drawable.check_normal);
            mCheckedMemberList.clear();
        }
        onCheckedMemberChanged();
    }

    /**
     * Single refresh point after any selection change: ivOpen visibility, all three adapters and
     * the confirm label.
     */
    private void onCheckedMemberChanged(){
        if (mCheckedMemberList.size()>0){
            ivOpen.setVisibility(View.VISIBLE);
        }else{
            ivOpen.setVisibility(View.GONE);
        }
        // The list reads mMemberList while the strip and grid read mCheckedMemberList, so all
        // three must be notified after each change.
        mListViewAdapter.notifyDataSetChanged();
        mRecyclerViewAdapter.notifyDataSetChanged();
        mGridViewAdapter.notifyDataSetChanged();
        configTopBarRightButton();
    }

    private String memberKey(GroupMemberWithGag m) {
        // Type 3 groups identify members by roleId, other types by id, matching what the confirm
        // request sends.
        return String.valueOf(groupChat.getGroupType() == 3 ? m.getRoleId() : m.getId());
    }

    /**
     * Callback from the recycler strip to the activity, passing the tapped index in
     * mCheckedMemberList.
     */
    static interface OnRecyclerItemClickListener{
        void onItemClick(int position);
    }
}
