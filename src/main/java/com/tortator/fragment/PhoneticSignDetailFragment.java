/*
 * Shows the detail screen for one phoneme: a pronunciation video, the pronunciation method text,
 * three cards of example words, example sentences and tongue twisters whose rows play audio when
 * tapped, and a practice button. initView looks up the inflated layout and initData appends the
 * three empty cards and the button. The hosting activity then delivers the data through onPass,
 * which fills the cards and builds the video player, so onPass relies on initData having run and
 * on the view existing. Video progress goes into the saved state and is read back in onCreate so
 * that onPass can resume from it. Rotation switches between the full layout in portrait and a
 * video-only layout in landscape.
 */
package com.tortator.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.app.core.BaseFragment;
import com.app.util.DisplayUtil;
import com.tortator.activity.PhoneticSignDetailActivity;
import com.tortator.activity.PhoneticWebActivity;
import com.tortator.bean.PhonemeDetail;
import com.tortator.bean.PhonemeSentence;
import com.tortator.bean.PhonemeWords;
import com.tortator.service.MediaPlay;
import com.tortator.util.SelectorUtil;
import com.tortator.util.VerticalImageSpan;
import com.altavio.youxuetong.R;
import com.ixvolin.mediaplayer.SurfaceVideoView;
import com.ixvolin.mediaplayer.VideoPlayer;

public class PhoneticSignDetailFragment extends BaseFragment implements PhoneticSignDetailActivity.onArguments {

    /**
     * Playback position read from saved state in onCreate and passed to the video player in
     * onPass; it stays 0 on a fresh start.
     */
    private int progress = 0;
    /**
     * Phoneme id set in onPass and sent with the practice intent; it is still the int default 0 if
     * the button is tapped before onPass has run.
     */
    private int pid;
    private String TAG = "PhoneticSignDetailFragment";

    private ScrollView scrollView;
    /**
     * The video view and player are created only in onPass, so they are null until data arrives;
     * onPause, onConfigurationChanged and onSaveInstanceState each check for null.
     */
    private SurfaceVideoView surfaceVideoView;
    private VideoPlayer videoPlayer;
    private LinearLayout linearLayoutPhoneme;
    /**
     * cardViewVideo comes from the inflated layout, while the word, sentence and twister cards are
     * built in code in initData.
     */
    private CardView cardViewWord, cardViewSentence, cardViewTwister, cardViewVideo;
    private TextView txtViewStep, textTest;


    /**
     * Plays the audio clip of a tapped row; created in initData, then stopped and cleared in
     * onDestroy.
     */
    private MediaPlay mediaPlay;

    /**
     * 恢复保存的播放进度。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a recreated fragment gets a bundle. The key must match the one written in
        // onSaveInstanceState, and getInt returns 0 when the key is absent, for example when no
        // player existed at save time.
        if (savedInstanceState != null) {
            progress = savedInstanceState.getInt("ProgressPhoneticSignDetailFragment");
            Log.i("savedInstanceState", "" + progress);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.en_fragment_phonetic_sign_detail, null);
        initView(rootView);
        return rootView;
    }

    /**
     * Activity加载完成。
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cards are built here rather than in onCreateView; initData needs linearLayoutPhoneme
        // from initView and a live activity for the new views.
        initData();
    }

    /**
     * 初始化View
     *
     * @param rootView
     */
    private void initView(View rootView) {
        scrollView = (ScrollView) rootView.findViewById(R.id.sc_video);


        cardViewVideo = (CardView) rootView.findViewById(R.id.card_view_video);
        cardViewVideo.setPreventCornerOverlap(false);
        linearLayoutPhoneme = (LinearLayout) rootView.findViewById(R.id.ly_phoneme);
        txtViewStep = (TextView) rootView.findViewById(R.id.txt_view_step);

        // The content stays hidden until onPass supplies data and makes it visible, so the empty
        // shell is never shown.
        scrollView.setVisibility(View.INVISIBLE);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        mediaPlay = new MediaPlay();


        // The word and sentence cards share these params. layoutParams1 adds a bottom margin for
        // the tongue twister card, the last card above the button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtil.dip2px(12);
        layoutParams.rightMargin = DisplayUtil.dip2px(12);
        layoutParams.topMargin = DisplayUtil.dip2px(10);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.leftMargin = DisplayUtil.dip2px(12);
        layoutParams1.rightMargin = DisplayUtil.dip2px(12);
        layoutParams1.topMargin = DisplayUtil.dip2px(10);
        layoutParams1.bottomMargin = DisplayUtil.dip2px(10);

        cardViewWord = new CardView(getActivity());
        cardViewSentence = new CardView(getActivity());
        cardViewTwister = new CardView(getActivity());

        cardViewWord.setLayoutParams(layoutParams);
        cardViewSentence.setLayoutParams(layoutParams);
        cardViewTwister.setLayoutParams(layoutParams1);

        // The add order sets the on-screen order: words, sentences, twisters, then the practice
        // button added below them.
        linearLayoutPhoneme.addView(cardViewWord);
        linearLayoutPhoneme.addView(cardViewSentence);
        linearLayoutPhoneme.addView(cardViewTwister);


        // The button has a fixed 44dp height and a 12dp bottom margin that ends the list.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(44));
        layoutParams2.leftMargin = DisplayUtil.dip2px(12);
        layoutParams2.rightMargin = DisplayUtil.dip2px(12);
        layoutParams2.topMargin = DisplayUtil.dip2px(10);
        layoutParams2.bottomMargin = DisplayUtil.dip2px(12);

        textTest = new TextView(getActivity());
        textTest.setLayoutParams(layoutParams2);
        textTest.setTextColor(getResources().getColor(R.color.white));
        textTest.setTextSize(20);
        textTest.setText("练一练");
        textTest.setGravity(Gravity.CENTER);
        textTest.setBackgroundDrawable(SelectorUtil.createSelector(getActivity(), R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4)));
        linearLayoutPhoneme.addView(textTest);

        textTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pid is read at click time, so it reflects the value onPass last stored; the type
                // value 5 is passed on unchanged.
                Intent intent = new Intent(getActivity(), PhoneticWebActivity.class);
                intent.putExtra("title", "练一练");
                intent.putExtra("pid", pid);
                intent.putExtra("type", 5);
                startActivity(intent);
            }
        });
    }

    /**
     * Activity销毁。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared after stopping, so a second onDestroy does not stop the player
        // again.
        if (mediaPlay != null) {
            mediaPlay.playStop();
            mediaPlay = null;
        }
    }

    /**
     * Activity暂停。
     */
    @Override
    public void onPause() {
        super.onPause();

        // Pauses only if the video is playing; nothing here resumes it later.
        if (videoPlayer != null && videoPlayer.onIsPlaying()) {
            videoPlayer.onPause();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read from the resources, not from newConfig. Both branches touch textTest
        // and the code-built cards, so they require initData to have run and getView() to be
        // non-null.
        int mCurrentOrientation = getResources().getConfiguration().orientation;

        // 切换到竖屏
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardViewVideo.getLayoutParams();
            // Posting the scroll delays it until after the layout pass that requestLayout below
            // triggers, so getTop reflects the restored margins.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, cardViewVideo.getTop());
                }
            });

            // Restores the top, right and left margins that the landscape branch sets to zero.
            layoutParams.topMargin = DisplayUtil.dip2px(10);
            layoutParams.rightMargin = DisplayUtil.dip2px(12);
            layoutParams.leftMargin = DisplayUtil.dip2px(12);

            cardViewVideo.requestLayout();
            // Shows again every section that the landscape branch hides.
            cardViewWord.setVisibility(View.VISIBLE);
            cardViewSentence.setVisibility(View.VISIBLE);
            cardViewTwister.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.txt_view_video).setVisibility(View.VISIBLE);
            txtViewStep.setVisibility(View.VISIBLE);
            textTest.setVisibility(View.VISIBLE);

            if (surfaceVideoView != null) {
                surfaceVideoView.resetSurfaceView(mCurrentOrientation);
                surfaceVideoView.resetWindowSizeOnPortrait();
            }
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            // 切换到横屏
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardViewVideo.getLayoutParams();
            // Removing the margins lets the video card span the full width, and hiding every other
            // section leaves only the video visible.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.rightMargin = DisplayUtil.dip2px(0);
            layoutParams.leftMargin = DisplayUtil.dip2px(0);

            cardViewVideo.requestLayout();
            cardViewWord.setVisibility(View.GONE);
            cardViewSentence.setVisibility(View.GONE);
            cardViewTwister.setVisibility(View.GONE);
            getView().findViewById(R.id.txt_view_video).setVisibility(View.GONE);
            txtViewStep.setVisibility(View.GONE);
            textTest.setVisibility(View.GONE);

            if (surfaceVideoView != null) {
                surfaceVideoView.resetSurfaceView(mCurrentOrientation);

                if (videoPlayer != null) {
                    MediaPlayer mediaPlayer = videoPlayer.getMediaPlayer();
                    if (mediaPlayer != null) {
                        // The two swaps cancel out, so the call receives the video width first and
                        // the height second: a 1280x720 video gives bigWidth 720 and bigHeight
                        // 1280, and the call gets (1280, 720).
                        int bigWidth = mediaPlayer.getVideoHeight();
                        int bigHeight = mediaPlayer.getVideoWidth();
                        surfaceVideoView.resetWindowSizeOnLandscape(bigHeight, bigWidth);
                    }
                }
            }
        }
    }

    /**
     * 切换屏幕，保存当前状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Progress is saved only when a player exists; otherwise the key is absent and onCreate
        // falls back to 0.
        if (videoPlayer != null) {
            outState.putInt("ProgressPhoneticSignDetailFragment", videoPlayer.getProgress());
        }
    }

    /**
     * 跟activity通过接口传递音标信息及展示
     */
    @Override
    public void onPass(PhonemeDetail phonemeDetail) {


        if (phonemeDetail != null) {
            pid = phonemeDetail.getPhonemeId();

        }

        scrollView.setVisibility(View.VISIBLE);
        // Pronunciation methods arrive as HTML and are rendered with Html.fromHtml instead of
        // shown as raw tags.
        String step = phonemeDetail.getPronounceMethods();
        txtViewStep.setText(Html.fromHtml(step));


        // 视频
        surfaceVideoView = new SurfaceVideoView(getActivity(), getActivity());
        String videoUrl = phonemeDetail.getPronounceVideo();
        videoPlayer = new VideoPlayer(getActivity(), videoUrl);
        // The player and the view are wired to each other in both directions before inintMySurface
        // runs; setProgress applies the position restored in onCreate.
        videoPlayer.setSurfaceVideoViewListener(surfaceVideoView);
        videoPlayer.setProgress(progress);
        surfaceVideoView.setMediaOnPlayListener(videoPlayer);
        surfaceVideoView.inintMySurface(videoPlayer);
        LinearLayout linearLayoutContainer = (LinearLayout) getView().findViewById(R.id.ly_container);
        linearLayoutContainer.addView(surfaceVideoView);

        LinearLayout linearLayoutWord = new LinearLayout(getActivity());
        linearLayoutWord.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayoutSentence = new LinearLayout(getActivity());
        linearLayoutSentence.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayoutTwister = new LinearLayout(getActivity());
        linearLayoutTwister.setOrientation(LinearLayout.VERTICAL);

        // Each card gets one vertical column that holds its green title followed by its numbered
        // rows.
        cardViewWord.addView(linearLayoutWord);
        cardViewSentence.addView(linearLayoutSentence);
        cardViewTwister.addView(linearLayoutTwister);


        // One params object is shared by all three section titles, so changing it changes the
        // spacing of all three.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtil.dip2px(15);
        layoutParams.topMargin = DisplayUtil.dip2px(20);

        // 例词界面对象
        TextView textViewWord = new TextView(getActivity());
        textViewWord.setGravity(Gravity.LEFT | Gravity.TOP);
        textViewWord.setText("例词");
        textViewWord.setTextColor(getResources().getColor(R.color.yxt_green));
        textViewWord.setTextSize(18);
        textViewWord.setLayoutParams(layoutParams);

        // 例句界面对象
        TextView textViewSentence = new TextView(getActivity());
        textViewSentence.setText("例句");
        textViewSentence.setGravity(Gravity.LEFT | Gravity.TOP);
        textViewSentence.setLayoutParams(layoutParams);
        textViewSentence.setTextColor(getResources().getColor(R.color.yxt_green));
        textViewSentence.setTextSize(18);

        // 绕口令
        TextView textViewTwisters = new TextView(getActivity());
        textViewTwisters.setGravity(Gravity.LEFT | Gravity.TOP);
        textViewTwisters.setText("绕口令");
        textViewTwisters.setLayoutParams(layoutParams);
        textViewTwisters.setTextColor(getResources().getColor(R.color.yxt_green));
        textViewTwisters.setTextSize(18);


        linearLayoutWord.addView(textViewWord);
        linearLayoutSentence.addView(textViewSentence);
        linearLayoutTwister.addView(textViewTwisters);

        LinearLayout.LayoutParams layoutParamsWord = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(2));

        TextView textViewDash = new TextView(getActivity());
        textViewDash.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_dash_line));
        textViewDash.setLayoutParams(layoutParamsWord);
        // The dashed divider is drawn on a software layer; the version check guards setLayerType
        // on older platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            textViewDash.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        LinearLayout.LayoutParams layoutParamsLetter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsLetter.leftMargin = DisplayUtil.dip2px(15);
        layoutParamsLetter.topMargin = DisplayUtil.dip2px(10);
        layoutParamsLetter.bottomMargin = DisplayUtil.dip2px(3);

        // 会读单词
        TextView textViewReadLetter = new TextView(getActivity());
        // The letter line is split at the full-width colon. For "Letters：ee, ea" the title
        // "Letters：", colon included, gets 14dp and "ee, ea" gets 17dp, both in the yellow colour.
        String phoneme = phonemeDetail.getPronounceLetter();

        if (phoneme.contains("：")) {
            CharSequence letterTitle = phoneme.substring(0, phoneme.indexOf("：") + 1);
            CharSequence letterContent = phoneme.substring(phoneme.indexOf("：") + 1);

            SpannableString spanTitle = new SpannableString(letterTitle);
            AbsoluteSizeSpan absoluteSizeSpanTitle = new AbsoluteSizeSpan(14, true);
            spanTitle.setSpan(absoluteSizeSpanTitle, 0, letterTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString spanContent = new SpannableString(letterContent);
            AbsoluteSizeSpan absoluteSizeSpanContent = new AbsoluteSizeSpan(17, true);
            spanContent.setSpan(absoluteSizeSpanContent, 0, letterContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textViewReadLetter.setLayoutParams(layoutParamsLetter);
            textViewReadLetter.setTextColor(getResources().getColor(R.color.yellow_alphabet_normal));
            textViewReadLetter.setTextSize(17);
            textViewReadLetter.setText(spanTitle);
            textViewReadLetter.append(spanContent);

            linearLayoutWord.addView(textViewReadLetter);
            // textViewDash is added only together with the letter line. Without a colon, there is no
            // divider under the word title.
            linearLayoutWord.addView(textViewDash);

        }
        // i numbers the rows from 1. lastItem is true for every row but the final one, so dividers
        // go between rows: with three words, a divider follows rows 1 and 2 but not row 3.
        int i = 0;
        int length = 0;
        for (PhonemeWords phonemeWords : phonemeDetail.getWords()) {
            i += 1;
            length = phonemeDetail.getWords().size();
            boolean lastItem = true;
            if (i == length) {
                lastItem = false;
            }

            initCardData(phonemeWords.getContent(), phonemeWords.getVoice(), phonemeWords.getExplain(), i, linearLayoutWord, lastItem);
        }

        // i is reset so that sentences are numbered from 1 again.
        i = 0;
        for (PhonemeSentence phonemeSentence : phonemeDetail.getSentences()) {
            i += 1;
            length = phonemeDetail.getSentences().size();
            boolean lastItem = true;
            if (i == length) {
                lastItem = false;
            }

            initCardData(phonemeSentence.getContent(), phonemeSentence.getVoice(), phonemeSentence.getTranslation(), i, linearLayoutSentence, lastItem);
        }

        i = 0;
        // Tongue twisters reuse PhonemeSentence and show its translation as the second line, just
        // like the example sentences.
        for (PhonemeSentence phonemeSentence : phonemeDetail.getTongueTwisters()) {
            i += 1;
            length = phonemeDetail.getTongueTwisters().size();
            boolean lastItem = true;
            if (i == length) {
                lastItem = false;
            }

            initCardData(phonemeSentence.getContent(), phonemeSentence.getVoice(), phonemeSentence.getTranslation(), i, linearLayoutTwister, lastItem);
        }

    }

    /**
     * Builds one tappable row: its sequence number, then the content with a speaker icon and the
     * translation on a second line, all appended to the given card column; a dashed divider
     * follows only when lastItem is true.
     */
    private void initCardData(String wordContent, String wordVoice, String wordTranslate, int i, LinearLayout linearLayout, boolean lastItem) {
        LinearLayout linearLayoutWord1 = new LinearLayout(getActivity());
        linearLayoutWord1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutWord1.setBackgroundDrawable(SelectorUtil.createSelector(getActivity(), R.color.white, R.color.phonetic_green, 0));
        // The row stores its voice URL as its tag, and the listener reads it back from the clicked
        // view, so each row plays its own clip.
        linearLayoutWord1.setTag(wordVoice);
        linearLayoutWord1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                // mediaPlay is read from the field at click time, so every row shares one player
                // and a new tap switches it to the new URL.
                mediaPlay.setMediaUrl(getActivity(), url);
                mediaPlay.playMedia();
            }
        });


        LinearLayout.LayoutParams word_sequence_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        word_sequence_params.leftMargin = DisplayUtil.dip2px(12);
        word_sequence_params.topMargin = DisplayUtil.dip2px(12);

        TextView word_sequence = new TextView(getActivity());
        word_sequence.setGravity(Gravity.LEFT | Gravity.TOP);
        // Shown as "1.", "2." and so on, with the index passed by the caller.
        word_sequence.setText(i + ".");
        word_sequence.setLayoutParams(word_sequence_params);
        word_sequence.setTextColor(getResources().getColor(R.color.homework_check_font_gray_new));
        word_sequence.setTextSize(18);

        LinearLayout.LayoutParams word_content_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        word_content_params.leftMargin = DisplayUtil.dip2px(8);
        word_content_params.rightMargin = DisplayUtil.dip2px(10);
        word_content_params.topMargin = DisplayUtil.dip2px(12);
        word_content_params.bottomMargin = DisplayUtil.dip2px(12);

        TextView word_content = new TextView(getActivity());
        word_content.setLayoutParams(word_content_params);
        word_content.setTextColor(getResources().getColor(R.color.item_profile_edit));
        word_content.setTextSize(18);
        // A 1.2 spacing multiplier separates the content line from the translation line.
        word_content.setLineSpacing(0, 1.2f);

        // 插入一个icon
        Drawable drawable = getResources().getDrawable(R.drawable.en_alphabet_voice);
        // An ImageSpan draws nothing useful without bounds; the intrinsic size keeps the icon at
        // its natural dimensions.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // 第一个参数用于图文混排
        VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
        // The icon replaces only the third space (range 2 to 3), so two plain spaces separate the
        // content from the icon.
        SpannableString ss = new SpannableString("   ");
        ss.setSpan(imageSpan, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString wordContentRight = new SpannableString(wordTranslate);
        // The translation is styled gray and 15dp over its whole length; an empty translation
        // yields a zero-length range and adds nothing.
        wordContentRight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.homework_check_font_gray_new)), 0, wordTranslate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(15, true);
        wordContentRight.setSpan(absoluteSizeSpan, 0, wordTranslate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText must come before the appends: the HTML content, then the icon, a newline and the
        // translation, so "see" shows as "see  [icon]" with its translation below.
        word_content.setText(Html.fromHtml(wordContent));

        word_content.append(ss);
        word_content.append("\n");
        word_content.append(wordContentRight);


        linearLayoutWord1.addView(word_sequence);
        linearLayoutWord1.addView(word_content);


        LinearLayout.LayoutParams layoutParamsWord = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(2));

        TextView textView = new TextView(getActivity());
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_dash_line));
        textView.setLayoutParams(layoutParamsWord);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        linearLayout.addView(linearLayoutWord1);

        // lastItem is false only for the final row, so no divider is drawn after the last entry of
        // a card.
        if (lastItem) {
            linearLayout.addView(textView);
        }
    }

}
