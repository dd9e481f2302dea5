/*
 * Lists the words of the current unit and reads them aloud in sequence through the application's
 * MusicPlayService, each word twice before moving on. The play button toggles sequential reading
 * by the parity of clickTime. Completion broadcasts received by mediaCompletionReceiver count
 * plays, advance currentPosition, mark the playing row and scroll the list. Tapping a row, or the
 * row callbacks from ListviewAdapter, pause the sequence by simulating a play-button click, and a
 * tapped word resumes it when its local file finishes. Usage statistics are sent through
 * HomePageHelper on create and on return from the home screen, and updated on leaving.
 */
package com.tortator.word;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.core.MyApplication;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.service.MusicPlayService;
import com.gartatra.util.ServerToast;
import com.tortator.composite.WordExerciseFragmentActivity;
import com.tortator.dao.bean.EngWord;
import com.tortator.service.MediaPlay;
import com.tortator.service.SettingManagerService;
import com.tortator.service.WordManagerService;
import com.tortator.setting.ChooseUnitActivity;
import com.altavio.youxuetong.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 英语单词学习类
 * 
 */
public class WordActivity extends BaseActivity implements View.OnClickListener, ILoudspeakerListener, MyRememberClickListener, AppStatistics {

	private TextView txtPlay;// 顺序播放按钮
	private ListView wordListView;
	private ListviewAdapter listviewAdapter;
	private List<EngWord> wordList;
	private MusicPlayService mService;
	private MyRememberClickListener myRememberClickListener;

	private boolean isOrderReading;// 是否在顺序播放
	// 播放次数
	private int playTimes;
	// 当前播放位置
	private int currentPosition;

	private int clickTime = 0;// 记录button被点击的次数(奇数：正在播放、偶数：暂停播放)

	private static final int STATE_SOUND = 0x00;
	private static final int WORD_LIST_COMPLETE = 0x00000000;// 一单元学习单词结束

	private String localUrl, remoteUrl;

	MyApplication application;

	private TopNavigationBar topBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word);
		statsSend();
		application = (MyApplication) getApplication();
		mService = application.getmService();
		Log.i("ReadActivity", (mService == null) + "");
		initView();
		initData();
		initReceiver();
		// Listens for system-dialog closes to notice the home key, which drives the statistics
		// resend in onResume.
		innerReceiver = new InnerRecevier();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(innerReceiver, intentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// isHome is set by InnerRecevier on the home key, so statistics are resent only on return
		// from home, not on every resume.
		if (isHome) {
			statsSend();
			isHome = false;
		}
	}

	private void initWord() {
		try {
			int unitId = SettingManagerService.getInstance().getCurrentUnit().getId();
			// The list is refilled in place, keeping the same object that was given to the adapter
			// and the service.
			wordList.clear();
			WordManagerService wordService = new WordManagerService();
			List<EngWord> lst = wordService.getEngWordsByUnitId(unitId);

			wordList.addAll(lst);

			listviewAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void initView() {
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				statsUpdate();
				WordActivity.this.finish();
			}
		});
		findViewById(R.id.img_word_exercise).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到练习界面
				Intent intent = new Intent(WordActivity.this, WordExerciseFragmentActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.img_read).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到朗读界面
				Intent intent = new Intent(WordActivity.this, WordReadActivity.class);
				startActivity(intent);
			}
		});

		topBar.getRightImageButton().setVisibility(View.VISIBLE);
		topBar.getRightImageButton().setImageResource(R.drawable.en_word_read_setting_unit);

		topBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A running sequence is paused first (the click makes clickTime even), then all
				// playback state is reset so the new unit starts from its first word with no row
				// marked.
				if (isOrderReading) {
					txtPlay.performClick();
					currentPosition = 0;
					isOrderReading = false;// 是否顺序播放
					playTimes = 0;
					clickTime = 0;
					mService.resetPlayTimes();
					mService.setWords(wordList);
					mService.setCurrentListItme(0);
					for (EngWord word : wordList) {
						word.setClick(false);
					}
					listviewAdapter.notifyDataSetChanged();
				}
				Intent intent = new Intent(WordActivity.this, ChooseUnitActivity.class);
				startActivityForResult(intent, 5000);
			}
		});
		wordListView = (ListView) findViewById(R.id.lv_word);
		txtPlay = (TextView) findViewById(R.id.txt_play);
	}

	public void initData() {

		getResources();

		// 获取SD卡的根目录
		File saveFile = new File(Environment.getExternalStorageDirectory() + File.separator
				+ "WordApp/English/");
		if (!saveFile.exists()) {
			saveFile.mkdir();
		}

		wordList = new ArrayList<EngWord>();

		// The adapter receives this activity as a listener, which routes row events to onClicks
		// and onMyClick.
		listviewAdapter = new ListviewAdapter(this, wordList, this);
		wordListView.setAdapter(listviewAdapter);

		listviewAdapter.setMyRememberClickListener(this);
		listviewAdapter.setListView(wordListView);

		try {
			mService.setWords(wordList);
			mService.setCurrentListItme(0);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 设置listview的监听
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Kept per listener, so tapping the same row twice in a row plays it only once;
			// tapping another row in between allows it again.
			int oldClickPosition = -1;

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Every other row is unmarked even when the tapped row is the same as last time.
				for (int i = 0; i < wordList.size(); i++) {
					if (i != position) {
						wordList.get(i).setClick(false);
					}
				}

				if (oldClickPosition != position) {
					wordList.get(position).setClick(true);
					MediaPlay mediaPlay = new MediaPlay();
					// Captured before the pause below, so the completion callback knows whether to
					// resume the sequence.
					final boolean wasOrderReading = isOrderReading;
					mediaPlay.setMyCompletionListener(new MediaPlay.onMyCompletionListener() {

						@Override
						public void onCompletion() {
							if (wasOrderReading && !isOrderReading && !isFinishing()) {
								// When a tapped word finishes while sequential playback was on,
								// the button is toggled again, resuming the sequence unless the
								// screen is being left.
								txtPlay.performClick();
							}
						}
					});
					mediaPlay.setMediaPath(Environment.getExternalStorageDirectory() + File.separator
							+ "WordApp/English/"
							+ wordList.get(position).getVoiceCode() + ".mp3");
					mediaPlay.playMedia();
					// Pauses sequential reading so it does not overlap the tapped word.
					if (isOrderReading) {
						txtPlay.performClick();
					}
					listviewAdapter.notifyDataSetChanged();
					wordListView.setSelectionFromTop(position, 0);
				}
				oldClickPosition = position;
			}
		});
		txtPlay.setOnClickListener(this);
		initWord();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txt_play) {
			// Odd counts start reading and even counts pause. An empty list returns after the
			// count was already raised, so the next tap takes the pause branch.
			clickTime++;
			if (clickTime % 2 == 0) {// 处于暂停播放的状态时：顺序播放按钮不可播放
				isOrderReading = false;
				mService.setPause();
				mService.setOrderReading(false);
			} else {
				playTimes = 0;

				if (mService != null) {
					mService.resetPlayTimes();
				}

				if (wordList == null || wordList.size() == 0) {
					return;
				}

				// Starting resumes at currentPosition, so after a pause the same word is played
				// again from a fresh count because playTimes was reset.
				if (currentPosition < wordList.size()) {
					mService.playMusic(wordList.get(currentPosition).getVoiceCode());// 点击顺序播放
					wordList.get(currentPosition).setClick(true);
					listviewAdapter.notifyDataSetChanged();
					isOrderReading = true;
					mService.setOrderReading(true);
				}

			}
		}
	}

	public void initReceiver() {
		mediaCompletionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast counts one finished play; outside sequential reading the count
				// still rises but is reset on the next start.
				playTimes++;
				if (isOrderReading) {
					Log.e("ReadActivity:", "guanbo");
					// Example: the first completion of word 3 leaves playTimes at 1 and word 3
					// stays current; the second unmarks word 3, moves to word 4 and resets the
					// count.
					if (playTimes == 2) {
						wordList.get(currentPosition).setClick(false);
						listviewAdapter.notifyDataSetChanged();
						currentPosition++;
						playTimes = 0;
					}

					mService.nextMusic();
					// The delayed task reads currentPosition when it runs, after the wrap below
					// has reset an out-of-range index, and marks the row only if a word change
					// just happened (playTimes still 0).
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (playTimes == 0) {
								wordList.get(currentPosition).setClick(true);
								listviewAdapter.notifyDataSetChanged();
							}
						}
					}, 200);

					// Past the last word the sequence wraps to the first and scrolls back to the
					// top.
					if (currentPosition >= wordList.size()) {
						currentPosition = 0;
						setListViewPos(currentPosition);
					}

					// When the current word reaches the last visible row, the target is about one
					// page further: first 0, last 7 and current 7 give 13, which brings the next
					// page into view.
					if (currentPosition == wordListView.getLastVisiblePosition()) {
						Log.e("last visible:", wordListView.getLastVisiblePosition() + "");
						setListViewPos(currentPosition + wordListView.getLastVisiblePosition()
								- wordListView.getFirstVisiblePosition() - 1);
					}
				}

			}
		};
		mRegistReceiver(mediaCompletionReceiver);// 这个广播注册，用于播放结束的监听
	}

	/**
	 * 设置listview的位置 注：当setSelection的位置在显示范围的话，设置是没有用的。
	 */
	private void setListViewPos(int i) {
		wordListView.setSelected(true);
		// smoothScrollToPosition exists from API level 8; older devices jump with setSelection
		// instead.
		if (Build.VERSION.SDK_INT >= 8) {
			wordListView.smoothScrollToPosition(i);
		} else {
			wordListView.setSelection(i);
		}
		Log.e("last visible set:", wordListView.getLastVisiblePosition() + "");
	}

	@Override
	public void onDestroy() {
		// Stops the service and the adapter's player, then unregisters both receivers registered
		// in onCreate.
		if (mService != null) {
			mService.stopPlay();
		}
		if (listviewAdapter != null) {
			listviewAdapter.stopPlay();
		}
		super.onDestroy();
		if (mediaCompletionReceiver != null) {
			unregisterReceiver(mediaCompletionReceiver);
		}
		if (innerReceiver != null) {
			unregisterReceiver(innerReceiver);
		}
		Log.i("ReadActivity", "onDestroy");
	}

	@Override
	public void onClicks(View view) {
		// A single-word sound from a row pauses sequential reading, as a row tap does.
		if (isOrderReading) {
			txtPlay.performClick();
		}
		Log.e("回调接口", "单个单词发音");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only after the unit chooser started with request 5000 reports 5001; other
		// results keep the current list.
		if (requestCode == 5000
				&& resultCode == 5001) {
			initWord();
		}
	}

	@Override
	public void onMyClick() {
		// Same pause as onClicks, for the remember action from a row.
		if (isOrderReading) {
			txtPlay.performClick();
		}
	}

	private HomePageHelper helper;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 800 carries the id returned by the send request; statsUpdate needs it to
			// update that record.
			case 800:
				Bundle b = msg.getData();
				if (b != null) {
					statisticId = b.getString("id");
				}
				break;
			default:
				break;
			}
		}
	};

	public WordActivity() {
		super();
		// handler is already set here because field initializers run after super() and before this
		// body, so the helper gets a non-null handler.
		helper = new HomePageHelper(handler, this);
	}

	@Override
	public void statsSend() {
		Log.e(TAG, "开始");
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 204);
	}

	private String statisticId;
	private final String TAG = "WordActivity";
	protected boolean isHome;
	private InnerRecevier innerReceiver;

	@Override
	public void statsUpdate() {
		Log.e(TAG, "结束");
		// Without an id from a previous send, nothing is updated.
		if (statisticId != null) {
			helper.appStatisticUpdate(801, statisticId);
		}
	}

	@Override
	public void onBackPressed() {
		statsUpdate();
		super.onBackPressed();
	}

	class InnerRecevier extends BroadcastReceiver {

		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					// Only the home-key reason counts; it closes the statistics session and flags
					// onResume to send a new one.
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						isHome = true;
						statsUpdate();
					}
				}
			}

		}

	}

}
