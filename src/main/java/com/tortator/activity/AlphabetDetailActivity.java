/*
 * Shows one lowercase English letter in detail: its title, its position out of 26, an example word
 * and sentence with translations and pictures, three tap-to-play audio clips and two embedded
 * videos. All of these come from the record that EnglishAlphabetWordDB returns for the letter.
 * onCreate restores saved video positions, then initView finds and wires the views and builds the
 * two SurfaceVideoView instances, and initData, which needs those views, fills them and pairs each
 * surface with its VideoPlayer. The Next button moves now one letter forward, and resetWord
 * refills the same views and players in place. Taps on a video surface report its hash through
 * onClick(int), and onConfigurationChanged uses that hash to decide which video card fills the
 * landscape screen.
 */
package com.tortator.activity;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.app.core.BaseActivity;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.bean.Alphabet;
import com.tortator.bean.AlphabetWord;
import com.tortator.core.RequestUtil;
import com.tortator.dao.util.EnglishAlphabetDB;
import com.tortator.dao.util.EnglishAlphabetWordDB;
import com.tortator.service.MediaPlay;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvolin.mediaplayer.ScreenClickListener;
import com.ixvolin.mediaplayer.SurfaceVideoView;
import com.ixvolin.mediaplayer.VideoPlayer;

/**
 * Handles the word, sentence and Next taps as a View.OnClickListener, and acts as
 * ScreenClickListener so each SurfaceVideoView can report which one the user touched.
 */
public class AlphabetDetailActivity extends BaseActivity implements View.OnClickListener, ScreenClickListener {
    private TopNavigationBar topBar;
    /**
     * 当前显示的字母
     */
    String now;

    private TextView txtSeq, txtSong, txtTest, txtWord, txtWordChina, txtEngSentence, txtCnSectence, txtNext;

    private ImageView imgWordVoice, imgSentenceVoice, imgWord, imageView;
    private ScrollView scrollView;

    /**
     * 语音播放工具
     */
    private MediaPlay mediaPlay, mediaPlaySentence, mediaPlayWord;

    /**
     * Id of the letter on screen, kept in step with alphabetWord and used to build the letter
     * image and letter audio names.
     */
    private String alphabet;

    private EnglishAlphabetDB englishAlphabetDB;

    private EnglishAlphabetWordDB englishAlphabetWordDB;

    /**
     * Record for the current letter; every text, audio and video name on screen is derived from
     * its fields, and resetWord replaces it.
     */
    private AlphabetWord alphabetWord;

    /**
     * 用来面对横竖屏展示的判断的
     */
    private int hashCode;

    private static final int FUNC_GET_CAMERA_INFO = 4;
    private static final int FUNC_GET_CAMERA_INFO_REQUEST_USID = 5;
    private static final int HOMEWORK_PUBLISHED_COMPLETE = 1;


    /**
     * Main and flash video surfaces; each is added to its own container in initView and bound to
     * the matching VideoPlayer in initData.
     */
    private SurfaceVideoView surfaceVideoView,surfaceVideoViewFlash;
    private VideoPlayer videoPlayer ,videoPlayerFlash;

    /**
     * Playback positions read from the saved state in onCreate and handed to the players in
     * initData; resetWord sets both to 0 for a new letter.
     */
    private int progress, progressFlash;

    /**
     * Cards that onConfigurationChanged resizes or hides; in landscape only the card of the last
     * tapped video stays visible.
     */
    private CardView cardViewVideo, cardViewFlash, cardViewWord, cardViewWrite;
    private TextView textViewVideo,textViewFlash;
    private LinearLayout linearLayoutWord;



    private String TAG = AlphabetDetailActivity.class.getSimpleName();

    /**
     * Reacts only to message 100, whose obj holds an integer status; status 1 marks a request
     * start and shows the loading dialog, while other statuses and messages get no extra handling
     * here beyond the base call.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        if (msg.what == 100) {
            int status = (int) msg.obj;
            // 1 表示请求开始
            if (status == 1) {
                RequestUtil.showDialog(AlphabetDetailActivity.this, "正在加载数据...");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.en_activity_alphabet_detail);
        // The saved positions are read before initData runs, since initData passes them to the two
        // VideoPlayer objects; on a fresh start both stay 0.
        if(savedInstanceState != null) {
            //get data  从savedInstanceState中读出你所保存的数据
            progress = savedInstanceState.getInt("Progress");
            progressFlash = savedInstanceState.getInt("ProgressFlash");
            Log.i("savedInstanceState", "" + progress);
        }

        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText("");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView must come first, because initData fills the views it finds and binds players to
        // the surfaces it creates.
        initView();
        initData();
    }


    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.sc_video);
        txtNext = (TextView) findViewById(R.id.txt_next);
        // Green selector with a 4dp corner radius gives the Next button its pressed feedback.
        txtNext.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4)));
        cardViewVideo = (CardView) findViewById(R.id.card_view_video);
        cardViewFlash = (CardView) findViewById(R.id.card_view_video_flash);
        textViewVideo = (TextView) findViewById(R.id.txt_view_video);
        textViewFlash = (TextView) findViewById(R.id.txt_view_video_flash);
        cardViewWord = (CardView) findViewById(R.id.card_view_word);
        cardViewWrite = (CardView) findViewById(R.id.card_view_write);
        imageView = (ImageView) findViewById(R.id.img_alphabet);
        linearLayoutWord = (LinearLayout) findViewById(R.id.ly_word);
        // White fill with a half-dp green border framing the word block.
        linearLayoutWord.setBackgroundDrawable(SelectorUtil.getDrawable(0, ContextCompat.getColor(this,R.color.white), DisplayUtil.dip2px(0.5F), ContextCompat.getColor(this, R.color.txt_green)));

        txtSeq = (TextView) findViewById(R.id.txt_seq);
        txtWord = (TextView) findViewById(R.id.txt_word);
        txtWordChina = (TextView) findViewById(R.id.txt_china);
        txtEngSentence = (TextView) findViewById(R.id.txt_eng_sentence);
        txtCnSectence = (TextView) findViewById(R.id.txt_cn_sentence);

        imgWordVoice = (ImageView) findViewById(R.id.img_word_voice);
        imgSentenceVoice = (ImageView) findViewById(R.id.img_sentence_voice);
        imgWord = (ImageView) findViewById(R.id.img_word);

        imgWordVoice.setOnClickListener(this);
        imgSentenceVoice.setOnClickListener(this);
        txtWord.setOnClickListener(this);
        txtEngSentence.setOnClickListener(this);

        LinearLayout surfaceContainer = (LinearLayout) findViewById(R.id.ly_container);
        // Both surfaces get this activity as context and as listener; they are built in code and
        // only appear once added to their containers below.
        surfaceVideoView = new SurfaceVideoView(AlphabetDetailActivity.this,AlphabetDetailActivity.this);

        LinearLayout surfaceContainerFlash = (LinearLayout) findViewById(R.id.ly_container_flash);
        surfaceVideoViewFlash = new SurfaceVideoView(AlphabetDetailActivity.this,AlphabetDetailActivity.this);

        surfaceContainer.addView(surfaceVideoView);
        surfaceContainerFlash.addView(surfaceVideoViewFlash);
        txtNext.setOnClickListener(this);


    }

    /**
     * Loads the record for the letter passed in the "Alphabet" intent extra and fills every view
     * from it; resetWord repeats most of these steps when the letter changes, so edits here
     * usually belong there too.
     */
    private void initData() {
        englishAlphabetDB = new EnglishAlphabetDB(AlphabetDetailActivity.this);
        englishAlphabetWordDB = new EnglishAlphabetWordDB(AlphabetDetailActivity.this);
        now = getIntent().getStringExtra("Alphabet");
        alphabetWord = englishAlphabetWordDB.getAlphabetWord(now);
        // Title shows the upper- then lower-case letter, e.g. id "b" gives "Bb".
        topBar.getTitleTextView().setText(alphabetWord.getId().toUpperCase() + alphabetWord.getId());
        topBar.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        topBar.getTitleTextView().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        String alphabetSeq = "" + getAlphabetSeq(alphabetWord.getId());
        // For "m", getAlphabetSeq gives 13, so the text is "13/26": characters 0–2 are green and
        // 2–5 are black. The second span always covers exactly the three characters of "/26".
        SpannableString spannableString = new SpannableString(alphabetSeq + "/" + 26);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.word_read_green)), 0, alphabetSeq.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.eng_phonics_text_black)), alphabetSeq.length(), alphabetSeq.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtSeq.setText(spannableString);
        // There is no letter after z, so Next is hidden; the click path relies on this because
        // getNextLowerEn returns null past z.
        if (now.equals("z")) {
            txtNext.setVisibility(View.INVISIBLE);
        }
        // Shows the word as stored followed by its lower-case form, e.g. a word "Cat" is shown as
        // "Cat(cat)".
        txtWord.setText(alphabetWord.getUpperword() + "(" + alphabetWord.getUpperword().toLowerCase() + ")");
        txtWordChina.setText(alphabetWord.getWordtransl());
        txtEngSentence.setText(alphabetWord.getSentence());
        txtCnSectence.setText(alphabetWord.getSentencetransl());


        // Word and sentence players are created once here; resetWord only gives them new URLs.
        mediaPlayWord = new MediaPlay();
        mediaPlayWord.setMediaUrl(AlphabetDetailActivity.this, "http://media.example:8088/mediafileservice/resources/breachPronounce/letter/26/w/word/" + alphabetWord.getWordvoicecode() + ".mp3");
        mediaPlaySentence = new MediaPlay();
        mediaPlaySentence.setMediaUrl(AlphabetDetailActivity.this, "http://media.example:8088/mediafileservice/resources/breachPronounce/letter/26/w/sentence/" + alphabetWord.getSentencevoicecode() + ".mp3");

        ImageLoader.getInstance().displayImage("http://media.example:8088/mediafileservice/resources/breachPronounce/letter/cipic/" + alphabetWord.getWordpic(), imgWord);

        alphabet = alphabetWord.getId();

        // The letter image name joins the upper- and lower-case letter, as the title does.
        ImageLoader.getInstance().displayImage("http://media.example:8088/mediafileservice/resources/breachPronounce/letter/yssx_" + alphabet.toUpperCase() + alphabet + ".png", imageView);

        Log.e("TAg", alphabetWord.toString());

        mediaPlay = new MediaPlay();
        mediaPlay.setMediaUrl(AlphabetDetailActivity.this, "http://media.example:8088/mediafileservice/resources/breachPronounce/letter/26/w/" + alphabet + ".mp3");
        // The letter clip starts with no delay, and its completion listener does nothing.
        mediaPlay.setDefaultDelayTime(0);
        mediaPlay.setMyCompletionListener(new MediaPlay.onMyCompletionListener() {
            @Override
            public void onCompletion() {

            }
        });

        // Tapping the large letter image plays the letter clip.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mediaPlay.playMedia();
            }
        });

        // The main video and the flash video sit in different folders but share the same
        // "Bb"-style file name.
        String videoUrl = "http://media.example:8088/mediafileservice/resources/breachPronounce/letter/video/" + alphabetWord.getId().toUpperCase() + alphabetWord.getId() + ".mp4";
        videoPlayer = new VideoPlayer(this, videoUrl);
        videoPlayer.setSurfaceVideoViewListener(surfaceVideoView);
        // Resumes from the position saved before recreation, or from 0 on a fresh start.
        videoPlayer.setProgress(progress);
        surfaceVideoView.setMediaOnPlayListener(videoPlayer);
        // Surface and player are linked both ways before the surface is initialised with its
        // player.
        surfaceVideoView.inintMySurface(videoPlayer);
        surfaceVideoView.setScreenClickListener(this);

        String videoFlashUrl = "http://media.example:8088/mediafileservice/resources/breachPronounce/letter/mp4/" + alphabetWord.getId().toUpperCase() + alphabetWord.getId() + ".mp4";
        videoPlayerFlash = new VideoPlayer(this, videoFlashUrl);
        videoPlayerFlash.setSurfaceVideoViewListener(surfaceVideoViewFlash);
        videoPlayerFlash.setProgress(progressFlash);
        surfaceVideoViewFlash.setMediaOnPlayListener(videoPlayerFlash);
        surfaceVideoViewFlash.inintMySurface(videoPlayerFlash);
        surfaceVideoViewFlash.setScreenClickListener(this);

    }

    /**
     * Refills the screen in place for the given letter, reusing the existing players and surfaces,
     * then scrolls back to the top.
     */
    private void resetWord(String now) {
        alphabetWord = englishAlphabetWordDB.getAlphabetWord(now);
        topBar.getTitleTextView().setText(alphabetWord.getId().toUpperCase() + alphabetWord.getId());
        String alphabetSeq = "" + getAlphabetSeq(alphabetWord.getId());
        // Writes the letter's zero-based index to EnglishAlphabetDB, e.g. "d" has sequence 4 and
        // is stored with id 3.
        Alphabet alphabet = new Alphabet();
        alphabet.setId(getAlphabetSeq(alphabetWord.getId())-1);
        englishAlphabetDB.updateTable(alphabet);

        SpannableString spannableString = new SpannableString(alphabetSeq + "/" + 26);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.word_read_green)), 0, alphabetSeq.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.eng_phonics_text_black)), alphabetSeq.length(), alphabetSeq.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtSeq.setText(spannableString);

        txtWord.setText(alphabetWord.getUpperword() + "(" + alphabetWord.getUpperword().toLowerCase() + ")");
        txtWordChina.setText(alphabetWord.getWordtransl());
        txtEngSentence.setText(alphabetWord.getSentence());
        txtCnSectence.setText(alphabetWord.getSentencetransl());


        mediaPlayWord.setMediaUrl(AlphabetDetailActivity.this, "http://media.example:8088/mediafileservice/resources/breachPronounce/letter/26/w/word/" + alphabetWord.getWordvoicecode() + ".mp3");

        mediaPlaySentence.setMediaUrl(AlphabetDetailActivity.this, "http://media.example:8088/mediafileservice/resources/breachPronounce/letter/26/w/sentence/" + alphabetWord.getSentencevoicecode() + ".mp3");

        ImageLoader.getInstance().displayImage("http://media.example:8088/mediafileservice/resources/breachPronounce/letter/cipic/" + alphabetWord.getWordpic(), imgWord);


        this.alphabet = alphabetWord.getId();

        ImageLoader.getInstance().displayImage("http://media.example:8088/mediafileservice/resources/breachPronounce/letter/yssx_" + this.alphabet.toUpperCase() + this.alphabet + ".png", imageView);

        Log.e("TAg", alphabetWord.toString());

        mediaPlay.setMediaUrl(AlphabetDetailActivity.this, "http://media.example:8088/mediafileservice/resources/breachPronounce/letter/26/w/" + this.alphabet + ".mp3");

        // The listener and click handler are set again; both act on the same mediaPlay field,
        // whose URL was just changed above.
        mediaPlay.setMyCompletionListener(new MediaPlay.onMyCompletionListener() {
            @Override
            public void onCompletion() {

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlay.playMedia();
            }
        });

        String videoUrl = "http://media.example:8088/mediafileservice/resources/breachPronounce/letter/video/" + alphabetWord.getId().toUpperCase() + alphabetWord.getId() + ".mp4";
        // resetUrl points the existing players at the new letter's videos instead of building new
        // ones.
        videoPlayer.resetUrl(videoUrl);

        String videoFlashUrl = "http://media.example:8088/mediafileservice/resources/breachPronounce/letter/mp4/" + alphabetWord.getId().toUpperCase() + alphabetWord.getId() + ".mp4";
        videoPlayerFlash.resetUrl(videoFlashUrl);
        // Clear the remembered positions so they don't carry over from the previous letter.
        progressFlash = 0;
        progress = 0;
        // Posting the scroll lets it run after the new content has been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Runs when Android hands the configuration change to the activity instead of recreating it.
     * The active card is chosen by comparing the main surface's hash with the one last reported
     * through onClick(int); any mismatch selects the flash card.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = getResources().getConfiguration().orientation;
        LinearLayout.LayoutParams params;
        if(newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait only the active card's params are set back to side margins, top margin
            // and a 450dp height; the scroll leaves 200 pixels above the card.
            if (surfaceVideoView.hashCode() == hashCode) {
                params = (LinearLayout.LayoutParams) cardViewVideo.getLayoutParams();
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, cardViewVideo.getTop() - 200);
                    }
                });
            } else {
                params = (LinearLayout.LayoutParams) cardViewFlash.getLayoutParams();
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, cardViewFlash.getTop() - 200);
                    }
                });
            }
            params.topMargin = DisplayUtil.dip2px(40);
            params.rightMargin = DisplayUtil.dip2px(28);
            params.leftMargin = DisplayUtil.dip2px(28);
            params.height = DisplayUtil.dip2px(450F);
            // Both cards request layout, though only the active card's params were edited above.
            cardViewVideo.requestLayout();

            topBar.setVisibility(View.VISIBLE);
            textViewVideo.setVisibility(View.VISIBLE);

            cardViewFlash.requestLayout();
            textViewFlash.setVisibility(View.VISIBLE);

            cardViewWrite.setVisibility(View.VISIBLE);
            cardViewWord.setVisibility(View.VISIBLE);
            cardViewVideo.setVisibility(View.VISIBLE);
            cardViewFlash.setVisibility(View.VISIBLE);
            // Next stays hidden on z, as in the click handler.
            txtNext.setVisibility("z".equals(alphabetWord.getId()) ? View.GONE : View.VISIBLE);
            surfaceVideoView.setSurfaceViewVisible(View.VISIBLE);
            // Both surfaces are reset to portrait size, not only the active one.
            if (surfaceVideoView != null){
                surfaceVideoView.resetSurfaceView(newOrientation);
                surfaceVideoView.resetWindowSizeOnPortrait();
                surfaceVideoViewFlash.resetSurfaceView(newOrientation);
                surfaceVideoViewFlash.resetWindowSizeOnPortrait();
            }
        }else if(Configuration.ORIENTATION_LANDSCAPE == newOrientation){
            // The active card drops its margins and wraps its content, and the top bar and every
            // other section are hidden so the video fills the screen.
            if (surfaceVideoView.hashCode() == hashCode) {
                params = (LinearLayout.LayoutParams) cardViewVideo.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.topMargin = 0;
                params.bottomMargin = 0;
                params.rightMargin = DisplayUtil.dip2px(0);
                params.leftMargin = DisplayUtil.dip2px(0);
                cardViewVideo.requestLayout();
                topBar.setVisibility(View.GONE);

                cardViewFlash.setVisibility(View.GONE);
                cardViewWrite.setVisibility(View.GONE);
                cardViewWord.setVisibility(View.GONE);
                txtNext.setVisibility(View.GONE);

            } else {
                params = (LinearLayout.LayoutParams) cardViewFlash.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.topMargin = 0;
                params.bottomMargin = 0;
                params.rightMargin = DisplayUtil.dip2px(0);
                params.leftMargin = DisplayUtil.dip2px(0);
                cardViewFlash.requestLayout();

                topBar.setVisibility(View.GONE);

                cardViewWrite.setVisibility(View.GONE);
                cardViewVideo.setVisibility(View.GONE);
                cardViewWord.setVisibility(View.GONE);
                txtNext.setVisibility(View.GONE);

                // With the flash card active, the main surface is also hidden; the portrait branch
                // makes it visible again.
                surfaceVideoView.setSurfaceViewVisible(View.GONE);
            }
            // The window is resized from the active player's video dimensions. That size is
            // applied only when its MediaPlayer already exists.
            SurfaceVideoView activeView = surfaceVideoView.hashCode() == hashCode ? surfaceVideoView : surfaceVideoViewFlash;
            // Picks the player paired with the chosen surface, matching the pairing made in
            // initData.
            VideoPlayer activePlayer = activeView == surfaceVideoView ? videoPlayer : videoPlayerFlash;
            if (activeView != null){
                activeView.resetSurfaceView(newOrientation);
                if (activePlayer != null) {

                    MediaPlayer mediaPlayer = activePlayer.getMediaPlayer();
                    if (mediaPlayer != null) {
                        //视频的高
                        int mVideoHeight = mediaPlayer.getVideoHeight();
                        //视频的宽
                        int mVideoWidth = mediaPlayer.getVideoWidth();
                        activeView.resetWindowSizeOnLandscape(mVideoWidth, mVideoHeight);
                    }
                }

            }
        }
    }

    /**
     * Saves each player's current position under the keys onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Progress", videoPlayer.getProgress()); //用putInt的方法将二个参数依名字保存起来
        outState.putInt("ProgressFlash", videoPlayerFlash.getProgress()); //用putInt的方法将二个参数依名字保存起来
        Log.i(TAG, "onSaveInstanceState, data is  " + outState.getInt("Progress"));
    }

    /**
     * Runs after onCreate has already read the saved positions; here the current positions of the
     * newly built players are written into the bundle instead of being read from it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putInt("Progress", videoPlayer.getProgress()); //用putInt的方法将二个参数依名字保存起来
        savedInstanceState.putInt("ProgressFlash", videoPlayerFlash.getProgress()); //用putInt的方法将二个参数依名字保存起来
        Log.i(TAG, "onRestoreInstanceState, data is  " + savedInstanceState.getInt("Progress"));
    }

    /**
     * The word text and its speaker icon share one clip, and the sentence text and its icon share
     * the other.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_word_voice:
            case R.id.txt_word:
                mediaPlayWord.playMedia();
                break;

            case R.id.img_sentence_voice:
            case R.id.txt_eng_sentence:
                mediaPlaySentence.playMedia();
                break;

            case R.id.txt_next:
                // Next is hidden once the letter is z, so this path expects a letter below z and
                // moves to the following one.
                String next = getNextLowerEn(now);
                now = next;
                resetWord(now);
                // Hide Next as soon as the last letter is reached.
                if (alphabetWord.getId().equals("z")) {
                    txtNext.setVisibility(View.GONE);
                }

                break;
        }

    }

    /**
     * Returns the letter after now by character code: null or empty gives "a" and "c" gives "d",
     * while "z", any character above it, or a string longer than one character gives null.
     */
    private String getNextLowerEn(String now) {
        String next = null;
        if (now == null || now.equals("")) {
            next = "a";
        } else {
            char[] chars = now.toCharArray();
            if (chars.length > 1) {
                next = null;
            } else {
                char c = chars[0];
                if (c < 'z') {
                    c = (char) (c + 1);
                    next = String.valueOf(c);
                } else {   //已经是最后一个了
                    next = null;
                }
            }
        }

        return next;
    }

    /**
     * Gives the 1-based position of a single lowercase letter: "a" gives 1 and "z" gives 26.
     * Anything not found, such as "A" or "ab", runs the whole loop and gives 27.
     */
    private int getAlphabetSeq(String result) {
        String lowercaseAlphabet= "abcdefghijklmnopqrstuvwxyz";
        char[] letters=lowercaseAlphabet.toCharArray();
        int seq = 0;
        for (char letter : letters) {
            if (result.equals(String.valueOf(letter))) {
                return seq + 1;
            } else {
                seq = seq + 1;
            }
        }
        return seq+1;
    }

    /**
     * Called by a SurfaceVideoView when the user touches it; the stored hash lets
     * onConfigurationChanged tell which of the two videos is in use.
     */
    @Override
    public void onClick(int hashCode) {
        this.hashCode = hashCode;
    }
}
