/*
 * Shows one published homework passed in by the launching Intent: title, content, date, a photo
 * grid and up to three voice clips, each with its own play bar. When the homework's speaking flag
 * is "1", every onResume asks HomeWork/detail for the student list. handlerRequestResult then
 * splits the students by their finished flag, hands each group to one of the two pager fragments
 * through onArguments, and writes the counts into the tab titles. The top bar's right button sends
 * a hurry-up request, and the server's state message comes back in a dialog. Playback state lives
 * in parallel three-slot arrays indexed by clip position, and per-clip timers post ticks to
 * myHandler to animate each play icon.
 */
package com.zalterix.moments.activity.homework;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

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
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;
import com.zalterix.moments.adapter.MyGridViewAdapter;
import com.zalterix.moments.bean.HomeWorkPublishedBean;
import com.zalterix.moments.bean.ItemStu;
import com.zalterix.moments.entity.ItemPicEntity;
import com.zalterix.moments.entity.ItemVoiceEntity;
import com.zalterix.moments.fragment.HomeWorkNotPostFragment;
import com.zalterix.moments.fragment.HomeWorkPostAlreadyFragment;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.widget.MyGridView;
import com.zalterix.moments.widget.VoicePlayBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWorkDetailActivity extends BaseFragmentActivity{
	public static final int num = 2;
	TopNavigationBar topBar;
	/**
	 * Selected tab, 0 or 1. onPageSelected updates it last, so it still holds the old tab while
	 * the underline animation's start x is computed.
	 */
	private int currIndex = 0;// 当前页卡编号
	private ImageView ivBottomLine;//页卡标题下方的滑动图片
	/**
	 * Set in InitWidth to half the screen width. The underline sits at x = offset * tab index, so
	 * on a 1080 px wide screen tab 1 starts at x 540.
	 */
	private int offset = 0;// 页卡标题下方的滑动图片水平偏移量
	private ViewPager mPager;//页卡内容
	private ArrayList<Fragment> fragmentsList;
	private TextView tvTabNew, tvTabHot;
	Resources resources;
	Fragment postFragment, postNotFragment;//两个页卡
	private TextView tvTab, tvTabNo;// 已提交、未提交
	private TextView tvTitle, tvContent, tvContentDetail, tvDate;// 描述，内容，发布日期
	private MyGridView gridview;// 照片
	private List<String> imageUrls, audioUrls;
	/**
	 * Assigned in InitViewPager by casting the fragments, so both fragment classes must implement
	 * onArguments or that cast throws ClassCastException.
	 */
	private onArguments onPostAlready, onPostNot;//提交和未提交作业学生
	private String isSpeaking;
	HomeWorkPublishedBean homeWorkPublishedBean = null;
	private Timer timer;
	private ImageView imgArrow;
	private List<ItemStu> itemEntities, tempitemEntities;
	public interface onArguments {
		public void onPass(List<ItemStu> list);
	}
	
	/**
	 * Index of the clip tapped last. It starts at 0 and lets a tap on another clip stop this one
	 * first.
	 */
	private int lastPlayPosition;
	
	/**
	 * Handles replies for the codes this activity sends: the student list (HEMOWOEKSTU_COMPLETE)
	 * and the hurry-up result (URGE_SUBMIT).
	 */
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case HEMOWOEKSTU_COMPLETE:
			RequestUtil.disDialog();
			Bundle data = msg.getData();
			// Despite its name, a true value here means the token has expired; onParse sets it
			// when the server sends tokenValid "0".
			boolean tokenFail = data.getBoolean("tokenValid", false);
			if (tokenFail) {
				Toast.makeText(this, data.getString("state", "Token 失效，请重新登录"),
						Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
			} else {
				// 获取成功
				tempitemEntities = (List<ItemStu>) data.get("List");
				// If the reply carries no list, the previously loaded itemEntities are kept and
				// grouped again.
				if (tempitemEntities != null) {
					itemEntities.clear();
					itemEntities.addAll(tempitemEntities);
					tempitemEntities = null;
				}
				
				// 按是否完成分组
				List<ItemStu> itemEntitiesPost = new ArrayList<ItemStu>();
				List<ItemStu> itemEntitiesNot = new ArrayList<ItemStu>();
				for (ItemStu itemStu : itemEntities) {
					// Only a finished value of exactly "1" counts as submitted; any other value
					// puts the student in the not-submitted group.
					if (itemStu.getFinished().equals("1")) {
						itemEntitiesPost.add(itemStu);
					} else {
						itemEntitiesNot.add(itemStu);
					}
				}
				// 传值
				onPostAlready.onPass(itemEntitiesPost);
				onPostNot.onPass(itemEntitiesNot);
				
				String finishiStudentstagStr = getResources().getString(R.string.homework_post);
				String NotfinishiStudentstagStr = getResources().getString(R.string.homework_post_no);

				// Each tab title resource is used as a format string and receives the group size
				// as its argument.
				finishiStudentstagStr = String.format(finishiStudentstagStr, itemEntitiesPost.size());
				NotfinishiStudentstagStr = String.format(NotfinishiStudentstagStr, itemEntitiesNot.size());
				tvTab.setText(finishiStudentstagStr);
				tvTabNo.setText(NotfinishiStudentstagStr);
			}
			break;
		case 100:
			((Integer) msg.obj).intValue();
			break;
		case URGE_SUBMIT:			
			// 催交作业
			MaterialResultDialogUtil.showDialog(this, msg.getData().getString("state"), "确定");
			break;
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_homework_detail);
		
		// 顶部Bar设置
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		

		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.getRightButton().setText("一键催交");
		topBar.getRightButton().setVisibility(View.VISIBLE);
		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 催交作业
				urgeSubmitHomeWorkRequest(URGE_SUBMIT);
			}
		});

		// initView must run first: it assigns tvContent, tvContentDetail, tvDate, mPager and the
		// onArguments targets, all of which initData and later replies use.
		initView();
		initData();
	}

	private void initView() {
		resources = getResources();
		
		tvTab = (TextView) findViewById(R.id.tv_tab_1);
		tvTabNo = (TextView) findViewById(R.id.tv_tab_2);

		gridview = (MyGridView) findViewById(R.id.gridview_photo);
		imgArrow = (ImageView) findViewById(R.id.img_arrow);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		final LinearLayout lyPic = (LinearLayout) findViewById(R.id.ly_pic_voice);
		
		// Tapping anywhere on the top row does the same as tapping the arrow.
		findViewById(R.id.rl_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgArrow.performClick();
			}
		});
		
		imgArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Toggles the photo/voice area and swaps the arrow between right (collapsed) and
				// down (expanded).
				if(lyPic.getVisibility() == View.VISIBLE) {
					lyPic.setVisibility(View.GONE);
					imgArrow.setImageResource(R.drawable.ms_icon_check_right_arrow);
				} else {
					lyPic.setVisibility(View.VISIBLE);
					imgArrow.setImageResource(R.drawable.ms_icon_check_down_arrow);
				}
				
			}
		});
		
		// InitTextView must run before the tvTabHot call below, and InitViewPager must run before
		// initData hides mPager.
		InitWidth();
		InitTextView();
		InitViewPager();
		
		TranslateAnimation animation = new TranslateAnimation(position_one,
				offset, 0, 0);
		// Sets the second tab's starting colour; the first tab's highlight comes from the page
		// listener.
		tvTabHot.setTextColor(resources.getColor(R.color.msg_big_black));

	}

	private void initData() {// 数据
		tempitemEntities = new ArrayList<ItemStu>();
		itemEntities = new ArrayList<ItemStu>();
		// The bean is required: every line below reads from it, so a missing extra fails right
		// away.
		homeWorkPublishedBean = (HomeWorkPublishedBean) getIntent().getSerializableExtra(HomeWorkPublishedFragment.PUBLISHBEAN);

		tvTitle.setText(homeWorkPublishedBean.getTitle());
		tvContentDetail.setText(homeWorkPublishedBean.getContent());
		tvContent.setText(homeWorkPublishedBean.getContent());
		tvDate.setText(DateUtil.getTime(homeWorkPublishedBean.getPosttimeTemp()));
		
		isSpeaking = homeWorkPublishedBean.getSpeaking();
		
		imageUrls = new ArrayList<String>();
		audioUrls = new ArrayList<String>();
		
		// Each picture and voice entry's name is turned into a full file URL in list order, so
		// grid positions match imageUrls indices.
		for (ItemPicEntity entity : homeWorkPublishedBean.getPictureList()) {
			String str = new String(Constant.getFileUrl(entity.getName()));
			imageUrls.add(str);
		}
		
		for(ItemVoiceEntity entity : homeWorkPublishedBean.getVoiceList()) {
			String str = new String(Constant.getFileUrl(entity.getName()));
			audioUrls.add(str);
		}
		
		gridview.setAdapter(new MyGridViewAdapter(this, imageUrls));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HomeWorkDetailActivity.this,
						ImagePagerActivity.class);
				// The cast holds because imageUrls is created as an ArrayList in this method.
				intent.putExtra("image_urls", (ArrayList<String>) imageUrls);
				intent.putExtra("image_index", position);
				startActivity(intent);
			}
		});
		
		//语音播放 Begin
		for(int i = 0; i < audioUrls.size() && i < voice_play.length; i ++) {
			// Only three voice bars, players and timers exist, so only the first three voice clips
			// of a homework get a bar.
			voicePlayBars[i] = (VoicePlayBar) findViewById(voice_play[i]);
			//语音播放需要的组件
			voicePlayBars[i].getImgPlay().setTag(i);
			
			// A clip with a blank URL gets no MediaPlay. A bar becomes visible only when its
			// clip's onPrepared callback reports a duration.
			if(!StringUtils.isBlank(audioUrls.get(i))) {
				mediaPlays[i] = new MediaPlay();

				mediaPlays[i].setMediaUrl(getApplicationContext(), audioUrls.get(i));
				// Starts loading the clip so the prepared listener can fill in its duration text.
				mediaPlays[i].getMediaDuration();//初始化语音时长
				mediaPlays[i].setMediaId(i);
				
				// The id passed back equals the media id set above, which is the bar index i.
				mediaPlays[i].setMyPreparedListener(new MediaPlay.onMyPreparedListener() {						
					@Override
					public long onPrepared(int id, String duration){
						voicePlayBars[id].getTvDuration().setText(duration);
						voicePlayBars[id].setVisibility(View.VISIBLE);
						return 0;
					}
				});
			}
			
			voicePlayBars[i].getImgPlay().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag set above says which of the three bars was tapped.
					final int position = (Integer) v.getTag();
					// If a different clip is still playing, it is stopped and its flag cleared.
					// The tick sent to myHandler then sees the flag off, shows the idle icon and
					// cancels that clip's timer.
					if (lastPlayPosition != position && isPlayings[lastPlayPosition]) {
						isPlayings[lastPlayPosition] = !isPlayings[lastPlayPosition];
						mediaPlays[lastPlayPosition].playStop();
						Message msg = new Message();
						msg.what = 1;
						msg.obj = lastPlayPosition;
						
						myHandler.sendMessage(msg);
					}
					
					lastPlayPosition = position;
					
					// Each tap toggles the clip: the first tap plays, a second tap on the same
					// clip stops.
					isPlayings[position] = !isPlayings[position];
					if(isPlayings[position]) {
						// When the clip ends by itself the flag is cleared, and the next timer
						// tick resets the icon and stops the timer.
						mediaPlays[position].setMyAudioCompleteListener(new MediaPlay.onMyAudioCompleteListener() {								
							@Override
							public void onCompletion() {
								isPlayings[position] = false;
							}
						});
						
						
						// The URL is set again before every play, so each play starts the clip
						// afresh.
						mediaPlays[position].setMediaUrl(getApplicationContext(),audioUrls.get(position));
						mediaPlays[position].playMedia();
						
						// Cancels any timer left from an earlier play of this clip so two timers
						// never animate one icon.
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
								// Runs on the Timer thread; only the counter changes here, and the
								// icon update happens on the Handler's thread.
								picIndexs[position] ++;
								myHandler.sendMessage(msg);
							}
						};
						// First tick after 10 ms, then one per second, so the icon changes frame
						// once per second.
						timers[position].schedule(tasks[position], 10, 1000);
					} else {
						// Stopping leaves the timer running until its next tick sees the cleared
						// flag and cancels it.
						mediaPlays[position].playStop();
					}
				}
			});
			voicePlayBars[i].getRlPlay().setTag(i);
			// Taps on the whole bar area are forwarded to the play icon, so both go through the
			// same toggle logic.
			voicePlayBars[i].getRlPlay().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag();
					voicePlayBars[position].getImgPlay().performClick();
					
				}
			});
		}
		
		//语音播放 end
		
		
		// 语音动画控制
		if ("1".equals(isSpeaking)) {// "1"语音动画显示
			topBar.getRightButton().setVisibility(View.VISIBLE);
		} else {
			// Without the speaking flag, the click collapses the photo/voice area (it toggles from
			// its current visibility), and the urge button, tabs and student pager are hidden;
			// onResume then requests no student list.
			imgArrow.performClick();
			topBar.getRightButton().setVisibility(View.INVISIBLE);
			findViewById(R.id.ly_tab).setVisibility(View.GONE);
			mPager.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the student lists refresh whenever the user returns to this
		// screen.
		if ("1".equals(isSpeaking)) {
			initListDataRequest(HEMOWOEKSTU_COMPLETE);
		}
	}
	
	private void InitTextView() {
		tvTabNew = (TextView) findViewById(R.id.tv_tab_1);
		tvTabHot = (TextView) findViewById(R.id.tv_tab_2);
		
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvContentDetail = (TextView) findViewById(R.id.tv_content_detail);

		tvDate = (TextView) findViewById(R.id.tv_date);
		
		// Tab index 0 opens the submitted page and 1 the not-submitted page, matching the fragment
		// order in InitViewPager.
		tvTabNew.setOnClickListener(new MyOnClickListener(0));

		tvTabHot.setOnClickListener(new MyOnClickListener(1));

	}
	
	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		// List order fixes page indices: 0 is the submitted-students fragment, 1 the not-submitted
		// one.
		postFragment = (Fragment) new HomeWorkPostAlreadyFragment();
		postNotFragment = (Fragment) new HomeWorkNotPostFragment();
		onPostAlready = (onArguments) postFragment;
		onPostNot = (onArguments) postNotFragment;
		fragmentsList.add(postFragment);
		fragmentsList.add(postNotFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(),
				fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Starts on the submitted page with no scroll animation.
		mPager.setCurrentItem(0, false);
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page fires MyOnPageChangeListener, which moves the underline and
			// recolours the tabs.
			mPager.setCurrentItem(index, false);
		}
	}

	
	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// The underline spans one tab: half the screen wide and 2 dp tall.
		offset = (DisplayUtil.getDisplayMetrics().widthPixels) / 2;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(offset,
				DisplayUtil.dip2px(2));
		ivBottomLine.setLayoutParams(lp);
	}

	private int position_one;

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// A duration of 0 makes the underline jump. Going from tab 1 to tab 0 with offset 540,
			// it moves from x 540 to x 0 and the tab colours swap.
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(ivBottomLine, "x",
							new float[] {offset * currIndex, offset * arg0 });
					animator.setDuration(0);
					animator.start();
					tvTabHot.setTextColor(resources.getColor(R.color.msg_big_black));
				}
				tvTabNew.setTextColor(resources.getColor(R.color.txt_green));
				break;
			case 1:
				if (currIndex == 0) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(ivBottomLine, "x",
							new float[] {offset * currIndex, offset * arg0 });
					animator.setDuration(0);
					animator.start();
					tvTabNew.setTextColor(resources.getColor(R.color.msg_big_black));
					
				}
				tvTabHot.setTextColor(resources.getColor(R.color.txt_green));
				break;
			}
			currIndex = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Slots 0 to 2 in these parallel arrays belong to the voice bars with the same index.
	 */
	private MediaPlay[] mediaPlays = new MediaPlay[3];
	private boolean isPlaying;
	private Timer[] timers = new Timer[3];
	private boolean[] isPlayings = new boolean[3];
	private int[] picIndexs = new int[3];
	private int voiceBarPosition;
	
	
	/**
	 * Frames 0 and 1 animate playback; index 2 is also the idle icon shown when a clip stops.
	 */
	private int[] audioPlays = new int[]{R.drawable.ms_icon_voice_play0, R.drawable.ms_icon_voice_play1, R.drawable.ms_icon_voice_play};
	private VoicePlayBar[] voicePlayBars = new VoicePlayBar[3];
	private int[] voice_play = new int[] {R.id.voice_bar_0, R.id.voice_bar_1, R.id.voice_bar_2};
	
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int position = (Integer)msg.obj;
				// Ticks cycle the frames: counter 1 shows frame 0, 2 shows 1, 3 shows 2, and 4
				// shows 0 again. The counter is never reset, so a new play continues the cycle
				// where it left off.
				voicePlayBars[position].getImgPlay().setImageResource(
						audioPlays[(picIndexs[position] - 1) % 3]);

				// Once the clip is no longer playing, the icon returns to idle and the clip's
				// timer is cancelled, ending its ticks.
				if (!isPlayings[position]) {
					voicePlayBars[position].getImgPlay().setImageResource(audioPlays[2]);
					timers[position].cancel();
				}
				break;
			}
		}
	};
	
	TimerTask[] tasks = new TimerTask[3];

	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	
	/**
	 * Message codes that tie each request to its case in handlerRequestResult.
	 */
	private final int HEMOWOEKSTU_COMPLETE = 0x03;
	private final int URGE_SUBMIT = 0x04;// 作业催交
	
	/**
	 * 老师接口：接口名：HomeWork/detail---获取学生完成作业情况
	 */
	public void initListDataRequest(int what) {
		// The request body is built by string concatenation with single-quoted JSON fields.
		String jsStr = "{\'hwId\':\'" + homeWorkPublishedBean.getId() + "\'}";

		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				// A tokenValid of "0" means the session expired; the students are not parsed and
				// only the state message is passed on.
				if (jsonObject.has("tokenValid")
						&& "0".equals(jsonObject.getString("tokenValid"))) {// Token过期了
					bundle.putBoolean("tokenValid", true);
					if (jsonObject.has("state")) {
						bundle.putString("state", jsonObject.getString("state"));
					}
				} else {
					// The finish and unfinish arrays are merged into one list;
					// handlerRequestResult regroups it by each student's finished field, not by
					// which array it came from.
					JSONArray jsonArrayFinishStu = jsonObject
							.getJSONArray("finish");
					ItemStu itemStu;
					List<ItemStu> itemStuList = new ArrayList<ItemStu>();
					for (int i = 0; i < jsonArrayFinishStu.length(); i++) {
						itemStu = new ItemStu();
						JSONObject obj = jsonArrayFinishStu.getJSONObject(i);
						itemStu.setId(obj.getInt("id"));
						itemStu.setHead(obj.getString("head"));
						itemStu.setChecked(obj.getString("checked"));
						itemStu.setStudentId(obj.getInt("studentId"));
						itemStu.setStudentName(obj.getString("studentName"));
						itemStu.setFinished(obj.getString("finished"));
						// Only finished entries carry a finishTime; unfinished ones leave postTime
						// unset.
						itemStu.setPostTime(obj.getString("finishTime"));
						itemStuList.add(itemStu);
					}

					JSONArray jsonArrayNotFinishStu = jsonObject
							.getJSONArray("unfinish");

					for (int j = 0; j < jsonArrayNotFinishStu.length(); j++) {
						itemStu = new ItemStu();
						JSONObject obj2 = jsonArrayNotFinishStu
								.getJSONObject(j);
						itemStu.setId(obj2.getInt("id"));
						itemStu.setHead(obj2.getString("head"));
						itemStu.setChecked(obj2.getString("checked"));
						itemStu.setStudentId(obj2.getInt("studentId"));
						itemStu.setStudentName(obj2.getString("studentName"));
						itemStu.setFinished(obj2.getString("finished"));
						itemStuList.add(itemStu);
					}

					bundle.putSerializable("List", (Serializable) itemStuList);
				}
				return bundle;
			}
		};
		// Credential string in the form role-mobile, underscore, token.
		String roleAndId = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_"+MyApplication.getInstance().getToken();
		// The reply comes back through weakRequestHandler with what as its message code, which
		// handlerRequestResult then matches.
		RequestUtil.getRequestDataWithToken(weakRequestHandler,
				"HomeWork/detail", jsStr, "2_0_0",roleAndId,
				what, listener);
	}

	/**
	 * 老师接口：接口名：homework/hurryUp---催交作业
	 */
	
	public void urgeSubmitHomeWorkRequest(int what) {
		// homeworkType is always sent as "1".
		String jsStr = "{\'homeworkId\':\'" + homeWorkPublishedBean.getId() + "\',\'homeworkType\':\'1\'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				// The bundle stays null when the reply has no result field.
				Bundle bundle = null;
				if (jsonObject.has("result")) {
					bundle = new Bundle();
					String result = jsonObject.getString("result");
					bundle.putString("result", result);
					String state = jsonObject.getString("state");
					bundle.putString("state", state);					
				}
				return bundle;
			}
		};
		RequestUtil.getRequestWithErrorData(weakRequestHandler, "homework/hurryUp",
				jsStr, what, listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops all three players and timers so no playback or ticks continue after the activity
		// is gone.
		for(int i = 0; i < 3 ; i++) {
			if(mediaPlays[i] != null) {
				mediaPlays[i].playStop();	
			}
			if(timers[i] != null) {
				timers[i].cancel();
			}
		}
		
	}
}
