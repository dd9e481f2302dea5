/*
 * Shows a paged feed of class posts with their comments and likes, and doubles as a single-post
 * detail screen when the intent carries is_detail_more, or as another user's feed with a profile
 * header when it carries is_other_moments. Every server call goes through
 * RequestUtil.getRequestData with a request ID, and its parsed Bundle comes back in
 * handlerRequestResult, which patches itemEntities and refreshes the list adapter. Row actions
 * arrive as messages on handler, which store itemPosition and communicationPosition; the send
 * button and the later results read those same fields. A detail screen broadcasts com.update on
 * exit so the feed screen can refresh or drop that post.
 */
package com.zalterix.moments.activity.moments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.Constant;
import com.gartatra.util.JsonHelper;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.example.materialdialoglibrary.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.adapter.ClassMomentsListAdapter;
import com.zalterix.moments.adapter.LabelListAdapter;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.bean.LabelItem;
import com.zalterix.moments.entity.ItemCommunicationEntity;
import com.zalterix.moments.entity.ItemFanEntity;
import com.zalterix.moments.entity.ItemMomentsEntity;
import com.zalterix.moments.entity.ItemPicEntity;
import com.zalterix.moments.entity.ItemVoiceEntity;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.NoDoubleClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级的界面activity
 */
public class ClassMomentsActivity extends BaseHideSoftWareActivity implements LabelListAdapter.onThemeLabelListener,PullToRefreshLayout.OnRefreshListener,View.OnClickListener{

    /**
     * Registered in onCreate only outside detail mode, which is why onDestroy checks it for null
     * before unregistering.
     */
    private MyReceiver myReceiver;
    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
    /**
     * Posts shown in the list. The instance created in onCreate is the one handed to
     * ClassMomentsListAdapter, so results are applied with clear/addAll or in-place edits rather
     * than by reassigning. In detail mode it holds exactly one post, at index 0.
     */
    private List<ItemMomentsEntity> itemEntities;
    /**
     * Row of the post being acted on. It is written by handler messages and by MyReceiver, and
     * read again when the send, praise, delete-comment and single-post results arrive, so it must
     * still point at the same row when the response comes back.
     */
    private int itemPosition;
    /**
     * Index within list of the comment being replied to or deleted. replyComment overwrites it
     * with the position it inserts after.
     */
    private int communicationPosition;
    /**
     * Id of the post confirmed for deletion. DELETE_COMPLETE searches for this id instead of
     * trusting itemPosition, so the right post is removed even if rows shifted while the request
     * ran.
     */
    private int deletedPostId;
    private ListView labelListView;
    private LabelListAdapter labelListAdapter;
    /**
     * Label categories for the side panel, filled once by initData from string-array resources.
     */
    private List<LabelItem> labelItemList;//泛型是实体类，用来添加数据
    private ClassMomentsListAdapter listItemAdapter;//定义适配器对象
    /**
     * Holds a freshly parsed page between reading the result bundle and copying it into
     * itemEntities; it is set back to null after use.
     */
    private List<ItemMomentsEntity > tempitemEntities;
    private LinearLayout commentLinear;
    private EditText commentEdit;
    private Button btnSend;
    /**
     * count is incremented once per comment published here. postId is the post to refetch;
     * MyReceiver sets it and initListDataRequest sends it only for SINGLE_CLASS_MOMENTS_COMPLETE.
     */
    private int count=1,postId;
    /**
     * Trimmed text captured by isEditEmply. The edit box is cleared right away, so this field is
     * the only copy left when publishComment or replyComment builds the local entry after the
     * server answers.
     */
    private String comment="";
    /**
     * Chooses between the reply and comment requests on send, and between replyComment and
     * publishComment when COMMENT_COMPLETE arrives.
     */
    private boolean isReply;
    /**
     * Set only by scanDeailMore. It routes refresh and load-more to the comment-page requests and
     * marks comments added here as local.
     */
    private boolean isDeatilMore;
    /**
     * Read from the intent in detail mode and passed to listItemAdapter.getViewY when scrolling
     * after the likes load.
     */
    private int funType;
    /**
     * Message codes read only by handler, never by handlerRequestResult, so they live in a
     * separate what space from the request IDs below.
     */
    public final static int COMMENT_REPLY = 10;//评论回复
    public final static int COMMENT = 11;//评论
    public final static int PRAISE = 13;//点赞
    public final static int DELETE = 14;//删除
    public final static int SHARE = 15;//分享
    public final static int COMMENT_DELETE = 16;//删除评论
    private TextView tvTitlePop,txtAllLabel;
    private PopupWindow popupWindow;
    /**
     * Popup entry chosen last. It starts at 0, so picking the first entry on a fresh screen does
     * not trigger a reload.
     */
    private int lastPositon;
    /**
     * Replaced with a new dialog each time showConfirmDialog runs.
     */
    private MaterialDialog mMaterialDialog;
    /**
     * Request IDs that come back as msg.what in handlerRequestResult. They must stay distinct from
     * each other and from the 100, 300 and 600 codes handled in the same switch.
     */
    private static final int CLASS_MOMENTS_COMPLETE = 1;
    private static final int CHECK_OPEN = 2;
    private static final int COMMENT_COMPLETE = 3;
    private static final int PRAISE_COMPLETE = 4;
    private static final int DELETE_COMPLETE = 5;
    private static final int DELETE_COMMENT_COMPLETE = 6;
    private static final int FRIENDFROFILE_COMPLETE = 7;
    /**
     * Posts per feed page. A page with fewer than 5 posts turns pull-up loading off.
     */
    private static final int PAGE_ITEMS=5;
    private static final int REFRESH_DETAIL_MORE_COMPLETE = 17;
    private static final int LOAD_MORE_DETAIL_MORE_COMPLETE = 18;
    private static final int PRAISE_DETAIL_MORE_COMPLETE = 19;
    private static final int SINGLE_CLASS_MOMENTS_COMPLETE = 20;
    private static final int LOAD_MORE_COMPLETE = 702;
    private static final int REFRESH_COMPLETE = 703;
    public final static int PAGE_ITEMS_DETAIL_MORE = 20;//详情页每页评论数
    /**
     * Set from the intent only in other-moments mode; otherwise they keep these initial values.
     * Both go into every feed request as posterId and posterType.
     */
    private String posterRoleId="";
    private String posterRoleType="";
    /**
     * "0" or "1", toggled by the title popup. It is sent with every feed request and, when "0",
     * allows the newest post time to be saved.
     */
    private String isOwn="0";
    /**
     * Label filter sent with feed requests. It is set by onClick(String) and also blocks saving
     * the newest post time when it is not empty.
     */
    private String tag="";
    /**
     * Profile header added only in other-moments mode; updateFriendProfile returns early when it
     * is null.
     */
    private View headerView;
    /**
     * Comment list of the post at itemPosition, bound by initList. It is the entity's own list, so
     * publishComment and replyComment change what the adapter shows.
     */
    List<ItemCommunicationEntity> list;
    /**
     * Passed to every RequestUtil request and also used to post the delayed reload after a label
     * is picked.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Given to the list adapter in onCreate. Each message's data carries ItemPosition and, for
     * comment actions, CommunicationPosition; the branches store these in fields and then open the
     * comment bar, send a request or show a dialog.
     */
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==ClassMomentsActivity.COMMENT_REPLY)
            {
                isReply=true;
                itemPosition=msg.getData().getInt("ItemPosition");//item的位置
                communicationPosition=msg.getData().getInt("CommunicationPosition");//回复的位置
                // initList must run first: it creates an empty comment list when the post has none
                // and binds list, which the hint lines read.
                initList();
                // The hint names whoever wrote the target entry. For a reply that is the reply
                // nickname, not the nickname of the person it answered.
                if(list.get(communicationPosition).isReply())
                {
                    commentEdit.setHint("回复:"+list.get(communicationPosition).getReplyNickname());
                }else
                {
                    commentEdit.setHint("回复:"+list.get(communicationPosition).getCommentNickname());
                }
                // Shows the comment bar and keyboard; the text is only sent later from onClick
                // when btn_send is tapped.
                onFocusChange(true);
            }else if(msg.what==ClassMomentsActivity.COMMENT)
            {

                isReply=false;
                itemPosition=msg.getData().getInt("ItemPosition");
                initList();
                commentEdit.setHint("评论:");
                onFocusChange(true);

            }else if(msg.what==ClassMomentsActivity.PRAISE)
            {
                itemPosition=msg.getData().getInt("ItemPosition");
                // The current role's like is sent at once with no confirmation. PRAISE_COMPLETE
                // then refreshes just this row.
                initPraiseSendRequest(PRAISE_COMPLETE,itemEntities.get(itemPosition).getId());

            }else if(msg.what==ClassMomentsActivity.DELETE)
            {
                itemPosition=msg.getData().getInt("ItemPosition");
                // Only opens a confirmation dialog; the delete request goes out from its positive
                // button.
                showConfirmDialog(itemEntities.get(itemPosition).getId());

            }else if(msg.what==ClassMomentsActivity.SHARE)
            {
                itemPosition=msg.getData().getInt("ItemPosition");

                ShareUtil.showShare(ClassMomentsActivity.this, null, true, itemEntities.get(itemPosition));

            }else if(msg.what==ClassMomentsActivity.COMMENT_DELETE)
            {
                itemPosition=msg.getData().getInt("ItemPosition");
                communicationPosition=msg.getData().getInt("CommunicationPosition");

                // The bean is read here; whether a dialog appears depends on the ownership checks
                // in showConfirmDeleteComment.
                ItemCommunicationEntity bean=itemEntities.get(itemPosition).getCommunicationBeanList().get(communicationPosition);
                showConfirmDeleteComment(bean);
            }

        }
    };
    /**
     * Guarantees the post at itemPosition has a non-null comment list and binds it to the list
     * field. Both handler comment branches call it before touching list.
     */
    private void initList(){
        if(itemEntities.get(itemPosition).getCommunicationBeanList()==null) {
            ArrayList<ItemCommunicationEntity > list=new  ArrayList<ItemCommunicationEntity >();
            itemEntities.get(itemPosition).setCommunicationBeanList(list);
        }
        list=itemEntities.get(itemPosition).getCommunicationBeanList();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_moments);
        TopNavigationBar naviBar= (TopNavigationBar) findViewById(R.id.topNavigationBar);
        naviBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast must go out before finish so the feed screen can refresh the row
                // this detail screen changed.
                onBackUpdate();
                ClassMomentsActivity.this.finish();
            }
        });

        //选择标签分类
        findViewById(R.id.img_choose_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the label panel visible and slides it in; the panel's own click handler
                // slides it out again.
                findViewById(R.id.ly_label).setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(ClassMomentsActivity.this, R.anim.slide_in_right);
                animation.reset();
                findViewById(R.id.ly_label).startAnimation(animation);

            }
        });
        //点击发表动态
        findViewById(R.id.img_publish_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ClassMomentsActivity.this,SendMomentsActivity.class);
                // Request code 0. onActivityResult reloads the feed when the publish screen
                // returns RESULT_OK.
                startActivityForResult(intent,0);
            }
        });
        mRefreshLayout = (PullToRefreshLayout)findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView)findViewById(R.id.pullListView);
        mRefreshLayout.setOnRefreshListener(this);
        // initView must run before initData, because initData fills labelItemList and notifies
        // labelListAdapter, both created in initView.
        initView();
        initData();
        // A new list replaces the one initData created. This instance is the one shared with the
        // adapter from here on.
        itemEntities =new ArrayList<ItemMomentsEntity>();
        listItemAdapter=new ClassMomentsListAdapter(this, itemEntities,handler);
        listItemAdapter.setListView(mPullListView);
        listItemAdapter.setShowExpand(getIntent().getBooleanExtra("is_detail_more", false));
        mPullListView.setAdapter(listItemAdapter);
        // scanDeailMore must run before the two requests, because both return early while
        // itemEntities is empty.
        if(getIntent().getBooleanExtra("is_detail_more", false)){
            funType=getIntent().getIntExtra("funType",0);
            scanDeailMore();
            getPraisesDataRequest(PRAISE_DETAIL_MORE_COMPLETE);
            initDetailMoreCommentListDataRequest(REFRESH_DETAIL_MORE_COMPLETE);
        }else{
            if(getIntent().getBooleanExtra("is_other_moments", false)){
                headerView = LayoutInflater.from(this).inflate(R.layout.ms_class_moments_head, null);
                // The adapter is detached before adding the header and then reattached, since
                // older ListView versions only accept a header view when no adapter is set.
                mPullListView.setAdapter(null);
                mPullListView.addHeaderView(headerView);
                mPullListView.setAdapter(listItemAdapter);
                posterRoleId=getIntent().getStringExtra("posterRoleId");
                posterRoleType=getIntent().getStringExtra("posterRoleType");
                if(listItemAdapter != null) {
                    listItemAdapter.setShowHead(true);
                }
                // The title shows the poster's name without its drawable, and publishing is hidden
                // because this feed is someone else's.
                tvTitlePop.setText(getIntent().getStringExtra("posterRoleName"));
                tvTitlePop.setCompoundDrawables(null, null, null, null);
                findViewById(R.id.img_publish_moment).setVisibility(View.INVISIBLE);
                initFriendProfile(FRIENDFROFILE_COMPLETE);
            }

            // The first page loads with lastCount 0 in both feed modes; detail mode loads comments
            // instead.
            initListDataRequest(CLASS_MOMENTS_COMPLETE);}
        // Only feed screens listen for com.update; detail screens are the ones that send it from
        // onBackUpdate.
        if(!getIntent().getBooleanExtra("is_detail_more", false)){
            myReceiver = new MyReceiver();
            IntentFilter mFilter01;
            mFilter01 = new IntentFilter();
            mFilter01.addAction("com.update");
            this.registerReceiver(myReceiver, mFilter01);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful return from the publish screen reloads the first page, so the new post
        // appears at the top.
        if(resultCode==SendMomentsActivity.RESULT_OK)
        {
            initListDataRequest(CLASS_MOMENTS_COMPLETE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void init(View view){
        // Creates a fresh MaterialDialog. showConfirmDialog creates its own again before showing
        // it.
        mMaterialDialog = new MaterialDialog(this);
    }
    /**
     * Looks up the title, comment bar and label list views, and attaches this activity as the
     * click and label listener.
     */
    public void initView(){
        tvTitlePop=(TextView) findViewById(R.id.tv_class_title);
        txtAllLabel=(TextView) findViewById(R.id.txt_all_label);
        tvTitlePop.setOnClickListener(this);
        btnSend=(Button) findViewById(R.id.btn_send);
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        commentLinear=(LinearLayout) findViewById(R.id.commentLinear);
        btnSend.setOnClickListener(this);
        txtAllLabel.setOnClickListener(this);
        //标签
        labelListView = (ListView) findViewById(R.id.list_view_label);

        labelItemList = new ArrayList<LabelItem>();
        labelListAdapter = new LabelListAdapter(this, labelItemList);
        labelListAdapter.setonThemeLabelListener(this);
        labelListView.setAdapter(labelListAdapter);

        mMaterialDialog = new MaterialDialog(this);
        // NoDoubleClickListener wraps the tap. Besides user taps, onClick(String) reaches this
        // code through performClick to close the panel after a label is chosen.
        findViewById(R.id.ly_label).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(ClassMomentsActivity.this, R.anim.slide_out_right);
                animation.reset();
                findViewById(R.id.ly_label).startAnimation(animation);
                //设置侦听
                animation.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    // The panel is set to GONE only when the slide-out ends; hiding it earlier
                    // would cut the animation off.
                    public void onAnimationEnd(Animation animation) {
                        // 动画播放完毕

                        findViewById(R.id.ly_label).setVisibility(View.GONE);
                    }
                });

            }
        });


    }

    /**
     * Builds the label panel data: category i takes its name from label_list, its icon from
     * iconId[i] and its grid entries from the string array arrayId[i]. label_list must therefore
     * have at most six entries, or the parallel arrays overflow.
     */
    private void initData(){

        tempitemEntities =new ArrayList<ItemMomentsEntity>();
        itemEntities = new ArrayList<ItemMomentsEntity>();
        int[] arrayId = {
                           R.array.label_list_0,
                           R.array.label_list_1,
                           R.array.label_list_2,
                           R.array.label_list_3,
                           R.array.label_list_4,
                           R.array.label_list_5
                         };

        int[] iconId = {
                         R.drawable.tag_virtue,
                         R.drawable.tag_chi,
                         R.drawable.tag_body,
                         R.drawable.tag_beauty,
                         R.drawable.tag_lo,
                         R.drawable.tag_comprehensive,
                        };

        String[] typeItems = getResources().getStringArray(R.array.label_list);

        for (int i = 0; i < typeItems.length; i++) {

            LabelItem typeItem = new LabelItem();
            typeItem.setLabelName(typeItems[i].toString());
            typeItem.setLabelImage(iconId[i]);

            String[] itemArray = getResources().getStringArray(arrayId[i]);

            List<LabelGridItem> mitemArray = new ArrayList<LabelGridItem>();
            for (int j = 0; j < itemArray.length; j++) {
                LabelGridItem gridItem = new LabelGridItem();
                gridItem.setLabelGridName(itemArray[j].toString());
                mitemArray.add(gridItem);
            }
            typeItem.setLabelGridItems(mitemArray);
            labelItemList.add(typeItem);
        }

        // labelItemList was filled after the adapter was created, so the adapter must be told to
        // redraw.
        labelListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if(isDeatilMore)
        {
            initDetailMoreCommentListDataRequest(REFRESH_DETAIL_MORE_COMPLETE);
            getPraisesDataRequest(PRAISE_DETAIL_MORE_COMPLETE);
        }
        else
            initListDataRequest(REFRESH_COMPLETE);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if(isDeatilMore)
            initDetailMoreCommentListDataRequest(LOAD_MORE_DETAIL_MORE_COMPLETE);
        else
            initListDataRequest(LOAD_MORE_COMPLETE);
    }

    /**
     * 刷新更新listView
     */
    private void  updateListData(){

        if(listItemAdapter==null)
        {
            listItemAdapter = new ClassMomentsListAdapter(this, itemEntities,handler);
             mPullListView.setAdapter(listItemAdapter);

        }else
        {
            listItemAdapter.updateListView(itemEntities);
        }
    }
    /**
     * 底部评论框是否消失及编辑框的是否获得焦点
     */
    private void onFocusChange(final boolean isFocus){
        // The keyboard work runs 100 ms later on a new Handler. True shows the comment bar,
        // focuses the box and toggles the soft input; false only hides the keyboard, and callers
        // hide the bar themselves.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                //软键盘的操作
                if (isFocus){
                    commentLinear.setVisibility(View.VISIBLE);
                    commentEdit.requestFocus();
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }else {
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                }
            }
        },100);
    }

    /**
     * 对editText 的输入框做为空判读
     */

    private boolean isEditEmply(){
        // Stores the trimmed text in comment. An empty result shows a toast and returns false,
        // leaving the box as it was.
        comment=commentEdit.getText().toString().trim();
        if(comment.equals("")) {
            Toast.makeText(getApplicationContext(),"评论不能为空",Toast.LENGTH_SHORT).show();
            return  false;
        }else{
            // The box is cleared only on success; the text lives on in comment until the server
            // replies.
            commentEdit.setText("");
            return  true;
        }
    }

    /**
     * 评论成功后添加到列表
     */
    private  void  publishComment(String id,String parentId){

        ItemCommunicationEntity bean=new ItemCommunicationEntity();

        bean.setId(Integer.valueOf(id));
        bean.setParentId(0);
        bean.setReply(false);
        bean.setCommentNickname(RequestUtil.getRoleName());
        bean.setCommentAccount(RequestUtil.getRoleId());
        bean.setCommentRoleType(RequestUtil.getRoleType());
        bean.setContent(comment);
        // Entries added in detail mode are flagged local, so the next comment page request can
        // drop them before counting what the server already sent.
        if(isDeatilMore)
            bean.setLocal(true);
        list.add(bean);
        count++;
        itemEntities.get(itemPosition).setCommentCount(itemEntities.get(itemPosition).getCommentCount()+1);
        listItemAdapter.notifyDataSetChanged();
        if(getIntent().getBooleanExtra("is_other_moments", false))
        {
            // In other-moments mode the header occupies list position 0, so post i sits at
            // position i+1.
            mPullListView.smoothScrollToPosition(itemPosition+1);
        }else
        {
            mPullListView.smoothScrollToPosition(itemPosition);
        }
    }

    /**
     * 回复成功后添加到列表
     */
    private void replyComment(String id,String parentId){
        ItemCommunicationEntity bean=new ItemCommunicationEntity();
        bean.setId(Integer.valueOf(id));
        bean.setParentId(Integer.valueOf(parentId));
        bean.setReply(true);
        bean.setReplyNickname(RequestUtil.getRoleName());
        bean.setReplyAccount(RequestUtil.getRoleId());
        bean.setReplyRoleType(RequestUtil.getRoleType());
        bean.setContent(comment);
        if(isDeatilMore)
            bean.setLocal(true);
        list.get(communicationPosition).isReply();
        // Later entries whose parentId equals this id are the target's direct replies; the scan
        // below uses it to find where the new reply goes.
        int commucationId=list.get(communicationPosition).getId();
        if(list.get(communicationPosition).isReply())
        {
            bean.setCommentNickname(list.get(communicationPosition).getReplyNickname());
            bean.setCommentAccount(list.get(communicationPosition).getReplyAccount());
            bean.setCommentRoleType(list.get(communicationPosition).getReplyRoleType());
        }else
        {
            bean.setCommentNickname(list.get(communicationPosition).getCommentNickname());
            bean.setCommentAccount(list.get(communicationPosition).getCommentAccount());
            bean.setCommentRoleType(list.get(communicationPosition).getCommentRoleType());
        }
        // Moves the insertion point to the last direct reply of the target. Example: list [A id 5,
        // B parent 5, C parent 9, D parent 5], replying to A at 0: B and D match, so
        // communicationPosition becomes 3 and the reply goes in at index 4.
        for(int i=communicationPosition+1;i<list.size();i++)
        {
            if(commucationId==list.get(i).getParentId())
            {
                communicationPosition=i;
            }

        }
        // Inserting at communicationPosition+1 places the reply after the target or its last
        // direct reply, with later entries shifting down.
        list.add(communicationPosition+1,bean);
        itemEntities.get(itemPosition).setCommentCount(itemEntities.get(itemPosition).getCommentCount() + 1);
        //adapter刷新加载数据
        listItemAdapter.notifyDataSetChanged();
        if(getIntent().getBooleanExtra("is_other_moments", false))
        {
            mPullListView.smoothScrollToPosition(itemPosition+1);
        }else
        {
            mPullListView.smoothScrollToPosition(itemPosition);
        }
    }

    /**
     * 键盘的返回操作
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(commentLinear.getVisibility()==View.VISIBLE){
            commentLinear.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_class_title://切换班级或者是个人
                showPopupWindow(view);
                break;
            case R.id.btn_send://评论按钮
                // isEditEmply has side effects: on success it fills comment and clears the box,
                // and on empty input it shows a toast and nothing is sent.
                if(isEditEmply()){
                    if (isReply) {//回复功能
                        // A reply uses the target comment's id as its parentId; both branches
                        // finish in COMMENT_COMPLETE, where isReply chooses how the result is
                        // added.
                        initReplySendRequest(COMMENT_COMPLETE,list.get(communicationPosition).getId(),itemEntities.get(itemPosition).getId(),comment);
                    } else {//评论功能
                        initCommentSendRequest(COMMENT_COMPLETE,itemEntities.get(itemPosition).getId(),comment);
                    }

                    // The comment bar hides as soon as the request goes out, not when it succeeds.
                    commentLinear.setVisibility(View.GONE);
                    onFocusChange(false);
                }
                break;
            case R.id.txt_all_label:
                // Reuses the label-click path with an empty label, replacing any chosen tag and
                // reloading the feed.
                onClick("");
                break;
        }
    }

    /**
     * 转义单引号包裹的参数值
     */
    private static String escapeJsonValue(String value){
        if(value==null)
            return null;
        return value.replace("\\","\\\\").replace("'","\\'");
    }

    /**
     * Posts a top-level comment (parentId '0'). The reply's id and parentId are read as strings
     * into the bundle that COMMENT_COMPLETE unpacks.
     */
    public void initCommentSendRequest(int requestID, int postID,String content){
        RequestUtil.ParseJsonInterfaceListener parseJsonInterface=new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject obj) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("commucationId", obj.getString("id"));
                bundle.putString("commucationParentId", obj.getString("parentId"));
                return bundle;
            }
        };
        String param="{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','postId':'"+postID+"','parentId':'0','content':'"+escapeJsonValue(content)+"'}";

        RequestUtil.getRequestData(weakRequestHandler,"moments/comment",param,requestID,parseJsonInterface);
    }
    /**
     * Same endpoint and result keys as a comment; only the parentId differs, carrying the id of
     * the comment being answered.
     */
    public void initReplySendRequest(final int requestID,int parentId, int postID,String content){
        RequestUtil.ParseJsonInterfaceListener parseJsonInterface=new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject obj) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("commucationId", obj.getString("id"));
                bundle.putString("commucationParentId", obj.getString("parentId"));
                return bundle;
            }
        };
        String param="{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','postId':'"+postID+"','parentId':'"+parentId+"','content':'"+escapeJsonValue(content)+"'}";
        RequestUtil.getRequestData(weakRequestHandler,"moments/comment",param,requestID,parseJsonInterface);

    }

    /**
     * No parser is passed, so PRAISE_COMPLETE gets no data and only refreshes the row at
     * itemPosition.
     */
    public void initPraiseSendRequest(final int requestID,int postID){

        String param="{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','postId':'"+postID+"'}";


        RequestUtil.getRequestData(weakRequestHandler,"moments/like",param,requestID,null);
    }

    /**
     * The post id sent here is also stored in deletedPostId by the dialog, and DELETE_COMPLETE
     * uses it to find the row to remove.
     */
    public void initDeleteSendRequest(final int requestID,int postID){

        String param="{'postId':'"+postID+"','roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"'}";


        RequestUtil.getRequestData(weakRequestHandler,"moments/delete",param,requestID,null);
    }

    /**
     * Deletes by comment id. DELETE_COMMENT_COMPLETE then marks that entry and all of its
     * descendants locally.
     */
    public void initDeleteCommentRequest(final int requestID,int commentId){

        String param="{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','commentId':'"+commentId+"'}";


        RequestUtil.getRequestData(weakRequestHandler,"moments/comment/delete",param,requestID,null);
    }
    /**
     * Loads the poster's profile for the other-moments header. The operator fields identify the
     * current role, while roleId/roleType name the poster whose feed is shown.
     */
    public void  initFriendProfile(final int requestID){
        RequestUtil.ParseJsonInterfaceListener parseJsonInterface=new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject obj) throws Exception {

                Friend friendTemp=new Friend();
                friendTemp.setName(obj.getString("name"));
                friendTemp.setSchoolName(obj.getString("schoolName"));
                friendTemp.setClassName(obj.getString("className"));
                friendTemp.setGradeName(obj.getString("gradeName"));
                friendTemp.setHead(obj.getString("head"));
                // isFriend arrives as a string; only "1" counts as a friend. The type copies
                // posterRoleType from the intent, not from the reply.
                friendTemp.setFriend(obj.getString("isFriend").equals("1")?true:false);
                friendTemp.setType(posterRoleType);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Bean", friendTemp);
                return bundle;
            }
        };
        String param="{'operatorId':'"+RequestUtil.getRoleId()+"','operatorType':'"+RequestUtil.getRoleType()+"','roleId':'"+posterRoleId+"','roleType':'"+posterRoleType+"'}";
        RequestUtil.getRequestData(weakRequestHandler,"user/profile/find",param,requestID,parseJsonInterface);
    }
    /**
     * Fetches a page of posts. lastCount is the number already loaded, but only for load-more;
     * every other request ID sends 0. Example: with 10 posts shown, load-more sends lastCount 10
     * and pSize 5.
     */
    public void initListDataRequest(final int requestID){
        int lastCount=0;
        if(requestID==LOAD_MORE_COMPLETE)
        {
            lastCount=itemEntities.size();
        }

        String param="";
        // The single-post refresh adds postId to the usual feed parameters. The result replaces
        // the row at itemPosition.
        if(requestID==SINGLE_CLASS_MOMENTS_COMPLETE)
        {

           param="{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','postId':'"+postId+"','pSize':'"+PAGE_ITEMS+"','lastCount':'"+lastCount+"'," +
                   "'isOwn':'"+isOwn+"','tag':'"+tag+"','posterId':'"+posterRoleId+"','posterType':'"+posterRoleType+"'}";

        }else
        {

          param="{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','pSize':'"+PAGE_ITEMS+"','lastCount':'"+lastCount+"'," +
                  "'isOwn':'"+isOwn+"','tag':'"+tag+"','posterId':'"+posterRoleId+"','posterType':'"+posterRoleType+"'}";
        }

        RequestUtil.ParseJsonInterfaceListener parseJsonInterface=new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject obj) throws Exception {

                // Converts each post into an ItemMomentsEntity with its pictures, voices, comments
                // and likes. Every key is read with get*, so a missing key throws out of onParse.
                JSONArray postArray=obj.getJSONArray("posts");
                List<ItemMomentsEntity> list=new ArrayList<ItemMomentsEntity>();
                for(int i=0;i<postArray.length();i++)
                {

                    ItemMomentsEntity classMomentsItem = new ItemMomentsEntity();
                    JSONObject post=postArray.getJSONObject(i);
                    classMomentsItem.setId(post.getInt("id"));
                    classMomentsItem.setRoleId(post.getString("roleId"));
                    classMomentsItem.setRoleType(post.getString("roleType"));
                    classMomentsItem.setAvatar(post.getString("head"));
                    classMomentsItem.setIsOwn(post.getString("isOwn"));
                    classMomentsItem.setName(post.getString("poster"));
                    classMomentsItem.setTags(post.getString("tags"));
                    classMomentsItem.setTitle(post.getString("title"));
                    classMomentsItem.setContent(post.getString("content"));
                    classMomentsItem.setTime(post.getString("postTime"));
                    JSONArray pictures=post.getJSONArray("pictures");

                    List<ItemPicEntity> itemPicEntityList = new ArrayList<ItemPicEntity>();
                    List<String> imageUrls=new ArrayList<String>();
                    for(int p=0;p<pictures.length();p++)
                    {
                        ItemPicEntity   itemPicEntity=new ItemPicEntity();
                        JSONObject picture=pictures.getJSONObject(p);
                        itemPicEntity.setId(picture.getString("id"));
                        // Stored names are turned into full URLs with Constant.getFileUrl;
                        // imageUrls keeps the same URLs in the same order as picList.
                        itemPicEntity.setName(Constant.getFileUrl(picture.getString("name")));
                        itemPicEntityList.add(itemPicEntity);
                        imageUrls.add(new String(Constant.getFileUrl(picture.getString("name"))));
                    }
                     classMomentsItem.setPicList(itemPicEntityList);
                     classMomentsItem.setImageUrls(imageUrls);
                    JSONArray voices=post.getJSONArray("voices");
                    List<ItemVoiceEntity> itemVoiceEntityList=new ArrayList<ItemVoiceEntity>();
                    for(int p=0;p<voices.length();p++)
                    {
                        ItemVoiceEntity itemVoiceEntity=new ItemVoiceEntity();
                        JSONObject voice=voices.getJSONObject(p);
                        itemVoiceEntity.setId(voice.getString("id"));
                        itemVoiceEntity.setName(Constant.getFileUrl(voice.getString("name")));
                        itemVoiceEntityList.add(itemVoiceEntity);
                    }
                    classMomentsItem.setVoiceList(itemVoiceEntityList);


                    JSONArray comments=post.getJSONArray("comments");
                    List<ItemCommunicationEntity> itemCommunicationEntityList=new ArrayList<ItemCommunicationEntity>();
                    for(int c=0;c<comments.length();c++)
                    {

                        ItemCommunicationEntity itemCommunicationEntity=new ItemCommunicationEntity();
                        JSONObject comment=comments.getJSONObject(c);
                        // parentId is read for both kinds, because replyComment and delComment
                        // match replies to their parent by it.
                        itemCommunicationEntity.setParentId(comment.getInt("parentId"));
                        // For a reply, the reciever fields become the comment* side and the poster
                        // becomes the reply* side; for a plain comment the poster fills the
                        // comment* side and the reply* fields stay unset.
                        if(comment.getString("isReply").equals("1"))
                        {
                            itemCommunicationEntity.setId(comment.getInt("id"));
                            itemCommunicationEntity.setCommentAccount(comment.getString("recieverId"));
                            itemCommunicationEntity.setCommentNickname(comment.getString("reciever"));
                            itemCommunicationEntity.setCommentRoleType(comment.getString("recieverType"));
                            itemCommunicationEntity.setReplyAccount(comment.getString("roleId"));
                            itemCommunicationEntity.setReplyNickname(comment.getString("poster"));
                            itemCommunicationEntity.setReplyRoleType(comment.getString("roleType"));
                            itemCommunicationEntity.setContent(comment.getString("content"));
                            itemCommunicationEntity.setReply(comment.getString("isReply").equals("1")?true:false);
                        }else
                        {
                            itemCommunicationEntity.setId(comment.getInt("id"));
                            itemCommunicationEntity.setCommentAccount(comment.getString("roleId"));
                            itemCommunicationEntity.setCommentNickname(comment.getString("poster"));
                            itemCommunicationEntity.setCommentRoleType(comment.getString("roleType"));
                            itemCommunicationEntity.setContent(comment.getString("content"));
                            itemCommunicationEntity.setReply(comment.getString("isReply").equals("1")?true:false);
                        }
                        itemCommunicationEntityList.add(itemCommunicationEntity);
                    }
                    // Comments keep server order, which the insertion scan in replyComment and the
                    // descendant walk in delComment depend on.
                    classMomentsItem.setCommunicationBeanList(itemCommunicationEntityList);
                    JSONArray likes=post.getJSONArray("likes");
                    List<ItemFanEntity> itemFanEntityList=new ArrayList<ItemFanEntity>();
                    for(int l=0;l<likes.length();l++)
                    {

                        ItemFanEntity itemFanEntity=new ItemFanEntity();
                        JSONObject like=likes.getJSONObject(l);
                        itemFanEntity.setRoleId(like.getString("roleId"));
                        itemFanEntity.setRoleType(like.getString("roleType"));
                        itemFanEntity.setName(like.getString("name"));
                        itemFanEntity.setPostId(like.getString("postId"));
                        itemFanEntityList.add(itemFanEntity);
                    }
                    classMomentsItem.setFanList(itemFanEntityList);

                     list.add(classMomentsItem);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("List",  (Serializable) list);
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler,"moments/get",param,requestID,parseJsonInterface);
    }
    /**
     * Loads a page of comments for the single post at index 0 in pages of PAGE_ITEMS_DETAIL_MORE.
     * It returns without a request while no post is present.
     */
    public void initDetailMoreCommentListDataRequest(final int requestID)
    {
        if(itemEntities==null||itemEntities.size()==0)
            return;

        int lastCount=0;
        if(requestID==LOAD_MORE_DETAIL_MORE_COMPLETE)
        {
            // Comments added on this screen are flagged local and are not counted by the server.
            // Above 20 entries they are removed before lastCount is taken. Example: 20 loaded plus
            // 2 local gives 22, so the 2 are dropped and lastCount is 20.
            lastCount=itemEntities.get(0).getCommunicationBeanList().size();
            if(lastCount>20)
            {
                // 去掉本地新增的评论后再计算已加载条数
                List<ItemCommunicationEntity> loadedList=new ArrayList<ItemCommunicationEntity>();
                for(ItemCommunicationEntity item:itemEntities.get(0).getCommunicationBeanList())
                {
                    if(!item.isLocal())
                    {
                        loadedList.add(item);
                    }
                }
                itemEntities.get(0).getCommunicationBeanList().clear();
                itemEntities.get(0).getCommunicationBeanList().addAll(loadedList);
                lastCount=itemEntities.get(0).getCommunicationBeanList().size();

            }
        }

        String param=""
                   ;

            // Unlike the feed request, this one carries only the post id and paging values.
            param="{'postId':'"+itemEntities.get(0).getId()+"','pageSize':'"+PAGE_ITEMS_DETAIL_MORE+"'," +
                    "'lastCount':'"+lastCount+"'}";


        RequestUtil.ParseJsonInterfaceListener parseJsonInterface=new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject obj) throws Exception {


                JSONArray comments=obj.getJSONArray("comments");
                List<ItemCommunicationEntity> itemCommunicationEntityList=new ArrayList<ItemCommunicationEntity>();
                for(int c=0;c<comments.length();c++)
                {

                    ItemCommunicationEntity itemCommunicationEntity=new ItemCommunicationEntity();
                    JSONObject comment=comments.getJSONObject(c);

                    itemCommunicationEntity.setParentId(comment.getInt("parentId"));
                    if(comment.getString("isReply").equals("1"))
                    {
                        itemCommunicationEntity.setId(comment.getInt("id"));
                        itemCommunicationEntity.setCommentAccount(comment.getString("recieverId"));
                        itemCommunicationEntity.setCommentNickname(comment.getString("reciever"));
                        itemCommunicationEntity.setCommentRoleType(comment.getString("recieverType"));
                        itemCommunicationEntity.setReplyAccount(comment.getString("roleId"));
                        itemCommunicationEntity.setReplyNickname(comment.getString("poster"));
                        itemCommunicationEntity.setReplyRoleType(comment.getString("roleType"));
                        itemCommunicationEntity.setContent(comment.getString("content"));
                        itemCommunicationEntity.setReply(comment.getString("isReply").equals("1") ? true : false);
                    }else
                    {
                        itemCommunicationEntity.setId(comment.getInt("id"));
                        itemCommunicationEntity.setCommentAccount(comment.getString("roleId"));
                        itemCommunicationEntity.setCommentNickname(comment.getString("poster"));
                        itemCommunicationEntity.setCommentRoleType(comment.getString("roleType"));
                        itemCommunicationEntity.setContent(comment.getString("content"));
                        itemCommunicationEntity.setReply(comment.getString("isReply").equals("1") ? true : false);
                    }
                    itemCommunicationEntityList.add(itemCommunicationEntity);
                }
                // The server's total comment count; REFRESH_DETAIL_MORE_COMPLETE writes it onto
                // the post.
                int commentCount = obj.getInt("commentCount");
                Bundle bundle = new Bundle();
                bundle.putSerializable("List", (Serializable) itemCommunicationEntityList);
                bundle.putInt("commentCount",commentCount);
                return bundle;

            }
        };
        RequestUtil.getRequestData(weakRequestHandler,"moments/comment/find",param,requestID,parseJsonInterface);
    }

    @Override
    public void afterHide() {
        commentLinear.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().clearImageLoader();
        if(myReceiver!=null)
        {
            unregisterReceiver(myReceiver);
        }
        if(listItemAdapter!=null)
        {
            listItemAdapter.stopPlay();
        }


    }

    /**
     * 处理请求结果的消息
     * @param msg
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what){
            case 100://请求开始
                // msg.obj carries the load type as an Integer; only 1 and 2 show a progress
                // dialog, with different text.
                int loadType=(Integer) msg.obj;
                if(loadType==2)
                {
                    RequestUtil.showDialog(this, "正在请求数据...");
                }else if(loadType==1)//加载数据
                {
                    RequestUtil.showDialog(this, "正在加载数据...");
                }
                break;
            case CLASS_MOMENTS_COMPLETE:
                // The first page replaces the whole list in place, keeping the instance the
                // adapter holds.
                tempitemEntities = (List<ItemMomentsEntity>) msg.getData().get("List");
                if(tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    // The newest post time is saved under a key prefixed with the role's id, and
                    // only for the unfiltered class feed: isOwn "0", no tag, and not another
                    // user's feed.
                    if(itemEntities.size()>0&&isOwn.equals("0")&&StringUtils.isEmpty(tag)&&!getIntent().getBooleanExtra("is_other_moments", false))
                    SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_CLASSMOMENT_POSTTIME", itemEntities.get(0).getTime());
                }
                tempitemEntities = null;
                break;
            case REFRESH_COMPLETE:
                // Ends the pull-down indicator first, whether or not the page parsed.
                onLoad();
                tempitemEntities = (List<ItemMomentsEntity>) msg.getData().get("List");
                if(tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    if(itemEntities.size()>0&&isOwn.equals("0")&&StringUtils.isEmpty(tag)&&!getIntent().getBooleanExtra("is_other_moments", false))
                    SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_CLASSMOMENT_POSTTIME", itemEntities.get(0).getTime());
                    tempitemEntities = null;
                }
                // Fewer than PAGE_ITEMS posts means no further page, so pull-up is turned off.
                if(itemEntities.size() >= PAGE_ITEMS) {

                    mPullListView.setPullUpEnable(true);

                } else {

                    mPullListView.setPullUpEnable(false);
                }
                break;
            case FRIENDFROFILE_COMPLETE:
                // The bundle key "Bean" matches initFriendProfile's onParse.
                Friend friend= (Friend) msg.getData().get("Bean");
                updateFriendProfile(friend);
                break;
            case COMMENT_COMPLETE:
                // isReply must still hold the value it had when send was tapped, because it picks
                // how the returned ids are used.
                Bundle bundle = msg.getData();
                if(isReply)
                {
                    replyComment(bundle.getString("commucationId"),bundle.getString("commucationParentId"));
                }else
                {
                    publishComment(bundle.getString("commucationId"), bundle.getString("commucationParentId"));
                }

                break;
            case PRAISE_COMPLETE:
                // Redraws only the liked post's row instead of the whole list.
                listItemAdapter.updateItem(itemPosition);
                break;
            case PRAISE_DETAIL_MORE_COMPLETE:
                if(itemEntities!=null)
                {
                    if(itemEntities!=null&&itemEntities.size()!=0) {
                        Bundle b = msg.getData();
                        // Likes only apply to the single detail post at index 0. The list is
                        // replaced in place, then the view scrolls to an offset the adapter
                        // computes from funType.
                        boolean isPraised = b.getInt("isLiked") == 1 ? true : false;
                        int praiseCount = b.getInt("likeCount");
                        List<ItemFanEntity> likesList = (List<ItemFanEntity>) b.get("List");
                        if (likesList != null) {
                            itemEntities.get(0).getFanList().clear();
                            itemEntities.get(0).getFanList().addAll(likesList);
                            itemEntities.get(0).setPraised(isPraised);
                            itemEntities.get(0).setPraiseCount(praiseCount);
                            updateListData();
                        }
                        mPullListView.smoothScrollToPositionFromTop(0, -listItemAdapter.getViewY(funType, 0));
                        mPullListView.invalidateViews();
                    }
                }
                break;
            case DELETE_COMPLETE:
                // Removes the first post whose id equals deletedPostId; rows after it shift up by
                // one.
                for (int i = 0; i < itemEntities.size(); i++) {
                    if (itemEntities.get(i).getId() == deletedPostId) {
                        itemEntities.remove(i);
                        break;
                    }
                }
                updateListData();
                break;
            case DELETE_COMMENT_COMPLETE:
                // Marks the target deleted, has delComment mark all its descendants, then rebuilds
                // the list without deleted entries and resets each entry's show-more flag.
                ItemCommunicationEntity bean=itemEntities.get(itemPosition).getCommunicationBeanList().get(communicationPosition);

                List<ItemCommunicationEntity> listTempOriginal=itemEntities.get(itemPosition).getCommunicationBeanList();
                List<ItemCommunicationEntity> listTemp=new ArrayList<ItemCommunicationEntity>();
                bean.setDel(true);
                int listOriginalSize=listTempOriginal.size();
                // delComment must run on the list in its original order, so replies still sit
                // after their parents.
                delComment(listTempOriginal,communicationPosition);
                for(int i=0;i<listTempOriginal.size();i++)
                {
                  listTempOriginal.get(i).setShowMore(false);
                  if(!listTempOriginal.get(i).isDel())
                  {
                      listTemp.add(listTempOriginal.get(i));
                  }

                }
                int listTempSize=listTemp.size();
                itemEntities.get(itemPosition).getCommunicationBeanList().clear();
                itemEntities.get(itemPosition).getCommunicationBeanList().addAll(listTemp);
                // Only detail mode lowers the count, by the number of entries removed. Example: 6
                // entries with 3 deleted lowers commentCount by 3.
                if(isDeatilMore)
                itemEntities.get(itemPosition).setCommentCount(itemEntities.get(itemPosition).getCommentCount()-(listOriginalSize-listTempSize));
                listItemAdapter.updateCommunicationItem(itemPosition);
                break;

            case REFRESH_DETAIL_MORE_COMPLETE:
                // A refresh replaces the post's comments and its total count. Pull-up stays on
                // only when a full page of 20 came back.
                if(itemEntities!=null&&itemEntities.size()!=0) {
                    onLoad();
                    Bundle bundle2 = msg.getData();
                    List<ItemCommunicationEntity> itemCommunicationEntities = (List<ItemCommunicationEntity>) bundle2.get("List");
                    if (itemCommunicationEntities != null) {
                        itemEntities.get(0).getCommunicationBeanList().clear();
                        itemEntities.get(0).getCommunicationBeanList().addAll(itemCommunicationEntities);
                        itemEntities.get(0).setCommentCount(bundle2.getInt("commentCount"));

                        updateListData();
                    }
                    if (itemCommunicationEntities.size() >= 20) {
                        mPullListView.setPullUpEnable(true);
                    } else {
                        mPullListView.setPullUpEnable(false);

                    }
                }
                break;
            case LOAD_MORE_DETAIL_MORE_COMPLETE:
                if(itemEntities!=null&&itemEntities.size()!=0) {
                    onLoad();
                    Bundle b3 = msg.getData();
                    // Row count taken before appending, so that after the new comments are added
                    // the list can scroll to the first new row.
                    int longth = mPullListView.getCount();
                    List<ItemCommunicationEntity> moreComments = (List<ItemCommunicationEntity>) b3.get("List");
                    if (moreComments != null) {
                        itemEntities.get(0).getCommunicationBeanList().addAll(moreComments);
                        updateListData();
                    }
                    if (moreComments.size() >= 20) {

                        mPullListView.setPullUpEnable(true);

                    } else {

                        mPullListView.setPullUpEnable(false);
                    }
                    // The row after the old last one is the first newly loaded row; the scroll
                    // only happens if that row exists.
                    longth++;
                    if (longth < mPullListView.getCount()) {
                        mPullListView.smoothScrollToPosition(longth);
                    }

                }
                break;

            case LOAD_MORE_COMPLETE:
                onLoad();
                Bundle bl = msg.getData();
                // Row count before appending. Example: 6 rows before and 5 posts added, the list
                // scrolls to row 7 if it exists.
                int lengthCount = mPullListView.getCount();
                tempitemEntities = (List<ItemMomentsEntity>) bl.get("List");
                if(tempitemEntities!=null) {

                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                }
                // A short page means the end of the feed, so pull-up is switched off.
                if(tempitemEntities.size() >= PAGE_ITEMS) {

                    mPullListView.setPullUpEnable(true);

                } else {

                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities = null;
                lengthCount++;
                //滚动到新加载的条目
                if(lengthCount<mPullListView.getCount())
                {
                    mPullListView.smoothScrollToPosition(lengthCount);
                }

                break;
            case SINGLE_CLASS_MOMENTS_COMPLETE:

                tempitemEntities = (List<ItemMomentsEntity>) msg.getData().get("List");
                // Acts only when exactly one post came back, replacing the row at itemPosition in
                // place so its position in the list does not change.
                if(tempitemEntities!=null&&tempitemEntities.size() == 1) {

                    ItemMomentsEntity item=tempitemEntities.get(0);
                    if(item!=null) {

                        itemEntities.remove(itemPosition);
                        itemEntities.add(itemPosition, item);
                    }else
                    {
                        itemEntities.remove(itemPosition);
                    }
                    updateListData();
                    tempitemEntities = null;
                }
                break;
            // Both codes end the pull indicators in their failure state.
            case 300:
                onLoadFail();
                break;
            case 600:
                onLoadFail();
                break;
        }
    }

    /**
     * Finishes both indicators, since only one of refresh or load-more is running at a time.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }
    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackUpdate();
            ClassMomentsActivity.this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Offers two feed scopes in a popup under the title. The choice sets isOwn and the title text,
     * and reloads only if it differs from the last choice.
     */
    public void showPopupWindow(View view) {
        final String[] popupItems = new String[]{
                "我的班级",
                "我的主页"
        };

        View contentView = LayoutInflater.from(this).inflate(
                R.layout.ms_class_pop_dialog_arrow, null);

        ListView lvDialog = (ListView) contentView.findViewById(R.id.lv_dialog);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.ms_class_pop_item_text,R.id.tv_text,popupItems);
        lvDialog.setAdapter(adapter);
        // The width is a third of the screen; the height wraps the list content.
        popupWindow = new PopupWindow(contentView,
                getScreenWidth()/3, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置点击窗口外边窗口消失
        popupWindow.setFocusable(true);
        // Together with focusable, a non-null background lets a tap outside close the popup on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int workScreenX = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2;
        int popupX = popupWindow.getWidth() / 2;
        int[] workLocation = new int[2];
        // The x value centers the popup under the title. Example: title at x 300 with width 200
        // and a popup 360 wide gives 300 + 100 - 180 = 220.
        view.getLocationOnScreen(workLocation);
        // 显示在标题下方且水平居中
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,workLocation[0] + view.getWidth()/2 - popupWindow.getWidth()/2,workLocation[1] + popupWindow.getHeight()+80);

        lvDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The window is dismissed and dropped first; a new one is built on the next title
                // tap.
                popupWindow.dismiss();
                popupWindow = null;

                if(position==0)
                {
                    isOwn="0";
                    tvTitlePop.setText("我的班级 ");
                }else
                {
                    isOwn="1";
                    tvTitlePop.setText("我的主页 ");
                }
                // Picking the current scope again does nothing beyond closing the popup.
                if(position!=lastPositon)
                initListDataRequest(CLASS_MOMENTS_COMPLETE);
                lastPositon=position;
            }
        });
    }
    private int getScreenWidth() {
        // 通过系统的Api直接获取屏幕宽度
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        // 通过系统的Api直接获取屏幕高度
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** 标签列表选项单击事件 */
    @Override
    public void onClick(final String labelName) {
        tag=labelName;
        findViewById(R.id.ly_label).performClick();
        weakRequestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initListDataRequest(CLASS_MOMENTS_COMPLETE);
            }
        },400);

    }
    /**
     * 确认对话框
     * @param postId
     */
    public void showConfirmDialog(final int postId){
        mMaterialDialog = new MaterialDialog(this);

        mMaterialDialog.setTitle("删除动态")
                .setMessage("您确定要删除该条动态么？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        deletedPostId = postId;
                     initDeleteSendRequest(DELETE_COMPLETE,postId);

                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                })
                .setCanceledOnTouchOutside(true)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                })
                .show();
    }
    /**
     * Opens the delete dialog only when the current role may delete this entry; in every other
     * case it returns without any feedback.
     */
    public void showConfirmDeleteComment(final ItemCommunicationEntity bean)
    {
        MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner=new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                initDeleteCommentRequest(DELETE_COMMENT_COMPLETE,bean.getId());
            }

            @Override
            public void onCancel() {

            }
        };
        // On the role's own post ("1") any comment or reply may be deleted; otherwise only entries
        // the current role wrote can be, matched on both account id and role type.
        if(itemEntities.get(itemPosition).getIsOwn().equals("1"))
        {
            if(bean.isReply())
            {

              MaterialConfirmtDialogUtil.showDialog(this,"删除回复","您确定要删除该条回复么？",confirmListerner);
            }else
            {
              MaterialConfirmtDialogUtil.showDialog(this,"删除评论","您确定要删除该条评论么？",confirmListerner);
            }

        }else
        {
            if(bean.isReply())
            {
                if(bean.getReplyAccount().equals(RequestUtil.getRoleId())&&bean.getReplyRoleType().equals(RequestUtil.getRoleType()))
                    MaterialConfirmtDialogUtil.showDialog(this,"删除回复","您确定要删除该条回复么？",confirmListerner);
                else
                    return;
            }else
            {
                if(bean.getCommentAccount().equals(RequestUtil.getRoleId())&&bean.getCommentRoleType().equals(RequestUtil.getRoleType()))
                    MaterialConfirmtDialogUtil.showDialog(this,"删除评论","您确定要删除该条评论么？",confirmListerner);
                else
                    return;
            }

        }


    }

    /**
     * 删除一级评论时候 以及后续的二级评论
     * @param listTempOriginal
     * @param communicationPosition
     */
    private static  void delComment(List<ItemCommunicationEntity> listTempOriginal,int communicationPosition)
    {

        ItemCommunicationEntity itemCommunicationEntity=listTempOriginal.get(communicationPosition);
        for(int i=communicationPosition+1;i<listTempOriginal.size();i++)
        {
            ItemCommunicationEntity itemCommunicationEntityTemp=listTempOriginal.get(i);
            // Descendants are only searched after their parent, so replies must appear after the
            // comment they answer.
            if(itemCommunicationEntity.isDel()&&itemCommunicationEntity.getId()==itemCommunicationEntityTemp.getParentId())
            {
                listTempOriginal.get(i).setDel(true);
                delComment(listTempOriginal,i);
            }

        }

    }
    /**
     * 查看全部
     */
    private void scanDeailMore()
    {
         isDeatilMore=true;
         ItemMomentsEntity itemMomentsEntityTemp = (ItemMomentsEntity) getIntent().getExtras().getSerializable("ItemMomentsEntity");
        itemEntities.add(itemMomentsEntityTemp);
        tvTitlePop.setText("班级圈详情");
        tvTitlePop.setCompoundDrawables(null, null, null, null);
        findViewById(R.id.img_publish_moment).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_choose_label).setVisibility(View.INVISIBLE);
        updateListData();
        // Pull-up starts enabled; each comment page result turns it on or off afterwards.
        mPullListView.setPullUpEnable(true);//上拉加载可用
        mPullListView.setPullDownEnable(true);
        if(listItemAdapter != null) {
            // The friend flag comes from the intent here, while in other-moments mode it comes
            // from the profile reply.
            listItemAdapter.setFriend(getIntent().getBooleanExtra("isFriend", false));
        }
    }
    /**
     *  用好友资料更新列表头部
     *
     */
    private void updateFriendProfile(Friend f)
    {

        if(headerView==null)
            return;
        ImageView avatar2 = (ImageView) headerView.findViewById(R.id.img_class_moments_head);
        ImageView avatarTea2 = (ImageView) headerView.findViewById(R.id.img_class_moments_head_tea);
        TextView txtClassName= (TextView) headerView.findViewById(R.id.txt_class_moments_name);
        // A type of "1" shows the avatarTea2 image and leaves the class name unchanged.
        if(f.getType().equals("1")){
            avatarTea2.setVisibility(View.VISIBLE);
        }else{
            avatarTea2.setVisibility(View.INVISIBLE);
            txtClassName.setText(f.getClassName());
        }
        ImageLoader.getInstance().displayImage(f.getHead(), avatar2, MyApplication.getInstance().getDefaultHeadOptions());
        avatar2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The viewer opens only when a head URL is present; it gets a one-item URL list.
                if(!StringUtils.isEmpty(f.getHead())){
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(f.getHead());
                    Intent intent = new Intent(ClassMomentsActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", list);
                    intent.putExtra("image_index", R.attr.position);
                    startActivity(intent);
                }
            }
        });


        if(listItemAdapter != null) {
            listItemAdapter.setFriend(f.isFriend());
        }
    }


    /**
     * Only a detail screen sends the update. It broadcasts com.update with the post's id, or 0
     * when the list no longer holds exactly one post, plus the row position the screen was opened
     * with.
     */
    public void onBackUpdate()
    {
        Intent intent=getIntent();
        if(intent.getBooleanExtra("is_detail_more", false))
        {
            Bundle hmBundle = new Bundle();
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("com.update");
            // Sending 0 tells MyReceiver to drop the row instead of refetching it.
            hmBundle.putInt("postId",itemEntities!=null&&itemEntities.size()==1?itemEntities.get(0).getId():0);
            hmBundle.putInt("position",getIntent().getExtras().getInt("position"));
            serviceIntent.putExtras(hmBundle);
            sendBroadcast(serviceIntent);


        }


    }
    /**
     * Loads likes for the single detail post, always from offset 0. It returns without a request
     * while no post is loaded.
     */
    public void  getPraisesDataRequest(int requestID){
        if(itemEntities == null || itemEntities.size() == 0) {
            return ;
        }
        String param="{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"'," +
                "'postId':'"+itemEntities.get(0).getId()+"','pageSize':'52','lastCount':'"+0+"'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterface=new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject obj) throws Exception {

                // A reply without a likes key yields a null bundle; a reply with it is converted
                // with Gson through JsonHelper into ItemFanEntity objects.
                if(obj.has("likes"))
                {
                    List<ItemFanEntity> likesList = JsonHelper.jsonToList(obj.getString("likes"), new TypeToken<ArrayList<ItemFanEntity>>() {}.getType());
                    int praiseCount = obj.getInt("likeCount");
                    int isPraised=obj.getInt("isLiked");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("List", (Serializable) likesList);
                    bundle.putInt("likeCount",praiseCount);
                    bundle.putInt("isLiked", isPraised);
                    return bundle;
                }else
                {
                    return null;
                }

            }
        };
        RequestUtil.getRequestData(weakRequestHandler,"moments/like/find",param,requestID,parseJsonInterface);

    }
    /**
     * Receives com.update from a detail screen. A postId of 0 removes the row at the given
     * position; any other id refetches that one post into the same row.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(itemEntities==null)
                return;

           Bundle extras = intent.getExtras();
           if(extras==null)
               return;
           int position = extras.getInt("position");
           // Positions outside the current list are ignored, so a stale broadcast cannot index
           // past the end.
           if(position<0||position>=itemEntities.size())
               return;
           itemPosition = position;
           postId=extras.getInt("postId");
            if(postId==0)
            {
                itemEntities.remove(itemPosition);
                if(listItemAdapter != null) {
                    listItemAdapter.notifyDataSetChanged();
                }
            }else
            {
                // itemPosition and postId must be set before this call: the request sends postId,
                // and SINGLE_CLASS_MOMENTS_COMPLETE replaces the row at itemPosition.
                initListDataRequest(SINGLE_CLASS_MOMENTS_COMPLETE);
            }
        }
    }

}
