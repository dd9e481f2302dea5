/*
 * Shows a camera's live stream in an EmptyControlVideo player, with a comment list, one-tap
 * comment templates, sharing, flowers and camera commands around it. Playback depends on two
 * flags. isCanPlay is set once the camera-info reply reports the camera online and pushing.
 * isCanReconnect is set on Wi-Fi or when the user accepts mobile data, and most calls to
 * startPlayIkj check one or both flags first. Server replies come back through weakRequestHandler
 * into handlerRequestResult, keyed by message code. Receivers and alarms set up with the view
 * close the screen at the time limit, prompt a rest after an hour and feed the speed label;
 * onDestroyView and onDestroy undo them, and an HTTP heartbeat repeats every ten minutes from
 * onCreateView until onDestroy.
 */
package com.zalterix.moments.activity.camera;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DateUtil;
import com.app.util.DisplayUtil;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.entity.CameraSettings;
import com.qihoo.jiasdk.entity.Record;
import com.qihoo.jiasdk.entity.SDRecordData;
import com.qihoo.jiasdk.play.CameraCmdApi;
import com.qihoo.jiasdk.play.PlayEnums;
import com.qihoo.jiasdk.play.PlayerCallback;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.camera.feedback.CameraFeedBackActivity;
import com.zalterix.moments.activity.camera.feedback.Net_Service;
import com.zalterix.moments.activity.camera.playback.AdminPlayBackRecyclerActivity;
import com.zalterix.moments.activity.moments.ShareUtil;
import com.zalterix.moments.activity.setting.ShareCameraAppCustomizePlatform;
import com.zalterix.moments.adapter.CompetitionCommentListAdapter;
import com.zalterix.moments.adapter.RecyclerCameraCommentAdapter;
import com.zalterix.moments.bean.CompetitionCommentBean;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.listener.EditChangedListener;
import com.zalterix.moments.listener.IJkPlayerClickListener;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.util.ScreenSwitchUtils;
import com.zalterix.moments.widget.MyRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects the arguments CameraBean, Camera, CameraName, CameraId, overSecond, overTip and isAdmin,
 * and optionally eduIsPlayBack; it also serves as the click listener for the buttons registered in
 * onViewCreated.
 */
public class IJKVideoFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, AppStatistics, View.OnClickListener {

	/**
	 * Created in initPlayer and added to mFl; it is null until onViewCreated runs, which is why
	 * several callers check it.
	 */
	private EmptyControlVideo mCameraPlayer;
	// 打开摄像头传来的实体对象
	private CameraBean cameraBean;
	// 摄像头名字
	private String cameraName;
	// 摄像头id
	private int cameraId;
	// 鲜花布局
	private RelativeLayout rlFlower;
	// 关闭 摄像头的 广播启动action
	private String actionFlag = "com.zalterix.moments.activity.camera.close";
	/**
	 * Used by initData to schedule the close and rest alarms and by onDestroy to cancel them;
	 * cancelAlarm tolerates it being null.
	 */
	private AlarmManager alarm;

	private FrameLayout mFl;
	private ImageButton imgSound;
	private ImageButton imgSoundLand;
	/**
	 * Mute choice shared by the sound buttons and onPrepared, which applies it to GSYVideoManager
	 * each time a stream is prepared; starts muted.
	 */
	private boolean isSoundon = false;
	private ImageButton imgFull;
	private ImageView imgBack;
	private Button btnTalk;
	private ImageButton imgSnap;
	private ImageButton imgRecord;
	private LinearLayout linearLayoutMore;
	private LinearLayout linearLayoutMoreLand;
	private LinearLayout linearLayoutMoreParent;
	private PullToRefreshLayout mRefreshLayout;
	private PullListView mPullListView;
	private View mLoadingPb;
	private View mRetryBtn;

	private ImageView imgXhd;
	private ImageView imgHd;
	private ImageView imgVga;
	private TextView txtXhd;
	private TextView txtHd;
	private TextView txtVga;
	private Button btnMore;

	private TextView textViewHDD;
	/*账号相关*/
	private boolean isAdmin;
	/**
	 * Replaced from the "eduIsPlayBack" argument only when that is present, so it is never null;
	 * the value "1" shows the playback entry in initData.
	 */
	private String eduIsPlayBack = "";
	private TopNavigationBar topBar;
	private LinearLayout linearLayoutTopPortrait;
	private LinearLayout linearLayoutBottomPortrait;
	private LinearLayout linearLayoutBotom;
	/**
	 * Toggled only by the record button, which swaps its icon and shows a toast.
	 */
	private boolean isRecord;
	private AlphaAnimation appearAnimation;
	private AlphaAnimation disappearAnimation;
	private CustomRelativeLayout customRelativeLayout;
	private ScreenSwitchUtils instance;
	private VideoAllCallBack videoAllCallBack;
	/**
	 * Message shown when the close alarm fires; an empty value is replaced by a default text at
	 * that moment.
	 */
	private String overTip = "";
	/**
	 * Seconds until the close alarm, from the "overSecond" argument; zero or less schedules no
	 * close alarm.
	 */
	private int second = 0;

	/**
	 * 判断 摄像头是否在线 并且 播放时间没有结束
	 */
	private boolean isCanPlay = false;

	/*网络状态*/
	private RelativeLayout linearLayoutWifi;
	//网络状态变化
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	private ImageView imgFeedBack;
	private TextView textSpeed;


	/**
	 * Carries server replies to handlerRequestResult and also runs the delayed reconnect retries.
	 */
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	//请求次数
	private int requestTimes = 0;


	private LinearLayout lyComment;
	private Button btnSend;
	private EditText editComment;
	// 定时隐藏竖屏顶部和底部栏
	private Runnable runnable;
	/**
	 * Message codes for handlerRequestResult; the same values are handed to the request helpers so
	 * each reply lands in its own case.
	 */
	private static final int BASE_COMPLETE = 1;
	private static final int COMMENT_POST_COMPLETE = 2;
	private static final int COMMENT_DELETE_COMPLETE = 3;
	private static final int COMMENT_TEMPLATE_COMPLETE = 4;
	private static final int SHARE_APP_TO_MOMENTS_COMPLETE = 5;
	private RecyclerCameraCommentAdapter cameraCommentAdapter;
	private List<LabelGridItem> commentList;
	private MyRecyclerView hListView;
	/**
	 * Matches the pageSize of 20 sent by initListDataRequest; a full page is what enables pull-up
	 * loading.
	 */
	private static final int PAGE_ITEMS = 20;
	//说说-评论-删除
	private int deletePosition;
	/**
	 * Server id sent by deleteComment; deletePosition is the list index removed once that delete
	 * succeeds.
	 */
	private int deleteId;
	/**
	 * True on Wi-Fi or after the user chose to play over mobile data; lets playback and automatic
	 * reconnects start off Wi-Fi.
	 */
	private boolean isCanReconnect = false;
	/**
	 * Camera entity from the "Camera" argument, used for CameraCmdApi commands and passed on to
	 * the playback screen.
	 */
	private Camera camera;

	private static final int GET_SINGLE_CAMERA_INFO = 21;
	/**
	 * Heartbeat task built in onCreateView; it reposts itself every sendDuration until onDestroy
	 * removes it.
	 */
	private Runnable sendHeartRunnable;
	private static final int START_PUSH_COMMAND = 22;

	/**
	 * Reacts to connectivity changes: Wi-Fi resumes playback, mobile data stops it behind the
	 * warning overlay, and loss of network only shows a toast.
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				if(netInfo != null && netInfo.isAvailable()) {
					//网络连接成功
					String name = netInfo.getTypeName();
					// Wi-Fi allows reconnects from now on; playback restarts only if the status
					// poll already found the camera playable.
					if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						isCanReconnect = true;
						if(isCanPlay) {
							//WIFI; while the screen is paused, onResume restarts it
							if(isResumed()) {
								startPlayIkj();
							}
							linearLayoutWifi.setVisibility(View.GONE);
						}
					} else if(netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
						//以太网
					} else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						// Mobile data withdraws the permission given by Wi-Fi or the play-anyway
						// button, so playback stops until the user confirms again through the
						// overlay.
						isCanReconnect = false;
						//移动数据
						if(mCameraPlayer != null) {
							mCameraPlayer.onVideoPause();
							stopPlay();
						}
						if(isCanPlay) {
							linearLayoutWifi.setVisibility(View.VISIBLE);
						}

					}
				} else {
					// No active or available network; player and flags are left as they are.
					Toast.makeText(getActivity(), "网络连接断开", Toast.LENGTH_SHORT).show();
					//没有连接网络
				}

			}
		}
	};

	/**
	 * Dispatches replies by msg.what: comment list loads, comment post and delete results, the
	 * template list, the share result, loading dialogs, failures and the camera status poll. The
	 * paging cases also settle the pull-to-refresh layout.
	 */
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		Bundle bundle;
		switch(msg.what) {
			case BASE_COMPLETE:
				// A full reload replaces the list; a reply without a "comments" array gives a null
				// List and leaves the list unchanged.
				tempitemEntities = (List<CompetitionCommentBean>) msg.getData().get("List");

				if(tempitemEntities != null) {
					itemEntities.clear();
					itemEntities.addAll(tempitemEntities);
					updateListData();
					tempitemEntities = null;
				}

				break;
			case 100: //请求开始之前的状态
				// Pre-request notice: obj holds a type whose values 1, 2 and 5 equal
				// BASE_COMPLETE, COMMENT_POST_COMPLETE and SHARE_APP_TO_MOMENTS_COMPLETE, each
				// choosing a loading-dialog text; any other type shows nothing.
				int type = (int) msg.obj;
				switch(type) {
					case 1:
						RequestUtil.showDialog(getActivity(), "正在加载数据...");
						break;
					case 2:
						RequestUtil.showDialog(getActivity(), "正在提交评论");
						break;
					case 5:
						RequestUtil.showDialog(getActivity(), "正在分享到班级圈");
						break;
					default:
						break;
				}
				break;
			case COMMENT_POST_COMPLETE:
				bundle = msg.getData();
				String state = bundle.getString("State");
				// State "1" is set by postComment's parser on success; any other value is the
				// server's state text, shown as a toast.
				if("1".equals(state)) {
					LabelGridItem item = (LabelGridItem) bundle.get("Item");
					// Builds the new entry locally instead of reloading, inserted at index 0 so it
					// shows first; its content gets the same quote escaping as the posted text,
					// plus the current role name and time.
					CompetitionCommentBean bean = new CompetitionCommentBean();
					bean.setContent(item.getLabelGridName().toString().replace("'", "\\'"));
					bean.setPostTime(DateUtil.getNowDate());
					bean.setName(RequestUtil.getRoleName());
					bean.setFaceCode(item.getFaceCode());
					itemEntities.add(0, bean);
					updateListData();
					editComment.setText("");
				} else {
					Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
				}
				break;
			case COMMENT_DELETE_COMPLETE:
				// Removes by index, so deletePosition must still point at the deleted comment in
				// itemEntities.
				itemEntities.remove(deletePosition);
				updateListData();
				break;
			case COMMENT_TEMPLATE_COMPLETE:
				bundle = msg.getData();
				List<LabelGridItem> list = (List<LabelGridItem>) bundle.get("List");
				// Replaced in place because the adapter holds commentList itself; a null list from
				// the parser keeps the old templates.
				if(commentList != null && list != null) {
					commentList.clear();
					commentList.addAll(list);
					if(cameraCommentAdapter != null) {
						cameraCommentAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 300:
				// 300 and 600 are failure codes; both end refresh and load-more in a failed state.
				onLoadFail();
				break;
			case 703: //下拉刷新
				// Pull-down refresh: replace the list, then enable pull-up only if a full page is
				// held, e.g. 20 items enables it and 7 disables it.
				onLoad();
				//获取结果数据
				bundle = msg.getData();
				//获取数据源
				tempitemEntities = (List<CompetitionCommentBean>) bundle.get("List");
				if(tempitemEntities != null) {
					itemEntities.clear();
					itemEntities.addAll(tempitemEntities);
					updateListData();
					tempitemEntities = null;
				}
				if(itemEntities.size() >= PAGE_ITEMS) {
					mPullListView.setPullUpEnable(true);
				} else {
					mPullListView.setPullUpEnable(false);
				}
				break;
			case 702: //加载更多
				// Load more: new items are appended, and pull-up stays enabled only if this page
				// itself was full.
				onLoad();
				//获取结果数据
				bundle = msg.getData();
				//获取数据源
				int firstPosition = mPullListView.getCount();
				tempitemEntities = (List<CompetitionCommentBean>) bundle.get("List");
				if(tempitemEntities != null) {
					itemEntities.addAll(tempitemEntities);
					updateListData();
				}
				if(tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS) {
					mPullListView.setPullUpEnable(true);
				} else {
					mPullListView.setPullUpEnable(false);
				}
				tempitemEntities = null;
				//加载之后滚动到新数据的位置
				firstPosition += 1;
				if(firstPosition < mPullListView.getCount())
					mPullListView.smoothScrollToPosition(firstPosition);
				break;
			case 600:
				onLoadFail();
				break;
			case SHARE_APP_TO_MOMENTS_COMPLETE:
				Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case GET_SINGLE_CAMERA_INFO: //执行起播命令  获取  摄像头开关状态
				// Counts every camera-info reply and is never reset, so the retry limit below
				// covers the fragment's whole lifetime.
				requestTimes++;
				Log.e("IJKVIdeoFragment", "第" + requestTimes + "请求");
				CameraBean bean = (CameraBean) msg.getData().get("camerabean");
				// A missing or offline camera ends the spinner; isCanPlay is not set, so this
				// reply starts nothing.
				if(bean == null || !bean.isOnline()) {
					if(mLoadingPb != null) {
						mLoadingPb.setVisibility(View.INVISIBLE);
					}
				} else {
					// 判断是否动态推流
					if(bean != null && bean.isDynamicPush()) {
						// Dynamic push: a camera not yet pushing triggers a re-poll instead of
						// giving up.
						if(bean.isPushOn()) {
							 //在线并且动态推流 执行起播命令成功
							isCanPlay = true;
							// Starts now only on Wi-Fi or after the user allowed mobile data;
							// otherwise isCanPlay lets onResume or the network receiver start it
							// later.
							if((isWifi() || isCanReconnect))
								startPlayIkj();
						} else {
							Log.e("IJKVIdeoFragment", "第" + requestTimes + "请求");
							// Replies 1 to 3 each send another poll after 500 ms, so at most three
							// re-polls follow the first request and the fourth reply gives up;
							// Thread.sleep blocks the thread handling this message for that time.
							if(requestTimes <= 3) {
								try {
									Thread.sleep(500);
								} catch(InterruptedException e) {
									e.printStackTrace();
								}
								String params = "{\"ipc_sns\":\"" + bean.getSn() + "\"}";
								DaHuaCameraHelper.getSingleCameraInfo(weakRequestHandler, params, GET_SINGLE_CAMERA_INFO);
							} else {
								if(mLoadingPb != null) {
									mLoadingPb.setVisibility(View.INVISIBLE);
								}
								Log.e("IJKVIdeoFragment", "已经三次请求");
							}
						}

					} else {
						// 在线且普通推流
						if(bean.isPushOn()) {
							// Regular push needs no re-poll: a pushing camera is playable at once.
							isCanPlay = true;
							if((isWifi() || isCanReconnect))
								startPlayIkj();
						} else {
							// Not pushing: end loading and show the server's tips text, if any, in
							// a dialog whose button only dismisses it.
							if(mLoadingPb != null) {
								mLoadingPb.setVisibility(View.INVISIBLE);
							}
							if(!StringUtils.isEmpty(bean.getTips())) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage(bean.getTips());
								builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
								builder.show();
							}
						}

					}

				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reads all launch arguments before the view exists and starts the heartbeat, whose task reads
	 * cameraBean.getSn(), so the "CameraBean" argument must be present.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created here because statsSend, called at the end of onViewCreated, goes through it.
		helper = new HomePageHelper(weakRequestHandler, getActivity());
		cameraBean = (CameraBean) getArguments().getSerializable("CameraBean");
		camera = (Camera) getArguments().getSerializable("Camera");
		cameraName = getArguments().getString("CameraName");
		cameraId = getArguments().getInt("CameraId");
		second = getArguments().getInt("overSecond");
		overTip = getArguments().getString("overTip");
		isAdmin = getArguments().getBoolean("isAdmin");
		if(getArguments().getString("eduIsPlayBack") != null)
			eduIsPlayBack = getArguments().getString("eduIsPlayBack");
		// Sends the camera serial and an id_key of roleType_roleId, e.g. "2_15" for role type 2
		// and id 15; reply code -1 matches no case in handlerRequestResult.
		sendHeartRunnable = new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				String params = "{\"ipc_sn\":\"" + cameraBean.getSn() + "\",\"id_key\":\"" + RequestUtil.getRoleType() + "_" + RequestUtil.getRoleId() + "\"}";
				DaHuaCameraHelper.sendHttpHeart(weakRequestHandler, params, -1);
				Log.d("sendHeartRunnable", "开始发送http 心跳");
				// Reschedules itself every sendDuration, 600000 ms, until onDestroy removes the
				// callback.
				handler.postDelayed(this, sendDuration);
			}
		};
		// The first heartbeat goes out on the next message-loop pass, not after the interval.
		handler.post(sendHeartRunnable);
		return inflater.inflate(R.layout.camera_fragment_video_ijk, container, false);
	}

	/**
	 * Builds the player for the camera's live URL, which replaces the fixed default whenever
	 * cameraBean exists, and attaches the tap handler and playback callbacks; must run before
	 * mFl.addView in onViewCreated.
	 */
	private void initPlayer() {
		String url = "http://ivi.bupt.edu.cn/hls/cctv1.m3u8";
		if(cameraBean != null) {
			url = cameraBean.getLiveUrl();
			Log.e("校园直播 大华远程url", url + "");
		}

		IJkPlayerClickListener ijkPlayerClickListener = new IJkPlayerClickListener() {
			@Override
			public void onClick() {
				// Taps toggle the portrait bars only; in landscape this listener does nothing.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					//刷新
					if(linearLayoutTopPortrait.getVisibility() == View.VISIBLE) {
						// 显示状态下 隐藏
						linearLayoutTopPortrait.setVisibility(View.INVISIBLE);
						linearLayoutBottomPortrait.setVisibility(View.INVISIBLE);
					} else {
						// 隐藏状态下 显示
						linearLayoutTopPortrait.setVisibility(View.VISIBLE);
						linearLayoutBottomPortrait.setVisibility(View.VISIBLE);
						// Restarts the 5 s auto-hide on each show, so an older pending hide cannot
						// cut the new period short.
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 5000);
					}

				}
			}
		};
		mCameraPlayer = new EmptyControlVideo(getActivity(), ijkPlayerClickListener);
		// Caching enabled with an empty directory string, both passed straight to setUp.
		boolean cache = true;
		String cacheDir = "";
		mCameraPlayer.setUp(url, cache, cacheDir);
		setVideoPayAllCallBack();

	}

	/**
	 * Installs the playback listener; only the prepare, start-error and play-error events act, and
	 * the others are empty.
	 */
	private void setVideoPayAllCallBack() {
		videoAllCallBack = new VideoAllCallBack() {
			@Override
			public void onStartPrepared(String url, Object... objects) {
				// Shows loading only for an online camera, so an offline one keeps its retry view.
				if(cameraBean != null && cameraBean.isOnline()) {
					mLoadingPb.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPrepared(String url, Object... objects) {
				if(mCameraPlayer != null) {
					// The mute choice is re-applied on every prepare, e.g. after a reconnect.
					if(isSoundon)
						GSYVideoManager.instance().setNeedMute(false);
					else
						GSYVideoManager.instance().setNeedMute(true);
				}
				mLoadingPb.setVisibility(View.INVISIBLE);
				mRetryBtn.setVisibility(View.INVISIBLE);
				// A successful prepare clears the error flag and both counters, so the reconnect
				// budget starts over.
				isPlayError = false;
				maxReconnectTime = 0;
				playErrorTime = 0;
			}

			@Override
			public void onClickStartIcon(String url, Object... objects) {

			}

			@Override
			public void onClickStartError(String url, Object... objects) {
				mLoadingPb.setVisibility(View.INVISIBLE);
				mRetryBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onClickStop(String url, Object... objects) {

			}

			@Override
			public void onClickStopFullscreen(String url, Object... objects) {

			}

			@Override
			public void onClickResume(String url, Object... objects) {

			}

			@Override
			public void onClickResumeFullscreen(String url, Object... objects) {

			}

			@Override
			public void onClickSeekbar(String url, Object... objects) {

			}

			@Override
			public void onClickSeekbarFullscreen(String url, Object... objects) {

			}

			@Override
			public void onAutoComplete(String url, Object... objects) {

			}

			@Override
			public void onEnterFullscreen(String url, Object... objects) {

			}

			@Override
			public void onQuitFullscreen(String url, Object... objects) {

			}

			@Override
			public void onQuitSmallWidget(String url, Object... objects) {

			}

			@Override
			public void onEnterSmallWidget(String url, Object... objects) {

			}

			@Override
			public void onTouchScreenSeekVolume(String url, Object... objects) {

			}

			@Override
			public void onTouchScreenSeekPosition(String url, Object... objects) {

			}

			@Override
			public void onTouchScreenSeekLight(String url, Object... objects) {

			}

			@Override
			public void onPlayError(String url, Object... objects) {
				mLoadingPb.setVisibility(View.INVISIBLE);
				mRetryBtn.setVisibility(View.VISIBLE);
				// isPlayError makes onPause skip stopPlay; from the second error on, each error
				// asks for a reconnect if the current network allows reconnects.
				isPlayError = true;
				playErrorTime = playErrorTime + 1;
				if(playErrorTime >= 2) {
					if(isCanReconnect) {
						reconnectServer();
					}
				}


			}

			@Override
			public void onClickStartThumb(String url, Object... objects) {
			}

			@Override
			public void onClickBlank(String url, Object... objects) {

			}

			@Override
			public void onClickBlankFullscreen(String url, Object... objects) {

			}
		};
		mCameraPlayer.setVideoAllCallBack(videoAllCallBack);
	}

	/***
	 * 重连服务器
	 */
	private void reconnectServer() {
		// Counts attempts since the last prepare or pause: counts 1 to 4 schedule a retry 1.5 s
		// later, and from 5 on only a toast appears until onPrepared or onPause resets the
		// counter.
		maxReconnectTime = maxReconnectTime + 1;
		Log.e("PlayerCallback", "PlayerCallback  自动重连次数:" + maxReconnectTime);
		if(maxReconnectTime >= 5) {
			Toast.makeText(getActivity(), "已达到最大自动重连次数", Toast.LENGTH_SHORT).show();
		} else if(maxReconnectTime >= 0) {
			weakRequestHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked when the retry runs, since playability may have changed during the
					// delay.
					if(isCanPlay) {
						startPlayIkj();
					}
				}
			}, 1500);
		}
	}

	/**
	 * Wires the views, sizes the video box for the current orientation, starts the camera status
	 * poll, builds the player, registers broadcasts and preselects HD and mute; the status request
	 * dereferences cameraBean, so it must be non-null.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		topBar = (TopNavigationBar) view.findViewById(R.id.topNavigationBar);
		topBar.getTitleTextView().setText(cameraName);
		topBar.getTitleTextView().setMaxEms(8);
		topBar.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Shows the open days and times from cameraBean in a plain dialog.
		topBar.getRightButton().setText("开放时间");
		topBar.getRightButton().setVisibility(View.VISIBLE);
		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("开放时间:" + cameraBean.getOpenDays() + cameraBean.getOpenTime());
				builder.setPositiveButton("确定", null);
				builder.show();
			}
		});
		customRelativeLayout = (CustomRelativeLayout) view.findViewById(R.id.cusLinear);
		imgXhd = (ImageView) view.findViewById(R.id.img_xhd);
		imgHd = (ImageView) view.findViewById(R.id.img_hd);
		imgVga = (ImageView) view.findViewById(R.id.img_vga);
		txtXhd = (TextView) view.findViewById(R.id.txt_xhd);
		txtHd = (TextView) view.findViewById(R.id.txt_hd);
		txtVga = (TextView) view.findViewById(R.id.txt_vga);
		textViewHDD = (TextView) view.findViewById(R.id.btn_more_land);
		imgBack = (ImageView) view.findViewById(R.id.imgb_close);
		btnMore = (Button) view.findViewById(R.id.btn_more);
		btnTalk = (Button) view.findViewById(R.id.btn_talk);
		//按住说话

		rlFlower = (RelativeLayout) view.findViewById(R.id.rl_flower);
		rlFlower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored receiver name before opening the flower screen; request code 1
				// is what onActivityResult matches, and it reads the same key.
				SPUtils.put(getActivity(), "receiver" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), "");
				Intent i = new Intent(getActivity(), FlowerActivity.class);
				i.putExtra("cameraId",cameraId);
				startActivityForResult(i, 1);
			}
		});
		imgFeedBack = (ImageView) view.findViewById(R.id.img_feed_back);
		imgFeedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), CameraFeedBackActivity.class);
				i.putExtra("cameraId", cameraBean.getId());
				i.putExtra("sn", cameraBean.getSn());
				// Passes the latest speed text from the speed broadcast, "0 kb/s" if none has
				// arrived yet.
				i.putExtra("speed", speed);
				startActivity(i);
			}
		});

		//按住说话动画
		final AnimationDrawable anim = new AnimationDrawable();
		// Four frames of 300 ms each, looping, so one cycle lasts 1.2 s.
		anim.addFrame(getResources().getDrawable(R.drawable.live_talk_back_normal), 300);    //添加动画帧
		anim.addFrame(getResources().getDrawable(R.drawable.live_talk_back_one), 300);    //添加动画帧
		anim.addFrame(getResources().getDrawable(R.drawable.live_talk_back_two), 300);    //添加动画帧
		anim.addFrame(getResources().getDrawable(R.drawable.live_talk_back_three), 300);    //添加动画帧
		anim.setOneShot(false);    //设置是否顺序播放
		btnTalk.setBackgroundDrawable(anim);    //设置播放区域
		btnTalk.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						if(cameraBean != null) {
							cameraBean.isOnline();
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					btnTalk.setBackgroundDrawable(anim);
					anim.start();
				}
				// Returning false leaves the event to the button's other handling; the animation
				// starts on press and is not stopped here.
				return false;
			}
		});
		mFl = (FrameLayout) view.findViewById(R.id.video_layout);
		imgSound = (ImageButton) view.findViewById(R.id.imgb_sound);
		imgSoundLand = (ImageButton) view.findViewById(R.id.imgb_sound_land);
		imgFull = (ImageButton) view.findViewById(R.id.imgb_full);
		imgRecord = (ImageButton) view.findViewById(R.id.imgb_record);
		linearLayoutMore = (LinearLayout) view.findViewById(R.id.ly_more);
		linearLayoutBotom = (LinearLayout) view.findViewById(R.id.ly_bottom);

		linearLayoutMoreParent = (LinearLayout) view.findViewById(R.id.ly_more_parent);
		linearLayoutMoreLand = (LinearLayout) view.findViewById(R.id.ly_more_land);
		linearLayoutWifi = (RelativeLayout) view.findViewById(R.id.ly_wifi);

		linearLayoutTopPortrait = (LinearLayout) view.findViewById(R.id.ly_top_portrait);
		linearLayoutBottomPortrait = (LinearLayout) view.findViewById(R.id.ly_bottom_portrait);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = 0;
		int hight = 0;
		FrameLayout.LayoutParams lp = null;
		int orient = getResources().getConfiguration().orientation;
		// Landscape: width is heightPixels*16/9, e.g. 1080 px high gives a 1920 x 1080 box.
		if(orient == Configuration.ORIENTATION_LANDSCAPE) {
			width = dm.heightPixels;
			hight = dm.heightPixels;
			lp = new FrameLayout.LayoutParams((int) (width * 16.0 / 9), hight);
			imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);
		} else if(orient == Configuration.ORIENTATION_PORTRAIT) {
			imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);
			width = dm.widthPixels;
			hight = dm.widthPixels;
			lp = new FrameLayout.LayoutParams(dm.widthPixels, (int) (dm.widthPixels * 9.0 / 16));
		}
		mLoadingPb = view.findViewById(R.id.loading);
		mRetryBtn = view.findViewById(R.id.retry);
		// An offline camera shows retry instead of loading before any status reply.
		if(cameraBean != null && !cameraBean.isOnline()) {
			mLoadingPb.setVisibility(View.INVISIBLE);
			mRetryBtn.setVisibility(View.VISIBLE);
		}
		// Starts the poll handled under GET_SINGLE_CAMERA_INFO; its reply sets isCanPlay and may
		// start playback, which startPlayIkj skips while mCameraPlayer is still null.
		String params = "{\"ipc_sns\":\"" + cameraBean.getSn() + "\"}";
		DaHuaCameraHelper.getSingleCameraInfo(weakRequestHandler, params, GET_SINGLE_CAMERA_INFO);
		initPlayer();
		mFl.addView(mCameraPlayer, lp);
		View rlBottomHide = view.findViewById(R.id.ly_bottom_hide);
		rlBottomHide.setVisibility(View.GONE);
		customRelativeLayout = (CustomRelativeLayout) view.findViewById(R.id.cusLinear);
		// Fades of 500 ms each; the fade-out sets the bottom bar to GONE when it ends.
		appearAnimation = new AlphaAnimation(0, 1);
		appearAnimation.setDuration(500l);
		disappearAnimation = new AlphaAnimation(1, 0);
		disappearAnimation.setDuration(500l);
		disappearAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				linearLayoutBotom.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		//5秒关闭底部窗口
		runnable = new Runnable() {
			// Auto-hide for the portrait bars, first scheduled 5 s after setup, rescheduled by
			// taps and cancelled by a rotation to portrait.
			public void run() {
				linearLayoutTopPortrait.setVisibility(View.INVISIBLE);
				linearLayoutBottomPortrait.setVisibility(View.INVISIBLE);
			}
		};

		handler.postDelayed(runnable, 5000);

		linearLayoutMoreLand.setVisibility(View.GONE);

		//注册网络连接变更广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //添加网络状态改变的Action
		// Registered on the activity; onDestroy unregisters this and the camera receiver.
		getActivity().registerReceiver(myNetReceiver, mFilter);

		//注册 摄像头关闭和休息提醒广播
		IntentFilter myCameraFilter = new IntentFilter();
		myCameraFilter.addAction(actionFlag);
		myCameraFilter.addAction("com.zalterix.moments.activity.camera.rest");
		// Receives the close action fired by setAlarm and the rest action scheduled through
		// AlarmUtil in initData.
		getActivity().registerReceiver(myCameraReceiver, myCameraFilter);

		//判断linearLayoutWifi的显示和隐藏
		if(isWifi()) {
			// The warning overlay is hidden on Wi-Fi and shown otherwise, including with no
			// network.
			linearLayoutWifi.setVisibility(View.GONE);
		} else {
			linearLayoutWifi.setVisibility(View.VISIBLE);
		}
		// the layout's buttons hand their clicks to onClick
		for (int id : new int[]{R.id.imgb_record, R.id.txt_teacher_praise, R.id.txt_admin_playback, R.id.imgb_share,
				R.id.imgb_share_land, R.id.play_anymore, R.id.imgb_close, R.id.imgb_full, R.id.imgb_exit_land,
				R.id.ly_xhd, R.id.ly_hd, R.id.ly_vga, R.id.btn_more, R.id.btn_more_land, R.id.imgb_sound,
				R.id.imgb_sound_land, R.id.imgb_snapshot, R.id.get_sd_data, R.id.close_mic, R.id.get_ipc_info,
				R.id.default_time, R.id.set_record_time, R.id.camera_light_on, R.id.camera_light_off,
				R.id.camera_inverse, R.id.camera_nor}) {
			// Views missing from the inflated layout are skipped; each found one sends its clicks
			// to onClick.
			View button = view.findViewById(id);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
		// 高清选
		getView().findViewById(R.id.ly_hd).performClick();
		//声音
		isSoundon = false;
		// Both orientations' icons start muted, matching isSoundon = false, which onPrepared
		// applies to the stream.
		imgSound.setImageResource(R.drawable.ms_ijk_play_sound_mute);
		imgSoundLand.setImageResource(R.drawable.live_v2_live_sound_off_landscape);

		// Opens the statistics record and starts speed monitoring, closed in onDestroy and
		// onDestroyView respectively.
		statsSend();
		getNetSpeed(getActivity());
	}

	/**
	 * Maps CameraCmdApi play statuses to the loading and retry views; its other callbacks only
	 * log.
	 */
	class MyPlayCallback implements PlayerCallback {

		/**
		 * 当前的播放状态
		 */
		private PlayEnums.PlayStatus mCurrPlayStatus;

		/**
		 * Replays the last stored status; needs an earlier updatePlayStatus, since a switch on a
		 * null status throws NullPointerException.
		 */
		public void reUpdatePlayStatus() {
			updatePlayStatus(mCurrPlayStatus, "");
		}

		@Override
		public void updatePlayStatus(PlayEnums.PlayStatus playStatus, String msg) {
			mCurrPlayStatus = playStatus;
			// Logging reads camera.getSn(), so camera must be set.
			Log.d("PlayerCallback", "PlayerCallback updatePlayStatus:" + playStatus + " msg:" + msg + " sn:" + camera.getSn());
			switch(playStatus) {
				// Playing hides both views; connecting, waiting and unknown show loading; offline,
				// master failure, switch off and player failure show retry.
				case Playing:
					mLoadingPb.setVisibility(View.INVISIBLE);
					mRetryBtn.setVisibility(View.INVISIBLE);
					break;
				case PlayerConnecting:
					//正在接入连接播放，需要进行loading
				case MasterConnecting:
					//主的链接正准备进行loading。
				case PlayerWaiting:
					//正在等待播放连接接入。需要进行loading
				case Unknown:
					mLoadingPb.setVisibility(View.VISIBLE);
					mRetryBtn.setVisibility(View.INVISIBLE);
					break;
				case CameraOffline:
					//播放失败，故障为摄像头不在线。
				case MasterFailed:
					//播放失败，故障为主连接失败
				case SoftSwitchOff:
					//播放失败，故障为管理员或者所有者关闭了软开关。
				case PlayerFailed:
					//播放失败，原因是：无法连接服务器搭建链接。
					mLoadingPb.setVisibility(View.INVISIBLE);
					mRetryBtn.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}

		public void updateQualityMode(int result) {
			Log.d("PlayerCallback", "PlayerCallback updateQualityMode:" + result);
		}

		public void updateStreamFlow(int inKbps, int outKbps) {
			Log.d("PlayerCallback", "PlayerCallback updateStreamFlow dkbps:" + inKbps + " dvfps:" + outKbps);
		}

		public void updateRecordStatus(boolean isOpenOrCloseRecord, int errorCd, String errorMsg, final String filePath) {
			Log.d("PlayerCallback", "PlayerCallback updateCmdResult isRecord:" + isOpenOrCloseRecord + " code:" + errorCd + " msg:" + errorMsg + " filePath:" + filePath);

		}

		public void updateRecordTime(final int audioMills) {
			Log.d("updateRecordTime", "PlayerCallback updateRecordTime:" + audioMills);
		}

		@Override
		public void updatePlayTime(long playTimeStamp) {

		}

		public void updateVolume(float mgcRatio) {
			Log.d("PlayerCallback", "PlayerCallback updateVolume:" + mgcRatio);
		}

		public void notifyStreamBrake() {
			Log.d("PlayerCallback", "PlayerCallback notifyStreamBrake");
		}

		public void updateSnapShot(int errorCode, String errorMsg, final String filePath) {
			Log.d("PlayerCallback", "PlayerCallback errorCode:" + errorCode + " errorMsg:" + errorMsg + "updateSnapShot:" + filePath);

		}
	}

	/**
	 * Runs once the view exists: binds the pull-to-refresh list, creates the orientation helper
	 * used by onStart and onStop, then initView and initData, whose adapter goes into
	 * mPullListView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.pullToRefreshLayout);
		mPullListView = (PullListView) getView().findViewById(R.id.pullListView);
		mRefreshLayout.setOnRefreshListener(this);
		instance = ScreenSwitchUtils.init(getActivity().getApplicationContext());
		initView();
		initData();
	}

	/**
	 * Result code from the flower screen, checked together with request code 1.
	 */
	private static final int PAY_RED_FLOWER = 10004;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the flower screen's PAY_RED_FLOWER result is handled, and data must then be
		// non-null.
		if(requestCode == 1) {
			if(resultCode == PAY_RED_FLOWER) {
				boolean data_body = data.getBooleanExtra("isPaySuccess", false);

				// Name stored under the key that was cleared before the flower screen opened, read
				// before being cleared again below.
				String nickname = SPUtils.get(getActivity(), "receiver" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), "").toString();
				// Full comment reload, replacing the list through the BASE_COMPLETE case.
				initListDataRequest(BASE_COMPLETE);
				if(data_body) {
					MaterialResultDialogUtil.showDialog(getActivity(), nickname + "已经收到您送的小红花，非常感谢", "确定",
							null);
				}
				SPUtils.put(getActivity(), "receiver" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), "");

			}
		}
	}

	@Override
	public void onDestroyView() {
		// Releases the player, the speed receiver and the speed service tied to this view; the
		// network and camera receivers stay until onDestroy.
		if(mCameraPlayer != null) {
			mCameraPlayer.release();
		}
		if(speedReceiver != null) {
			getActivity().unregisterReceiver(speedReceiver);
			// Nulled so a later call does not unregister it a second time.
			speedReceiver = null;
		}
		getActivity().stopService(new Intent(getActivity(), Net_Service.class));
		super.onDestroyView();
	}

	@Override
	public void onResume() {

		// Resumes only when the status poll found the camera playable and the network permits it;
		// this runs before super.onResume, while isResumed is still false.
		if(isCanPlay) {
			if(isWifi() || isCanReconnect)
				startPlayIkj();
		}

		super.onResume();
	}

	/**
	 * Resumes the paused player, then restarts its play logic; does nothing before initPlayer.
	 */
	private void startPlayIkj() {
		if(mCameraPlayer != null) {
			mCameraPlayer.onVideoResume(false);
			mCameraPlayer.startPlayLogic();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if(mCameraPlayer != null) {
			mCameraPlayer.onVideoPause();
		}
		// After a play error the stream is left alone, so only a clean pause stops it; either way
		// both counters restart.
		if(!isPlayError) {
			stopPlay();
		}
		maxReconnectTime = 0;
		playErrorTime = 0;
	}

	private void stopPlay() {
		// Stops the underlying player when one exists and swallows any exception; callers must
		// ensure mCameraPlayer is non-null.
		if(mCameraPlayer.getGSYVideoManager() != null) {
			if(mCameraPlayer.getGSYVideoManager().getPlayer() != null) {
				try {
					mCameraPlayer.getGSYVideoManager().stop();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The orientation helper runs only while the fragment is started.
		instance.start(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		instance.stop();
	}

	/**
	 * Re-lays out on rotation without recreating the fragment: portrait restores a 16:9 box under
	 * the top bar, landscape fills the real display in full-screen mode, and the player view is
	 * removed and re-added with the new params each time.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics dm = new DisplayMetrics();
		FrameLayout.LayoutParams lp = null;
		int orient = getResources().getConfiguration().orientation;
		if(orient == Configuration.ORIENTATION_PORTRAIT) {
			imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Example: 1080 px wide gives a 1080 x 607 box.
			lp = new FrameLayout.LayoutParams(dm.widthPixels, (int) (dm.widthPixels*9.0/16));
			mFl.removeAllViews();
			mFl.addView(mCameraPlayer, lp);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// The overlay container and Wi-Fi warning take the video box size so they cover it
			// exactly.
			RelativeLayout.LayoutParams paramsWifi = new RelativeLayout.LayoutParams(dm.widthPixels, (int) (dm.widthPixels*9.0/16));
			customRelativeLayout.setLayoutParams(paramsWifi);
			linearLayoutWifi.setLayoutParams(paramsWifi);
			topBar.setVisibility(View.VISIBLE);
			imgBack.setVisibility(View.GONE);
			// 选清晰度 LinearLayout
			RelativeLayout.LayoutParams paramsMore = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsMore.addRule(RelativeLayout.BELOW, R.id.rl_video);
			linearLayoutBotom.setLayoutParams(paramsMore);
			//用于弹出更多布局的margin
			LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) linearLayoutMore.getLayoutParams();
			// Margins in dp: 5 in portrait and 45 in landscape under the quality popup, and 160
			// versus 130 as its parent's right margin.
			parms.bottomMargin = DisplayUtil.dip2px(5);
			linearLayoutMore.requestLayout();

			linearLayoutBotom.getBackground().setAlpha(255);
			linearLayoutBotom.setVisibility(View.INVISIBLE);

			// Rotation to portrait cancels the pending auto-hide, leaving the bars as they are.
			handler.removeCallbacks(runnable);

			linearLayoutMoreLand.setVisibility(View.GONE);
			RelativeLayout.LayoutParams pv = (RelativeLayout.LayoutParams) linearLayoutMoreParent.getLayoutParams();
			pv.rightMargin = DisplayUtil.dip2px(160);
			linearLayoutMoreParent.requestLayout();

		} else if(orient == Configuration.ORIENTATION_LANDSCAPE) {
			// 隐藏顶端
			linearLayoutTopPortrait.setVisibility(View.INVISIBLE);
			linearLayoutBottomPortrait.setVisibility(View.INVISIBLE);
			imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);
			//获取高度
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// getRealMetrics, available from API 17, includes the system bar areas, so the
				// video fills the whole physical screen; older versions use the usable area.
				getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
			} else {
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			}
			lp = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);

			mFl.removeAllViews();
			mFl.addView(mCameraPlayer, lp);

			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			RelativeLayout.LayoutParams paramsWifi = new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
			customRelativeLayout.setLayoutParams(paramsWifi);
			linearLayoutWifi.setLayoutParams(paramsWifi);
			topBar.setVisibility(View.GONE);
			imgBack.setVisibility(View.VISIBLE);
			// 选清晰度 LinearLayout
			RelativeLayout.LayoutParams paramsMore = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// In landscape the bottom bar overlays the bottom of the video instead of sitting
			// below it.
			paramsMore.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_video);
			paramsMore.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rl_video);
			linearLayoutBotom.setLayoutParams(paramsMore);
			//用于弹出更多布局的margin
			LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) linearLayoutMore.getLayoutParams();
			parms.bottomMargin = DisplayUtil.dip2px(45);
			linearLayoutMore.requestLayout();

			RelativeLayout.LayoutParams pv = (RelativeLayout.LayoutParams) linearLayoutMoreParent.getLayoutParams();
			pv.rightMargin = DisplayUtil.dip2px(130);
			linearLayoutMoreParent.requestLayout();


			linearLayoutBotom.setVisibility(View.GONE);

			linearLayoutMoreLand.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the buttons registered in onViewCreated, dispatched by view id; quality, record and
	 * snapshot only change local UI or create a folder, and the camera commands run on new threads
	 * and only log or drop their results.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.imgb_record) {
			if(isRecord) {
				Toast.makeText(getActivity(), "录像已经保存到本地", Toast.LENGTH_SHORT).show();
				isRecord = false;
				imgRecord.setImageResource(R.drawable.live_v2_live_record_but_bg);
			} else {
				Toast.makeText(getActivity(), "开始录像", Toast.LENGTH_SHORT).show();
				isRecord = true;
				imgRecord.setImageResource(R.drawable.live_v2_live_recording_but_bg);
				// Creates a fixed folder under external storage if it is missing.
				String path = Environment.getExternalStorageDirectory() + "/360CameraDemo";
				File destDir = new File(path);
				if(!destDir.exists()) {
					destDir.mkdirs();
				}

			}
		} else if(v.getId() == R.id.txt_teacher_praise) {
			Intent i = new Intent(getActivity(), CameraPraiseRecyclerActivity.class);
			i.putExtra("CameraBean", cameraBean);
			i.putExtra("TYPE", "1");
			startActivity(i);
		} else if(v.getId() == R.id.txt_admin_playback) {
			Intent i = new Intent(getActivity(), AdminPlayBackRecyclerActivity.class);
			i.putExtra("camera", camera);
			i.putExtra("CameraName", cameraName);
			i.putExtra("CameraId", cameraId);
			i.putExtra("isAdmin", isAdmin);
			i.putExtra("CameraBean", cameraBean);
			startActivity(i);
		} else if(v.getId() == R.id.imgb_share) {
			View.OnClickListener shareListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					publishMomentsRequest(SHARE_APP_TO_MOMENTS_COMPLETE);

				}
			};
			ShareUtil.showShareApp(getActivity(), null, true, new ShareCameraAppCustomizePlatform(), shareListener);
		} else if(v.getId() == R.id.imgb_share_land) {
			View.OnClickListener shareListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					publishMomentsRequest(SHARE_APP_TO_MOMENTS_COMPLETE);

				}
			};
			ShareUtil.showShareApp(getActivity(), null, true, new ShareCameraAppCustomizePlatform(), shareListener);
		} else if(v.getId() == R.id.play_anymore) {
			// The user accepts mobile data: playback and reconnects are allowed off Wi-Fi until
			// the next switch to mobile data clears this again.
			isCanReconnect = true;
			startPlayIkj();
			linearLayoutWifi.setVisibility(View.GONE);
		} else if(v.getId() == R.id.imgb_close) {
			// Closes through the top bar's back button, which finishes the activity.
			topBar.getLeftButton().performClick();
		} else if(v.getId() == R.id.imgb_full || v.getId() == R.id.imgb_exit_land) {
			int orient = getResources().getConfiguration().orientation;
			// Both orientations make the same call; ScreenSwitchUtils picks the new orientation.
			if(orient == Configuration.ORIENTATION_PORTRAIT) {
				instance.toggleScreen();
			} else if(orient == Configuration.ORIENTATION_LANDSCAPE) {
				instance.toggleScreen();
			}
		} else if(v.getId() == R.id.ly_xhd) {
			// The quality items only move the highlight, set both button labels and close the
			// popup.
			imgXhd.setImageResource(R.drawable.live_camrea_resolution_pressed);
			imgHd.setImageResource(R.drawable.live_camrea_resolution_normal);
			imgVga.setImageResource(R.drawable.live_camrea_resolution_normal);
			txtXhd.setTextColor(Color.parseColor("#00aeff"));
			txtHd.setTextColor(Color.parseColor("#323232"));
			txtVga.setTextColor(Color.parseColor("#323232"));
			btnMore.setText("超清");
			textViewHDD.setText("超清");
			linearLayoutMore.setVisibility(View.GONE);
		} else if(v.getId() == R.id.ly_hd) {
			imgXhd.setImageResource(R.drawable.live_camrea_resolution_normal);
			imgHd.setImageResource(R.drawable.live_camrea_resolution_pressed);
			imgVga.setImageResource(R.drawable.live_camrea_resolution_normal);
			txtXhd.setTextColor(Color.parseColor("#323232"));
			txtHd.setTextColor(Color.parseColor("#00aeff"));
			txtVga.setTextColor(Color.parseColor("#323232"));
			btnMore.setText("高清");
			textViewHDD.setText("高清");
			linearLayoutMore.setVisibility(View.GONE);

		} else if(v.getId() == R.id.ly_vga) {
			imgXhd.setImageResource(R.drawable.live_camrea_resolution_normal);
			imgHd.setImageResource(R.drawable.live_camrea_resolution_normal);
			imgVga.setImageResource(R.drawable.live_camrea_resolution_pressed);
			txtXhd.setTextColor(Color.parseColor("#323232"));
			txtHd.setTextColor(Color.parseColor("#323232"));
			txtVga.setTextColor(Color.parseColor("#00aeff"));
			btnMore.setText("流畅");
			textViewHDD.setText("流畅");
			linearLayoutMore.setVisibility(View.GONE);
		} else if(v.getId() == R.id.btn_more || v.getId() == R.id.btn_more_land) {
			// INVISIBLE rather than GONE keeps the popup's layout space.
			if(linearLayoutMore.getVisibility() == View.VISIBLE) {
				linearLayoutMore.setVisibility(View.INVISIBLE);
			} else {
				linearLayoutMore.setVisibility(View.VISIBLE);
			}
		} else if(v.getId() == R.id.imgb_sound || v.getId() == R.id.imgb_sound_land) {
			//原来是开启
			if(isSoundon) {
				//关闭声音
				GSYVideoManager.instance().setNeedMute(true);
				isSoundon = false;
				imgSound.setImageResource(R.drawable.ms_ijk_play_sound_mute);
				imgSoundLand.setImageResource(R.drawable.live_v2_live_sound_off_landscape);
			} else {
				//打开声音
				GSYVideoManager.instance().setNeedMute(false);
				isSoundon = true;
				imgSound.setImageResource(R.drawable.ms_ijk_play_sound_on);
				imgSoundLand.setImageResource(R.drawable.live_v2_live_sound_on_landscape);
			}
		} else if(v.getId() == R.id.imgb_snapshot) {
			String path = Environment.getExternalStorageDirectory() + "/360CameraDemo";
			File destDir = new File(path);
			if(!destDir.exists()) {
				destDir.mkdirs();
			}
		} else if(v.getId() == R.id.get_sd_data) {
			new Thread() {
				@Override
				public void run() {
					// The SDK call runs on a new thread; its result reaches the UI thread only
					// while getActivity() is non-null.
					final SDRecordData sdRecordData =
							CameraCmdApi.getSDRecordData(camera);
					Log.d("CameraCmdApi", "SDRecordData errorCode:" + sdRecordData.errorCode //0-表示执行成功，其他值请参考错误码
							+ " sdFreeMB" + sdRecordData.sdFreeMB//SD卡的空闲空间
							+ " sdTotalMB" + sdRecordData.sdTotalMB//SD卡的总空间
							+ " data:" + sdRecordData.toString());
					if(getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								List<Record> recordList = sdRecordData.index;
								if(recordList != null) {
									for(Record record : recordList) {
										// 录像文件开始时间 + 时长 = 结束时间
										// record.beginTime  录像文件的 开始时间
									}
								}
							}
						});
					}
				}
			}.start();
		} else if(v.getId() == R.id.close_mic) {
			new Thread() {
				@Override
				public void run() {
					// Sends the "mute" command with value 0 and logs the returned error code.
					Log.e("CameraCmdApi", "setCmd Cmd:mute  result:" + CameraCmdApi.setCmd(camera, "mute", 0).errorCode);
				}
			}.start();
		} else if(v.getId() == R.id.get_ipc_info) {
			new Thread() {
				@Override
				public void run() {
					CameraSettings cameraSettings = CameraCmdApi.getCameraSetting(camera);
					Log.e("CameraCmdApi", "getCameraSetting result:" + cameraSettings.errorCode
							+ " " + cameraSettings.toString());
				}
			}.start();
		} else if(v.getId() == R.id.default_time) {
			// Fills the field with the epoch time in ms from one hour ago, now minus 3600000.
			final EditText editText_recordTime = (EditText) getView().findViewById(
					R.id.record_time);
			//录像播放列表查询的开始时间：当前时间减去60分钟
			editText_recordTime.setText(String.valueOf(
					System.currentTimeMillis() - 60 * 60000));
		} else if(v.getId() == R.id.set_record_time) {
			final EditText editText_recordTime = (EditText) getView().findViewById(
					R.id.record_time);
			try {
				// Parses the field as epoch ms; non-numeric text is caught and printed.
				long recordPlayTimeMills = Long.valueOf(editText_recordTime.getText().toString());
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		} else if(v.getId() == R.id.camera_light_on) {
			new Thread() {
				@Override
				public void run() {
					// Light on sends 1 and light off 0; inversion uses 1 and 0 the same way.
					CameraCmdApi.setCmd(camera, "light", 1);
				}
			}.start();
		} else if(v.getId() == R.id.camera_light_off) {
			new Thread() {
				@Override
				public void run() {
					CameraCmdApi.setCmd(camera, "light", 0);
				}
			}.start();
		} else if(v.getId() == R.id.camera_inverse) {
			new Thread() {
				@Override
				public void run() {

					CameraCmdApi.setCmd(camera, "inversion", 1);
				}
			}.start();
		} else if(v.getId() == R.id.camera_nor) {
			new Thread() {
				@Override
				public void run() {
					CameraCmdApi.setCmd(camera, "inversion", 0);
				}
			}.start();
		}
	}

	//得到状态栏高度
	public int getStatusHeight(Context context) {

		// Reads the internal status_bar_height dimension by reflection; any failing step leaves
		// the -1 result.
		int statusHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	public boolean isScreenPortrait() {
		// Any orientation other than landscape, including undefined, counts as portrait.
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	private boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null and so false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			//当前使用WIFI网络
			return true;
		} else {
			return false;
		}
	}

	private void initView() {
		// Binds the comment input and the horizontal template strip; tapping a template posts it
		// as a comment for this camera.
		textSpeed = (TextView) getView().findViewById(R.id.txtSpeed);
		lyComment = (LinearLayout) getView().findViewById(R.id.ly_comment);
		editComment = (EditText) getView().findViewById(R.id.commentEdit);
		EditChangedListener editChangedListener = new EditChangedListener(null, editComment);
		// The listener caps the input at 50 characters.
		editChangedListener.setCharMaxNum(50);
		editComment.addTextChangedListener(editChangedListener);
		//最后发送评论
		btnSend = (Button) getView().findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = editComment.getText().toString().trim();
				// An empty or blank entry shows a prompt.
				if(comment.length() == 0) {
					Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		commentList = new ArrayList<>();
		cameraCommentAdapter = new RecyclerCameraCommentAdapter(getActivity(), commentList);
		hListView = (MyRecyclerView) getView().findViewById(R.id.hv_comment_list_view);
		LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity());
		gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		hListView.setLayoutManager(gridLayoutManager);
		hListView.setAdapter(cameraCommentAdapter);
		hListView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(4)));
		cameraCommentAdapter.setOnItemClickLitener(new RecyclerCameraCommentAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// The bounds check guards against a tap arriving after the template list shrank.
				if(commentList != null && position < commentList.size()) {
					postComment(COMMENT_POST_COMPLETE, commentList.get(position), cameraId);
				}
			}
		});

		// The bottom bar starts invisible.
		linearLayoutBotom.setVisibility(View.INVISIBLE);
	}

	//评论列表数据
	private List<CompetitionCommentBean> itemEntities;
	/**
	 * Holds a reply's list between reading it from the Bundle and merging; nulled after use.
	 */
	private List<CompetitionCommentBean> tempitemEntities;
	private CompetitionCommentListAdapter listItemAdapter;

	private void initData() {

		// Feature switches from the camera bean: flowers and talk are hidden when disabled, and
		// the playback link shows for admins or when eduIsPlayBack is "1".
		if(cameraBean != null) {
			if(!cameraBean.isShowLike())
				rlFlower.setVisibility(View.GONE);
			if(!cameraBean.isShowTalk())
				btnTalk.setVisibility(View.GONE);
			if(isAdmin || eduIsPlayBack.equals("1")) {
				getView().findViewById(R.id.txt_admin_playback).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.txt_admin_playback).setVisibility(View.INVISIBLE);
			}
		}

		// itemEntities is shared with the adapter, so the reply cases change it in place.
		tempitemEntities = new ArrayList<>();
		itemEntities = new ArrayList<CompetitionCommentBean>();
		listItemAdapter = new CompetitionCommentListAdapter(getActivity(), itemEntities);
		listItemAdapter.setRes(R.layout.ms_item_list_comment_camera);
		mPullListView.setAdapter(listItemAdapter);

		mPullListView.setHeaderDividersEnabled(true);
		// Requests the templates shown in the horizontal strip.
		initCommentDataRequest(COMMENT_TEMPLATE_COMPLETE);
		// Schedules the close alarm below and a rest reminder 3600 s from now with request code 1,
		// which onDestroy cancels with the same action and code.
		alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		// 设置多少秒后关闭
		if(second > 0) {
			// Only a positive limit sets the close alarm, e.g. second = 1800 closes the screen 30
			// minutes from now.
			setAlarm(getActivity(), alarm, second);
		}
		// 1个小时后休息提醒
		AlarmUtil.setAlarm(getActivity(), alarm, 3600, "com.zalterix.moments.activity.camera.rest", 1);
	}

	private void updateListData() {
		// Creates the adapter if initData has not, otherwise pushes the current list to it.
		if(listItemAdapter == null) {
			listItemAdapter = new CompetitionCommentListAdapter(getActivity(), itemEntities);
			mPullListView.setAdapter(listItemAdapter);
		} else {
			listItemAdapter.updateListView(itemEntities);
		}

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {


	}


	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

	/**
	 * 加载评论列表（翻页）
	 */
	public void initListDataRequest(int messageType) {
		// For load-more (702) lastCount is the number of rows already held, so the server skips
		// them; any other type asks from the start.
		int lastCount = 0;
		if(messageType == 702) {
			lastCount = itemEntities.size();
		}
		// A single-quoted JSON-like string built by concatenation; pageSize 20 matches PAGE_ITEMS.
		String params = "{'cameraId':'" + cameraId + "','pageSize':'" + 20 + "','lastCount':'" + lastCount + "'}";
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
			//评论解析
			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				// No "comments" key yields null, which the reply cases treat as no change.
				if(json.has("comments")) {
					JSONArray jsonArray = json.getJSONArray("comments");
					List<CompetitionCommentBean> list = new ArrayList<CompetitionCommentBean>();
					for(int i = 0; i < jsonArray.length(); i++) {
						CompetitionCommentBean item = new CompetitionCommentBean();
						JSONObject jInfo = jsonArray.getJSONObject(i);
						// Every field is required; a missing one makes getInt or getString throw,
						// failing the whole parse.
						item.setId(jInfo.getInt("id"));
						item.setRoleId(jInfo.getString("roleId"));
						item.setRoleType(jInfo.getString("roleType"));
						item.setContent(jInfo.getString("content"));
						item.setName(jInfo.getString("name"));
						item.setHead(jInfo.getString("head"));
						item.setPostTime(jInfo.getString("createTime"));
						item.setFaceCode(jInfo.getString("faceCode"));
						list.add(item);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("List", (Serializable) list);
					return bundle;
				}
				return null;
			}
		};
		// Uses interface version "2_0_0"; the reply arrives under messageType.
		RequestUtil.getRequestVersionData(weakRequestHandler, "camera/comment/find", params, "2_0_0", messageType, parseJsonInterfaceListener);

	}

	/**
	 * 说说-评论-删除
	 */
	public void deleteComment(int messageType) {
		// Sends deleteId; the COMMENT_DELETE_COMPLETE case then removes deletePosition from the
		// list.
		String params = "{'id':'" + deleteId + "'}";
		RequestUtil.getRequestData(weakRequestHandler, "announcement/comment/delete", params, messageType, null);
	}

	/**
	 * 加载截止
	 */
	private void onLoad() {
		// Ends both the refresh and load-more indicators as successful, whichever was running.
		mRefreshLayout.refreshFinish(true);
		mRefreshLayout.loadMoreFinish(true);
	}

	private void onLoadFail() {
		mRefreshLayout.refreshFinish(false);
		mRefreshLayout.loadMoreFinish(false);
	}

	@Override
	public void onDestroy() {
		// Unregisters the activity-level receivers, cancels both alarms by matching action and
		// request code, closes statistics, releases all players and stops the heartbeat.
		super.onDestroy();
		if(myNetReceiver != null)
			getActivity().unregisterReceiver(myNetReceiver);
		if(myCameraReceiver != null) {
			try {
				// Caught because unregistering a receiver that is not registered throws
				// IllegalArgumentException.
				getActivity().unregisterReceiver(myCameraReceiver);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		cancelAlarm(getActivity(), alarm);
		AlarmUtil.cancelAlarm(getActivity(), alarm, "com.zalterix.moments.activity.camera.rest", 1);
		statsUpdate();
		GSYVideoManager.releaseAllVideos();
		if( sendHeartRunnable!=null && handler!=null){
			handler.removeCallbacks(sendHeartRunnable);
		}

	}

	/**
	 * Close finishes the activity and shows overTip or a default message; rest stops playback and
	 * asks whether to continue.
	 */
	private BroadcastReceiver myCameraReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("CameraCloseAction 已接受", "广播");
			if(intent.getAction().equals(actionFlag)) {
				getActivity().finish();
				if(StringUtils.isEmpty(overTip)) {
					overTip = "摄像头当前时段播放已结束";
				}
				Toast.makeText(context, overTip, Toast.LENGTH_LONG).show();
			}
			if(intent.getAction().equals("com.zalterix.moments.activity.camera.rest")) {
				if(mCameraPlayer != null) {
					mCameraPlayer.onVideoPause();
					stopPlay();
				}
				MaterialConfirmtDialogUtil.ConfirmListerner listerner = new MaterialConfirmtDialogUtil.ConfirmListerner() {
					@Override
					public void onConfirm() {
						//继续播放
						if(isCanPlay) {
							startPlayIkj();
						}
					}

					@Override
					public void onCancel() {
						getActivity().finish();
					}
				};
				// The dialog appears only when playback could resume here; otherwise playback just
				// stays stopped.
				if(isCanPlay && (isWifi() || isCanReconnect) )
					MaterialConfirmtDialogUtil.showDialog(getActivity(), "休息提醒", "您已经连续观看了一个小时,请稍事休息", "关闭", "继续播放", listerner);
			}
		}
	};

	/**
	 * Runs the heartbeat and the portrait auto-hide.
	 */
	final Handler handler = new Handler();
	/**
	 * Heartbeat interval: 10 * 60 * 1000 = 600000 ms, ten minutes.
	 */
	private int sendDuration = 10 * 60 * 1000;
	/**
	 * Set by onPlayError and cleared by onPrepared; onPause skips stopPlay while it is set.
	 */
	private boolean isPlayError = false;

	/**
	 * android 定时器 Alarm  使用    在当前时间上加上多少秒 后 关闭
	 *
	 * @param context
	 * @param alarm
	 * @param time    多少秒后
	 */
	public void setAlarm(Context context, AlarmManager alarm, int time) {
		// Request code 0 with the close action; FLAG_UPDATE_CURRENT reuses a matching
		// PendingIntent, so a second call moves the one close alarm. Example: time 90 fires the
		// broadcast 90 s from now, waking the device if needed.
		int requestCode = 0;
		Intent it = new Intent(actionFlag);
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, it, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		//把当前时间设置到日历
		calendar.setTimeInMillis(System.currentTimeMillis());
		//添加日历秒数
		calendar.add(Calendar.SECOND, time);
		alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		Log.e("CameraCloseAction 定时", "已设置 " + time + "s 后关闭");

	}

	/**
	 * @param context
	 * @param alarm   取消
	 */
	public void cancelAlarm(Context context, AlarmManager alarm) {
		if(alarm != null) {
			Intent it = new Intent(actionFlag);
			// Same action and request code as setAlarm, so the PendingIntent matches and cancel
			// removes that alarm.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.cancel(sender);
			Log.e("CameraCloseAction 定时", "取消");
		}

	}

	public void publishMomentsRequest(int messageType) {
		// Fixed share text posted as a new moment with no pictures or voices; success lands in
		// SHARE_APP_TO_MOMENTS_COMPLETE.
		String info = "我在用优学通看校园直播，一起来看吧!";
		String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','title':'课堂表现',"
				+ "'content':'" + info + "','pictures':'" + "" + "','voices':'','tags':'课堂表现'}";
		RequestUtil.getRequestData(weakRequestHandler, "moments/new", params, messageType, null);
	}

	/**
	 * Requests the comment templates for the current role; the list reaches
	 * COMMENT_TEMPLATE_COMPLETE.
	 */
	public void initCommentDataRequest(int messageType) {
		String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
			//评论模板解析
			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				// Without "templates" this returns null, and the handler leaves the current
				// templates untouched.
				if(json.has("templates")) {
					JSONArray jsonArray = json.getJSONArray("templates");
					List<LabelGridItem> list = new ArrayList<LabelGridItem>();
					for(int i = 0; i < jsonArray.length(); i++) {
						LabelGridItem item = new LabelGridItem();
						JSONObject jInfo = jsonArray.getJSONObject(i);
						// content becomes both the label shown and the text that postComment
						// sends.
						item.setLabelGridName(jInfo.getString("content"));
						item.setType(jInfo.getString("type"));
						item.setFaceCode(jInfo.getString("faceCode"));
						list.add(item);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("List", (Serializable) list);
					return bundle;
				}
				return null;
			}
		};
		RequestUtil.getRequestData(weakRequestHandler, "camera/comment/template", params, messageType, parseJsonInterfaceListener);
	}


	/**
	 * 提交评论
	 */
	public void postComment(final int messageType, final LabelGridItem item, int cameraId) {
		// Single quotes in the content become \' because the parameter string itself uses single
		// quotes, e.g. it's becomes it\'s.
		String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "',"
				+ "'cameraId':'" + cameraId + "',"
				+ "'content':'" + item.getLabelGridName().toString().trim().replace("'", "\\'") + "',"
				+ "'type':'" + item.getType() + "',"
				+ "'faceCode':'" + item.getFaceCode() + "'"
				+ "}";
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				Bundle bundle = new Bundle();
				// A reply without "result", or a failed one without "state", makes getString
				// throw.
				if(json.getString("result").equals("success")) {
					bundle.putString("State", "1");
					bundle.putSerializable("Item", item);
				} else {
					bundle.putString("State", json.getString("state"));
				}
				return bundle;

			}
		};
		RequestUtil.getRequestWithErrorData(weakRequestHandler, "camera/comment/add", params, messageType, parseJsonInterfaceListener);
	}


	private HomePageHelper helper;


	@Override
	public void statsSend() {
		Log.e("VideoFragment", "开始");
		// Opens the statistics record with type 103.
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 103);
	}

	@Override
	public void statsUpdate() {
		// Closes the record with code 801 only once statisticId is set.
		if(statisticId != null) {
			helper.appStatisticUpdate(801, statisticId);
			Log.e("VideoFragment", "结束" + statisticId);
		}
	}

	@Override
	protected void statisticsSend() {
		// The base-class hooks route to the same statistics calls.
		statsSend();
	}

	@Override
	protected void statisticsUpdate() {
		statsUpdate();
	}


	/**
	 * Play errors since the last prepare or pause; reconnects begin at the second.
	 */
	private int playErrorTime = 0;
	// 已重连次数
	private int maxReconnectTime = 0;
	/**
	 * Latest speed label from the speed broadcasts, passed on to the feedback screen.
	 */
	private String speed = "0 kb/s";
	private BroadcastReceiver speedReceiver;

	/**
	 * 实时获取当前网速
	 *
	 */
	private void getNetSpeed(Context context) {
		// Listens for speed broadcasts and starts Net_Service; onDestroyView unregisters the
		// receiver and stops the service.
		IntentFilter filter = new IntentFilter();//创建IntentFilter对象
		filter.addAction("com.altavio.fmscms.speed");
		//注册广播接收
		speedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				speed = intent.getStringExtra("speed");
				// The broadcast's "speed" extra is shown as it arrives.
				textSpeed.setText(speed);
			}
		};
		context.registerReceiver(speedReceiver, filter);
		// 启动service
		context.startService(new Intent(getActivity(), Net_Service.class));
	}

}
