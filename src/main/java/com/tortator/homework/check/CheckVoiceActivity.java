/*
 * Shows a student's read-aloud homework as a scrollable list and plays its audio. A background
 * thread posts a query for the homework and parses either a "words" or a "texts" array into
 * WordCell rows. The main-thread Handler then refills the shared static list, sets the title and
 * dismisses the loading dialog. Tapping the play control starts sequential playback: initMedia
 * highlights the row at currentIndex and plays its clip, and the MediaPlay completion listener
 * advances the index and reposts initMedia until the end of the list switches playback off. A
 * second button plays the student's own recording from the VoiceUrl extra, and phoneState pauses
 * whichever playback is running.
 */
package com.tortator.homework.check;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.DialogFactory;
import com.tortator.phonereceiver.IEventPhone;
import com.tortator.phonereceiver.PhoneReceiver;
import com.tortator.service.MediaPlay;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.frm.youxuetongs.add.AddResultDialog;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVoiceActivity extends BaseActivity implements View.OnClickListener, IEventPhone {

    private ListView           myListView;
    private TopNavigationBar   topBar                 = null;
    private TextView           txtPlayVoice;
    private TextView           btnListening;
    private RelativeLayout     rlUp;
    private RelativeLayout     rlListening;
    private AddResultDialog    addResultDialog;
    private int                funcType;
    private Dialog             mDialog                = null;
    private MediaPlay          mediaPlay;
    private boolean            isPlayRecording;
    private boolean            isPlay;
    private PhoneReceiver      phoneReceiver;
    private static final int   SHOW_DIALOG            = 0;
    private static final int   DIS_DIALOG             = 1;
    private static final int   LOAD_COMPLETE          = 2;
    /**
     * Codes 3 and 5 must stay equal to the values returned by Toast(String), because the loader
     * thread sends that result directly as the message's what.
     */
    private static final int   SERVER_ERROR           = 3;
    private static final int   SERVER_EXCEPTION       = 5;
    private String             type;
    private WordAnimListAdapter mWordAnimListAdapter;
    /**
     * Static, so every instance of this activity shares it; the adapter wraps this same list
     * object, which is only mutated on the main thread and is cleared in onDestroy.
     */
    private static List<WordCell> wordList = new ArrayList<>();
    private String             homeWorkId;
    private String             homeWorkStudentId;
    private boolean            isDone;
    /**
     * Row whose clip plays during sequential playback; the completion listener advances it, and
     * initMedia resets it to 0 after the last row.
     */
    private int                currentIndex;
    /**
     * True only while sequential playback runs; the completion listener advances to the next row
     * only when it is set.
     */
    private boolean            isOrderReading;
    private boolean            isWord;
	private Animation operatingAnim;
	private String voiceUrl;
	private Runnable runnable;
	static final int ANIMATION_DURATION = 600;
    
    /**
     * The no-argument constructor runs while the activity is built on the main thread, so this
     * Handler uses the main looper and every case below runs on the UI thread.
     */
    private Handler  mHandler         = new Handler () {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case SHOW_DIALOG:
				showRequestDialog((String) msg.obj);
				break;
			case DIS_DIALOG:
				disDialog();
				break;
			case LOAD_COMPLETE:
				// Word homework gets one fixed title, text homework with type "2" or "4" gets its
				// own title, and any other type keeps the title set in initView.
				if (isWord) {
					topBar.setTitleText("单词跟读");
				} else {
					if (type.equals("2")) {
						topBar.setTitleText("课文朗读");
					} 
					if (type.equals("4")) {
						topBar.setTitleText("课文背诵");					}
				}
				disDialog();
				mWordAnimListAdapter.notifyDataSetChanged();
				break;
			case SERVER_ERROR:
				disDialog();
				Toast.makeText(CheckVoiceActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
				Log.e("FragmentEng", "出错");
				break;
			case SERVER_EXCEPTION:
				disDialog();
				Toast.makeText(CheckVoiceActivity.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
    
	@Override
    public void onCreate ( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_check_voice);
        initView();
        initData();
    }
    
    public void initView ()
    {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        View leftBtn = topBar.getLeftButton();
        leftBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick ( View v ) {
                    finish();
                }
            });
        topBar.setTitleText("查看");
        
        rlListening = (RelativeLayout) findViewById(R.id.rl_listening);
        rlUp = (RelativeLayout) findViewById(R.id.rl_up);
        btnListening = (TextView) findViewById(R.id.btn_listening);
        
        mWordAnimListAdapter = new WordAnimListAdapter(CheckVoiceActivity.this, R.layout.cell_homework_word,wordList);
        myListView = (ListView) findViewById (R.id.chainListView);
        myListView.setAdapter(mWordAnimListAdapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Stops sequential playback first, so the completion of the tapped clip does not
				// advance the sequence.
				if (isOrderReading && isPlay) {
					txtPlayVoice.performClick();
				}
				// 只播放点击的那一项，之后恢复顺序播放的位置
				int ta = currentIndex;
				// For example, with currentIndex 3, tapping row 7 highlights row 7 and plays its
				// clip, and currentIndex is 3 again afterwards.
				currentIndex = index;
				initMedia();
				currentIndex = ta;
			}
		});
        txtPlayVoice = (TextView) findViewById(R.id.txt_play_voice);
        txtPlayVoice.setOnClickListener(this);
    }
    
    public void initData ()
    {
        Bundle extras = getIntent().getExtras();
        homeWorkId = extras.getString("HomeWorkId");
        homeWorkStudentId = extras.getString("HomeWorkStudentId");
        voiceUrl = extras.getString("VoiceUrl");
        type = extras.getString("type");
		final Thread load = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = SHOW_DIALOG;
				msg.obj = "正在加载数据...";
				mHandler.sendMessage(msg);
				String queryWordUrl = "ttl/homework/queryHomeWorkeReadWord";
				// The request carries the homework id and the student record id in the jsonInfo
				// parameter.
				String jsonInfo = "{'workId':'" + homeWorkId
						+ "','id':'" + homeWorkStudentId + "'}";
				EnglishRequestToServer englishRequestToServer = new EnglishRequestToServer();
				String jsonData = englishRequestToServer.doPost(queryWordUrl,
						"jsonInfo", jsonInfo);
				// A result of 0 means the response is parsed; otherwise the code is sent as a
				// Handler message that shows an error toast.
				int result = Toast(jsonData);
				if (result != 0) {
					mHandler.sendEmptyMessage(result);
				} else {
					JSONObject json;
					List<WordCell> wCells = null;
					List<WordCell> wCellss = null;
					try {
						json = new JSONObject(jsonData);
						if (json.has("words")) {
							isWord = true;
						}
						// If both keys are present, "texts" wins because it is checked second. If
						// neither is present, getJSONArray("texts") throws, both lists stay null,
						// and the shown list ends up empty.
						if (json.has("texts")) {
							isWord = false;
						}
						if (isWord) {
							JSONArray jsonArray = json.getJSONArray("words");
							// The list is created before the loop, so if a later row fails to
							// parse, the rows parsed so far are still shown.
							wCells = new ArrayList<WordCell>();
							for (int i = 0; i < jsonArray.length(); i++) {
								WordCell wordCell = new WordCell();
								JSONObject object = (JSONObject) jsonArray.get(i);
								wordCell.setId(object.getInt("id"));
								wordCell.setPath(object.getString("path"));
								wordCell.setVoiceCode(object.getString("voiceCode"));
								wordCell.setWordName(object.getString("wordName"));
								wordCell.setWordMark(object.getString("wordMark"));
								wordCell.setWordExplain(object
										.getString("wordExplain"));
								wCells.add(wordCell);
							}
							wCellss = null;
						} else {
							JSONArray jsonArray = json.getJSONArray("texts");
							wCellss = new ArrayList<WordCell>();
							for (int i = 0; i < jsonArray.length(); i++) {
								WordCell wordCell = new WordCell();
								JSONObject object = (JSONObject) jsonArray.get(i);
								wordCell.setId(object.getInt("id"));
								wordCell.setPath(object.getString("path"));
								// Text rows use the lowercase keys and store their content as the
								// word name, so the adapter shows it; wordExplain stays null, so
								// the explanation view is hidden.
								wordCell.setVoiceCode(object.getString("voicecode"));
								wordCell.setWordName(object.getString("voicecontent"));
								wCellss.add(wordCell);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The list is refilled on the main thread and the adapter is notified in the
					// same step, before LOAD_COMPLETE updates the title.
					final List<WordCell> loaded = wCells != null ? wCells : wCellss;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							wordList.clear();
							if (loaded != null) {
								wordList.addAll(loaded);
							}
							mWordAnimListAdapter.notifyDataSetChanged();
						}
					});
					mHandler.sendEmptyMessage(LOAD_COMPLETE);
				}

			}
		});
		load.start();
        
        mediaPlay = new MediaPlay();
		// The player inside MediaPlay is handed to the phone receiver registered in
		// registerReceiver.
		registerReceiver(mediaPlay.getMediaPlayer());
		btnListening.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first click plays the recording from the start, stopping sequential playback
				// first if it runs; the next click pauses it.
				isPlayRecording = !isPlayRecording;
				if (isPlayRecording) {
					if(mediaPlay != null) {
						if (isPlay) {
							txtPlayVoice.performClick();
						}
						mediaPlay.setMediaUrl(CheckVoiceActivity.this, voiceUrl);
						mediaPlay.playMedia();
					}
				} else {
					// A later click calls setMediaUrl and playMedia again rather than resuming
					// from the pause point.
					mediaPlay.playPause();
				}
			}
		});
		// Kept in a field so that onClick can cancel a pending delayed post with removeCallbacks.
		runnable = new Runnable() {
			
			@Override
			public void run() {
				initMedia();
			}
		};
        mediaPlay.setMyCompletionListener(new MediaPlay.onMyCompletionListener() {
			@Override
			public void onCompletion() {
				// The same listener fires for the recording and for sequence clips, so the
				// recording flag is cleared here and the next click on the listening button starts
				// the recording again.
				if (isPlayRecording) {
					isPlayRecording = false;
				}
				if (isOrderReading) {
					// For example, when the clip of row 2 ends, currentIndex becomes 3 and row 3
					// plays 2000 ms later; once the index reaches the list size, initMedia turns
					// playback off.
					currentIndex += 1;
					Log
							.e("setMyCompletionListener",
									currentIndex + "");
					mHandler.postDelayed(runnable, 2000);
				}
			}
		});
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_play_voice:
			// Set before the toggle; the pause branch clears it again, so it stays true only while
			// playing.
			isOrderReading = true;
			isPlay = !isPlay;
			if (isPlay) {
				txtPlayVoice.setText(R.string.eng_read_voice_pause);
				initMedia();
			} else {
				if (runnable != null) {
					// Without this, a delayed initMedia already queued by the completion listener
					// would restart playback after the pause.
					mHandler.removeCallbacks(runnable);
				}
				isOrderReading = false;
				mediaPlay.playPause();
				txtPlayVoice.setText(R.string.eng_read_voice_play);
			}
			break;
		}
	}

	/**
	 * 播放当前位置的音频，播放到末尾时停止顺序播放
	 */
	private void initMedia() {
		// Clearing every flag and then setting one keeps exactly one row highlighted.
		for (WordCell wCell : wordList) {
			wCell.setClick(false);
		}
		if (currentIndex < wordList.size()) {
			wordList.get(currentIndex).setClick(true);
			// Both branches build the clip address from the cell's path and voiceCode under the
			// same base address.
			if (isWord) {
				mediaPlay.setMediaPath("http://audio.example/a/"
						+ wordList.get(currentIndex).getPath() + "/"
						+ wordList.get(currentIndex).getVoiceCode() + ".mp3");
			} else {
				mediaPlay.setMediaPath("http://audio.example/a/"
						+ wordList.get(currentIndex).getPath() + "/"
						+ wordList.get(currentIndex).getVoiceCode() + ".mp3");
			}
			mediaPlay.playMedia();
		} else {
			// Reached only while sequential playback is on, so this click toggles isPlay off,
			// pauses, and clears isOrderReading; the index then returns to 0 for the next run.
			txtPlayVoice.performClick();
			currentIndex = 0;
		}
		mWordAnimListAdapter.notifyDataSetChanged();
		// Scrolls when the highlighted row is the last visible one. For example, with rows 0 to 5
		// visible and currentIndex 5, the target is 5 + 5 - 0 - 2 = 8, which brings the following
		// rows into view.
		if (currentIndex == myListView.getLastVisiblePosition()) {
			Log.e("last visible:", myListView.getLastVisiblePosition() + "");
			setListViewPos(currentIndex + myListView.getLastVisiblePosition()
					- myListView.getFirstVisiblePosition() - 2);
		}
	}
    
    /** * 设置ListView的选中位置 */  
    private void setListViewPos(int pos) {  
    	myListView.setSelected(true);
        // FROYO corresponds to API level 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {  
            // smoothScrollToPosition is only available on API 8+  
        	myListView.smoothScrollToPosition(pos);  
        } else {  
            // older devices jump straight to the position  
        	myListView.setSelection(pos);  
        }  
        Log.e("last visible set:", myListView.getLastVisiblePosition() + "");
    }  

	
	  @Override
	    protected void onStop ()
	    {
	        super.onStop();
	    }
	  
	  /**
	     * 监听电话
	     * 
	     * @param player
	     */
	    public void registerReceiver(MediaPlayer player) {
	        // The receiver gets this activity as its IEventPhone callback together with the
	        // player.
	        phoneReceiver = new PhoneReceiver(this, player);
	        IntentFilter itFilter = new IntentFilter();
	        itFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
	        itFilter.addAction("android.intent.action.PHONE_STATE");
	        registerReceiver(phoneReceiver, itFilter);
	    }
	    
		@Override
		protected void onDestroy() {
			// Unregisters the receiver, stops audio and empties the static list, so the next
			// instance does not start with the rows of this homework.
			super.onDestroy();
			if (phoneReceiver != null) {
	            unregisterReceiver(phoneReceiver);
	        }
			if(mediaPlay != null){
				mediaPlay.playStop();
			}
			wordList.clear();
	        mWordAnimListAdapter.notifyDataSetChanged();
		}
		
		@Override
	    public void phoneState () {
	        // Sequential playback takes priority: if it is playing, only that is paused; otherwise
	        // a playing recording is toggled off.
	        if (isPlay) {
	        	txtPlayVoice.performClick();
	        } else if(isPlayRecording) {
	        	btnListening.performClick();
	        }
	        Log.e("ReadActivity", "电话监听");
	    }
	    
	    private void showRequestDialog(String waiting) {
	  		// Any dialog already showing is dismissed first, so at most one loading dialog is on
	  		// screen.
	  		if (mDialog != null) {
	  			mDialog.dismiss();
	  			mDialog = null;
	  		}
	  		mDialog = DialogFactory.creatRequestDialog(this, waiting);
	  		mDialog.show();
	  	}

	  	private void disDialog() {
	  		if (mDialog != null) {
	  			mDialog.dismiss();
	  			mDialog = null;
	  		}
	  	}
	  	
	  	/**
	  	 * Maps the server's sentinel replies to Handler codes: "error" gives 3 (SERVER_ERROR),
	  	 * "exception" gives 5 (SERVER_EXCEPTION), and any other text gives 0, meaning the text is
	  	 * treated as JSON.
	  	 */
	  	public int Toast(String jsonData) {
			int key = 0;
			if (jsonData.equals("error")) {
				key = 3;
			} else if (jsonData.equals("exception")) {
				key = 5;
			}
			return key;
		}
	  	
	  	public  class WordAnimListAdapter extends ArrayAdapter<WordCell> {

	        private LayoutInflater   mInflater;

	        private int resId;

	        private  ColorStateList csl;
	        
	        private ColorStateList clsWhite;

	        private ColorStateList clsGray;

	        private int index            = 0;

	        public WordAnimListAdapter(Context context, int pResId,
					List<WordCell> objects) {
				super(context, pResId, objects);
				resId = pResId;
				mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Default gray text color applied to every row before the highlight check.
				csl = getBaseContext().getResources().getColorStateList(R.color.homework_assign_font_gray);
			}

			@Override
	        public View getView(final int pomPosition, View joView, final ViewGroup pvgRoot) {
	            final WordCell cell = getItem(pomPosition);
	            
	            if (joView == null) {
	                joView = mInflater.inflate(R.layout.cell_homework_word, pvgRoot, false);
	                setViewHolder(joView);
	            } else {
	                ViewHolder loHolder = (ViewHolder) joView.getTag();

	                // setViewHolder always writes false, so a recycled row is reused unless
	                // something has set needInflate, in which case a fresh row is inflated.
	                if (loHolder.needInflate) {
	                    joView = mInflater.inflate(R.layout.cell_homework_word, pvgRoot, false);
	                    setViewHolder(joView);
	                }
	            }
	            
	            final ViewHolder tagHolder = (ViewHolder) joView.getTag();
	            // A null word mark adds nothing, so text rows show only their content.
	            tagHolder.txtWordName.setText(cell.getWordName()+(cell.getWordMark()==null?"":cell.getWordMark()));
	            if (cell.getWordExplain() != null) {
					tagHolder.txtWordExplain.setVisibility(View.VISIBLE);
					tagHolder.txtWordExplain.setText(
								cell.getWordExplain());
				} else {
					tagHolder.txtWordExplain.setVisibility(View.GONE);
				}
	            // Every bind first resets the plain style because rows are recycled; without it,
	            // the green highlight would carry over to other rows.
	            tagHolder.txtWordName.setTextColor(csl);
	            tagHolder.txtWordExplain.setTextColor(csl);
	            tagHolder.rlWord.setBackgroundColor(Color.parseColor("#ffffff"));
	            tagHolder.txtWordVoice.setBackgroundResource(R.drawable.voice_read_gray);
	            if (cell.isClick) {
	            	tagHolder.txtWordName.setTextColor(Color.parseColor("#3cad6b"));
		            tagHolder.txtWordExplain.setTextColor(Color.parseColor("#3cad6b"));
		            tagHolder.rlWord.setBackgroundColor(Color.parseColor("#f6f6f6"));
		            tagHolder.txtWordVoice.setBackgroundResource(R.drawable.voice_read_green);
				}
	            return joView;
	        }

	        // 设置ViewHolder
	        private void setViewHolder (View joView) {

	            ViewHolder loHolder = new ViewHolder();

	            loHolder.txtWordName = (TextView) joView.findViewById(R.id.txt_wordname);
	            loHolder.txtWordExplain = (TextView) joView.findViewById(R.id.txt_word_explain);
	            loHolder.txtWordVoice = (TextView) joView.findViewById(R.id.txt_voice);
	            loHolder.rlWord = (RelativeLayout) joView.findViewById(R.id.rl_word);

	            loHolder.needInflate = false;
	            joView.setTag(loHolder);
	        }

	    }

	    /**
	     * Caches a row's child views in its tag so that getView avoids repeated findViewById
	     * calls.
	     */
	    private class ViewHolder {
	         public RelativeLayout rlWord;
	         public TextView txtWordName;
	         public TextView txtWordExplain;
	         public TextView txtWordVoice;
	         public boolean needInflate;
	    }
	    
	    /**
	     * One list row, used for both words and text passages; the loader never sets unitId, so it
	     * stays 0.
	     */
	    public class WordCell {
			private int      id;
			private int unitId;
			private String wordName;
			private String wordMark;
			private String wordExplain;
			/**
			 * Highlight flag: written by initMedia and read directly by the adapter to pick the
			 * green row style.
			 */
			private boolean isClick;
			private String path;
			private String voiceCode;

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getPath() {
				return path;
			}

			public void setPath(String path) {
				this.path = path;
			}

			public int getUnitId() {
				return unitId;
			}

			public void setUnitId(int unitId) {
				this.unitId = unitId;
			}

			public String getWordName() {
				return wordName;
			}

			public void setWordName(String wordName) {
				this.wordName = wordName;
			}

			public String getWordExplain() {
				return wordExplain;
			}

			public void setWordExplain(String wordExplain) {
				this.wordExplain = wordExplain;
			}

			public boolean isClick() {
				return isClick;
			}

			public void setClick(boolean isClick) {
				this.isClick = isClick;
			}

			public String getVoiceCode() {
				return voiceCode;
			}

			public void setVoiceCode(String voiceCode) {
				this.voiceCode = voiceCode;
			}
			
			public String getWordMark() {
				return wordMark;
			}

			public void setWordMark(String wordMark) {
				this.wordMark = wordMark;
			}

			@Override
			public String toString() {
				return "WordCell{id=" + id + ", unitId=" + unitId
						+ ", wordName='" + wordName + "', wordMark='" + wordMark
						+ "', wordExplain='" + wordExplain + "', isClick="
						+ isClick + ", path='" + path + "', voiceCode='"
						+ voiceCode + "'}";
			}

		}
}
