/*
 * Loads one homework's word list or reading passages from the server on a background thread, shows
 * them in a list that highlights the item being played, and plays each item's audio in order. It
 * also records the student's reading to an MP3 named after the homework id, plays that recording
 * back, and uploads it. Worker threads and upload callbacks report to the UI only through mHandler
 * messages, which show or dismiss the loading dialog, set the title and show results.
 * Play-in-order, recording and recording playback are flag toggles, and each one stops the others
 * by calling performClick on their buttons, so programmatic stops run the same code as user taps.
 * A phone-state receiver stops whichever mode is active.
 */
package com.tortator.homework.read;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.ActivityCompat;

import com.app.bean.PermissionRequest;
import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.Constant;
import com.gartatra.util.DialogFactory;
import com.tortator.homework.check.HomeworkBean;
import com.tortator.phonereceiver.IEventPhone;
import com.tortator.phonereceiver.PhoneReceiver;
import com.tortator.service.MediaPlay;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.frm.youxuetongs.add.AddResultDialog;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.util.Mp3Recorder;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词跟读或课文朗读
 */
public class ReadActivity extends BaseActivity implements View.OnClickListener, IEventPhone {
    /**
     * 显示加载对话框
     */
    private static final int SHOW_DIALOG = 0;
    /**
     * Message codes handled by mHandler; LOAD_COMPLETE sets the title for the loaded content type
     * and then dismisses the loading dialog.
     */
    private static final int DIS_DIALOG = 1;
    private static final int LOAD_COMPLETE = 2;
    /**
     * 服务器出错
     */
    private static final int SERVER_ERROR = 3;
    /**
     * SERVER_ERROR and SERVER_EXCEPTION are also what Toast(String) returns for a failed request;
     * its other result, 0, means the response should be parsed.
     */
    private static final int SERVER_EXCEPTION = 5;
    /**
     * Posted from the InjectUtil upload listener; both codes dismiss the dialog and show a result
     * dialog.
     */
    private static final int UPLOAD_SUCCESS = 6;
    private static final int UPLOAD_FAILURE = 7;

    private TopNavigationBar topBar = null;
    private Button btnMessageVoice; //留言
    private Mp3Recorder mp3Recorder;//录音器
    /**
     * True from a successful startRecording until the next toggle in record(); other controls test
     * it and stop recording before they use the player.
     */
    private boolean isRecording; //是否采集录音
    /**
     * True while the play button shows its pause text, that is, while in-order playback is
     * running.
     */
    private boolean isPlay;
    /**
     * Only while this is true does the completion listener advance currentIndex and schedule the
     * next item.
     */
    private boolean isOrderReading;
    private TextView txtRecord;
    private TextView txtPlayVoice;
    private RelativeLayout rlListening;
    private RelativeLayout rlUp;
    private TextView btnListening;
    /**
     * Toggled by btnListening; the completion listener clears it so the next tap starts playback
     * again instead of pausing.
     */
    private boolean isPlayRecording;
    private TextView btnUpLoad;
    /**
     * Calls initMedia for currentIndex; kept in a field so pausing can remove a pending delayed
     * post from mHandler.
     */
    private Runnable run;
    /**
     * Static and passed to the adapter, so it outlives one activity instance; onDestroy clears it
     * so the next instance starts empty.
     */
    private static List<WordCell> wordList = new ArrayList<>();
    /**
     * Position of in-order playback; taps on single items restore it afterwards, so they do not
     * move the order position.
     */
    private int currentIndex;
    private WordAnimListAdapter mWordAnimListAdapter;
    private MediaPlay mediaPlay;
    private ListView myListView;
    /**
     * Chosen from the response keys; it picks the JSON field names used in parsing and the screen
     * title.
     */
    private boolean isWord;
    private AddResultDialog addResultDialog;
    /**
     * Set when the intent's homework has getIsSubmit() equal to 1.
     */
    private boolean isDone;
    final static int ANIMATION_DURATION = 600;
    private Animation operatingAnim;
    private PhoneReceiver phoneReceiver;
    /**
     * Request code given both to PermissionRequest and to the repeated requestPermissions call.
     */
    private static final int PERMISSION_RECORD_AUDIO = 1;
    /**
     * 加载对话框
     */
    private Dialog mDialog = null;
    private RecordVoice recordVoice;
    /**
     * Comes from the "EngHomeWorkStudent" intent extra; its homework id names the recording file,
     * and its hwstuid is sent with the load and upload requests.
     */
    private HomeworkBean engHomeWorkStudent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        initView();
        initData();
    }

    /**
     * Binds the controls and their listeners; txtRecord is bound separately in initLoading, which
     * initData calls after this.
     */
    public void initView() {

        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnMessageVoice = (Button) findViewById(R.id.btn_message_voice);
        btnMessageVoice.setOnClickListener(this);
        rlListening = (RelativeLayout) findViewById(R.id.rl_listening);
        rlUp = (RelativeLayout) findViewById(R.id.rl_up);
        btnListening = (TextView) findViewById(R.id.btn_listening);

        btnListening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running recording is stopped through its own button first, so the recorder
                // closes the file that is about to be played.
                if (isRecording) {
                    txtRecord.performClick();
                }
                isPlayRecording = !isPlayRecording;
                if (isPlayRecording) {
                    if (mediaPlay != null) {
                        // Order playback shares mediaPlay, so it is paused through its button
                        // before the player is pointed at the recording.
                        if (isPlay) {
                            txtPlayVoice.performClick();
                        }
                        // Same path the recorder saves to in initData.
                        mediaPlay.setMediaPath(Constant.RECORD_PATH + engHomeWorkStudent.getHomeworkId() + ".mp3");
                        mediaPlay.playMedia();
                    }
                } else {
                    // A second tap while the recording plays pauses the player.
                    mediaPlay.playPause();
                }
            }
        });

        mWordAnimListAdapter = new WordAnimListAdapter(this, R.layout.cell_homework_word, wordList);
        myListView = (ListView) findViewById(R.id.chainListView);
        myListView.setAdapter(mWordAnimListAdapter);
        //点击单条播放，不改变顺序播放的位置
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Order playback is stopped first; otherwise its completion listener would advance
                // currentIndex and play the next item after this one.
                if (isOrderReading) {
                    if (isPlay) {
                        txtPlayVoice.performClick();
                    }
                }
                // currentIndex is set to the tapped row only for the duration of initMedia and
                // then restored; for example, with order playback at 3, tapping row 7 plays and
                // highlights item 7 and leaves the order position at 3.
                int currentPos = currentIndex;
                currentIndex = i;
                initMedia();
                currentIndex = currentPos;
            }
        });

        txtPlayVoice = (TextView) findViewById(R.id.txt_play_voice);
        txtPlayVoice.setOnClickListener(this);
        btnUpLoad = (TextView) findViewById(R.id.btn_upload);
        btnUpLoad.setOnClickListener(this);
    }


    public void initData() {
        // Binds txtRecord and its permission-gated click handler before any loading starts.
        initLoading();
        //获取意图传递的数据
        Bundle bd = getIntent().getExtras();
        engHomeWorkStudent = new HomeworkBean();
        try {
            // For a submitted homework the listen and upload rows stay visible; otherwise they
            // stay hidden until the first recording is stopped in record().
            engHomeWorkStudent = (HomeworkBean) bd.get("EngHomeWorkStudent");
            if (engHomeWorkStudent.getIsSubmit() == 1)
                isDone = true;
            else {
                rlListening.setVisibility(View.GONE);
                rlUp.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**初始化录音器*/
        mp3Recorder = new Mp3Recorder();//录音器对象
        // The recording path is built from the homework id, so re-recording the same homework
        // writes to the same file.
        mp3Recorder.setSavePath(Constant.RECORD_PATH + engHomeWorkStudent.getHomeworkId() + ".mp3");
        mp3Recorder.setOnFinishedRecordListener(new Mp3Recorder.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath) {

            }
        });
        // The network request and JSON parsing run off the UI thread; results reach the UI only
        // through mHandler and runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 显示加载对话框
                Message msg1 = Message.obtain();
                msg1.what = SHOW_DIALOG;
                msg1.obj = "正在加载数据...";
                mHandler.sendMessage(msg1);
                //请求服务器，传递参数
                String jsonInfo = "{'workId':'" + engHomeWorkStudent.getHomeworkId() + "','id':'" + engHomeWorkStudent.getHwstuid() + "'}";
                String result = new EnglishRequestToServer().doPost("ttl/homework/queryHomeWorkeReadWord", "jsonInfo", jsonInfo);
                // A response of "error" or "exception" ends the thread after posting SERVER_ERROR
                // or SERVER_EXCEPTION, which dismisses the dialog and shows a toast; the list is
                // left unchanged.
                int message = Toast(result);
                if (message != 0) {
                    mHandler.sendEmptyMessage(message);
                    return;
                }
                List<WordCell> des = null;
                List<WordCell> texts = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // When both keys are present, "texts" wins because it is checked last.
                    if (jsonObject.has("words"))
                        isWord = true;
                    if (jsonObject.has("texts"))
                        isWord = false;
                    // Word items read wordMark and wordExplain; passage items use the lowercase
                    // keys "voicecode" and "voicecontent" and leave mark and explanation null,
                    // which the adapter shows as an empty mark and a hidden explanation row.
                    if (isWord) {
                        JSONArray jsonArray = jsonObject.getJSONArray("words");
                        des = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            WordCell wordCell = new WordCell();
                            JSONObject wordObject = (JSONObject) jsonArray.get(i);
                            wordCell.setId(wordObject.getInt("id"));
                            wordCell.setPath(wordObject.getString("path"));
                            wordCell.setVoiceCode(wordObject.getString("voiceCode"));
                            wordCell.setWordName(wordObject.getString("wordName"));
                            wordCell.setWordMark(wordObject.getString("wordMark"));
                            wordCell.setWordExplain(wordObject.getString("wordExplain"));
                            des.add(wordCell);
                        }
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("texts");
                        texts = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            WordCell wordCell = new WordCell();
                            JSONObject wordObject = (JSONObject) jsonArray.get(i);
                            wordCell.setId(wordObject.getInt("id"));
                            wordCell.setPath(wordObject.getString("path"));
                            wordCell.setVoiceCode(wordObject.getString("voicecode"));
                            wordCell.setWordName(wordObject.getString("voicecontent"));
                            texts.add(wordCell);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The shared list is refilled on the UI thread, and the adapter is notified in the
                // same step, so the ListView never sees it change unannounced.
                final List<WordCell> loaded = des != null ? des : texts;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wordList.clear();
                        if (loaded != null)
                            wordList.addAll(loaded);
                        mWordAnimListAdapter.notifyDataSetChanged();
                        // Posted after the list is refilled, so the title and dialog update only
                        // once the data is in place.
                        mHandler.sendEmptyMessage(LOAD_COMPLETE);
                    }
                });
            }
        }).start();
        // Built once and reused for every delayed step of order playback.
        run = new Runnable() {
            @Override
            public void run() {
                initMedia();
            }
        };
        mediaPlay = new MediaPlay();
        // The phone receiver gets the underlying MediaPlayer as well as this activity as its
        // callback.
        registerReceiver(mediaPlay.getMediaPlayer());
        // Defaults the player to the student's recording; initMedia repoints it at each item's
        // audio.
        mediaPlay.setMediaPath(Constant.RECORD_PATH + engHomeWorkStudent.getHomeworkId() + ".mp3");
        mediaPlay.setMyCompletionListener(new MediaPlay.onMyCompletionListener() {
            @Override
            public void onCompletion() {
                if (isPlayRecording)
                    isPlayRecording = false;
                // After each item finishes, the next one starts 2000 ms later; when currentIndex
                // passes the end, initMedia stops playback and resets the index to 0.
                if (isOrderReading) {
                    currentIndex++;
                    Log.e("setMyCompletionListener", "" + currentIndex);
                    mHandler.postDelayed(run, 2000);
                }
            }
        });
    }

    /**
     * 重写点击事件的处理方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The play button switches between playing in order from currentIndex and pausing.
            case R.id.txt_play_voice:
                isOrderReading = true;
                isPlay = !isPlay;
                if (isPlay) {
                    txtPlayVoice.setText(R.string.eng_read_voice_pause);
                    // Resumes from currentIndex rather than from the first item.
                    initMedia();
                } else {
                    isOrderReading = false;
                    if (run != null) {
                        // Removing the pending step keeps a paused playback from restarting when
                        // the 2000 ms delay runs out.
                        mHandler.removeCallbacks(run);
                    }
                    mediaPlay.playPause();
                    txtPlayVoice.setText(R.string.eng_read_voice_play);
                }

                break;
            case R.id.btn_upload:
                // Every active mode is stopped through its own button so the recording file is
                // closed and not being played while it is uploaded.
                if (isPlay) {
                    txtPlayVoice.performClick();
                }
                if (isRecording) {
                    txtRecord.performClick();
                }
                if (isPlayRecording)
                    btnListening.performClick();
                InjectUtil inject = new InjectUtil();
                inject.setMyListener(new InjectUtil.onUpLoadCompleteListener() {
                    @Override
                    public void onUpLoadSuccess() {
                        mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
                    }

                    @Override
                    public void onUpLoadFailure() {
                        Log.i("setMyListener", "上传失败");
                        mHandler.sendEmptyMessage(UPLOAD_FAILURE);
                    }
                });
                //上传
                inject.upLoadFile(Constant.RECORD_PATH + engHomeWorkStudent.getHomeworkId() + ".mp3", engHomeWorkStudent.getHwstuid() + "", "upLoadAudio");
                // The upload dialog stays until UPLOAD_SUCCESS or UPLOAD_FAILURE dismisses it.
                Message msg = Message.obtain();
                msg.what = SHOW_DIALOG;
                msg.obj = "正在上传录音...";
                mHandler.sendMessage(msg);
                break;
            // Before opening the voice message screen, playback is paused and any recording is
            // stopped; the screen receives the homework id and student record id.
            case R.id.btn_message_voice:
                if (mediaPlay != null)
                    mediaPlay.playPause();
                if (isPlay) {
                    txtPlayVoice.performClick();
                }
                if (isRecording) {
                    txtRecord.performClick();
                }
                Intent intent = new Intent(this, MessageVoiceActivity.class);
                intent.putExtra("WorkId", engHomeWorkStudent.getHomeworkId());
                intent.putExtra("EngHomeWorkStudentId", engHomeWorkStudent.getHwstuid());
                startActivity(intent);
                break;
        }
    }

    /**
     * Clears every highlight, marks only the item at currentIndex, plays it, and scrolls when that
     * item reaches the bottom of the visible rows.
     */
    private void initMedia() {
        for (WordCell one : wordList) {
            one.setClick(false);
        }
        // Past the end of the list: the play button's click handler turns isPlay off, since order
        // playback is the only path that moves the index past the end, and then the index goes
        // back to 0; for example, with 5 items, finishing item 4 makes the index 5, which stops
        // playback.
        if (currentIndex < wordList.size()) {
            wordList.get(currentIndex).setClick(true);
            // Both branches build the same URL from the item's path and voiceCode.
            if (isWord)
                mediaPlay.setMediaPath("http://audio.media-host.example/a/" + wordList.get(currentIndex).getPath() + "/" + wordList.get(currentIndex).getVoiceCode() + ".mp3");
            else
                mediaPlay.setMediaPath("http://audio.media-host.example/a/" + wordList.get(currentIndex).getPath() + "/" + wordList.get(currentIndex).getVoiceCode() + ".mp3");
            mediaPlay.playMedia();
        } else {
            txtPlayVoice.performClick();
            currentIndex = 0;
        }
        // Redraws the rows so the new highlight shows.
        mWordAnimListAdapter.notifyDataSetChanged();
        //播放项到达可见区域末尾时向下滚动列表
        if (currentIndex == myListView.getLastVisiblePosition()) {
            Log.e("last visible:", "" + myListView.getLastVisiblePosition());
            setListViewPos(currentIndex + (myListView.getLastVisiblePosition() - myListView.getFirstVisiblePosition()) - 2);
        }
    }

    private void setListViewPos(int pos) {
        myListView.setSelected(true);
        // API level 8 is the first with smoothScrollToPosition; older devices jump with
        // setSelection.
        if (Build.VERSION.SDK_INT >= 8) {
            myListView.smoothScrollToPosition(pos);
        } else {
            // 低版本不支持平滑滚动，直接定位
            myListView.setSelection(pos);
        }
        Log.e("last visible set:", "" + myListView.getLastVisiblePosition());
    }


    /**初始化动画*/
    public void initLoading() {
        txtRecord = (TextView) findViewById(R.id.img_rotate);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        txtRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) throws IllegalStateException {
                requestRecordAudioPermission();
            }

        });
    }

    /**
     * 请求录音权限
     */
    private void requestRecordAudioPermission() {
        // The granted callback posts record() to the UI thread because it changes views; the
        // denied callback only shows a toast.
        PermissionRequest request = new PermissionRequest(PERMISSION_RECORD_AUDIO, "android.permission.RECORD_AUDIO", new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        record();
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ReadActivity.this, "因为无法获取录音的权限，操作无法正常进行", Toast.LENGTH_SHORT).show();
            }
        });
        // When the user has denied once, this dialog's confirm action asks again with the same
        // permission and request code.
        request.configDeniedDialog(this, "权限提醒", "为了录音，我们需要通过您的许可", null, new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(ReadActivity.this, new String[]{request.getPermission()}, request.getRequestCode());
            }
        });
        request.configNoLongerAskDialog(this, "权限提醒", "因为无法获取录音的权限，操作无法正常进行，请开启录音权限后再进行操作\n\n设置路径：系统设置-优学通-权限", null);
        // Handed to BaseActivity, which decides which of the configured callbacks or dialogs runs.
        requestPermission(request);
    }

    private void record() {
        // Order playback is stopped first so item audio does not play while recording.
        if (isPlay) {
            txtPlayVoice.performClick();
        }
        isRecording = !isRecording;
        Log.e("btnRecord", "" + isRecording);
        // While recording, the play button is greyed out and disabled so order playback cannot
        // start.
        if (isRecording) {
            txtPlayVoice.setEnabled(false);
            txtPlayVoice.setTextColor(Color.parseColor("#C9C9C9"));
            txtPlayVoice.setBackgroundResource(R.drawable.voice_upload_shape_gray);
            try {
                mp3Recorder.startRecording();
                txtRecord.setText(R.string.eng_read_voice_record_stop);
                // For passages, type 2 (reading aloud) keeps the text shown, while type 4
                // (reciting) hides it during the recording; INVISIBLE keeps the list's space in
                // the layout.
                if (!isWord)
                    if (engHomeWorkStudent.getType() == 2)//课文朗读
                        myListView.setVisibility(View.VISIBLE);
                    else if (engHomeWorkStudent.getType() == 4)//课文背诵
                        myListView.setVisibility(View.INVISIBLE);
            } catch (IOException e) {
                // If the recorder cannot start, the flag and the play button go back to their idle
                // state, so the next tap tries again.
                e.printStackTrace();
                isRecording = false;
                txtPlayVoice.setEnabled(true);
                txtPlayVoice.setTextColor(Color.parseColor("#1DB97C"));
                txtPlayVoice.setBackgroundResource(R.drawable.btn_eng_read_selector);
            }
        } else {
            try {
                txtPlayVoice.setEnabled(true);
                txtPlayVoice.setTextColor(Color.parseColor("#1DB97C"));
                txtPlayVoice.setBackgroundResource(R.drawable.btn_eng_read_selector);
                // The play button is restored before stopping, so it comes back even if
                // stopRecording throws.
                mp3Recorder.stopRecording();
                // The first finished recording reveals the listen and upload rows hidden for
                // unsubmitted homework.
                if (rlListening.getVisibility() == View.GONE) {
                    rlListening.setVisibility(View.VISIBLE);
                    rlUp.setVisibility(View.VISIBLE);
                }
                txtRecord.setText(R.string.eng_read_voice_record_start);
                // Shows the passage again after a type 4 recitation.
                myListView.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //单词列表适配器
    public class WordAnimListAdapter extends ArrayAdapter<WordCell> {
        private int resId;
        private LayoutInflater mInflater;
        private ColorStateList csl;
        private int index = 0;
        private ColorStateList clsGray;
        private ColorStateList clsWhite;


        public WordAnimListAdapter(Context context, int textViewResourceId, List<WordCell> p) {
            super(context, textViewResourceId, p);

            resId = textViewResourceId;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Default gray text colour for rows that are not highlighted.
            csl = getBaseContext().getResources().getColorStateList(R.color.homework_assign_font_gray);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final WordCell one = getItem(position);
            ViewHolder viewHolder;
            View view;
            view = convertView;
            // Recycled rows keep their ViewHolder as the view tag; new rows get one from
            // setViewHolder.
            if (null == view) {
                view = mInflater.inflate(R.layout.cell_homework_word, parent, false);
                setViewHolder(view);
                viewHolder = (ViewHolder) view.getTag();
            } else {
                viewHolder = (ViewHolder) view.getTag();
                if (viewHolder.needInflate) {
                    view = mInflater.inflate(R.layout.cell_homework_word, parent, false);
                    setViewHolder(view);
                    viewHolder = (ViewHolder) view.getTag();
                }
            }
            // A null phonetic mark is replaced by an empty string so the text does not read
            // "null".
            viewHolder.txtWordName.setText(one.getWordName() + (one.getWordMark() == null ? "" : one.getWordMark()));
            if (one.getWordExplain() != null) {
                viewHolder.txtWordExplain.setVisibility(View.VISIBLE);
                viewHolder.txtWordExplain.setText(one.getWordExplain());
            } else
                viewHolder.txtWordExplain.setVisibility(View.GONE);
            // Colours and backgrounds are reset on every bind, because a recycled row may still
            // carry the highlight of the item it showed before.
            viewHolder.txtWordName.setTextColor(csl);
            viewHolder.txtWordExplain.setTextColor(csl);
            // 整体
            viewHolder.rlWord.setBackgroundColor(Color.parseColor("#ffffff"));
            viewHolder.txtWordVoice.setBackgroundResource(R.drawable.voice_read_gray);
            // Highlighted row: green text, light gray background and the green voice icon.
            if (one.isClick) {
                viewHolder.txtWordName.setTextColor(Color.parseColor("#3cad6b"));
                viewHolder.txtWordExplain.setTextColor(Color.parseColor("#3cad6b"));
                viewHolder.rlWord.setBackgroundColor(Color.parseColor("#f6f6f6"));
                viewHolder.txtWordVoice.setBackgroundResource(R.drawable.voice_read_green);
            }
            return view;
        }

        private class ViewHolder {
            public TextView txtWordName;
            public TextView txtWordExplain;
            public TextView txtWordVoice;
            public RelativeLayout rlWord;
            public boolean needInflate;
        }

        /**
         * Looks up the row's child views once and stores them as the view tag, so getView avoids
         * repeated findViewById calls.
         */
        private void setViewHolder(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtWordName = (TextView) view.findViewById(R.id.txt_wordname);
            viewHolder.txtWordExplain = (TextView) view.findViewById(R.id.txt_word_explain);
            viewHolder.txtWordVoice = (TextView) view.findViewById(R.id.txt_voice);
            viewHolder.rlWord = (RelativeLayout) view.findViewById(R.id.rl_word);
            viewHolder.needInflate = false;
            view.setTag(viewHolder);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    /**
     * 作用：来电状态监听
     */
    public void registerReceiver(MediaPlayer mediaPlayer) {
        phoneReceiver = new PhoneReceiver(this, mediaPlayer);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver, stops the player, closes an active recording so the file is
        // finished, and empties the static list.
        super.onDestroy();
        if (phoneReceiver != null)
            unregisterReceiver(phoneReceiver);
        if (mediaPlay != null)
            mediaPlay.playStop();
        if (isRecording) {
            try {
                mp3Recorder.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        wordList.clear();
        mWordAnimListAdapter.notifyDataSetChanged();
    }

    @Override
    public void phoneState() {//监听通话状态
        // Only the first active mode found is stopped, checked in the order: playback, recording,
        // recording playback.
        if (isPlay) {
            txtPlayVoice.performClick();
        } else if (isRecording) {
            txtRecord.performClick();
        } else if (isPlayRecording) {
            btnListening.performClick();
        }
        Log.e("ReadActivity", "电话监听");
    }

    /**
     * 显示数据加载对话框方法
     *
     * @param msg
     */
    private void showRequestDialog(String msg) {
        // Any dialog already shown is dismissed first, so at most one loading dialog is open.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = DialogFactory.creatRequestDialog(this, msg);
        mDialog.show();
    }

    /**
     * 取消数据加载对话框方法
     */
    private void disDialog() {
        // Nulling the field lets both methods check whether a dialog is open.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

    }

    /**
     * 接收消息，处理消息 ，此Handler会与当前主线程一块运行
     */

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    showRequestDialog((String) msg.obj);
                    break;
                case DIS_DIALOG:
                    disDialog();
                    break;
                case LOAD_COMPLETE:
                    if (isWord)
                        topBar.setTitleText("单词跟读");
                    else {
                        // A passage type other than 2 or 4 keeps the title from the layout.
                        if (engHomeWorkStudent.getType() == 2)
                            topBar.setTitleText("课文朗读");
                        if (engHomeWorkStudent.getType() == 4)
                            topBar.setTitleText("课文背诵");
                    }
                    disDialog();
                    mWordAnimListAdapter.notifyDataSetChanged();
                    break;
                case SERVER_ERROR:
                    disDialog();
                    Toast.makeText(ReadActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
                    Log.e("FragmentEng", "出错");
                    break;
                case SERVER_EXCEPTION:
                    disDialog();
                    Toast.makeText(ReadActivity.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_SUCCESS:
                    disDialog();
                    MaterialResultDialogUtil.showDialog(ReadActivity.this, "语音上传成功", "确定");
                    Log.i("setMyListener", "上传成功");
                    break;
                case UPLOAD_FAILURE:
                    disDialog();
                    MaterialResultDialogUtil.showDialog(ReadActivity.this, "语音上传失败", "确定");
                    break;
            }
        }
    };

    /**
     * Maps the exact response text: "error" gives 3, "exception" gives 5, and anything else gives
     * 0, meaning the response is parsed.
     */
    public int Toast(String result) {
        if (result.equals("error")) {
            return SERVER_ERROR;
        } else if (result.equals("exception")) {
            return SERVER_EXCEPTION;
        }
        return 0;

    }

    /**
     * Holds one list item, either a word or a passage, parsed from the server response; isClick
     * marks the item being played.
     */
    public class WordCell implements Serializable {
        private int id;//单词id
        private int unitId;//所属单元id
        private String wordName;//单词名称
        private String wordMark;//单词音标
        private String wordExplain;//单词解释
        private boolean isClick;
        private String path;//路径
        private String voiceCode;//单词录音编号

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

        public void setClick(boolean click) {
            isClick = click;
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

        /**
         * Lists every field, so it can help when logging parsed items.
         */
        @Override
        public String toString() {
            return "WordCell{" +
                    "id=" + id +
                    ", unitId=" + unitId +
                    ", wordName='" + wordName + '\'' +
                    ", wordMark='" + wordMark + '\'' +
                    ", wordExplain='" + wordExplain + '\'' +
                    ", isClick=" + isClick +
                    ", path='" + path + '\'' +
                    ", voiceCode='" + voiceCode + '\'' +
                    '}';
        }
    }
}
