/*
 * Shows a paged score ranking for one activity, filtered by a class picked from the title popup
 * and a stage picked from the right-button popup. Loading is chained: onCreate fetches the
 * teacher's classes. The class response selects the first class and fetches its stages. The stage
 * response appends a total entry with id 0, selects the first stage and fetches the first page of
 * scores. Each request method hands weakRequestHandler a desWhat code, and handlerRequestResult
 * switches on those same codes to copy lists into the shared fields and refresh the views.
 * Pull-to-refresh and pull-up paging reuse the score request with codes 703 and 702.
 */
package com.zalterix.moments.activity.competition;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JsonHelper;
import com.tortator.core.RequestUtil;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.activity.manage.MyClass;
import com.zalterix.moments.adapter.ClassRankListAdapter;
import com.zalterix.moments.util.ShowPopWindowUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassRankActivity extends BaseHideSoftWareActivity implements PullToRefreshLayout.OnRefreshListener {
    private TopNavigationBar topBar;//顶部导航
    private PullToRefreshLayout mRefreshLayout;
    /**
     * Sent as pSize on every score request, and a page shorter than this turns pull-up loading
     * off.
     */
    private static final int PAGE_ITEMS = 20;
    /**
     * Id of the selected class, set before each stage request because that request reads it, while
     * the score request reads groupEntities at groupPosition instead.
     */
    private int classId;
    private PullListView mPullListView;

    private static final int BASE_INIT_DATA_COMPELETE = 1;
    private static final int INIT_DATA_GROUP = 2;
    private static final int INIT_DATA_GROUP_RIGHT = 3;
    private int deleteId,deletePosition;
    /**
     * The temp lists only hold a parsed response while it is copied into its matching list, and
     * are set to null afterwards.
     */
    private List<MyClass> tempgroupEntities,
                tempgroupRightEntities;
    /**
     * itemEntities is the list the adapter was built with, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<HonorRollBean> tempitemEntities,
            itemEntities;
    private List<MyClass> groupEntities,
            groupRightEntities;
    private ClassRankListAdapter listItemAdapter;
    //当前已选的班级或者赛程
    private int groupPosition,groupPositionRight;
    private Button btnSend;
    /**
     * Every request is given this handler, so responses are dispatched through it by desWhat code.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private ImageView imgSend;
    private EditText editComment;
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case BASE_INIT_DATA_COMPELETE:
                // This is the first-page result after a stage is chosen. It replaces the list and
                // sets the pull-up state from its size, but leaves the refresh indicators as they are.
                tempitemEntities = (List<HonorRollBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                mPullListView.setPullUpEnable(itemEntities.size() >= PAGE_ITEMS);
                break;
            // With obj 1 this shows a loading dialog, and any other value does nothing.
            case 100:
                int loadType = (int) msg.obj;
                if (loadType == 1)
                    RequestUtil.showDialog(this, "正在加载数据...");
                break;
            case INIT_DATA_GROUP:
                Bundle bundle = msg.getData();
                // The class parser sets tokenValid to true only when the server returns tokenValid
                // "0", so true here means the token was rejected: the server's state text, or a
                // default, is toasted, the class list is left untouched, and the application's
                // tokenValid handler runs.
                if(bundle.getBoolean("tokenValid", false)){
                    String tokenValidStateMessage = bundle.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(this,tokenValidStateMessage,Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                }else{
                    tempgroupEntities = (List<MyClass>)bundle.get("List");
                    if (tempgroupEntities != null) {
                        groupEntities.clear();
                        groupEntities.addAll(tempgroupEntities);
                        updateGroupListData();
                        tempgroupEntities = null;
                    }
                }
                break;
            case INIT_DATA_GROUP_RIGHT:
                tempgroupRightEntities = (List<MyClass>) msg.getData().get("List");
                if (tempgroupRightEntities != null) {
                    groupRightEntities.clear();
                    groupRightEntities.addAll(tempgroupRightEntities);
                    // Appends a total entry with id 0 after the real stages, for example stages A
                    // and B become A, B, 总成绩, and initListDataRequest treats id 0 as a
                    // whole-activity query.
                    MyClass item = new MyClass();
                    item.setId(0);
                    item.setName("总成绩");
                    groupRightEntities.add(item);
                    updateGroupListDataRight();
                    tempgroupRightEntities = null;
                }
                break;
            // Both codes mark refresh and load-more as failed and leave the list unchanged.
            case 300:
            case 600:
                onLoadFail();
                break;
            // Load-more result, appended to the current list rather than replacing it.
            case 702:
                onLoad();
                Bundle data = msg.getData();
                // Row count taken before appending, so the scroll below can target the start of
                // the new rows.
                int size = mPullListView.getCount();
                tempitemEntities = (List<HonorRollBean>) data.get("List");
                if (tempitemEntities != null) {
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                }
                // Decided from this page's size alone: a full page of 20 keeps pull-up on, while a
                // page of 7 turns it off.
                if(tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS){
                    mPullListView.setPullUpEnable(true);
                }else{
                    mPullListView.setPullUpEnable(false);
                }

                tempitemEntities = null;
                // For example, 20 rows plus a page of 20 gives 40 rows, and the list scrolls to
                // position 21.
                if(size+1 < mPullListView.getCount()){
                    mPullListView.smoothScrollToPosition(size+1);
                }
                break;
            // Pull-to-refresh result, replacing the whole list with the first page.
            case 703:
                onLoad();
                tempitemEntities = (List<HonorRollBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();

                    tempitemEntities = null;
                }
                // Unlike 702, this is decided from the total list size after replacement.
                if(itemEntities.size() >= PAGE_ITEMS){
                    mPullListView.setPullUpEnable(true);
                }else{
                    mPullListView.setPullUpEnable(false);
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_rank_class);//设置当前页面的xml文件
        topBar = (TopNavigationBar)findViewById(R.id.topNavigationBar);//初始化顶部导航栏
        topBar.getTitleTextView().setText("样题");//设置顶部标题
        Drawable rightArrow = getResources().getDrawable(R.drawable.ms_icon_class_arrow_down);
        rightArrow.setBounds(0, 0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());
        topBar.getTitleTextView().setCompoundDrawables(null,null,rightArrow,null);
        topBar.getTitleTextView().setCompoundDrawablePadding(DisplayUtil.dip2px(4));
        topBar.getTitleTextView().setText("班级");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {//顶部导航左上角按钮点击监听事件
            @Override
            public void onClick(View v) {
                finish();//退出当前页面
            }
        });
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setText("赛程");
        topBar.getRightButton().setMaxEms(5);
        // This listener does nothing until stages have loaded, when updateGroupListDataRight sets
        // a new one.
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {//顶部导航右上角按钮点击监听事件
            @Override
            public void onClick(View v) {

            }
        });
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout.setOnRefreshListener(this);
        initView();//初始化页面上各个控件，给各个控件注册监听事件等
        initData();//初始化数据
    }
    /**
     * Shows the send button only for role type "1" and wires it to open SendPraiseActivity with
     * the current selection.
     */
    private void initView(){
        imgSend = (ImageView) findViewById(R.id.img_send_honor);
        //角色类型为"1"时可以发荣耀榜
        if("1".equals(RoleServ.getInstance().getYxt().getRoleType())){
            imgSend.setVisibility(View.VISIBLE);
        }else{
            imgSend.setVisibility(View.GONE);
        }
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassRankActivity.this,SendPraiseActivity.class);
                intent.putExtra("activityId",getIntent().getIntExtra("Id",0));
                // Both lists are checked before indexing because the button can be tapped before
                // the class and stage responses arrive.
                if(groupEntities != null && groupEntities.size() > 0) {
                    intent.putExtra("ClassId", groupEntities.get(groupPosition).getId());
                }
                if(groupRightEntities != null && groupRightEntities.size() > 0){
                    intent.putExtra("StageId",groupRightEntities.get(groupPositionRight).getId());
                    intent.putExtra("StageName",groupRightEntities.get(groupPositionRight).getName());
                }
                intent.putExtra("Name",getIntent().getStringExtra("Name"));
                Bundle bundle = new Bundle();
                // Passes the displayed list itself, which is the ArrayList made in initData, so
                // the cast to Serializable holds.
                bundle.putSerializable("List", (java.io.Serializable) itemEntities);
                intent.putExtras(bundle);
                startActivity(intent);
        }
        });
    }
    /**
     * Creates every list before the first request, since onRefresh, onLoadMore and the handler
     * call methods on them without null checks.
     */
    private void initData(){
        this.tempitemEntities = new ArrayList<>();
        this.groupEntities = new ArrayList<>();
        this.tempgroupEntities = new ArrayList<>();
        this.groupRightEntities = new ArrayList<>();
        this.tempgroupRightEntities = new ArrayList<>();
        this.itemEntities = new ArrayList<>();
        this.listItemAdapter = new ClassRankListAdapter(this,itemEntities);
        mPullListView.setAdapter(listItemAdapter);
        mPullListView.setDivider(null);
        initGroupDataRequest(INIT_DATA_GROUP);
    }
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // initListDataRequest indexes both lists, so with either empty the refresh is ended as
        // failed instead.
        if(groupEntities.isEmpty() || groupRightEntities.isEmpty()){
            onLoadFail();
            return;
        }
        initListDataRequest(703);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if(groupEntities.isEmpty() || groupRightEntities.isEmpty()){
            onLoadFail();
            return;
        }
        initListDataRequest(702);
    }

    /**
     * The adapter normally exists from initData, so this usually just passes the refilled list to
     * it.
     */
    private void updateListData(){
        if(listItemAdapter == null){
            listItemAdapter = new ClassRankListAdapter(this,itemEntities);
            mPullListView.setAdapter(listItemAdapter);
        }else {
            listItemAdapter.updateListView(itemEntities);
        }
    }
    /**
     * Builds the class popup from groupEntities, and a pick stores its position, resets the stage
     * to 0 (the new class may have fewer stages) and requests that class's stages.
     */
    private void updateGroupListData(){
        //班级名称列表
        final List<String> groupName=new ArrayList<>();
        for(MyClass groupItem : groupEntities){
            groupName.add(groupItem.getName());
        }
        ShowPopWindowUtil.MyItemClickListener _listener=new ShowPopWindowUtil.MyItemClickListener() {
            @Override
            public void onClick(int _position) {
                groupPosition = _position;//记录班级位置
                groupPositionRight = 0;
                classId = groupEntities.get(groupPosition).getId();
                initGroupRightDataRequest(INIT_DATA_GROUP_RIGHT);
                topBar.getTitleTextView().setText(groupName.get(groupPosition));
            }
        };
        //班级弹出弹框
        topBar.getTitleTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopWindowUtil.showPopupWindow(topBar.getTitleTextView(), ClassRankActivity.this,groupName,_listener);
            }
        });
        // Auto-selects the first class, while an empty list leaves the title unchanged and
        // requests no stages.
        if(groupName.size() > 0) {
            topBar.getTitleTextView().setText(groupName.get(0));
            classId = groupEntities.get(0).getId();
            groupPositionRight = 0;
            initGroupRightDataRequest(INIT_DATA_GROUP_RIGHT);
        }
    }
    /**
     * Builds the stage popup from groupRightEntities, and a pick stores the position and reloads
     * the first page of scores.
     */
    private void updateGroupListDataRight(){
        //赛程名称列表
        final List<String> groupName=new ArrayList<>();
        for(MyClass groupItem : groupRightEntities){
            groupName.add(groupItem.getName());
        }
        ShowPopWindowUtil.MyItemClickListener myItemClickListener=new ShowPopWindowUtil.MyItemClickListener() {
            @Override
            public void onClick(int _position) {
                groupPositionRight = _position;//记录赛程位置
                initListDataRequest(BASE_INIT_DATA_COMPELETE);
                topBar.getRightButton().setText(groupName.get(groupPositionRight));
            }
        };
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopWindowUtil.showPopupWindow(topBar.getRightButton(), -46, 105, ClassRankActivity.this,groupName, myItemClickListener);
            }
        });
        // This list always holds at least the appended total entry, so the first page is always
        // requested here.
        if(groupName.size() > 0){
            topBar.getRightButton().setText(groupName.get(0) );
            initListDataRequest(BASE_INIT_DATA_COMPELETE);
        }
    }
    /**
     * Sends lastCount 0 except for code 702, where it is the number of rows already shown, so 40
     * shown rows ask for items after the 40th.
     */
    public void initListDataRequest(int desWhat){
        int lastSize = 0;
        if(desWhat == 702){
            lastSize = itemEntities.size();
        }
        String requestBodyString;
        // A real stage id filters by stage, while the total entry's id 0 sends the activity id
        // from the launching intent instead.
        if(groupRightEntities.get(groupPositionRight).getId() != 0){
            requestBodyString = "{'classId':'"+groupEntities.get(groupPosition).getId()+"'"
                    +",'stageId':'"+groupRightEntities.get(groupPositionRight).getId()+"'"
                    +",'pSize':'"+PAGE_ITEMS+"','lastCount':'"+lastSize+"'}";
        }else{
            requestBodyString = "{'classId':'"+groupEntities.get(groupPosition).getId()+"'"
                    +",'activityId':'"+getIntent().getIntExtra("Id",0)+"'"
                    +",'pSize':'"+PAGE_ITEMS+"','lastCount':'"+lastSize+"'}";
        }

        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener=new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // Without a scores key the parser returns null instead of a Bundle.
                if (jsonObject.has("scores")){
                    List<HonorRollBean> tempList = JsonHelper.jsonToList(jsonObject.getString("scores"), new TypeToken<ArrayList<HonorRollBean>>() {}.getType());
                    Bundle bd = new Bundle();
                    bd.putSerializable("List", (java.io.Serializable) tempList);
                    return  bd;
                }else {
                    return  null;
                }
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "activity/score/get", requestBodyString, desWhat,parseJsonInterfaceListener);
    }
    /**
     * Fetches the logged-in teacher's classes through the token-checked request variant.
     */
    public void initGroupDataRequest(int desWhat){
        String requestBodyString="{'teacherId':'"+ RequestUtil.getRoleId() + "'}";

        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener=new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bd = new Bundle();
                // A Bundle is returned even when it holds neither a class list nor the token flag,
                // and the handler then leaves the class list as it is.
                if (jsonObject.has("classInfo")){
                    List<MyClass> tempList = JsonHelper.jsonToList(jsonObject.getJSONArray("classInfo").toString(), new TypeToken<ArrayList<MyClass>>() {}.getType());
                    bd.putSerializable("List", (java.io.Serializable) tempList);
                }
                if(jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))){
                    bd.putBoolean("tokenValid",true);
                    if(jsonObject.has("state")) bd.putString("state",jsonObject.getString("state"));
                }

                return bd;
            }
        };
        // The verify string joins the role's mobile number and the session token with an
        // underscore.
        String appVerify = RequestUtil.getRoleMobile(this)+"_"+MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler,"teacher/class/find",requestBodyString,"3_0_0",appVerify,desWhat,parseJsonInterfaceListener);
    }
    /**
     * Fetches the stages of the intent's activity for the current classId.
     */
    public void initGroupRightDataRequest(int desWhat){
        String requestBodyString="{'activityId':'"+getIntent().getIntExtra("Id",0)+"','classId':'"+classId+"'}";

        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener=new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                if (jsonObject.has("stages")){
                    List<MyClass> tempList = JsonHelper.jsonToList(jsonObject.getJSONArray("stages").toString(), new TypeToken<ArrayList<MyClass>>() {}.getType());
                    Bundle bd = new Bundle();
                    bd.putSerializable("List", (java.io.Serializable) tempList);
                    return  bd;
                }else {
                    return  null;
                }
            }
        };

        RequestUtil.getRequestData(weakRequestHandler, "activity/stage/find", requestBodyString, desWhat,parseJsonInterfaceListener);
    }
    /**
     * Ends both the refresh and load-more indicators as successful, since either gesture may have
     * started the request.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }
    private void onLoadFail(){
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application-wide image loader when this screen is destroyed.
        MyApplication.getInstance().clearImageLoader();
    }
}
