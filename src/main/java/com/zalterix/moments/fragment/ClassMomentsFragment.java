/*
 * Shows a pull-to-refresh feed of class posts and lets the user comment, reply, like, share,
 * delete posts and comments, filter by label and switch between the class feed and the user's own
 * posts. The hosting activity's intent chooses the mode: "is_detail_more" shows one post and pages
 * through its comments and likes, and "is_other_moments" shows another person's posts under a
 * profile header. Each request goes through RequestUtil.getRequestData with weakRequestHandler,
 * parses its JSON into a Bundle in its own onParse, and comes back to handlerRequestResult with
 * msg.what equal to the request code it was sent with. The list adapter reports taps through
 * `handler`. The tapped positions are saved in fields (itemPosition, communicationPosition, list,
 * comment, isReply) and read again when the matching server reply arrives. onActivityCreated must
 * run initView before initData, and the first feed load starts from setUserVisibleHint.
 */
package com.zalterix.moments.fragment;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.packet.process.MessageTask;
import com.app.util.DisplayUtil;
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
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.activity.moments.Friend;
import com.zalterix.moments.activity.moments.SendMomentsActivity;
import com.zalterix.moments.activity.moments.ShareUtil;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *班级圈
 */
public class ClassMomentsFragment extends BaseFragment implements
        LabelListAdapter.onThemeLabelListener, PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Request codes that are passed to RequestUtil and come back as msg.what in
     * handlerRequestResult. CHECK_OPEN is read only as a msg.obj value in the 100 branch there.
     */
    private static final int CLASS_MOMENTS_COMPLETE = 1;
    private static final int CHECK_OPEN = 2;
    private static final int COMMENT_COMPLETE = 3;
    private static final int PRAISE_COMPLETE = 4;
    private static final int DELETE_COMPLETE = 5;
    private static final int DELETE_COMMENT_COMPLETE = 6;
    private static final int FRIENDFROFILE_COMPLETE = 7;
    /**
     * Index into itemEntities of the post the last action targeted. Handler messages and
     * MyReceiver set it, and result branches read it after the network round trip, so the post it
     * names must still sit at that index when the reply arrives.
     */
    private int itemPosition;
    /**
     * Index into `list`, the comment list of post itemPosition, of the comment entry the user
     * tapped.
     */
    private int communicationPosition;
    /**
     * Post id saved by the delete dialog, so DELETE_COMPLETE can find the post by id rather than
     * by index.
     */
    private int deletedPostId;
    /**
     * msg.what values that `handler` dispatches on. Every branch reads the post index from the
     * "ItemPosition" entry of the message data.
     */
    public static final int COMMENT = 0x000B;
    public static final int COMMENT_REPLY = 0x000A;
    public static final int PRAISE = 0x000D;
    public static final int DELETE = 0x000E;
    public static final int SHARE = 0x000F;
    public static final int COMMENT_DELETE = 0x0010;
    /**
     * Result codes used only in single-post detail mode, where the post is always
     * itemEntities.get(0).
     */
    private static final int REFRESH_DETAIL_MORE_COMPLETE = 0x0011;
    private static final int LOAD_MORE_DETAIL_MORE_COMPLETE = 0x0012;
    private static final int PRAISE_DETAIL_MORE_COMPLETE = 0x0013;
    private static final int SINGLE_CLASS_MOMENTS_COMPLETE = 0x0014;
    /**
     * Page size for detail-mode comment requests. A returned page smaller than this turns pull-up
     * loading off.
     */
    public static final int PAGE_ITEMS_DETAIL_MORE = 20;
    private ListView labelListView;
    private List<LabelItem> labelItemList;
    private LabelListAdapter labelListAdapter;
    /**
     * Chooses between a reply and a top-level comment. It is set when the input bar opens and read
     * again both on send and in COMMENT_COMPLETE.
     */
    private boolean isReply = false;
    /**
     * Set to true only by scanDeailMore. It redirects refresh and load-more to comment paging and
     * marks locally added comments.
     */
    private boolean isDeatilMore = false;
    /**
     * Holds a parsed page between reading the Bundle and copying it into itemEntities. It is
     * nulled after each copy.
     */
    private List<ItemMomentsEntity> tempitemEntities;

    /**
     * Backing list handed to ClassMomentsListAdapter. It is mutated in place and then pushed to
     * the adapter through updateListData.
     */
    private List<ItemMomentsEntity> itemEntities;
    private PullListView mPullListView;
    private PullToRefreshLayout mRefreshLayout;
    private TextView txtAllLabel;
    private TextView tvTitlePop;
    private PopupWindow popupWindow;
    /**
     * Last popup choice, starting at 0 to match isOwn "0". A repeat choice does not reload.
     */
    private int lastPositon;
    /**
     * The same list object as the comment list of post itemPosition (bound by initList), so adding
     * to it changes the entity directly.
     */
    List<ItemCommunicationEntity> list;

    private LinearLayout commentLinear;
    private Button btnSend;
    private EditText commentEdit;
    private TopNavigationBar topBar;
    private MaterialDialog mMaterialDialog;
    private MyReceiver myReceiver;
    private ClassMomentsListAdapter listItemAdapter;
    /**
     * Feed page size sent as pSize. A page of fewer than 5 posts turns pull-up off.
     */
    private static final int PAGE_ITEMS = 5;
    /**
     * Trimmed input saved by isEditEmply before the field is cleared. publishComment and
     * replyComment read it when the server reply arrives.
     */
    private String comment = "";
    private int count = 1;
    /**
     * Post id from the update broadcast. Only the SINGLE_CLASS_MOMENTS_COMPLETE request sends it.
     */
    private int postId;
    /**
     * Taken from the intent in detail mode and passed to the adapter's getViewY to choose the
     * scroll offset after the likes load.
     */
    private int funType;
    /**
     * Created only in other-moments mode. It stays null otherwise, and updateFriendProfile then
     * returns early.
     */
    private View headerView;

    //topbar名称
    private String topBarText;

    /**
     * Receives action messages from ClassMomentsListAdapter, which gets this handler in its
     * constructor. Each branch first stores the positions, because the later request results
     * depend on them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // initList must run before `list` is read. The hint names whoever wrote the tapped
            // entry: the replier's nickname if it is a reply, otherwise the commenter's.
            if (msg.what == COMMENT_REPLY) {
                isReply = true;
                itemPosition = msg.getData().getInt("ItemPosition");
                communicationPosition = msg.getData().getInt("CommunicationPosition");
                initList();
                if (list.get(communicationPosition).isReply()) {
                    commentEdit.setHint("回复:" + list.get(communicationPosition).getReplyNickname());
                } else {
                    commentEdit.setHint("回复:" + list.get(communicationPosition).getCommentNickname());
                }
                // Opens the input bar and keyboard after a 100 ms delay (see onFocusChange).
                onFocusChange(true);
            } else if (msg.what == COMMENT) {
                isReply = false;
                itemPosition = msg.getData().getInt("ItemPosition");
                // The hint has no name, and isReply false sends the text later as a top-level
                // comment with parentId 0.
                initList();
                commentEdit.setHint("评论:");
                onFocusChange(true);
            } else if (msg.what == PRAISE) {//点赞
                // Sends a like request for the post. The PRAISE_COMPLETE branch only asks the
                // adapter to redraw that row.
                itemPosition = msg.getData().getInt("ItemPosition");
                initPraiseSendRequest(PRAISE_COMPLETE, itemEntities.get(itemPosition).getId());
            } else if (msg.what == DELETE) {//删除
                itemPosition = msg.getData().getInt("ItemPosition");
                // The post id is captured now, so the dialog's confirm button deletes this post
                // even if itemPosition changes meanwhile.
                showConfirmDialog(itemEntities.get(itemPosition).getId());
            } else if (msg.what == SHARE) { //分享
                itemPosition = msg.getData().getInt("ItemPosition");
                // Hands the whole post entity to ShareUtil with a null second argument and true.
                ShareUtil.showShare(getActivity(), null, true,
                        itemEntities.get(itemPosition));
            } else if (msg.what == COMMENT_DELETE) {
                // Reads the comment directly from the entity's list without initList, so that list
                // must already exist (comment entries are only shown for posts that have one).
                itemPosition = msg.getData().getInt("ItemPosition");
                communicationPosition = msg.getData().getInt("CommunicationPosition");
                ItemCommunicationEntity bean = itemEntities.get(itemPosition)
                        .getCommunicationBeanList().get(communicationPosition);
                showConfirmDeleteComment(bean);
            }
        }
    };
    /**
     * Set after the first successful full load, so later visibility changes do not reload the
     * feed.
     */
    private boolean hasRequested;
    /**
     * Built around this fragment and passed to every request below. Results come back to
     * handlerRequestResult.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    //请求参数
    private String posterRoleId = "";
    private String posterRoleType = "";
    private String isOwn = "0";
    private String tag = "";

    /**
     * Applies server results to itemEntities and the list view according to the request code in
     * msg.what. Codes not listed fall through with no action.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // Full reload. The whole list is replaced, and the time of the newest post (index 0)
            // is stored under the role id plus "LAST_CLASSMOMENT_POSTTIME", but only for the
            // unfiltered class feed outside other-moments mode.
            case CLASS_MOMENTS_COMPLETE:
                tempitemEntities = (List<ItemMomentsEntity>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    // These activity checks stop a reply that arrives after the fragment is
                    // detached from reaching a null activity.
                    if (getActivity() != null && !getActivity().isFinishing() && getActivity().getIntent() != null) {
                        if (itemEntities.size() > 0 && isOwn.equals("0") && StringUtils.isEmpty(tag) && !getActivity().getIntent().getBooleanExtra("is_other_moments", false)) {
                            SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_CLASSMOMENT_POSTTIME", itemEntities.get(0).getTime());
                        }
                    }
                    tempitemEntities = null;
                    hasRequested = true;
                }
                break;
            // msg.obj carries a request code as an Integer. 1 equals CLASS_MOMENTS_COMPLETE and 2
            // equals CHECK_OPEN, and each shows a progress dialog with its own text. Other codes
            // show nothing.
            case 100:
                switch ((Integer) msg.obj) {
                    case 1:
                        RequestUtil.showDialog(getActivity(), "正在加载数据...");
                        break;
                    case CHECK_OPEN:
                        RequestUtil.showDialog(getActivity(), "正在请求数据...");
                        break;
                }
                break;
            case FRIENDFROFILE_COMPLETE:
                Friend bean = (Friend) msg.getData().get("Bean");
                updateFriendProfile(bean);
                break;
            // Both codes end any running refresh or load-more animation with a failed state.
            case 300:
                onLoadFail();
                break;
            case 600:
                onLoadFail();
                break;
            case PRAISE_COMPLETE:
                listItemAdapter.updateItem(itemPosition);
                break;
            // The bundle holds the server-assigned id and parentId as strings. isReply still holds
            // the mode chosen when the input bar opened, so the local entry is built the same way
            // it was sent.
            case COMMENT_COMPLETE:
                Bundle data = msg.getData();
                if (isReply) {
                    replyComment(data.getString("commucationId"),
                            data.getString("commucationParentId"));
                } else {
                    publishComment(data.getString("commucationId"), data.getString
                            ("commucationParentId"));
                }
                break;
            // The post is matched by the saved id rather than by itemPosition, so other removals
            // between confirm and reply do not shift the target. If no post matches, the list is
            // only redrawn.
            case DELETE_COMPLETE:
                // This removes the post whose id was saved when the delete was confirmed.
                for (int i = 0; i < itemEntities.size(); i++) {
                    if (itemEntities.get(i).getId() == deletedPostId) {
                        itemEntities.remove(i);
                        break;
                    }
                }
                updateListData();
                break;
            // Marks the tapped comment, cascades the mark to its reply chain with delComment, and
            // rebuilds the list from the survivors. Example: [A id 5 parent 0, B id 7 parent 5, C
            // id 9 parent 7, D id 11 parent 0] with A deleted marks A, B and C, and leaves [D].
            case DELETE_COMMENT_COMPLETE:
                ItemCommunicationEntity itemCommunicationEntity = itemEntities.get(itemPosition)
                        .getCommunicationBeanList().get(communicationPosition);
                List<ItemCommunicationEntity> itemCommunicationBeanList = itemEntities.get
                        (itemPosition).getCommunicationBeanList();
                List<ItemCommunicationEntity> itemEntitys = new ArrayList<>();
                itemCommunicationEntity.setDel(true);
                // Size before deletion. With delCount (the survivor count) it gives the number
                // removed: in the example 4 − 1 = 3.
                int totalCount = itemCommunicationBeanList.size();
                delComment(itemCommunicationBeanList, communicationPosition);
                for (int i = 0; i < itemCommunicationBeanList.size(); i++) {
                    // Each survivor has its showMore flag cleared as the list is rebuilt.
                    itemCommunicationBeanList.get(i).setShowMore(false);
                    if (!itemCommunicationBeanList.get(i).isDel())
                        itemEntitys.add(itemCommunicationBeanList.get(i));
                }
                int delCount = itemEntitys.size();
                itemEntities.get(itemPosition).getCommunicationBeanList().clear();
                itemEntities.get(itemPosition).getCommunicationBeanList()
                        .addAll(itemEntitys);
                // The comment count is changed only in detail mode. In the feed the count stays as
                // loaded until the next refresh.
                if (isDeatilMore)
                    itemEntities.get(itemPosition).setCommentCount(
                            itemEntities.get(itemPosition).getCommentCount() - (totalCount - delCount));
                listItemAdapter.updateCommunicationItem(itemPosition);
                break;
            // Detail-mode refresh. The single post's comments and count are replaced with the
            // first server page. An empty itemEntities ends the method before the spinner is
            // stopped.
            case REFRESH_DETAIL_MORE_COMPLETE:
                if (itemEntities == null || itemEntities.size() == 0)
                    return;
                onLoad();
                List<ItemCommunicationEntity> itemCommunicationEntityList;
                Bundle bundle = msg.getData();
                itemCommunicationEntityList = (List<ItemCommunicationEntity>) bundle
                        .get("List");
                if (itemCommunicationEntityList != null) {
                    itemEntities.get(0).getCommunicationBeanList().clear();
                    itemEntities.get(0).getCommunicationBeanList().addAll(itemCommunicationEntityList);
                    itemEntities.get(0).setCommentCount(bundle.getInt("commentCount"));
                    updateListData();
                }
                // Pull-up stays on only when a full page of 20 came back, since a shorter page
                // means the server has no more.
                if (itemCommunicationEntityList.size() >= PAGE_ITEMS_DETAIL_MORE) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                break;
            // Detail-mode load-more appends the new page to the post's comments.
            case LOAD_MORE_DETAIL_MORE_COMPLETE:
                if (itemEntities == null || itemEntities.size() == 0)
                    return;
                onLoad();
                List<ItemCommunicationEntity> itemCommunicationBeans;
                Bundle loadMoreBundler = msg.getData();
                // Row count is taken before appending, so it marks where the new rows begin.
                int countNum = mPullListView.getCount();
                itemCommunicationBeans = (List<ItemCommunicationEntity>) loadMoreBundler
                        .get("List");
                if (itemCommunicationBeans != null) {
                    itemEntities.get(0).getCommunicationBeanList().addAll(itemCommunicationBeans);
                    updateListData();
                }
                if (itemCommunicationBeans.size() >= PAGE_ITEMS_DETAIL_MORE) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                // Scrolls one row past the old count if it exists. Example: 21 rows before the
                // load means a scroll to row 22.
                int nextPosition = countNum + 1;
                if (nextPosition < mPullListView.getCount()) {
                    mPullListView.smoothScrollToPosition(nextPosition);
                }
                break;

            // Refreshes one post after an update broadcast. It runs only if exactly one post came
            // back and itemPosition is still in range. The post at that index is swapped for the
            // fresh copy, or removed when the element is null.
            case SINGLE_CLASS_MOMENTS_COMPLETE:
                tempitemEntities = (List<ItemMomentsEntity>) msg.getData().get("List");
                if (tempitemEntities != null && tempitemEntities.size() == 1
                        && itemPosition >= 0 && itemPosition < this.itemEntities.size()) {
                    ItemMomentsEntity update = tempitemEntities.get(0);
                    if (update != null) {
                        this.itemEntities.remove(itemPosition);
                        this.itemEntities.add(itemPosition, update);
                    } else {
                        this.itemEntities.remove(itemPosition);
                    }
                    updateListData();
                    tempitemEntities = null;
                }
                break;
            // Detail-mode likes result. The likers, the liked flag (isLiked 1 means liked) and the
            // like count of post 0 are replaced.
            case PRAISE_DETAIL_MORE_COMPLETE:
                if (itemEntities == null || itemEntities.size() == 0)
                    return;
                Bundle likeBundle = msg.getData();
                int like;
                int likeCount;
                List<ItemFanEntity> itemPraiseEntityList;
                like = likeBundle.getInt("isLiked");
                likeCount = likeBundle.getInt("likeCount");
                itemPraiseEntityList = (List<ItemFanEntity>) likeBundle
                        .get("List");
                if (itemPraiseEntityList != null) {
                    itemEntities.get(0).getFanList().clear();
                    itemEntities.get(0).getFanList().addAll(itemPraiseEntityList);
                    itemEntities.get(0).setPraised(like == 1 ? true : false);
                    itemEntities.get(0).setPraiseCount(likeCount);
                    updateListData();
                }
                // Scrolls row 0 up by the offset the adapter reports for funType, bringing that
                // part of the post to the top.
                mPullListView.smoothScrollToPositionFromTop(0,
                        -listItemAdapter.getViewY(funType, 0));
                mPullListView.invalidateViews();
                break;
            // Pull-down refresh (onRefresh sends 703). It does the same full replacement and
            // newest-post timestamp as CLASS_MOMENTS_COMPLETE, and also stops the spinner and sets
            // pull-up by whether at least 5 posts came back.
            case 703:
                //下来刷新操作
                onLoad();
                tempitemEntities = (List<ItemMomentsEntity>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    this.itemEntities.clear();
                    this.itemEntities.addAll(tempitemEntities);
                    updateListData();
                    if (itemEntities.size() > 0 && isOwn.equals("0") && StringUtils.isEmpty(tag) && !getActivity().getIntent().getBooleanExtra("is_other_moments", false)) {
                        SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_CLASSMOMENT_POSTTIME", itemEntities.get(0).getTime());
                    }
                    tempitemEntities = null;
                }

                if (itemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                break;

            // Feed load-more (onLoadMore sends 702). The page is appended, pull-up stays on only
            // if the page held 5 posts, and the view scrolls toward the first new row.
            case 702:
                onLoad();
                Bundle loadMoreBundle = msg.getData();
                // Row count before appending, passed to scrollToSuitPosition as the first new
                // row's position.
                int lengthCount = mPullListView.getCount();
                tempitemEntities = (List<ItemMomentsEntity>) loadMoreBundle.get("List");
                if (tempitemEntities != null) {
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                }
                if (tempitemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities = null;
                scrollToSuitPosition(lengthCount);
                break;
        }
    }

    /**
     * Chooses how far to scroll after a feed page loads. If the last visible row is shorter than
     * two thirds of the list height, it targets the row before the new ones. Otherwise it targets
     * the first new row, 10 dp past the top, over 300 ms. Example: a list 900 px tall gives a
     * threshold of 600, so a 250 px last row gives lengthCount − 1.
     */
    private void scrollToSuitPosition(int lengthCount) {
        int lastViewHight = mPullListView.getChildAt(mPullListView.getChildCount() - 1).getHeight();
        int mPullListViewHight = mPullListView.getHeight() / 3;
        int pos = lengthCount;
        if (lastViewHight < mPullListViewHight * 2) {
            pos = lengthCount - 1;
        }
        mPullListView.smoothScrollToPositionFromTop(pos, -DisplayUtil.dip2px(10), 300);
    }

    /**
     * Makes sure post itemPosition has a comment list and binds `list` to that same object, so
     * later adds in publishComment and replyComment appear in the entity.
     */
    private void initList() {
        if (itemEntities.get(itemPosition)
                .getCommunicationBeanList() == null) {
            List<ItemCommunicationEntity> itemEntitys = new ArrayList<>();
            itemEntities.get(itemPosition).setCommunicationBeanList(itemEntitys);
        }
        list = itemEntities.get(itemPosition).getCommunicationBeanList();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.activity_class_moments, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView must come first, because initData uses tvTitlePop, labelListAdapter and
        // mPullListView.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result reloads the feed from the start. The request code is not checked; the only
        // launch here uses 0 for SendMomentsActivity.
        if (resultCode == SendMomentsActivity.RESULT_OK) {
            initListDataRequest(CLASS_MOMENTS_COMPLETE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the comment bar each time the fragment resumes. This needs initView to have run.
        afterHide();
    }

    /**
     * Finds the views and wires the click handlers for the title popup, send button, label panel,
     * publish button and pull-to-refresh.
     */
    public void initView() {
        tvTitlePop = (TextView) getView().findViewById(R.id.tv_class_title);
        // Applies a title stored by setTopBarText before the view existed. The trailing space
        // matches what the popup writes.
        if (!TextUtils.isEmpty(topBarText)) {
            tvTitlePop.setText(topBarText + " ");
        }
        txtAllLabel = (TextView) getView().findViewById(R.id.txt_all_label);
        tvTitlePop.setOnClickListener(this);
        btnSend = (Button) getView().findViewById(R.id.btn_send);
        commentEdit = (EditText) getView().findViewById(R.id.commentEdit);
        commentLinear = (LinearLayout) getView().findViewById(R.id.commentLinear);
        btnSend.setOnClickListener(this);
        txtAllLabel.setOnClickListener(this);

        labelListView = (ListView) getView().findViewById(R.id.list_view_label);
        labelItemList = new ArrayList<LabelItem>();
        labelListAdapter = new LabelListAdapter(getActivity(), labelItemList);
        labelListAdapter.setonThemeLabelListener(this);
        labelListView.setAdapter(labelListAdapter);
        // Tapping the open label panel slides it out and sets it GONE only when the animation
        // ends. onClick(String) closes the panel by calling performClick on this view.
        getView().findViewById(R.id.ly_label).setOnClickListener(new
                                                                          NoDoubleClickListener() {
                                                                              @Override
                                                                              public void
                                                                              onNoDoubleClick(View v) {
                                                                                  Animation animation = AnimationUtils.loadAnimation(
                                                                                          getActivity(), R.anim.slide_out_right);
                                                                                  animation.reset();
                                                                                  getView()
                                                                                          .findViewById(R
                                                                                                  .id
                                                                                                  .ly_label)
                                                                                          .startAnimation
                                                                                          (animation);
                                                                                  animation.setAnimationListener
                                                                                          (new Animation
                                                                                                   .AnimationListener
                                                                                                  () {
                                                                                              @Override
                                                                                              public
                                                                                              void
                                                                                              onAnimationStart
                                                                                                      (Animation
                                                                                                               animation) {
                                                                                              }

                                                                                              @Override
                                                                                              public
                                                                                              void
                                                                                              onAnimationEnd
                                                                                                      (Animation
                                                                                                               animation) {
                                                                                                  getView()
                                                                                                          .findViewById(R
                                                                                                                  .id
                                                                                                                  .ly_label)
                                                                                                          .setVisibility(View.GONE);
                                                                                              }

                                                                                              @Override
                                                                                              public
                                                                                              void
                                                                                              onAnimationRepeat
                                                                                                      (Animation
                                                                                                               animation) {
                                                                                              }
                                                                                          });
                                                                              }
                                                                          }
        );

        topBar = (TopNavigationBar) getView().findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The back button gets a finish handler but is made invisible, so it cannot be tapped
        // here.
        topBar.getLeftButton().setVisibility(View.INVISIBLE);
        // Shows the label panel and slides it in from the right.
        getView().findViewById(R.id.img_choose_label).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().findViewById(R.id.ly_label).setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim
                        .slide_in_right);
                animation.reset();
                getView().findViewById(R.id.ly_label).startAnimation(animation);
            }
        });

        getView().findViewById(R.id.img_publish_moment).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code OK from this activity triggers a feed reload in onActivityResult.
                Intent intent = new Intent(getActivity(), SendMomentsActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        mRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) getView().findViewById(R.id.pullListView);
        // Pull-down calls onRefresh and pull-up calls onLoadMore.
        mRefreshLayout.setOnRefreshListener(ClassMomentsFragment.this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("ClassMomentsFragment", "setUserVisibleHint() ............");
        if (isVisibleToUser) {
            Message msgNewMomentsNum = Message.obtain();
            msgNewMomentsNum.what = 3003;
            msgNewMomentsNum.obj = 0;
            MessageTask.getInstance().getMsgMomentsNew().sendMessage(msgNewMomentsNum);

            if (!hasRequested) {
                initListDataRequest(CLASS_MOMENTS_COMPLETE);
            }
        }
    }

    /**
     * Builds the label groups, creates the list adapter, and sets up detail or other-moments mode
     * from the intent.
     */
    private void initData() {
        tempitemEntities = new ArrayList<>();
        itemEntities = new ArrayList<>();

        // Group i takes its name from label_list[i], its icon from labelIcons[i] and its entries
        // from labelGroupIds[i], so label_list must have at most six entries or the index runs
        // past these arrays.
        int[] labelGroupIds = {R.array.label_list_0, R.array.label_list_1, R.array
                .label_list_2, R.array.label_list_3, R.array.label_list_4, R.array.label_list_5};
        int[] labelIcons = {R.drawable.tag_virtue, R.drawable
                .tag_chi, R.drawable.tag_body, R.drawable.tag_beauty, R.drawable
                .tag_lo, R.drawable
                .tag_comprehensive};
        String[] labels = getResources().getStringArray(R.array.label_list);
        for (int i = 0; i < labels.length; i++) {
            LabelItem labelItem = new LabelItem();
            labelItem.setLabelName(labels[i].toString());
            labelItem.setLabelImage(labelIcons[i]);
            String[] gridLabels = getResources().getStringArray(labelGroupIds[i]);
            List<LabelGridItem> labelGridItems = new ArrayList<>();
            for (int j = 0; j < gridLabels.length; j++) {
                LabelGridItem labelGridItem = new LabelGridItem();
                labelGridItem.setLabelGridName(gridLabels[j].toString());
                labelGridItems.add(labelGridItem);
            }
            labelItem.setLabelGridItems(labelGridItems);
            labelItemList.add(labelItem);
        }
        labelListAdapter.notifyDataSetChanged();

        // The adapter shares itemEntities and gets `handler` for reporting taps.
        listItemAdapter = new ClassMomentsListAdapter(getActivity(), itemEntities, handler);
        listItemAdapter.setListView(mPullListView);
        listItemAdapter.setShowExpand(getActivity().getIntent().getBooleanExtra("is_detail_more",
                false));
        mPullListView.setAdapter(listItemAdapter);

        // Detail mode loads the post from the intent extras, then requests its likes and the first
        // page of comments. Both requests need the post already in itemEntities.
        if (getActivity().getIntent().getBooleanExtra("is_detail_more", false)) {
            funType = getActivity().getIntent().getIntExtra("funType", 0);
            scanDeailMore();
            getPraisesDataRequest(PRAISE_DETAIL_MORE_COMPLETE);
            initDetailMoreCommentListDataRequest(REFRESH_DETAIL_MORE_COMPLETE);
        } else if (getActivity().getIntent().getBooleanExtra("is_other_moments", false)) {
            // The adapter is detached, the header added and the adapter reattached, because a
            // ListView takes headers most reliably while no adapter is set.
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout
                    .ms_class_moments_head, null);
            mPullListView.setAdapter(null);
            mPullListView.addHeaderView(headerView);
            mPullListView.setAdapter(listItemAdapter);
            posterRoleId = getActivity().getIntent().getStringExtra("posterRoleId");
            posterRoleType = getActivity().getIntent().getStringExtra("posterRoleType");
            if (null != listItemAdapter) {
                listItemAdapter.setShowHead(true);
            }
            tvTitlePop.setText(getActivity().getIntent().getStringExtra("posterRoleName"));
            tvTitlePop.setCompoundDrawables(null, null, null, null);
            // The publish button is hidden here through the activity's view tree, not through
            // getView().
            getActivity().findViewById(R.id.img_publish_moment).setVisibility(View.INVISIBLE);

            initFriendProfile(FRIENDFROFILE_COMPLETE);
        }

        // The update broadcast is listened for only outside detail mode. onDestroy unregisters it
        // only when it was created.
        if (!getActivity().getIntent().getBooleanExtra("is_detail_more", false)) {
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.update");
            getActivity().registerReceiver(myReceiver, intentFilter);
        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout view) {
        if (isDeatilMore) {
            this.initDetailMoreCommentListDataRequest(REFRESH_DETAIL_MORE_COMPLETE);
            this.getPraisesDataRequest(PRAISE_DETAIL_MORE_COMPLETE);
        } else {
            this.initListDataRequest(703);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout view) {
        if (isDeatilMore) {
            this.initDetailMoreCommentListDataRequest(LOAD_MORE_DETAIL_MORE_COMPLETE);
        } else {
            this.initListDataRequest(702);
        }
    }

    /**
     * Creates and attaches an adapter if none exists. Otherwise it hands the current list to the
     * existing adapter.
     */
    private void updateListData() {
        if (listItemAdapter == null) {
            listItemAdapter = new ClassMomentsListAdapter(getActivity(), itemEntities, handler);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    /**
     * After 100 ms, shows the input bar, focuses the field and toggles the soft keyboard, or for
     * false only hides the keyboard. Callers hide the bar themselves.
     */
    private void onFocusChange(final boolean hasFocus) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) commentEdit
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    commentLinear.setVisibility(View.VISIBLE);
                    commentEdit.requestFocus();
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                }
            }
        }, 100);
    }

    /**
     * Returns true when the trimmed input is non-empty. In that case the text is saved to
     * `comment` and the field is cleared. Example: "  hi  " stores "hi". Empty input shows a toast
     * and returns false.
     */
    private boolean isEditEmply() {
        comment = commentEdit.getText().toString().trim();
        if (comment.equals("")) {
            Toast.makeText(getActivity(), "评论不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            commentEdit.setText("");
            return true;
        }
    }

    /**
     * Adds the user's new top-level comment locally once the server has accepted it, using the
     * server's id and always parentId 0.
     */
    private void publishComment(String commucationId, String commucationParentId) {
        ItemCommunicationEntity communicationBean = new ItemCommunicationEntity();
        communicationBean.setId(Integer.valueOf(commucationId));
        communicationBean.setParentId(0);
        communicationBean.setReply(false);
        communicationBean.setCommentNickname(RequestUtil.getRoleName());
        communicationBean.setCommentAccount(RequestUtil.getRoleId());
        communicationBean.setCommentRoleType(RequestUtil.getRoleType());
        communicationBean.setContent(comment);
        // Marked local in detail mode, so the next load-more can drop it before counting the
        // offset (see initDetailMoreCommentListDataRequest).
        if (isDeatilMore)
            communicationBean.setLocal(true);
        list.add(communicationBean);
        count++;
        itemEntities.get(itemPosition).setCommentCount(
                itemEntities.get(itemPosition).getCommentCount() + 1);
        listItemAdapter.notifyDataSetChanged();
        // In other-moments mode the header takes row 0, so the post's row is one further down.
        if (getActivity().getIntent().getBooleanExtra("is_other_moments", false)) {
            mPullListView.smoothScrollToPosition(itemPosition + 1);
        } else {
            mPullListView.smoothScrollToPosition(itemPosition);
        }
    }

    /**
     * Adds the user's reply locally once the server has accepted it. The addressee is copied from
     * the tapped entry: its replier if the entry is a reply, otherwise its commenter.
     */
    private void replyComment(String id, String parentId) {
        ItemCommunicationEntity communicationBean = new ItemCommunicationEntity();
        communicationBean.setId(Integer.valueOf(id));
        communicationBean.setParentId(Integer.valueOf(parentId));
        communicationBean.setReply(true);
        communicationBean.setReplyNickname(RequestUtil.getRoleName());
        communicationBean.setReplyAccount(RequestUtil.getRoleId());
        communicationBean.setReplyRoleType(RequestUtil.getRoleType());
        communicationBean.setContent(comment);
        if (isDeatilMore)
            communicationBean.setLocal(true);
        list.get(communicationPosition).isReply();
        int communicationId = list.get(communicationPosition).getId();
        if (list.get(communicationPosition).isReply()) {
            communicationBean.setCommentNickname(list.get(communicationPosition).getReplyNickname());
            communicationBean.setCommentAccount(list.get(communicationPosition).getReplyAccount());
            communicationBean.setCommentRoleType(list.get(communicationPosition).getReplyRoleType());
        } else {
            communicationBean.setCommentNickname(list.get(communicationPosition).getCommentNickname
                    ());
            communicationBean.setCommentAccount(list.get(communicationPosition).getCommentAccount());
            communicationBean.setCommentRoleType(list.get(communicationPosition).getCommentRoleType
                    ());
        }
        // 插入到同一条评论下最后一条回复之后
        for (int i = communicationPosition + 1; i < list.size(); i++) {
            // Only direct replies to the tapped entry are matched, and the last match wins.
            // Example: tapped entry at 2 with id 40 and entries 3 and 5 having parentId 40 gives
            // position 5, so the reply is inserted at 6. With no match it goes right after the
            // tapped entry.
            if (communicationId == list.get(i).getParentId()) {
                communicationPosition = i;
            }
        }

        // This changes communicationPosition as a side effect, so later code that reads it sees
        // the shifted index.
        list.add(communicationPosition + 1, communicationBean);
        itemEntities.get(itemPosition).setCommentCount(
                itemEntities.get(itemPosition).getCommentCount() + 1);
        listItemAdapter.notifyDataSetChanged();
        if (getActivity().getIntent().getBooleanExtra("is_other_moments", false)) {
            mPullListView.smoothScrollToPosition(itemPosition + 1);
        } else {
            mPullListView.smoothScrollToPosition(itemPosition);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_class_title) {
            showPopupWindow(v);
        } else if (id == R.id.btn_send) {
            if (isEditEmply()) {
                if (isReply) {
                    // The tapped comment's id is sent as the parent id, so the reply attaches to
                    // that entry on the server.
                    initReplySendRequest(COMMENT_COMPLETE, list
                                    .get(communicationPosition).getId(),
                            itemEntities.get(itemPosition).getId(), comment);
                } else {
                    initCommentSendRequest(COMMENT_COMPLETE, itemEntities
                            .get(itemPosition).getId(), comment);
                }
                // The bar and keyboard close right away, before the server answers. The local
                // entry is added later in COMMENT_COMPLETE.
                commentLinear.setVisibility(View.GONE);
                onFocusChange(false);
            }
        } else if (id == R.id.txt_all_label) {
            onClick("");
        }

    }

    // 转义后可安全放入单引号JSON字符串
    private static String escapeJsonValue(String value) {
        // JSONObject.quote escapes backslashes, double quotes and control characters and adds
        // surrounding double quotes. Those quotes are cut off and single quotes are
        // backslash-escaped, because the parameter strings wrap values in single quotes. Example:
        // it's → it\'s.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1).replace("'", "\\'");
    }

    /**
     * 评论请求
     *
     * @param requestCode
     * @param postId
     * @param content
     */
    public void initCommentSendRequest(int requestCode, int postId, String content) {

        RequestUtil.ParseJsonInterfaceListener itemListener = new RequestUtil
                .ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject data) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("commucationId", data.getString("id"));
                bundle.putString("commucationParentId", data.getString("parentId"));
                return bundle;
            }
        };
        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil
                .getRoleType() + "','postId':'" + postId + "','parentId':'0','content':'" +
                escapeJsonValue(content) + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "moments/comment", param, requestCode, itemListener);
    }

    /**
     * Sends a reply. Here parentId is the id of the tapped comment and postId is the post, in that
     * argument order.
     */
    public void initReplySendRequest(int requestCode, int parentId, int postId, String content) {

        RequestUtil.ParseJsonInterfaceListener itemListener = new RequestUtil
                .ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject data) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("commucationId", data.getString("id"));
                bundle.putString("commucationParentId", data.getString("parentId"));
                return bundle;
            }
        };
        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
                + RequestUtil.getRoleType() + "','postId':'" + postId + "','parentId':'"
                + parentId + "','content':'" + escapeJsonValue(content) + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "moments/comment", param, requestCode, itemListener);
    }

    /**
     * 点赞
     *
     * @param requestCode
     * @param postId
     */
    public void initPraiseSendRequest(int requestCode, int postId) {

        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
                + RequestUtil.getRoleType() + "','postId':'" + postId + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "moments/like", param, requestCode, null);
    }

    /**
     * Asks the server to delete the post for the current role. DELETE_COMPLETE then removes it
     * locally by deletedPostId.
     */
    public void initDeleteSendRequest(int requestCode, int postId) {
        String param = "{'postId':'" + postId + "','roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "moments/delete", param, requestCode, null);
    }

    /**
     * Asks the server to delete a comment by id. DELETE_COMMENT_COMPLETE then removes it and its
     * reply chain locally.
     */
    public void initDeleteCommentRequest(int requestCode, int commentId) {
        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
                + RequestUtil.getRoleType() + "','commentId':'" + commentId + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "moments/comment/delete", param, requestCode, null);
    }

    /**
     * 详情
     *
     * @param requestCode
     */
    public void initFriendProfile(int requestCode) {
        RequestUtil.ParseJsonInterfaceListener itemListener = new RequestUtil
                .ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject data) throws Exception {
                Friend bean = new Friend();
                bean.setName(data.getString("name"));
                bean.setSchoolName(data.getString("schoolName"));
                bean.setClassName(data.getString("className"));
                bean.setGradeName(data.getString("gradeName"));
                bean.setHead(data.getString("head"));
                String isfriend = data.getString("isFriend");
                bean.setFriend(isfriend.equals("1") ? true : false);
                bean.setType(posterRoleType);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Bean", bean);
                return bundle;
            }
        };
        String param = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'"
                + RequestUtil.getRoleType() + "','roleId':'" + posterRoleId + "','roleType':'" +
                posterRoleType
                + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "user/profile/find", param, requestCode, itemListener);

    }


    /**
     * Requests a feed page from moments/get. Only load-more (702) sends lastCount as the number of
     * posts already held, so the server skips them. Example: 10 posts loaded gives lastCount 10
     * and pSize 5. Every other code sends 0 for a first page, and the SINGLE code also sends
     * postId.
     */
    public void initListDataRequest(int requestCode) {
        int lastCount = 0;
        if (requestCode == 702) {
            lastCount = itemEntities.size();
        }
        String param = "";
        if (requestCode == SINGLE_CLASS_MOMENTS_COMPLETE) {
            param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
                    + RequestUtil.getRoleType() + "','postId':'" + postId + "','pSize':'" + PAGE_ITEMS
                    + "','lastCount':'" + lastCount + "','isOwn':'" + isOwn + "','tag':'" + tag
                    + "','posterId':'" +
                    posterRoleId + "','posterType':'" + posterRoleType + "'}";
        } else {
            param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
                    + RequestUtil.getRoleType() + "','pSize':'" + PAGE_ITEMS + "','lastCount':'" +
                    lastCount + "','isOwn':'" + isOwn + "','tag':'" + tag + "','posterId':'" +
                    posterRoleId + "','posterType':'" + posterRoleType + "'}";
        }

        // Turns each entry of "posts" into an ItemMomentsEntity with its pictures, voices,
        // comments and likes, and puts the list in the Bundle under "List".
        RequestUtil.ParseJsonInterfaceListener itemListener = new RequestUtil
                .ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject data) throws Exception {
                JSONArray dataArray = data.getJSONArray("posts");
                List<ItemMomentsEntity> itemMomentsEntities = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    ItemMomentsEntity item = new ItemMomentsEntity();
                    JSONObject obj = dataArray.getJSONObject(i);
                    item.setId(obj.getInt("id"));
                    item.setRoleId(obj.getString("roleId"));
                    item.setRoleType(obj.getString("roleType"));
                    item.setAvatar(obj.getString("head"));
                    item.setIsOwn(obj.getString("isOwn"));
                    item.setName(obj.getString("poster"));
                    item.setTags(obj.getString("tags"));
                    item.setTitle(obj.getString("title"));
                    item.setContent(obj.getString("content"));
                    item.setTime(obj.getString("postTime"));

                    // Picture names are turned into full URLs with Constant.getFileUrl and stored
                    // twice: as picture entities and as a plain URL list.
                    JSONArray picArray = obj.getJSONArray("pictures");
                    List<ItemPicEntity> picEntityList = new ArrayList<>();
                    List<String> itemImageList = new ArrayList<String>();
                    for (int j = 0; j < picArray.length(); j++) {
                        ItemPicEntity itemPicEntity = new ItemPicEntity();
                        JSONObject picObj = picArray.getJSONObject(j);
                        itemPicEntity.setId(picObj.getString("id"));
                        itemPicEntity.setName(Constant.getFileUrl(picObj.getString("name")));
                        picEntityList.add(itemPicEntity);

                        itemImageList.add(new String(Constant.getFileUrl(picObj.getString("name"))));
                    }
                    item.setPicList(picEntityList);
                    item.setImageUrls(itemImageList);

                    JSONArray voiceArray = obj.getJSONArray("voices");
                    List<ItemVoiceEntity> voiceEntityList = new ArrayList<>();
                    for (int j = 0; j < voiceArray.length(); j++) {
                        ItemVoiceEntity itemVoiceEntity = new ItemVoiceEntity();
                        JSONObject voiceObj = voiceArray.getJSONObject(j);
                        itemVoiceEntity.setId(voiceObj.getString("id"));
                        itemVoiceEntity.setName(Constant.getFileUrl(voiceObj.getString("name")));
                        voiceEntityList.add(itemVoiceEntity);
                    }
                    item.setVoiceList(voiceEntityList);

                    // For a reply ("isReply" "1"), the receiver fields go into the comment* fields
                    // and the poster into reply*. For a top-level comment, the poster goes into
                    // comment*. So comment* holds whoever is being answered and reply* the
                    // replier.
                    JSONArray commentsArray = obj.getJSONArray("comments");
                    List<ItemCommunicationEntity> commentEntityList = new ArrayList<>();
                    for (int j = 0; j < commentsArray.length(); j++) {
                        ItemCommunicationEntity itemCommunicationEntity = new
                                ItemCommunicationEntity();
                        JSONObject commentObj = commentsArray.getJSONObject(j);
                        itemCommunicationEntity.setParentId(commentObj.getInt("parentId"));
                        if (commentObj.getString("isReply").equals("1")) {
                            itemCommunicationEntity.setId(commentObj.getInt("id"));
                            itemCommunicationEntity.setCommentAccount(commentObj.getString
                                    ("recieverId"));
                            itemCommunicationEntity.setCommentNickname(commentObj.getString
                                    ("reciever"));
                            itemCommunicationEntity.setCommentRoleType(commentObj.getString
                                    ("recieverType"));
                            itemCommunicationEntity.setReplyAccount(commentObj.getString("roleId"));
                            itemCommunicationEntity.setReplyNickname(commentObj.getString("poster"));
                            itemCommunicationEntity.setReplyRoleType(commentObj.getString
                                    ("roleType"));
                            itemCommunicationEntity.setContent(commentObj.getString("content"));
                            itemCommunicationEntity.setReply(commentObj.getString("isReply")
                                    .equals("1") ? true : false);

                        } else {
                            itemCommunicationEntity.setId(commentObj.getInt("id"));
                            itemCommunicationEntity.setCommentAccount(commentObj.getString
                                    ("roleId"));
                            itemCommunicationEntity.setCommentNickname(commentObj.getString
                                    ("poster"));
                            itemCommunicationEntity.setCommentRoleType(commentObj.getString
                                    ("roleType"));
                            itemCommunicationEntity.setContent(commentObj.getString("content"));
                            itemCommunicationEntity.setReply(commentObj.getString("isReply")
                                    .equals("1") ? true : false);
                        }
                        commentEntityList.add(itemCommunicationEntity);
                    }
                    item.setCommunicationBeanList(commentEntityList);

                    JSONArray likeArray = obj.getJSONArray("likes");
                    List<ItemFanEntity> likeEntityList = new ArrayList<>();
                    for (int j = 0; j < likeArray.length(); j++) {
                        ItemFanEntity itemFanEntity = new ItemFanEntity();
                        JSONObject likeObj = likeArray.getJSONObject(j);
                        itemFanEntity.setRoleId(likeObj.getString("roleId"));
                        itemFanEntity.setRoleType(likeObj.getString("roleType"));
                        itemFanEntity.setName(likeObj.getString("name"));
                        itemFanEntity.setPostId(likeObj.getString("postId"));
                        likeEntityList.add(itemFanEntity);
                    }
                    item.setFanList(likeEntityList);
                    itemMomentsEntities.add(item);
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("List", (Serializable) itemMomentsEntities);
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "moments/get", param, requestCode, itemListener);
    }

    /**
     * Requests a page of the detail post's comments, starting after the comments already held for
     * load-more, or at 0 for a refresh. Nothing is sent while itemEntities is empty.
     */
    public void initDetailMoreCommentListDataRequest(int requestCode) {
        if (itemEntities == null || itemEntities.size() == 0)
            return;
        int lastCount = 0;
        if (requestCode == LOAD_MORE_DETAIL_MORE_COMPLETE) {
            lastCount = itemEntities.get(0).getCommunicationBeanList().size();
            // Above 20 held comments, locally added ones are removed first so the offset counts
            // only server-loaded rows. Example: 20 loaded + 2 local = 22, so the 2 are dropped and
            // lastCount is 20. At 20 or fewer, nothing is removed.
            if (lastCount > PAGE_ITEMS_DETAIL_MORE) {
                List<ItemCommunicationEntity> tempList = new ArrayList<>();
                for (ItemCommunicationEntity item : itemEntities.get(0).getCommunicationBeanList()) {
                    if (!item.isLocal())
                        tempList.add(item);
                }
                itemEntities.get(0).getCommunicationBeanList().clear();
                itemEntities.get(0).getCommunicationBeanList().addAll(tempList);
                lastCount = itemEntities.get(0).getCommunicationBeanList().size();
            }

        }
        String param = "{'postId':'" + itemEntities.get(0).getId() + "','pageSize':'" +
                PAGE_ITEMS_DETAIL_MORE + "','lastCount':'" + lastCount + "'}";
        RequestUtil.ParseJsonInterfaceListener itemListener = new RequestUtil
                .ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject data) throws Exception {
                JSONArray dataArray = data.getJSONArray("comments");
                List<ItemCommunicationEntity> commentEntityList = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    ItemCommunicationEntity itemCommunicationEntity = new
                            ItemCommunicationEntity();
                    JSONObject commentObj = dataArray.getJSONObject(i);
                    itemCommunicationEntity.setParentId(commentObj.getInt("parentId"));
                    if (commentObj.getString("isReply").equals("1")) {
                        itemCommunicationEntity.setId(commentObj.getInt("id"));
                        itemCommunicationEntity.setCommentAccount(commentObj.getString("recieverId"));
                        itemCommunicationEntity.setCommentNickname(commentObj.getString("reciever"));
                        itemCommunicationEntity.setCommentRoleType(commentObj.getString
                                ("recieverType"));
                        itemCommunicationEntity.setReplyAccount(commentObj.getString("roleId"));
                        itemCommunicationEntity.setReplyNickname(commentObj.getString("poster"));
                        itemCommunicationEntity.setReplyRoleType(commentObj.getString("roleType"));
                        itemCommunicationEntity.setContent(commentObj.getString("content"));
                        itemCommunicationEntity.setReply(commentObj.getString("isReply").equals("1")
                                ? true : false);

                    } else {
                        itemCommunicationEntity.setId(commentObj.getInt("id"));
                        itemCommunicationEntity.setCommentAccount(commentObj.getString("roleId"));
                        itemCommunicationEntity.setCommentNickname(commentObj.getString("poster"));
                        itemCommunicationEntity.setCommentRoleType(commentObj.getString("roleType"));
                        itemCommunicationEntity.setContent(commentObj.getString("content"));
                        itemCommunicationEntity.setReply(commentObj.getString("isReply").equals("1")
                                ? true : false);
                    }
                    commentEntityList.add(itemCommunicationEntity);
                }
                // The server's total comment count, which REFRESH_DETAIL_MORE_COMPLETE writes onto
                // the post.
                int commentCount = data.getInt("commentCount");
                Bundle bundle = new Bundle();
                bundle.putSerializable("List", (Serializable) commentEntityList);
                bundle.putInt("commentCount", commentCount);
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "moments/comment/find", param, requestCode, itemListener);
    }

    public void afterHide() {
        // Hides only the input bar. The keyboard is handled by onFocusChange.
        commentLinear.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().clearImageLoader();
        if (null != myReceiver)
            getActivity().unregisterReceiver(myReceiver);
        if (null != listItemAdapter)
            listItemAdapter.stopPlay();
    }

    /**
     * Ends both refresh and load-more animations as successful, whichever one was running.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    /**
     * Ends both refresh and load-more animations as failed.
     */
    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout
                .loadMoreFinish(false);
    }

    /**
     * Opens a popup under the title to pick between the class feed (isOwn "0") and the user's own
     * posts (isOwn "1").
     */
    public void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        String[] labels = {"我的班级", "我的主页"};
        LinearLayout popLayout = (LinearLayout) LayoutInflater.from(getActivity()).
                inflate(R.layout.ms_class_pop_dialog_arrow, null);
        ListView popListView = (ListView) popLayout.findViewById(R.id.lv_dialog);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.ms_class_pop_item_text, R.id.tv_text, labels);
        popListView.setAdapter(adapter);

        //（1）构造一个PopupWindow，参数依次是加载的View，宽高
        popupWindow = new PopupWindow(popLayout, getScreenWidth() / 3, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        popupWindow.setFocusable(true); // 加上这个popupwindow中的ListView才可以接收点击事件
        //（2）设置popupwindow背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int width = screenWidth / 2 - popupWindow.getWidth() / 2;    //x坐标

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        //设置好参数之后再show
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 -
                popupWindow.getWidth() / 2, location[1] + popupWindow.getHeight() + 80);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                popupWindow = null;
                if (position == 0) {
                    isOwn = "0";
                    tvTitlePop.setText("我的班级 ");
                } else {
                    isOwn = "1";
                    tvTitlePop.setText("我的主页 ");
                }
                if (position != lastPositon) {
                    initListDataRequest(CLASS_MOMENTS_COMPLETE);
                }
                lastPositon = position;
            }

        });
    }

    /**
     * Reads the width from system resources, which gives the full display width whatever the
     * window size.
     */
    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onClick(String tag) {
        this.tag = tag;
        getView().findViewById(R.id.ly_label).performClick();
        weakRequestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initListDataRequest(CLASS_MOMENTS_COMPLETE);
            }
        }, 400);

    }

    /**
     * The post id is captured when the dialog opens. The list removal on success uses that id.
     */
    public void showConfirmDialog(final int postId) {
        mMaterialDialog = new MaterialDialog(getActivity());
        mMaterialDialog
                .setTitle("删除动态")
                .setMessage("您确定要删除该条动态么？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        // Stored before the request goes out, so DELETE_COMPLETE can match it when
                        // the reply arrives.
                        deletedPostId = postId;
                        initDeleteSendRequest(DELETE_COMPLETE, postId);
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
     * Shows the delete dialog only if deletion is allowed. The owner of the post (isOwn "1") may
     * delete any comment. Anyone else may delete only entries they wrote, matched by role id and
     * role type: the reply* fields for replies and the comment* fields for top-level comments.
     * Otherwise nothing appears.
     */
    public void showConfirmDeleteComment(final ItemCommunicationEntity bean) {
        MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner = new MaterialConfirmtDialogUtil.ConfirmListerner() {

            @Override
            public void onConfirm() {
                initDeleteCommentRequest(DELETE_COMMENT_COMPLETE, bean.getId());
            }

            @Override
            public void onCancel() {

            }
        };

        if (itemEntities.get(itemPosition).getIsOwn().equals("1")) {
            if (bean.isReply()) {
                MaterialConfirmtDialogUtil.showDialog(getActivity(), "删除回复", "您确定要删除该条回复么？", confirmListerner);
            } else {
                MaterialConfirmtDialogUtil.showDialog(getActivity(), "删除评论", "您确定要删除该条评论么？", confirmListerner);
            }
        } else {
            if (bean.isReply()) {
                if (bean.getReplyAccount().equals(RequestUtil.getRoleId())
                        && bean.getReplyRoleType().equals(RequestUtil.getRoleType())) {
                    MaterialConfirmtDialogUtil.showDialog(getActivity(), "删除回复", "您确定要删除该条回复么？", confirmListerner);
                }
            } else {
                if (bean.getCommentAccount().equals(RequestUtil.getRoleId())
                        && bean.getCommentRoleType().equals(RequestUtil.getRoleType())) {
                    MaterialConfirmtDialogUtil.showDialog(getActivity(), "删除评论", "您确定要删除该条评论么？", confirmListerner);
                }
            }
        }
    }

    /**
     * Marks as deleted every later entry whose parentId is the id of the entry at index, then
     * recurses from each one, so whole reply chains get marked. Only entries after index are
     * scanned, so replies must follow their parent in list order, which replyComment keeps.
     */
    private static void delComment(List<ItemCommunicationEntity> commentList, int index) {
        ItemCommunicationEntity comment = commentList.get(index);
        for (int i = index + 1; i < commentList.size(); i++) {
            ItemCommunicationEntity childComment = commentList.get(i);
            if (comment.isDel() && (comment.getId() == childComment.getParentId())) {
                commentList.get(i).setDel(true);
                delComment(commentList, i);
            }
        }
    }

    /**
     * Turns on detail mode. The post comes from the "ItemMomentsEntity" extra and becomes the only
     * entry, at index 0, which every detail branch reads.
     */
    private void scanDeailMore() {
        isDeatilMore = true;
        Bundle bundle = getActivity().getIntent().getExtras();
        ItemMomentsEntity itemEntity = (ItemMomentsEntity) bundle
                .getSerializable("ItemMomentsEntity");
        itemEntities.add(itemEntity);
        tvTitlePop.setText("班级圈详情");
        tvTitlePop.setCompoundDrawables(null, null, null, null);
        getView().findViewById(R.id.img_publish_moment).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.img_choose_label).setVisibility(View.INVISIBLE);
        updateListData();
        // Both pulls are on from the start. REFRESH_DETAIL_MORE_COMPLETE later switches pull-up by
        // page size.
        mPullListView.setPullUpEnable(true);
        mPullListView.setPullDownEnable(true);
        if (null != listItemAdapter) {
            listItemAdapter.setFriend(getActivity().getIntent().getBooleanExtra("isFriend", false));
        }
    }


    /**
     * Fills the other-moments header from the profile result. Type "1" shows the second head
     * image. Any other type hides it and shows the class name.
     */
    private void updateFriendProfile(final Friend bean) {
        if (null == headerView)
            return;
        ImageView headImg = (ImageView) headerView.findViewById(R.id.img_class_moments_head);
        ImageView headTeaImg = (ImageView) headerView.findViewById(R.id.img_class_moments_head_tea);
        TextView nameTxt = (TextView) headerView.findViewById(R.id.txt_class_moments_name);
        if (bean.getType().equals("1")) {
            headTeaImg.setVisibility(View.VISIBLE);
        } else {
            headTeaImg.setVisibility(View.INVISIBLE);
            nameTxt.setText(bean.getClassName());
        }
        ImageLoader.getInstance().displayImage(bean.getHead(), headImg, MyApplication
                .getInstance().getDefaultHeadOptions());
        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head image opens full screen only when its URL is non-empty.
                if (!StringUtils.isEmpty(bean.getHead())) {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(bean.getHead());
                    Intent intent = new Intent(getActivity(),
                            ImagePagerActivity.class);
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("image_index", R.attr.position);
                    startActivity(intent);
                }
            }
        });
        // The adapter is told whether the poster is a friend of the current user.
        if (null != listItemAdapter)
            listItemAdapter.setFriend(bean.isFriend());
    }

    /**
     * Requests the first page (lastCount 0, up to 52) of likers for the detail post. The parser
     * converts "likes" with Gson's TypeToken through JsonHelper and returns a null bundle when the
     * key is missing.
     */
    public void getPraisesDataRequest(int requestCode) {
        if (itemEntities == null || itemEntities.size() == 0)
            return;
        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
                + RequestUtil.getRoleType() + "','postId':'" + itemEntities.get(0).getId() +
                "','pageSize':'" + 52 + "','lastCount':'" + 0 + "'}";
        RequestUtil.ParseJsonInterfaceListener itemListener = new RequestUtil
                .ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject data) throws Exception {
                if (data.has("likes")) {
                    Type type = new TypeToken<ArrayList<ItemFanEntity>>() {
                    }.getType();
                    List<ItemFanEntity> tempList = JsonHelper.jsonToList(data.getString("likes"),
                            type);
                    int likeCount = data.getInt("likeCount");
                    int isLiked = data.getInt("isLiked");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("List", (Serializable) tempList);
                    bundle.putInt("likeCount", likeCount);
                    bundle.putInt("isLiked", isLiked);
                    return bundle;
                } else {
                    return null;
                }
            }
        };

        RequestUtil.getRequestData(weakRequestHandler, "moments/like/find", param, requestCode, itemListener);
    }

    /**
     * Returns true when a touch's Y lies outside the vertical bounds of the EditText in window
     * coordinates. Example: top 1500 and height 100 keep touches with Y between 1500 and 1600.
     * Views that are not EditTexts give false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v
                    .getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false;
    }

    /**
     * Handles "com.update" broadcasts carrying "postId" and "position". postId 0 removes the post
     * at that position. Any other id re-fetches that one post under SINGLE_CLASS_MOMENTS_COMPLETE.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (itemEntities == null)
                return;
            Bundle extras = intent.getExtras();
            if (extras == null)
                return;
            // getInt gives 0 for a missing key, so a missing postId is treated as a removal.
            int postId = extras.getInt("postId");
            int itemPos = extras.getInt("position");
            // Positions outside the current list are ignored, which also covers a list that has
            // changed since the broadcast was sent.
            if (itemPos < 0 || itemPos >= itemEntities.size())
                return;
            itemPosition = itemPos;
            ClassMomentsFragment.this.postId = postId;
            if (ClassMomentsFragment.this.postId == 0) {
                itemEntities.remove(itemPosition);
                if (listItemAdapter != null) {
                    listItemAdapter.notifyDataSetChanged();
                }
            } else {
                initListDataRequest(SINGLE_CLASS_MOMENTS_COMPLETE);
            }
        }
    }

    /**
     * Empty text is ignored. Otherwise the title is stored for initView, and applied at once if
     * the view already exists.
     */
    public void setTopBarText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        topBarText = text;
        if (null != tvTitlePop) {
            tvTitlePop.setText(topBarText + " ");
        }
    }
}
