/*
 * Shows one student's submitted voice homework for checking, lets the viewer rate it with five
 * stars, and can share the work to the class circle. onCreate builds the views, then initData asks
 * for the work details, and handlerRequestResult fills the views when the reply arrives. The
 * student and parent recordings each have a MediaPlay and a Timer that animates the play icon
 * through myHandler, and starting one recording stops the other. Rating posts the score; a reply
 * with a score of 8 or more offers a share dialog, and any other rating closes the screen.
 */
package com.zalterix.moments.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DateUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.Constant;
import com.tortator.core.RequestUtil;
import com.tortator.service.MediaPlay;
import com.tortator.service.MediaPlay.onMyAudioCompleteListener;
import com.tortator.service.MediaPlay.onMyPreparedListener;
import com.example.materialdialoglibrary.MaterialDialog;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.bean.ItemStu;
import com.zalterix.moments.widget.RoundImageView;
import com.zalterix.moments.widget.VoicePlayBar;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeWorkCheckActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request type codes are passed to RequestUtil as requestType and come back as msg.what in
	 * handlerRequestResult.
	 */
	private static final int HOMEWORKINFO_COMPLETE = 3;
	private static final int RATING_COMPLETE = 2;

	private TopNavigationBar topBar;
	private static final int HOMEWORK_PUBLISHED_COMPLETE = 1;
	private static final int SHARE_VOICE_HOMEWORK_COMPLETE = 5;
	private static final int PAGE_ITEMS = 20;

	/**
	 * Each player is created only when its recording URL is non-blank, so either may stay null.
	 */
	private MediaPlay mediaPlay, mediaPlayPar;
	private VoicePlayBar voicePlayBar, voicePlayBarPar;
	private TextView tvTitle, tvTime, tvClass, txtComplete;
	private RoundImageView imgHead;
	private ImageView imgPic;
	/**
	 * Frame counters are incremented on Timer threads and read on the main thread by myHandler.
	 */
	private int picIndex, picIndexPar;
	/**
	 * Animation frames for the play icon; the last entry is also the idle icon shown once playback
	 * ends.
	 */
	private int[] audioPlays = { R.drawable.ms_icon_voice_play0,
			R.drawable.ms_icon_voice_play1, R.drawable.ms_icon_voice_play };
	/**
	 * Star view ids, in the same order as imageViewStars, so index k is star k+1.
	 */
	private int[] imgStars = { R.id.img_star_0, R.id.img_star_1,
			R.id.img_star_2, R.id.img_star_3, R.id.img_star_4 };
	private ImageView[] imageViewStars = new ImageView[imgStars.length];
	/**
	 * Zero means not yet rated; star clicks set it to 2, 4, 6, 8 or 10.
	 */
	private int score;
	private Timer timer, timerPar;
	/**
	 * Set by the play buttons and cleared by completion listeners or onDestroy; myHandler reads
	 * them to stop the animation.
	 */
	private boolean isPlaying, isPlayingPar;
	/**
	 * Shared by both timers; each play start replaces it.
	 */
	TimerTask task;
	/**
	 * Sent as postId in both the detail request and the rating request.
	 */
	private int homeWorkStuId;
	private String stuName;
	private String stuAudio;
	private String stuScore;
	private MaterialDialog mMaterialDialog;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each tick shows frame (picIndex-1) mod 3, so picIndex 1, 2, 3, 4 shows frames 0, 1,
			// 2, 0; once playback has stopped, the idle icon is set and the timer is cancelled.
			if (msg.what == 1) {
				voicePlayBar.getImgPlay()
						.setImageResource(
								audioPlays[(picIndex - 1 + audioPlays.length)
										% audioPlays.length]);
				if (!isPlaying) {
					voicePlayBar.getImgPlay().setImageResource(
							audioPlays[audioPlays.length - 1]);
					timer.cancel();
				}
			}
			// The same animation for the parent recording, driven by picIndexPar and timerPar.
			if (msg.what == 2) {
				voicePlayBarPar.getImgPlay()
						.setImageResource(
								audioPlays[(picIndexPar - 1 + audioPlays.length)
										% audioPlays.length]);
				if (!isPlayingPar) {
					voicePlayBarPar.getImgPlay().setImageResource(
							audioPlays[audioPlays.length - 1]);
					timerPar.cancel();
				}
			}
		}
	};

	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case RATING_COMPLETE:
			Bundle bunRating = msg.getData();
			// The parsers set tokenValid to true when the server reports token expiry, so true
			// here means the session must be renewed.
			boolean tokenValid = bunRating.getBoolean("tokenValid", false);
			if (tokenValid) {
				Toast.makeText(
						HomeWorkCheckActivity.this,
						bunRating.getString("state",
								"Token 失效，请重新登录"),
						Toast.LENGTH_SHORT).show();

				MyApplication.getInstance().tokenValid();
			} else {
				// Rating succeeded: the stars are locked, the submit button is hidden and sharing
				// is offered.
				for (int i = 0; i < imageViewStars.length; i++) {
					imageViewStars[i].setClickable(false);
				}
				txtComplete.setVisibility(View.GONE);
				topBar.getRightButton().setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), "评分成功",
						Toast.LENGTH_SHORT).show();

				// Scores of 8 and 10 (four or five stars) prompt a share; the dialog keeps the
				// activity open.
				if(score>=8){
					showConfirmDialog();
				}else{
					finish();
				}
			}
			break;// 作业批改评分
		case PAGE_ITEMS:
			break;
		case HOMEWORKINFO_COMPLETE:
			Bundle bundInfo = msg.getData();
			boolean tV = bundInfo.getBoolean("tokenValid", false);
			if (tV) {
				Toast.makeText(
						HomeWorkCheckActivity.this,
						bundInfo.getString("state",
								"Token 失效，请重新登录"),
						Toast.LENGTH_SHORT).show();

				MyApplication.getInstance().tokenValid();
			} else {
				// Only this branch reads Obj, because the detail parser adds it only when the
				// token is accepted.
				ItemStu itemStu = (ItemStu) bundInfo.get("Obj");
				if (!StringUtils.isBlank(itemStu.getVoiceStu())) {
					showStuVoice(itemStu.getVoiceStu());
				}
				if (!StringUtils.isBlank(itemStu.getVoiceParent())) {
					showParVoice(itemStu.getVoiceParent());
				}
				// Shows the stored score as stars; a score of 0 leaves all five grey.
				if (!StringUtils.isBlank("" + itemStu.getScore())) {
					onShowStar(itemStu.getScore());
				}
				tvTime.setText(DateUtil.getTime(itemStu.getPostTime()));
				tvTitle.setText(itemStu.getStudentName());
				tvClass.setText(itemStu.getClassName());
				// Kept for publishMomentsRequest, which builds its post text and voice link from
				// these values.
				stuName = itemStu.getStudentName();
				stuAudio = itemStu.getVoiceStu();
				score = itemStu.getScore();
				// A positive score means the work is already graded, so rating is locked and
				// sharing is enabled; otherwise sharing stays hidden until a rating succeeds.
				if (itemStu.getScore() > 0) {
					txtComplete.setVisibility(View.GONE);
					topBar.getRightButton().setVisibility(View.VISIBLE);
					for (int i = 0; i < imageViewStars.length; i++) {
						imageViewStars[i].setClickable(false);
					}
				} else {
					topBar.getRightButton().setVisibility(View.INVISIBLE);
				}
			}
			break;
		case HOMEWORK_PUBLISHED_COMPLETE:
			break;
		case SHARE_VOICE_HOMEWORK_COMPLETE:
			// The share request is sent without a parser, and any reply that reaches this case is
			// reported as success before the screen closes.
			Toast.makeText(getApplicationContext(), "分享成功",
					Toast.LENGTH_SHORT).show();
			finish();
			break;// 分享学生作业到班级圈
		case 100:
			// For what 100, msg.obj holds the request type, and a progress dialog is shown for
			// rating and sharing but not for the detail load.
			int source = (Integer) msg.obj;
			switch (source) {
			case HOMEWORKINFO_COMPLETE:
				break;
			case RATING_COMPLETE:
				RequestUtil.showDialog(HomeWorkCheckActivity.this,
						"正在发送数据...");
				break;
			case SHARE_VOICE_HOMEWORK_COMPLETE:
				RequestUtil.showDialog(HomeWorkCheckActivity.this,
						"正在分享班级圈...");
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ms_activity_homework_check);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		topBar.getRightButton().setText("分享");
		topBar.getRightButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				publishMomentsRequest(SHARE_VOICE_HOMEWORK_COMPLETE);
			}
		});
		
		// initView must run first, because initData and the detail reply use the views it finds.
		initView();
		initData();

	}

	private void initView() {
		imgHead = (RoundImageView) findViewById(R.id.iv_avatar);
		voicePlayBar = (VoicePlayBar) findViewById(R.id.voiceBar);
		voicePlayBarPar = (VoicePlayBar) findViewById(R.id.voiceBar_par);
		txtComplete = (TextView) findViewById(R.id.txt_complete);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvClass = (TextView) findViewById(R.id.tv_class);
		tvTime = (TextView) findViewById(R.id.tv_time);
		// The bars stay hidden until the prepared callback supplies a duration, so a missing
		// recording never shows an empty bar.
		voicePlayBar.setVisibility(View.INVISIBLE);
		voicePlayBarPar.setVisibility(View.INVISIBLE);
		voicePlayBar.getRlPlay().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards row taps to the play button; its listener exists only after
				// showStuVoice has run.
				voicePlayBar.getImgPlay().performClick();
			}
		});
		voicePlayBarPar.getRlPlay().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				voicePlayBarPar.getImgPlay().performClick();
			}
		});

		txtComplete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A score of 0 means no star was chosen, so nothing is sent.
				if (score == 0) {
					Toast.makeText(getApplicationContext(), "请评分",
							Toast.LENGTH_SHORT).show();
				} else {
					initRatingSendRequest(RATING_COMPLETE);
				}
			}
		});
	}

	private void initData() {
		mMaterialDialog = new MaterialDialog(this);
		Intent intent = getIntent();

		// Defaults to 0 when the extra is missing, and that value is still sent as postId.
		homeWorkStuId = intent.getIntExtra("HomeWorkStuId", 0);
		String head = getIntent().getStringExtra("Head");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulthead)
				.showImageOnFail(R.drawable.defaulthead).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// A blank avatar URL skips loading and keeps the layout's image; an empty or failed load
		// shows defaulthead.
		if (!StringUtils.isBlank(head)) {
			ImageLoader.getInstance().displayImage(head, imgHead, options);
		}
		for (int i = 0; i < imgStars.length; i++) {
			imageViewStars[i] = (ImageView) findViewById(imgStars[i]);
			// All stars route to this activity's onClick, which maps the view id to a score.
			imageViewStars[i].setOnClickListener(this);
		}

		initObjectDataRequest(HOMEWORKINFO_COMPLETE);
	}

	public void showStuVoice(final String urlName) {
		mediaPlay = new MediaPlay();
		// The first URL is set only to read the duration for the bar; playback sets the URL again
		// on each start.
		mediaPlay.setMediaUrl(getApplicationContext(),
				Constant.getFileUrl(urlName));
		// 获取歌曲的时间
		mediaPlay.getMediaDuration();
		mediaPlay.setMyPreparedListener(new onMyPreparedListener() {

			@Override
			public long onPrepared(int minute, String duration) {
				// 在这里处理接口回调过来的内容
				voicePlayBar.getTvDuration().setText(duration);
				voicePlayBar.setVisibility(View.VISIBLE);
				return 0;
			}
		});

		voicePlayBar.getImgPlay().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the parent recording first by clicking its button, which flips
				// isPlayingPar and calls playStop, so only one recording plays at a time.
				if (isPlayingPar) {
					voicePlayBarPar.getImgPlay().performClick();
				}
				isPlaying = !isPlaying;
				if (isPlaying) {
					mediaPlay
							.setMyAudioCompleteListener(new onMyAudioCompleteListener() {

								@Override
								public void onCompletion() {
									// Clearing the flag lets the next timer tick restore the idle
									// icon and cancel the timer.
									isPlaying = false;
								}
							});
					mediaPlay.setMediaUrl(getApplicationContext(),
							Constant.fileUrlPre + urlName);
					mediaPlay.playMedia();
					// A fresh Timer is created on every start, and the old one is cancelled by the
					// handler once isPlaying turns false, or here if it has not ticked since. The
					// first tick fires after 10 ms, then every second.
					if (null != timer) {
						timer.cancel();
					}
					timer = new Timer();
					task = new TimerTask() {
						public void run() {
							Message message = new Message();
							message.what = 1;
							picIndex++;
							myHandler.sendMessage(message);
						}
					};
					timer.schedule(task, 10, 1000);
				} else {
					// A second click stops playback; the handler resets the icon on its next tick.
					mediaPlay.playStop();
				}
			}
		});

	}

	/**
	 * Mirrors showStuVoice for the parent's message, using mediaPlayPar, timerPar and message code
	 * 2.
	 */
	public void showParVoice(final String urlName) {
		mediaPlayPar = new MediaPlay();
		mediaPlayPar.setMediaUrl(getApplicationContext(),
				Constant.getFileUrl(urlName));
		// 获取歌曲的时间
		mediaPlayPar.getMediaDuration();
		mediaPlayPar.setMyPreparedListener(new onMyPreparedListener() {

			@Override
			public long onPrepared(int minute, String duration) {
				// 在这里处理接口回调过来的内容
				voicePlayBarPar.getTvDuration().setText(duration);
				voicePlayBarPar.setVisibility(View.VISIBLE);
				return 0;
			}
		});

		voicePlayBarPar.getImgPlay().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the student recording first so the two never overlap.
				if (isPlaying) {
					voicePlayBar.getImgPlay().performClick();
				}
				isPlayingPar = !isPlayingPar;

				if (isPlayingPar) {
					mediaPlayPar
							.setMyAudioCompleteListener(new onMyAudioCompleteListener() {

								@Override
								public void onCompletion() {
									isPlayingPar = false;
								}
							});
					mediaPlayPar.setMediaUrl(getApplicationContext(),
							Constant.getFileUrl(urlName));
					mediaPlayPar.playMedia();
					if (null != timerPar) {
						timerPar.cancel();
					}
					timerPar = new Timer();
					task = new TimerTask() {
						public void run() {
							Message message = new Message();
							message.what = 2;
							picIndexPar++;
							myHandler.sendMessage(message);
						}
					};
					timerPar.schedule(task, 10, 1000);
				} else {
					mediaPlayPar.playStop();
				}
			}
		});

	}

	/**
	 * Scores above 10 are ignored; otherwise score/2-1 gives the last lit star, so 6 lights three
	 * stars, 7 also lights three, and 0 gives -1 and lights none.
	 */
	public void onShowStar(int score) {
		if (score > 10) {
			return;
		}
		onClikStar(score / 2 - 1);
	}

	/**
	 * Lights stars 0..index and greys the rest, then returns twice the lit count: index 2 returns
	 * 6, index 4 returns 10, index -1 returns 0. Index must not exceed 4, or the first loop runs
	 * past the array.
	 */
	public int onClikStar(int index) {

		int i = 0;
		while (i <= index) {
			imageViewStars[i].setImageResource(R.drawable.ms_icon_star);
			i++;
		}
		int j = i;
		while (j <= 4) {
			imageViewStars[j].setImageResource(R.drawable.ms_icon_star_second);
			j++;
		}

		return i * 2;
	}

	public void initRatingSendRequest(int requestType) {
		// Built as a single-quoted JSON-like string and not with JSONObject.
		String data = "{'score':'" + score + "','postId':'" + homeWorkStuId
				+ "'}";

		RequestUtil.ParseJsonInterfaceListener parseReportParJson = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject response) throws Exception {
				Bundle data = new Bundle();
				if (response.has("tokenValid")) {
					if ("0".equals(response.getString("tokenValid"))) {// 返回0表示token失效
						data.putBoolean("tokenValid", true);
						if (response.has("state")) {
							data.putString("state", response.getString("state"));
						}
						return data;
					}
				}

				return data;
			}
		};

		String url;
		String userToken;
		// The token value sent is the role mobile and the session token joined by an underscore.
		userToken = RequestUtil.getRoleMobile(MyApplication.getInstance())
				+ "_" + MyApplication.getInstance().getToken();
		url = "HomeWork/checkSubmit";

		RequestUtil.getRequestDataWithToken(weakRequestHandler, url, data,
				"2_0_0", userToken, requestType, parseReportParJson);
	}

	public void initObjectDataRequest(int requestType) {
		String data = "{'postId':'" + homeWorkStuId + "'}";

		RequestUtil.ParseJsonInterfaceListener parseReportParJson = new RequestUtil.ParseJsonInterfaceListener() {

			// Every field is read with getString or getInt, so a missing field makes org.json
			// throw, and the exception leaves onParse.
			public Bundle onParse(JSONObject response) throws Exception {
				Bundle data = new Bundle();
				if (response.has("tokenValid")) {
					if ("0".equals(response.getString("tokenValid"))) {// 返回0表示token失效
						data.putBoolean("tokenValid", true);
						if (response.has("state")) {
							data.putString("state", response.getString("state"));
						}
						return data;
					}
				}

				ItemStu itemStu = new ItemStu();
				itemStu.setStudentId(response.getInt("studentId"));
				itemStu.setStudentName(response.getString("studentName"));
				itemStu.setFinished(response.getString("finished"));
				itemStu.setScore(response.getInt("score"));
				itemStu.setVoiceParent(response.getString("parentMsg"));
				itemStu.setVoiceStu(response.getString("answer"));
				itemStu.setPostTime(response.getString("finishTime"));
				itemStu.setClassName(response.getString("className"));
				// Stored under Obj, the key that the HOMEWORKINFO_COMPLETE case reads.
				data.putSerializable("Obj", itemStu);
				return data;
			}
		};

		String url;
		String userToken;
		userToken = RequestUtil.getRoleMobile(MyApplication.getInstance())
				+ "_" + MyApplication.getInstance().getToken();
		url = "HomeWork/toCheck";

		RequestUtil.getRequestDataWithToken(weakRequestHandler, url, data,
				"2_0_0", userToken, requestType, parseReportParJson);
	}

	@Override
	public void onClick(View v) {
		// Star k gives score 2*(k+1); for example, the third star gives 6.
		switch (v.getId()) {
		case R.id.img_star_0:
			score = onClikStar(0);
			break;
		case R.id.img_star_1:
			score = onClikStar(1);
			break;
		case R.id.img_star_2:
			score = onClikStar(2);
			break;
		case R.id.img_star_3:
			score = onClikStar(3);
			break;
		case R.id.img_star_4:
			score = onClikStar(4);
			break;
		default:
			break;
		}
	}

	public void publishMomentsRequest(int requestType) {
		// The post text reports score/2 stars (8 becomes 4) and attaches the student's recording
		// under voices.
		String data = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
				+ RequestUtil.getRoleType() + "','title':'作业展示','content':'"
				+ stuName + "同学的语音作业获得" + (score / 2) + "颗星" + "','pictures':'',"
				+ "'voices':'" + stuAudio + "','tags':'作业展示'}";
		String url;
		url = "moments/new";
		// Sent through the plain request call without the user token, and with no parser.
		RequestUtil.getRequestData(weakRequestHandler, url, data, requestType,
				null);

	}

	/**
	 * Confirming dismisses the dialog and starts the share request; cancelling or touching outside
	 * only closes the dialog, and the activity stays open.
	 */
	public void showConfirmDialog() {
		if (mMaterialDialog != null) {
			mMaterialDialog
					.setTitle("作业分享")
					.setMessage("您想要分享该语音作业到班级圈么？")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							publishMomentsRequest(SHARE_VOICE_HOMEWORK_COMPLETE);
						}
					})
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}
					})
					.setCanceledOnTouchOutside(true)// 在触摸对话框外部处理× ，就消失了对话框
					.show();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops both players, clears the flags, cancels both timers and removes queued tick
		// messages, so no animation update reaches the views after destruction.
		if (null != mediaPlay) {
			mediaPlay.playStop();
		}
		if (null != mediaPlayPar) {
			mediaPlayPar.playStop();
		}
		isPlaying = false;
		isPlayingPar = false;
		if (null != timer) {
			timer.cancel();
		}
		if (null != timerPar) {
			timerPar.cancel();
		}
		myHandler.removeCallbacksAndMessages(null);
	}

}
