/*
 * Shows one notice with its text, pictures and up to three voice clips, and below it a paged list
 * of replies that the user extends by choosing a reply template. onCreate binds the views in
 * initView, then initData reads the notice from the intent, fills the header and sends two
 * requests: one for the reply list and one for the template list. Each network result comes back
 * through handlerRequestResult, which switches on the request code given when the request was sent
 * and updates itemEntities or commentList before refreshing their adapters. Pull-to-refresh
 * reloads the first page with code 703, pull-up appends the next page with code 702, and tapping a
 * template posts it as a reply. The voice bars share per-index arrays of players, play flags,
 * timers and frame counters, and a Handler animates their icons from timer ticks.
 */
package com.zalterix.moments.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.BaseFragmentActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DateUtil;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.Constant;
import com.tortator.core.RequestUtil;
import com.tortator.service.MediaPlay;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.activity.camera.SpaceItemDecoration;
import com.zalterix.moments.adapter.CompetitionCommentListAdapter;
import com.zalterix.moments.adapter.MyGridViewAdapter;
import com.zalterix.moments.adapter.RecyclerCameraCommentAdapter;
import com.zalterix.moments.bean.CompetitionCommentBean;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.entity.ItemEntity;
import com.zalterix.moments.entity.ItemPicEntity;
import com.zalterix.moments.entity.ItemVoiceEntity;
import com.zalterix.moments.listener.EditChangedListener;
import com.zalterix.moments.widget.MyGridView;
import com.zalterix.moments.widget.MyRecyclerView;
import com.zalterix.moments.widget.VoicePlayBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the pull layout's refresh callbacks, which map onto the two list request codes 703
 * and 702.
 */
public class NoticeReplyActivity extends BaseFragmentActivity implements PullToRefreshLayout.OnRefreshListener,
                        CompetitionCommentListAdapter.onDeleteListener{

	private TextView txtReplyCount;
    private CompetitionCommentListAdapter listItemAdapter; // 帖子列表
	/**
	 * itemEntities is the list the reply adapter is built on and is changed in place;
	 * tempitemEntities only carries a page out of a result Bundle and is set back to null once
	 * copied.
	 */
	private List<CompetitionCommentBean> tempitemEntities, itemEntities; // 帖子内容
    private PullListView mPullListView; // 列表控件
    private PullToRefreshLayout mRefreshLayout; // 上拉下拉刷新控件
    private ImageView imgAvatar; // 头像
    private TextView tvName, tvContentDetail, tvDate; // 姓名、发贴内容、日期
    private MyGridView gridview; // 图片显示
    private int cameraId = 0;
    /**
     * When true the bottom reply bar is hidden, so the notice is shown without a way to reply.
     */
    private boolean isSendNotice = false; // 是否发送通知

    private List<String> imageUrls, audioUrls;

    private RecyclerCameraCommentAdapter cameraCommentAdapter;
    private List<LabelGridItem> commentList;
    private MyRecyclerView hListView;

    private EditText editComment;
    private Button btnSend;
    /**
     * isPlayings, timers, mediaPlays, picIndexs and voicePlayBars are all indexed by voice bar
     * position 0 to 2, matching the three ids in voice_play; isPlayings[i] is the flag the click
     * code and the handler read to know whether clip i is playing.
     */
    private boolean[] isPlayings = new boolean[3];
    private Timer timer;
    private Timer timers[] = new Timer[3];
    private boolean isPlaying;
    private MediaPlay mediaPlays[] = new MediaPlay[3];
    private int picIndex;
    private int[] picIndexs = new int[3];
    /**
     * Three animation frames; index 2 also serves as the idle icon shown when a clip stops.
     */
    private int[] audioPlays = new int[]{R.drawable.ms_icon_voice_play0, R.drawable.ms_icon_voice_play1, R.drawable.ms_icon_voice_play};
    /**
     * Index of the bar last tapped, starting at 0; used to stop that clip when a different bar is
     * tapped.
     */
    private int lastPlayPosition;
    private VoicePlayBar[] voicePlayBars = new VoicePlayBar[3];
    private int[] voice_play = new int[]{R.id.voice_bar_0, R.id.voice_bar_1, R.id.voice_bar_2};
    private int voiceBarPosition;

    /**
     * Turns timer ticks (what 1, obj the bar index) into icon changes on the thread that created
     * the activity, because TimerTask runs on a background thread and may not touch views.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int i = (Integer) msg.obj;
                // picIndexs[i] is raised before each tick is sent, so the frames cycle: counts 1,
                // 2, 3, 4 pick frames 0, 1, 2, 0.
                voicePlayBars[i].getImgPlay().setImageResource(audioPlays[(picIndexs[i] - 1) % 3]);
                // Once the clip is no longer flagged as playing, whether stopped by a tap or by
                // its completion listener, the next tick resets the icon to idle and ends that
                // bar's timer.
                if (!isPlayings[i]) {
                    voicePlayBars[i].getImgPlay().setImageResource(audioPlays[2]);
                    timers[i].cancel();
                }
            }
        }
    };

    /**
     * One task per voice bar, replaced each time that bar starts playing.
     */
    TimerTask tasks[] = new TimerTask[3];

    /**
     * 评论模板
     */
    private static final int COMMENT_TEMPLATE_COMPLETE = 4;
    /**
     * 评论
     */
    private static final int COMMENT_POST_COMPLETE = 2;
    /**
     * 单击分享应用到朋友圈
     */
    private static final int SHARE_APP_TO_MOMENTS_COMPLETE = 5;
    /**
     * 删除评论
     */
    private static final int COMMENT_DELETE_COMPLETE = 3;

    /**
     * 每页面显示帖子数
     */
    private static final int PAGE_ITEMS = 20;
    /**
     * 第一次获取数据
     */
    private static final int BASE_COMPLETE = 1;
    /**
     * Request results come back through this handler to handlerRequestResult; the request code
     * given with each request is the msg.what switched on there.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    ItemEntity itemEntity = null;
    TopNavigationBar topBar;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case BASE_COMPLETE:
                Bundle bundle1 = msg.getData();
                if (bundle1.getBoolean("tokenValid", false)) {
                    Toast.makeText(this, bundle1.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // First page of replies: the list is replaced in place so the adapter keeps
                    // the same backing list, and the header count takes commentCount from the
                    // Bundle, which is 0 when the server sent none.
                    tempitemEntities = (List<CompetitionCommentBean>) msg.getData().get("List");
                    if (tempitemEntities != null) {
                        itemEntities.clear();
                        itemEntities.addAll(tempitemEntities);
                        updateListData();
                        txtReplyCount.setText("共"+bundle1.getInt("commentCount")+"条回复");
                        tempitemEntities = null;
                    }

                }
                break;
            case COMMENT_POST_COMPLETE:
                Bundle bundle2 = msg.getData();
                if (bundle2.getBoolean("tokenValid", false)) {
                    Toast.makeText(this, bundle2.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    String state = bundle2.getString("State");
                    // State "1" is what postComment's parser stores on success; any other value is
                    // the server's message and is shown as a toast.
                    if ("1".equals(state)) {
                        // The reply is added locally at the top from the posted template instead
                        // of re-fetching the list, and the count comes from the same response.
                        LabelGridItem item = (LabelGridItem) bundle2.get("Item");
                        CompetitionCommentBean competitionCommentBean = new CompetitionCommentBean();
                        competitionCommentBean.setContent(item.getLabelGridName().toString().replace("'", "\\'"));
                        competitionCommentBean.setPostTime(DateUtil.getNowDate());
                        competitionCommentBean.setName(RequestUtil.getRoleName());
                        competitionCommentBean.setFaceCode(item.getFaceCode());
                        itemEntities.add(0, competitionCommentBean);
                        updateListData();
                        editComment.setText("");
                        txtReplyCount.setText("共"+bundle2.getInt("commentCount")+"条回复");
                    } else {
                        Toast.makeText(this, state, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case COMMENT_TEMPLATE_COMPLETE:
                Bundle bundle3 = msg.getData();
                if (bundle3.getBoolean("tokenValid", false)) {
                    Toast.makeText(this, bundle3.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // commentList is the same list object handed to the template adapter, so
                    // clearing it, refilling it and notifying the adapter is enough to redraw the
                    // row.
                    List<LabelGridItem> tempList = (List<LabelGridItem>) msg.getData().get("List");
                    if (commentList != null) {
                        commentList.clear();
                        commentList.addAll(tempList);
                        if (cameraCommentAdapter != null) {
                            cameraCommentAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case SHARE_APP_TO_MOMENTS_COMPLETE:
                break;

            // Result of a pull-to-refresh request, which replaces the whole list.
            case 703:
                Bundle bundle4 = msg.getData();
                if (bundle4.getBoolean("tokenValid", false)) {
                    Toast.makeText(this, bundle4.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // onLoad ends both the refresh and load-more indicators, whichever one started
                    // this request.
                    onLoad();
                    tempitemEntities = (List<CompetitionCommentBean>) bundle4.get("List");
                    if (tempitemEntities != null) {
                        itemEntities.clear();
                        itemEntities.addAll(tempitemEntities);
                        updateListData();
                        tempitemEntities = null;
                    }
                    // Pull-up is offered only when the reloaded list holds a full page: with
                    // PAGE_ITEMS at 20, 20 or more rows enable it and 19 disable it.
                    if(itemEntities.size() >= PAGE_ITEMS){
                        mPullListView.setPullUpEnable(true);
                    }else{
                        mPullListView.setPullUpEnable(false);
                    }
                }
                break;

            // Result of a load-more request, which appends a page to the list.
            case 702:
                Bundle bundle5 = msg.getData();
                if (bundle5.getBoolean("tokenValid", false)){
                    Toast.makeText(this, bundle5.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                }else{
                    onLoad();
                    // Row count before appending, used below to scroll to the new rows.
                    int total = mPullListView.getCount();
                    tempitemEntities = (List<CompetitionCommentBean>) bundle5.get("List");
                    if (tempitemEntities != null) {
                        itemEntities.addAll(tempitemEntities);
                        updateListData();
                    }

                    // Here the test is on the size of the page just received, not the whole list:
                    // a page of 20 keeps pull-up on, a shorter or absent page turns it off.
                    if(tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS){
                        mPullListView.setPullUpEnable(true);
                    }else{
                        mPullListView.setPullUpEnable(false);
                    }
                    tempitemEntities = null;
                    // Example: 20 rows before and 20 appended gives 40, so the list scrolls
                    // smoothly to position 21; when fewer than two rows were added no scroll
                    // happens.
                    if (total + 1 < mPullListView.getCount()){
                        mPullListView.smoothScrollToPosition(total + 1);
                    }
                }
                break;

            // Code 100 shows a progress dialog, where obj BASE_COMPLETE means loading and obj
            // COMMENT_POST_COMPLETE means submitting a reply.
            case 100:
                int requestType = (Integer) msg.obj;
                if (requestType == BASE_COMPLETE) {
                    RequestUtil.showDialog(this, "正在加载数据...");
                } else if (requestType == COMMENT_POST_COMPLETE) {
                    RequestUtil.showDialog(this, "正在提交回复");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and initData, since both look up views by id.
        setContentView(R.layout.ms_activity_notice_reply);

        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.getTitleTextView().setText("通知回复");

        // initView has to run first: initData uses mPullListView, tvContentDetail, tvDate and
        // imgAvatar, which InitTextView assigns.
        initView();
        initData();
    }

    private void initView() {
        gridview = (MyGridView) findViewById(R.id.gridview_photo);
        tvName = (TextView) findViewById(R.id.tv_name);
        txtReplyCount = (TextView) findViewById(R.id.txt_reply_count);
        InitTextView();
    }

    private void initData() {
        tempitemEntities = new ArrayList<CompetitionCommentBean>();
        itemEntities = new ArrayList<CompetitionCommentBean>();

        Intent intent = getIntent();
        // The notice must be read before initListDataRequest, whose parameters use its id.
        itemEntity = (ItemEntity) intent.getSerializableExtra("NoticeBean");
        // The adapter is built on itemEntities itself, so later clear and addAll calls on that
        // list reach the adapter.
        listItemAdapter = new CompetitionCommentListAdapter(this, itemEntities);
        listItemAdapter.setRes(R.layout.ms_item_list_comment_camera);
        mPullListView.setAdapter(listItemAdapter);
        mPullListView.setHeaderDividersEnabled(true);
        // Both requests are sent before the header is filled; their results arrive later through
        // handlerRequestResult under BASE_COMPLETE and COMMENT_TEMPLATE_COMPLETE.
        initListDataRequest(BASE_COMPLETE);
        initCommentDataRequest(COMMENT_TEMPLATE_COMPLETE);

        isSendNotice = intent.getBooleanExtra("isSendNotice", false);
        if (isSendNotice) {
            this.findViewById(R.id.ly_comment_bottom).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.ly_comment_bottom).setVisibility(View.VISIBLE);
        }
        tvName.setText(itemEntity.getName());
        tvContentDetail.setText(itemEntity.getContent());
        txtReplyCount.setText("共"+itemEntity.getReplyCount()+"条回复");

        tvDate.setText(DateUtil.getTime(itemEntity.getTime()));

        ImageLoader.getInstance().displayImage(itemEntity.getAvatar(), imgAvatar);

        imageUrls = new ArrayList<String>();
        audioUrls = new ArrayList<String>();

        // Each picture and voice entry name is turned into a full address with
        // Constant.getFileUrl, keeping list order, so bar i plays audioUrls[i].
        for (ItemPicEntity item : itemEntity.getPictureList()) {
            String tempUrl = new String(Constant.getFileUrl(item.getName()));
            imageUrls.add(tempUrl);
        }

        for (ItemVoiceEntity item : itemEntity.getVoiceList()) {
            String tempUrl = new String(Constant.getFileUrl(item.getName()));
            audioUrls.add(tempUrl);
        }

        //加载图象列表
        gridview.setAdapter(new MyGridViewAdapter(this, imageUrls));
        // Opens the full-screen pager at the tapped picture, passing every picture address
        // together with the tapped index.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NoticeReplyActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls", (ArrayList<String>) imageUrls);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }
        });

        // Only as many bars as there are clips are wired, capped at the three bar ids: with five
        // clips only the first three are used, and with none no bar is set up.
        for (int i = 0; i < audioUrls.size() && i < voice_play.length; i++) {
            voicePlayBars[i] = (VoicePlayBar) findViewById(voice_play[i]);
            // The bar index is stored as the view tag so the shared click code knows which slot it
            // serves.
            voicePlayBars[i].getImgPlay().setTag(i);

            // A player is made only for a non-blank address; its bar becomes visible and shows the
            // duration once the player reports it is prepared, and the media id set here picks
            // which bar that is.
            if (!StringUtils.isBlank(audioUrls.get(i))) {
                mediaPlays[i] = new MediaPlay();
                mediaPlays[i].setMediaUrl(getApplicationContext(), audioUrls.get(i));
                mediaPlays[i].getMediaDuration();
                mediaPlays[i].setMediaId(i);

                mediaPlays[i].setMyPreparedListener(new MediaPlay.onMyPreparedListener() {
                    @Override
                    public long onPrepared(int id, String duration) {
                        voicePlayBars[id].getTvDuration().setText(duration);
                        voicePlayBars[id].setVisibility(View.VISIBLE);
                        return 0;
                    }
                });
            }

            voicePlayBars[i].getImgPlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click flow: stop any other bar that is playing, then toggle this one.
                    final int position = (Integer) (v.getTag());

                    //上一条音频为播放状态
                    if (lastPlayPosition != position) {
                        // Stopping the previous clip clears its flag first and then posts a tick
                        // for it, so the handler sees it is no longer playing, shows the idle icon
                        // and cancels its timer.
                        if (isPlayings[lastPlayPosition]) {
                            isPlayings[lastPlayPosition] = !isPlayings[lastPlayPosition];
                            mediaPlays[lastPlayPosition].playStop();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = lastPlayPosition;
                            myHandler.sendMessage(msg);
                        }
                    }

                    // lastPlayPosition is updated before toggling, so a second tap on the same bar
                    // takes the stop branch below.
                    lastPlayPosition = position;
                    isPlayings[position] = !isPlayings[position];

                    if (isPlayings[position]) {
                        //播放完毕位置
                        mediaPlays[position].setMyAudioCompleteListener(new MediaPlay.onMyAudioCompleteListener() {
                            @Override
                            public void onCompletion() {
                                isPlayings[position] = false;
                            }
                        });

                        // The address is set again before each play, so a clip that was stopped
                        // can start over.
                        mediaPlays[position].setMediaUrl(getApplicationContext(), audioUrls.get(position));
                        mediaPlays[position].playMedia();

                        if (timers[position] != null) {
                            timers[position].cancel();
                        }
                        timers[position] = new Timer();

                        tasks[position] = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = position;

                                // The counter is raised on the timer thread before the message is
                                // sent, which is why the handler subtracts one.
                                picIndexs[position]++;
                                myHandler.sendMessage(msg);
                            }
                        };
                        // The animation starts after 10 ms and ticks every 1000 ms. A new Timer is
                        // made on each start; the one before it was cancelled above if no tick has
                        // cancelled it yet.
                        timers[position].schedule(tasks[position], 10, 1000);
                    } else {
                        // Stopping clears the flag and halts the player; the timer keeps running
                        // until its next tick, when the handler shows the idle icon and cancels
                        // it.
                        mediaPlays[position].playStop();
                    }
                }
            });

            voicePlayBars[i].getRlPlay().setTag(i);

            // Tapping the wider bar area forwards to the play icon, so both share one toggle path.
            voicePlayBars[i].getRlPlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position2 = (Integer) (v.getTag());
                    voicePlayBars[position2].getImgPlay().performClick();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化文本框控件
     */
    private void InitTextView() {
        tvContentDetail = (TextView) findViewById(R.id.tv_content_detail);
        tvDate = (TextView) findViewById(R.id.tv_time);
        imgAvatar = (ImageView) findViewById(R.id.iv_avatar);

        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);

        // Pull gestures on this layout call onRefresh and onLoadMore below.
        mRefreshLayout.setOnRefreshListener(this);

        editComment = (EditText) findViewById(R.id.commentEdit);
        EditChangedListener editChangedListener = new EditChangedListener(null, editComment);
        editChangedListener.setCharMaxNum(50); //50个字以内
        editComment.addTextChangedListener(editChangedListener);

        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry that is blank after trimming shows a prompt asking for reply text.
                if (editComment.getText().toString().trim().length() == 0) {
                    Toast.makeText(NoticeReplyActivity.this, "请输入回复内容", Toast.LENGTH_SHORT).show();
                }
            }
        });

        commentList = new ArrayList<LabelGridItem>();
        // The adapter is given commentList itself, which the template result later fills in place.
        cameraCommentAdapter = new RecyclerCameraCommentAdapter(this, (ArrayList) commentList);

        //水平布局的ListView
        hListView = (MyRecyclerView) findViewById(R.id.hv_comment_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this); //线性
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);  //设置为横向
        hListView.setLayoutManager(layoutManager);

        hListView.setAdapter(cameraCommentAdapter);


        // Adds 4 dp, converted to pixels, of space between template items.
        hListView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(4)));
        cameraCommentAdapter.setOnItemClickLitener(new RecyclerCameraCommentAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check skips a tap on an index the current list no longer holds; the
                // chosen template's text is posted as the reply.
                if (commentList != null && position < commentList.size()) {
                    postComment(COMMENT_POST_COMPLETE, commentList.get(position));
                }
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout parent) {
        // Refresh reloads from the start: code 703 makes initListDataRequest send lastCount 0, and
        // the result replaces the list.
        initListDataRequest(703);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout parent) {
        // Load-more sends the current row count as lastCount so the server returns the next page,
        // which is appended under code 702.
        initListDataRequest(702);
    }

    @Override
    public void onDelete(int position) {

    }

    /**
     * The adapter is normally created in initData; the null branch rebuilds it only if that has
     * not happened, otherwise the adapter is handed the current itemEntities list.
     */
    private void updateListData() {
        if (listItemAdapter == null) {
            listItemAdapter = new CompetitionCommentListAdapter(this, itemEntities);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    /**
     * 查询回复列表
     */
    public void initListDataRequest(int requestType) {
        // lastCount is 0 for the first page and for refresh; for 702 it is the number of rows
        // already held, for example 40 after two full pages, telling the server where the next
        // page starts.
        int lastCount = 0;
        if(requestType == 702){
            lastCount = itemEntities.size();
        }

        // Parameters are a JSON text with single-quoted values built by joining strings;
        // PAGE_ITEMS sets the page size.
        String params = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "','noticeId':'" + itemEntity.getId() + "','pageSize':'" + PAGE_ITEMS + "','lastCount':'"+lastCount+"'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsondata) throws Exception {
                Bundle resultBundle = new Bundle();
                if (jsondata.has("tokenValid")) {
                    String tokenValid = jsondata.getString("tokenValid");
                    if ("0".equals(tokenValid)) {
                        resultBundle.putBoolean("tokenValid", true);
                        if (jsondata.has("state")) {
                            String state = jsondata.getString("state");
                            resultBundle.putString("state", state);
                        }
                        return resultBundle;
                    }
                }

                if (jsondata.has("comments")) {
                    JSONArray mediaJArry = jsondata.getJSONArray("comments");
                    List<CompetitionCommentBean> tempList = new ArrayList<CompetitionCommentBean>();
                    for (int i = 0; i < mediaJArry.length(); i++) {
                        CompetitionCommentBean ci = new CompetitionCommentBean();
                        JSONObject tempJObj = (JSONObject) mediaJArry.getJSONObject(i);
                        // Each comment needs id, content, poster, head and createTime; a missing
                        // key makes the JSON getter throw and ends parsing.
                        ci.setId(tempJObj.getInt("id"));
                        ci.setContent(tempJObj.getString("content"));
                        ci.setName(tempJObj.getString("poster"));
                        ci.setHead(tempJObj.getString("head"));
                        ci.setPostTime(tempJObj.getString("createTime"));
                        tempList.add(ci);
                    }
                    if(jsondata.has("commentCount")) {
                        resultBundle.putInt("commentCount", jsondata.getInt("commentCount"));
                    }
                    resultBundle.putSerializable("List", (Serializable) tempList);
                }

                return resultBundle;
            }
        };
        // The token sent is the role's mobile number and the app token joined by an underscore.
        String token = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
        // The request code is passed through so the result reaches handlerRequestResult under the
        // same code.
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/comment/find", params, "2_0_0", token, requestType, listener);
    }

    // 发送通知评论模板请求
    public void initCommentDataRequest(int requestType) {
        if (requestType == 702) {
            itemEntities.size();
        }
        // Templates depend only on the operator, not on the notice.
        String params = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsondata) throws Exception {
                Bundle resultBundle = new Bundle();
                if (jsondata.has("tokenValid")) {
                    String tokenValid = jsondata.getString("tokenValid");
                    if ("0".equals(tokenValid)) {
                        resultBundle.putBoolean("tokenValid", true);
                        if (jsondata.has("state")) {
                            String state = jsondata.getString("state");
                            resultBundle.putString("state", state);
                        }
                        return resultBundle;
                    }
                }

                // Each template keeps its content as the label name along with its code; without a
                // templates key the parser returns null instead of a Bundle.
                if (jsondata.has("templates")) {
                    JSONArray mediaJArry = jsondata.getJSONArray("templates");
                    List<LabelGridItem> tempList = new ArrayList<LabelGridItem>();

                    for (int i = 0; i < mediaJArry.length(); i++) {
                        LabelGridItem ci = new LabelGridItem();
                        JSONObject tempJObj = (JSONObject) mediaJArry.getJSONObject(i);
                        ci.setLabelGridName(tempJObj.getString("content"));
                        ci.setCode(tempJObj.getString("code"));
                        tempList.add(ci);
                    }
                    resultBundle.putSerializable("List", (Serializable) tempList);
                    return resultBundle;
                } else
                    return null;
            }
        };

        String token = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/comment/template", params, "2_0_0", token, requestType, listener);
    }


    // 发送评论
    public void postComment(int requestType, final LabelGridItem labelItem) {
        // The template's label text, trimmed, becomes the reply content; single quotes are escaped
        // with a backslash because the value sits inside a single-quoted string in the parameter
        // text.
        String content = labelItem.getLabelGridName().toString().trim(); //标记文本内容
        String params;
        params = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "','noticeId':'" + itemEntity.getId() + "'," +
                "'content':'" + content.replace("'", "\\'") + "'}";

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsondata) throws Exception {
                Bundle resultBundle = new Bundle();
                if (jsondata.has("tokenValid")) {
                    String tokenValid = jsondata.getString("tokenValid");
                    if ("0".equals(tokenValid)) {
                        resultBundle.putBoolean("tokenValid", true);
                        if (jsondata.has("state")) {
                            String state = jsondata.getString("state");
                            resultBundle.putString("state", state);
                        }
                        return resultBundle;
                    }
                }
                // The result key is read with getString, so a response without it throws; on
                // success the template item itself goes into the Bundle so the handler can show
                // the reply without re-fetching.
                if (jsondata.getString("result").equals("success")) {
                    if(jsondata.has("commentCount")) {
                        resultBundle.putInt("commentCount", jsondata.getInt("commentCount"));
                    }
                    resultBundle.putString("State", "1"); //1 表示成功
                    resultBundle.putSerializable("Item", labelItem);
                } else {
                    resultBundle.putString("State", jsondata.getString("state"));
                }
                return resultBundle;
            }
        };

        String token = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/comment/add", params, "2_0_0", token, requestType, listener);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every player is stopped and every timer cancelled, then all pending handler messages are
        // dropped, so no queued tick updates a bar after the activity is destroyed.
        for (int i = 0; i < 3; i++) {
            if (mediaPlays[i] != null) {
                mediaPlays[i].playStop();
            }
            if (timers[i] != null) {
                timers[i].cancel();
            }
        }
        myHandler.removeCallbacksAndMessages(null);
    }

    private void onLoad() {
        // Reports success to both refresh and load-more, so whichever gesture started the request
        // stops its indicator.
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    private void onLoadFail() {
        // Same as onLoad but reports failure to both indicators.
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

}
