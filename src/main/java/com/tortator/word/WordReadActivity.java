/*
 * Word-reading screen for the current unit. It loads that unit's words into wordList and shows the
 * word at currentPosition, with a progress bar and an "n/total" counter. The same list object is
 * handed to the shared MusicPlayService. The play button toggles auto reading. A broadcast
 * receiver counts playback completions and moves to the next word after two plays, wrapping back
 * to the first word at the end. Horizontal flings step one word forward or back and stop auto
 * reading. The handlers share the state in currentPosition, playTimes, clickTime and
 * isOrderReading. onCreate must run initView before initData, because initData and initWord use
 * the views it finds.
 */
package com.tortator.word;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.core.MyApplication;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.service.MusicPlayService;
import com.tortator.dao.bean.EngUnit;
import com.tortator.dao.bean.EngWord;
import com.tortator.service.SettingManagerService;
import com.tortator.service.WordManagerService;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WordReadActivity extends BaseActivity implements View.OnClickListener, ILoudspeakerListener, GestureDetector.OnGestureListener, View.OnTouchListener {

    private List<EngWord> wordList;

    private TextView textSpell;

    private TextView textExplain;

    private TextView txtSeq;

    private TextView txtPlay;
    private TextView txtSoundmark;
    private ProgressBar progressBar;

    /**
     * Odd values mean auto reading is on and even values mean it is paused; every tap on txtPlay
     * increments it, including the performClick calls from flings and onClicks.
     */
    private int clickTime = 0; // 记录当前点击播放按钮的次数（用于区别播放的状态）

    /**
     * Completions counted by the receiver for the current word; it returns to 0 when reading
     * starts and after each advance.
     */
    private int playTimes = 0;

    private TopNavigationBar topBar = null;

    private GestureDetector mGestureDetector;
    // 滑动最小距离
    private static final int FLING_MIN_DISTANCE = 50;
    // 滑动最小速度
    private static final int FLING_MIN_VELOCITY = 0;

    private static final int STATE_SOUND = 0;
    // 公用application对象
    MyApplication application;
    // 公用服务service
    private MusicPlayService mService;
    /**
     * Read by the receiver and onClicks; completions are ignored while this is false.
     */
    private boolean isOrderReading;
    private static final int WORD_LIST_COMPLETE = 0;// 单元数据加载完毕
    private final String TAG = "WordActivity";

    private String localUrl = null;

    private String remoteUrl = null;
    // 当前单词位置
    private int currentPosition;
    private MyRememberClickListener myRememberClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_word_read);
        // The service comes from the application object and may be null, which is logged here;
        // several later calls check for null.
        application = (MyApplication) this.getApplication();
        mService = application.getmService();
        Log.i("ReadActivity", (mService == null) + "");
        initView();
        initData();
        initReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Always restarts at the first word. If getCurrentUnit or getId throws before clear, the
     * previous words stay; if loading fails after clear, the list stays empty.
     */
    private void initWord() {
        currentPosition = 0;
        try {
            EngUnit currentUnit = SettingManagerService.getInstance().getCurrentUnit();
            int currentUnitId = currentUnit.getId();
            // The list is refilled in place rather than replaced, because the service holds this
            // same instance from initData.
            wordList.clear();
            WordManagerService wordManagerService = new WordManagerService();
            List<EngWord> list = wordManagerService.getEngWordsByUnitId(currentUnitId);
            wordList.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no words the whole top area is hidden, and that area is also the one that receives
        // swipes.
        if (wordList.size() == 0) {
            findViewById(R.id.ly_top).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ly_top).setVisibility(View.VISIBLE);
        }

        // The maximum equals the word count, so resetWord's progress works out to position + 1;
        // with zero words the maximum is 0 and resetWord skips the division.
        progressBar.setMax(wordList.size());
        resetWord();
    }

    public void initView() {
        topBar = (TopNavigationBar) this.findViewById(R.id.topNavigationBar);

        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordReadActivity.this.finish();
            }
        });

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        Drawable progrssDrawable = SelectorUtil.getDrawable(0, ContextCompat.getColor(this, R.color.word_read_progress_bg),
                DisplayUtil.dip2px(0.5f), ContextCompat.getColor(this, R.color.voice_bar_txt_shape_stroke));
        progressBar.setBackgroundDrawable(progrssDrawable);
        txtPlay = (TextView) this.findViewById(R.id.txtPlay);

        // Spelling and phonetic mark share the font loaded from assets.
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/times.ttf");
        textSpell = (TextView) this.findViewById(R.id.txt_spell);
        textSpell.setTypeface(tf);
        txtSoundmark = (TextView) this.findViewById(R.id.txt_sound_mark);
        txtSoundmark.setTypeface(tf);

        textExplain = (TextView) this.findViewById(R.id.txt_explain);

        txtSeq = (TextView) this.findViewById(R.id.txt_seq);

    }

    public void initData() {
        EngUnit currentUnit = null;
        try {
            currentUnit = SettingManagerService.getInstance().getCurrentUnit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Long unit titles are cut to about ten ems with an ellipsis at the end.
        topBar.getTitleTextView().setMaxEms(10);
        topBar.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        if (currentUnit != null) {
            // With a second title the text is "name name2 title2"; otherwise it is "name title",
            // e.g. "Unit 1" and "Hello" give "Unit 1 Hello". A null unit leaves the title
            // untouched.
            if (StringUtils.isNotBlank(currentUnit.getTitle2())) {
                topBar.getTitleTextView().setText(currentUnit.getName() + " " + currentUnit.getName2() + " " + currentUnit.getTitle2());
            } else {
                topBar.getTitleTextView().setText(currentUnit.getName() + " " + currentUnit.getTitle());
            }
        }

        this.getResources();

        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Youxuetong/English/");
        if (!file.exists()) {
            file.mkdir();
        }

        // The service receives the list while it is still empty; initWord fills this same instance
        // below.
        wordList = new ArrayList<EngWord>();
        try {
            mService.setWords(wordList);
            mService.setCurrentListItme(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 单击自动播放
        txtPlay.setOnClickListener(this);
        // 给数据
        initWord();
        // 滑动
        mGestureDetector = new GestureDetector(this);

        LinearLayout view = (LinearLayout) findViewById(R.id.ly_top);
        view.setOnTouchListener(this);
        // The touch listener returns false on the down event, because onDown returns false, so the
        // view's own handling runs; being long-clickable makes it claim the down event and keep
        // getting the move and up events a fling needs.
        view.setLongClickable(true);
    }

    // 监听按钮
    @Override
    public void onClick(View v) {

        // Tap parity picks the branch: the first tap (clickTime 1) starts reading and the second
        // (2) pauses.
        switch (v.getId()) {
            case R.id.txtPlay:// 自动播放
                clickTime++;
                if (clickTime % 2 == 0) {
                    txtPlay.setBackgroundResource(R.drawable.en_word_read_play);
                    isOrderReading = false;
                    mService.setPause();
                    mService.setOrderReading(false);
                    break;
                } else {
                    // Starting clears both counters so the current word is played twice from
                    // scratch.
                    playTimes = 0;
                    if (mService != null) {
                        mService.resetPlayTimes();
                    }

                    // Returning here leaves clickTime odd without starting playback, so the next
                    // tap takes the pause branch.
                    if (wordList == null || wordList.size() == 0 || currentPosition >= wordList.size()) {
                        return;
                    }
                    mService.playMusic(wordList.get(currentPosition).getVoiceCode());
                    txtPlay.setBackgroundResource(R.drawable.en_word_read_pause);
                    // The word being played is flagged with setClick(true); the receiver clears
                    // the flag when it leaves that word.
                    wordList.get(currentPosition).setClick(true);
                    isOrderReading = true;
                    mService.setOrderReading(true);
                    break;
                }

        }
    }

    /**
     * 初始化广播接收，每个单词播放两遍后自动切到下一个单词
     */
    public void initReceiver() {

        // Each broadcast counts one completion. Trace: the first completion gives playTimes 1 and
        // only nextMusic runs. The second gives 2: the flag is cleared, the position advances, the
        // view is reset, playTimes returns to 0, and then nextMusic runs.
        mediaCompletionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                playTimes++;

                if (isOrderReading) {
                    Log.e("ReadActivity:", "guanbo");
                    if (playTimes == 2) {
                        wordList.get(currentPosition).setClick(false);
                        currentPosition++;
                        resetWord();
                        playTimes = 0;
                    }

                    mService.nextMusic();
                    // After 200 ms the new word is flagged, but only if no further completion has
                    // arrived in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (playTimes == 0) {
                                wordList.get(currentPosition).setClick(true);
                            }
                        }
                    }, 200);

                    // Passing the last word wraps back to the first. resetWord at position == size
                    // updates only the progress, so the wrap runs resetWord again to redraw word
                    // 1.
                    if (currentPosition >= wordList.size()) {
                        currentPosition = 0;
                        resetWord();
                    }
                }
            }

        };
        mRegistReceiver(mediaCompletionReceiver);
    }

    @Override
    public void onDestroy() {
        // Playback stops before the superclass teardown; the receiver is unregistered afterwards.
        if (mService != null) {
            mService.stopPlay();
        }
        super.onDestroy();
        if (mediaCompletionReceiver != null) {
            unregisterReceiver(mediaCompletionReceiver);
        }
        Log.i("ReadActivity", "onDestroy");
    }

    /**
     * Called back per single-word pronunciation; while auto reading, the synthetic click lands on
     * the pause branch and stops it.
     */
    @Override
    public void onClicks(View v) {
        // 如果是再扫读状态下
        if (isOrderReading) {
            txtPlay.performClick();
        }
        Log.e("回调接口", "单个单词发音");
    }

    /**
     * Every message, including WORD_LIST_COMPLETE, falls through with no action.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WORD_LIST_COMPLETE:
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact request/result pair reloads the unit's words, which also resets to the
        // first word.
        if (requestCode == 5000 && resultCode == 5001) {
            initWord();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("touch", "touch");
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * A left swipe moves forward and a right swipe moves back, when the start and end x differ by
     * more than 50 px; e.g. 300 → 200 gives 100, so flingLeft runs. With the minimum velocity at
     * 0, any nonzero horizontal velocity passes, and vertical velocity is ignored.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 当手指滑动的距离满足一下条件，才认为进行了切换动作
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            // 切换到下一个
            flingLeft();
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            // 切换到上一个
            flingRight();
        }
        return false;
    }

    /**
     * Does nothing on the last word (position size - 1) or an empty list. Otherwise it syncs the
     * service's position and play count, and pauses auto reading through the play button.
     */
    private void flingLeft() {
        if (currentPosition < 0 || currentPosition + 1 >= wordList.size()) {
            return;
        } else {
            currentPosition++;
            resetWord();
            if (mService != null) {
                mService.resetPlayTimes();
                mService.setCurrentListItme(currentPosition);
                // 如果滑动时处于播放状态，自动切到暂停状态
                if (isOrderReading) {
                    txtPlay.performClick();
                }
            }
        }
    }

    /**
     * Needs a previous word, so position must be at least 1 and still inside the list.
     */
    private void flingRight() {
        if (currentPosition - 1 < 0 || currentPosition >= wordList.size()) {
            return;
        } else {
            currentPosition--;
            resetWord();
            if (mService != null) {
                mService.resetPlayTimes();
                mService.setCurrentListItme(currentPosition);
                if (isOrderReading) {
                    txtPlay.performClick();
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * With max equal to size, progress is (position + 1) * max / size; e.g. the third word of 20
     * gives 3 * 20 / 20 = 3. The counter reads "3/20", with "3" in green and "/20" in gray.
     */
    private void resetWord() {
        int size = wordList.size();
        int max = progressBar.getMax();
        // currentPosition是从0开始的，所以应该+1再算进度
        int currentPositionTag = currentPosition + 1;
        if (max != 0) {
            progressBar.setProgress((currentPositionTag) * max / size);
        }
        // When the receiver has just moved one past the last word, the texts are left as they were
        // until it wraps.
        if (currentPosition < wordList.size()) {
            textSpell.setText(wordList.get(currentPosition).getWordName());
            textExplain.setText(wordList.get(currentPosition).getWordExplain());
            // txtSoundmark设置音标
            txtSoundmark.setText(wordList.get(currentPosition).getWordMark() == null ? "" : wordList.get(currentPosition).getWordMark());
            String t1 = currentPositionTag + "";
            String t2 = "/" + wordList.size();
            SpannableString ss = new SpannableString(t1 + t2);
            // 设置前边字体颜色
            ss.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.word_read_green)), 0, t1
                            .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置后边字体颜色
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.homework_check_font_gray_new)), t1.length(), t1
                    .length()
                    + t2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtSeq.setText(ss);
        }
    }

}
