/*
 * Runs a phonics lesson screen for one letter of a letter group: a grid of that letter's
 * pronunciations, a video, the pronunciation method, numbered example words and sentences, and a
 * button that opens a practice page. Picking a pronunciation in the grid, or another letter in the
 * popup, calls initListDataRequest. That method serves the content from pronounceContentlist when
 * the id is already cached, or else fetches and parses it through RequestUtil. Either way the
 * result comes back as a Message to handlerRequestResult, which updates the current letter or grid
 * highlight and then calls refreshData to rebuild the content views. Orientation changes switch
 * between a full layout and a video-only landscape layout, and the video position is saved across
 * recreation and applied when the player is first built.
 */
package com.tortator.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.tortator.adapter.PhonicsGridViewAdapter;
import com.tortator.adapter.PhonicsSingleGridViewAdapter;
import com.tortator.bean.LetterGroupInfo;
import com.tortator.bean.LetterInfo;
import com.tortator.bean.PhonemeSentence;
import com.tortator.bean.PhonemeWords;
import com.tortator.bean.PronounceContent;
import com.tortator.bean.PronounceInfo;
import com.tortator.core.RequestUtil;
import com.tortator.service.MediaPlay;
import com.tortator.util.SelectorUtil;
import com.tortator.util.VerticalImageSpan;
import com.altavio.youxuetong.R;
import com.ixvolin.mediaplayer.SurfaceVideoView;
import com.ixvolin.mediaplayer.VideoPlayer;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**自然拼读课程，教学主界面**/
public class PhonicsStudyActivity extends BaseActivity{

    /**
     * Message codes passed as `what`. Code 0 means a pronunciation was picked in the current
     * letter's grid, and code 1 means a letter was picked in the popup. The same code is used on
     * both the cached path and the network path, so the handler treats the two alike.
     */
    private final static int FUNC_GET_PRONOUNCE_INFO = 0;
    private final static int FUNC_GET_PRONOUNCEADAPTER_INFO = 1;
    private TextView titleTv;
    private TextView titleBtnTv;
    private GridView pronounceGridView;
    /**
     * Backing list of phonGridApter. refreshAdapter clears and refills this same list object, so
     * the adapter never needs to be replaced.
     */
    private ArrayList<PronounceInfo>  phonGridlist = new ArrayList<PronounceInfo>();//音标
    private PhonicsSingleGridViewAdapter phonGridApter;
    private ScrollView scrollView;
    private CardView cardViewVideo,cardViewWord,cardViewSentence;
    private LinearLayout linearLayoutPhoneme;
    private TextView txtViewStep;
    private SurfaceVideoView surfaceVideoView;
    private VideoPlayer videoPlayer;
    private PronounceContent pronounceContent;
    private MediaPlay mediaPlay;
    /**
     * Video position in the units VideoPlayer.getProgress uses, read back in onCreate after
     * recreation. refreshData applies it only when it first creates the player.
     */
    private int progress;
    /**
     * Cache of fetched content, searched by pronounceId before any request is made. Entries are
     * added only in the parse listener, and nothing in this class removes them.
     */
    private ArrayList<PronounceContent> pronounceContentlist = new ArrayList<PronounceContent>();
    private LetterGroupInfo letterGroupInfo = null;
    private TextView textTest;
    /**
     * Sent as the "pid" extra to the practice page. It is set from the letter id in onCreate and
     * again as soon as a letter is picked in the popup.
     */
    private int pid;//字母id


    private LetterInfo letterinfo = null;
    /**
     * Both content codes read a PronounceContent from the "content" key of the bundle. Code 0 then
     * moves the grid highlight to "pospronounce", while code 1 first switches the whole letter to
     * "posletter". Each then redraws the content. For code 100, msg.obj must be an Integer, since
     * a null or any other type throws on the cast here; a value of 0 shows the loading dialog.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle data =  msg.getData();
        switch (msg.what)
        {
            case FUNC_GET_PRONOUNCE_INFO:
                // A message without a bundle leaves the screen unchanged.
                if  (data == null) return;
                pronounceContent = (PronounceContent)data.get("content");
                int pos = data.getInt("pospronounce");
                if(null != pronounceContent){
                    // pos is the grid index of the chosen pronunciation: the clicked position, or
                    // 0 for the first request made in onCreate.
                    phonGridApter.changeState(pos);
                    refreshData(pronounceContent);
                }
                break;
            case FUNC_GET_PRONOUNCEADAPTER_INFO:
                if  (data == null) return;
                int posLetter = data.getInt("posletter");
                pronounceContent= (PronounceContent)data.get("content");
                if (null != pronounceContent){
                    // The popup always requests pronunciation index 0 of the new letter.
                    // refreshAdapter therefore resets the grid highlight to 0, which matches the
                    // content drawn next.
                    refreshAdapter(posLetter);
                    refreshData(pronounceContent);
                }
                break;
            case 100:
                int recode = (Integer)msg.obj;
                if (recode == 0)
                {
                    RequestUtil.showDialog(PhonicsStudyActivity.this, "正在加载数据...");
                }
                break;
        }
    }

    /**
     * Two paths lead to the same handler message. On a cache hit, a bundle with the same keys is
     * queued to weakRequestHandler right away. On a miss, a request body is built and RequestUtil
     * sends it with a listener that parses the reply. For example, tapping grid cell 2 gives
     * what=0, pospronounce=2 and posletter=-1, while picking letter 4 in the popup gives what=1,
     * pospronounce=-1 and posletter=4.
     */
    public void initListDataRequest(int what,String pronounceid,int pospronounce,int posletter){
        for(int i = 0;i< pronounceContentlist.size();i++){
            // Matching is by string equality on the pronounce id, and the first match wins.
            if(pronounceContentlist.get(i).getPronounceId().equals(pronounceid)){
                Message msg = new Message();
                msg.what = what;
                Bundle data = new Bundle();
                data.putInt("pospronounce",pospronounce);
                data.putInt("posletter",posletter);
                data.putSerializable("content",pronounceContentlist.get(i));
                msg.setData(data);
                weakRequestHandler.sendMessage(msg);
                // Returning here means a cached id never triggers a request.
                return;
            }
        }
        // The body is built by concatenation as single-quoted key/value pairs: the operator id and
        // type from RequestUtil, plus the requested pronounce id.
        String request = "{" +
                "'operatorId':'"+ RequestUtil.getRoleId()+"'," +
                "'operatorType':'"+RequestUtil.getRoleType()+"'," +
                "'pronounceId':'"+pronounceid+"'"+
                "}";

        // Turns the reply into a bundle shaped like the cached path's bundle. When the reply has
        // no "pronounceContent" key, it returns null and nothing is cached.
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jobj) throws Exception {
                if(!jobj.has("pronounceContent")){
                    return null;
                }
                JSONObject jsonObject  = jobj.getJSONObject("pronounceContent");
                PronounceContent pronounceContent = new PronounceContent();
                pronounceContent.setPronounceId(jsonObject.getString("pronounceId"));
                pronounceContent.setPronounceMethods(jsonObject.getString("pronounceMethods"));
                pronounceContent.setPronounceVideo(jsonObject.getString("pronounceVideo"));
                // Each sentence must carry content, id, translation and voice, and each word must
                // carry content, id, explain and voice. The JSONObject getters throw when a key is
                // missing or has the wrong type, and onParse passes that exception out to its
                // caller.
                JSONArray jsonArray = jsonObject.getJSONArray("sentences");
                ArrayList<PhonemeSentence> phonemeSentences = new ArrayList<PhonemeSentence>();
                for(int i = 0;i<jsonArray.length();i++){
                    PhonemeSentence phonemeSentence = new PhonemeSentence();
                    JSONObject j = jsonArray.getJSONObject(i);
                    phonemeSentence.setContent(j.getString("content"));
                    phonemeSentence.setId(j.getInt("id"));
                    phonemeSentence.setTranslation(j.getString("translation"));
                    phonemeSentence.setVoice(j.getString("voice"));
                    phonemeSentences.add(phonemeSentence);
                }
                pronounceContent.setSentences(phonemeSentences);

                JSONArray jsonArray1 = jsonObject.getJSONArray("words");
                ArrayList<PhonemeWords> phonemeWordss = new ArrayList<PhonemeWords>();
                for(int i = 0;i<jsonArray1.length();i++){
                    PhonemeWords phonemeWords = new PhonemeWords();
                    JSONObject j = jsonArray1.getJSONObject(i);
                    phonemeWords.setContent(j.getString("content"));
                    phonemeWords.setId(j.getInt("id"));
                    phonemeWords.setExplain(j.getString("explain"));
                    phonemeWords.setVoice(j.getString("voice"));
                    phonemeWordss.add(phonemeWords);
                }
                pronounceContent.setWords(phonemeWordss);
                Bundle data = new Bundle();
                data.putSerializable("content",pronounceContent);
                // The positions come from the enclosing method's parameters, so a reply carries
                // the indices that were current when the request was made.
                data.putInt("pospronounce",pospronounce);
                data.putInt("posletter",posletter);
                // The content is cached before the bundle is returned, so picking the same
                // pronunciation again takes the cached path.
                pronounceContentlist.add(pronounceContent);
                return data;
            }
        };
        // The reply is delivered to the handler under the same `what` code, which is why one
        // handler covers both paths.
        RequestUtil.getRequestData(weakRequestHandler,"ttl/letter/pronounce/content",request,what,listener);
    }

    /**
     * A field initializer runs during construction, so the handler exists before onCreate uses it,
     * even though it is declared below the methods.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * The intent extras "lettergroup" and "letter" must be read before initView, which uses both
     * of them. The first request asks for the letter's first pronunciation with grid index 0 and
     * no letter index (-1). pid comes from Integer.valueOf on the letter id, which throws
     * NumberFormatException if the id is not numeric.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_phonics_study);
        // A non-null bundle means the activity is being recreated. getInt returns 0 when
        // "Progress" was never saved.
        if(savedInstanceState != null){
            this.progress = savedInstanceState.getInt("Progress");
            Log.i("savedInstanceState",progress+"");
        }
        Intent intent = this.getIntent();
        if (intent != null) {
            letterGroupInfo = (LetterGroupInfo) intent.getSerializableExtra("lettergroup");
            letterinfo = (LetterInfo) intent.getSerializableExtra("letter");
            initView();
            initData();
            // Index 0 requires the letter to have at least one pronunciation; an empty list throws
            // IndexOutOfBoundsException.
            initListDataRequest(FUNC_GET_PRONOUNCE_INFO,
                    letterinfo.getPronounces().get(0).getPronounceId(),0, -1);
            pid = Integer.valueOf(letterinfo.getLetterId());
        }
    }

    /**
     * Binds the top bar and the pronunciation grid, then builds the word card, the sentence card
     * and the practice button in code. They are added to ly_phoneme once, in that order.
     */
    private void initView()
    {
        pronounceGridView = (GridView) findViewById(R.id.pronounGridView);
        titleBtnTv= (TextView) findViewById(R.id.tvButton);
        titleTv = (TextView) findViewById(R.id.tvTopBarTitle);
        ImageView btnTopBarLeft = (ImageView) findViewById(R.id.btnTopBarLeft);
        btnTopBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhonicsStudyActivity.this.finish();
            }
        });
        // The title shows the group name followed by a colon. The button next to it shows the
        // current letter and opens the letter popup.
        titleTv.setText(letterGroupInfo.getGroupName()+":");
        titleBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindows(v,letterGroupInfo.getLetters());
            }
        });
        titleBtnTv.setText(letterinfo.getLetterName());
        // The grid starts with the current letter's pronunciations.
        phonGridlist.addAll(letterinfo.getPronounces());

        phonGridApter = new PhonicsSingleGridViewAdapter(this,phonGridlist);
        pronounceGridView.setAdapter(phonGridApter);
        pronounceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes letterinfo's pronunciations. refreshAdapter refills
                // phonGridlist from the same letterinfo it assigns, so grid cells and this list
                // stay aligned after a letter switch.
                initListDataRequest(FUNC_GET_PRONOUNCE_INFO,
                        letterinfo.getPronounces().get(position).getPronounceId(),position, -1);
            }
        });

        scrollView = (ScrollView) findViewById(R.id.sc_video);
        cardViewVideo = (CardView) findViewById(R.id.card_view_video);
        linearLayoutPhoneme = (LinearLayout) findViewById(R.id.ly_phoneme);
        txtViewStep = (TextView) findViewById(R.id.txt_view_step);

        mediaPlay = new MediaPlay();

        // Both cards have 12dp side margins and a 10dp top margin. Only the sentence card
        // (params2) also has a 10dp bottom margin, which sets the gap above the practice button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtil.dip2px(12);
        params.rightMargin = DisplayUtil.dip2px(12);
        params.topMargin = DisplayUtil.dip2px(10);


        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.leftMargin = DisplayUtil.dip2px(12);
        params2.rightMargin = DisplayUtil.dip2px(12);
        params2.topMargin = DisplayUtil.dip2px(10);
        params2.bottomMargin = DisplayUtil.dip2px(10);

        cardViewWord = new CardView(this);
        cardViewSentence = new CardView(this);

        cardViewWord.setLayoutParams(params);
        cardViewSentence.setLayoutParams(params2);

        // The cards are attached only here; refreshData replaces just their children.
        linearLayoutPhoneme.addView(cardViewWord);
        linearLayoutPhoneme.addView(cardViewSentence);

        // The practice button has a fixed height of 44dp, with a 12dp bottom margin that ends the
        // scroll content.
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(44));
        params3.leftMargin = DisplayUtil.dip2px(12);
        params3.rightMargin = DisplayUtil.dip2px(12);
        params3.topMargin = DisplayUtil.dip2px(10);
        params3.bottomMargin = DisplayUtil.dip2px(12);

        textTest = new TextView(this);
        textTest.setLayoutParams(params3);
        textTest.setTextColor(getResources().getColor(R.color.white));
        textTest.setTextSize(20);
        textTest.setText("练一练");
        textTest.setGravity(Gravity.CENTER);
        // The background is a state selector built by SelectorUtil from the normal and pressed
        // green colours.
        textTest.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.green_alphabet_normal, R.color.green_alphabet_pressed,
                DisplayUtil.dip2px(4)));
        linearLayoutPhoneme.addView(textTest);

        textTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pid is whichever letter was picked most recently, which can be ahead of the
                // letter shown if its content has not arrived yet.
                Intent intent = new Intent(PhonicsStudyActivity.this, PhoneticWebActivity.class);
                intent.putExtra("title", "练一练");
                intent.putExtra("pid", pid);
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });

    }

    /**
     * On the first call it creates the video view inside ly_container, builds the player with the
     * saved progress and links view and player in both directions. Later calls only swap the video
     * URL. It then sets the video card's visibility and rebuilds both cards from the new content.
     */
    public void refreshData(PronounceContent pronounceContent){
        // videoPlayer is null only until the first content arrives, so the restored progress
        // affects only the first video.
        if (videoPlayer == null) {
            surfaceVideoView = new SurfaceVideoView(this,this);
            LinearLayout linearLayoutContainer = (LinearLayout) findViewById(R.id.ly_container);
            linearLayoutContainer.addView(surfaceVideoView);
            videoPlayer = new VideoPlayer(this,pronounceContent.getPronounceVideo());
            videoPlayer.setSurfaceVideoViewListener(surfaceVideoView);
            videoPlayer.setProgress(progress);
            surfaceVideoView.setMediaOnPlayListener(videoPlayer);
            surfaceVideoView.inintMySurface(videoPlayer);
        } else {
            videoPlayer.resetUrl(pronounceContent.getPronounceVideo());
        }
        // isBlank is true for null, empty or whitespace-only URLs, and in that case the whole
        // video card is hidden.
        if(StringUtils.isBlank(pronounceContent.getPronounceVideo())){
            findViewById(R.id.card_view_video).setVisibility(View.GONE);
        }else{
            findViewById(R.id.card_view_video).setVisibility(View.VISIBLE);
        }
        // Clearing the cards first stops old rows from piling up when another pronunciation is
        // chosen.
        cardViewWord.removeAllViews();
        cardViewSentence.removeAllViews();

        // pronounceMethods is treated as HTML, so markup in it is rendered rather than shown as
        // text.
        txtViewStep.setText(Html.fromHtml(pronounceContent.getPronounceMethods()));

        LinearLayout linearLayoutWord = new LinearLayout(this);
        linearLayoutWord.setOrientation(LinearLayout.VERTICAL);
        LinearLayout linearLayoutSentence = new LinearLayout(this);
        linearLayoutSentence.setOrientation(LinearLayout.VERTICAL);

        cardViewWord.addView(linearLayoutWord);
        cardViewSentence.addView(linearLayoutSentence);

        // Both section headers share these margins: 15dp left, 20dp top and 15dp bottom.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtil.dip2px(15);
        params.topMargin = DisplayUtil.dip2px(20);
        params.bottomMargin = DisplayUtil.dip2px(15);

        TextView textWord = new TextView(this);
        textWord.setGravity(Gravity.TOP | Gravity.LEFT);
        textWord.setText("例词");
        textWord.setTextColor(getResources().getColor(R.color.yxt_green));
        textWord.setTextSize(18);
        textWord.setLayoutParams(params);
        TextView textEx = new TextView(this);
        textEx.setText("例句");
        textEx.setGravity(Gravity.TOP | Gravity.LEFT);
        textEx.setLayoutParams(params);
        textEx.setTextColor(getResources().getColor(R.color.yxt_green));
        textEx.setTextSize(18);

        linearLayoutWord.addView(textWord);
        linearLayoutSentence.addView(textEx);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(2));
        TextView textViewDash = new TextView(this);
        textViewDash.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_dash_line));
        textViewDash.setLayoutParams(params1);
        // setLayerType exists from API 11, so the dashed divider is drawn on a software layer only
        // on those versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            textViewDash.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        linearLayoutWord.addView(textViewDash);

        TextView textViewDash1 = new TextView(this);
        textViewDash1.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_dash_line));
        textViewDash1.setLayoutParams(params1);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            textViewDash1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        linearLayoutSentence.addView(textViewDash1);

        // count gives 1-based row numbers and marks the last row so it gets no trailing divider.
        // With three words, the rows read 1., 2. and 3., with dividers after rows 1 and 2 only. An
        // empty list leaves just the header and its divider.
        int count = 0;
        for (PhonemeWords words : pronounceContent.getWords()) {
            count++;
            boolean b = true;
            if (count == pronounceContent.getWords().size()) {
                b = false;
            }
            initCardData(words.getContent(), words.getVoice(), words.getExplain(),
                    count, linearLayoutWord, b);
        }

        int count1 = 0;
        for (PhonemeSentence sentence : pronounceContent.getSentences()) {
            count1++;
            boolean b = true;
            if (count1 == pronounceContent.getSentences().size()) {
                b = false;
            }
            initCardData(sentence.getContent(), sentence.getVoice(), sentence.getTranslation(),
                    count1, linearLayoutSentence, b);
        }
    }

    /**
     * Builds one tappable row: the number, the HTML text, a speaker icon, a line break, then the
     * secondary text in smaller grey type. Every row plays its audio through the single shared
     * mediaPlay.
     */
    private void initCardData(String resource, String voiceUrl, String translation,
                              final int index, LinearLayout linearLayout, boolean b) {
        LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.white, R.color.phonetic_green, 0));
        // The voice URL is kept on the view and read back from the clicked view, so the click
        // handler never depends on loop variables.
        linearLayout1.setTag(voiceUrl);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                mediaPlay.setMediaUrl(PhonicsStudyActivity.this, url);
                mediaPlay.playMedia();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtil.dip2px(12);
        params.topMargin = DisplayUtil.dip2px(12);

        TextView textNumber = new TextView(this);
        textNumber.setGravity(Gravity.TOP | Gravity.LEFT);
        textNumber.setText(index + ".");
        textNumber.setLayoutParams(params);
        textNumber.setTextColor(getResources().getColor(R.color.homework_check_font_gray_new));
        textNumber.setTextSize(18);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.leftMargin = DisplayUtil.dip2px(8);
        params1.rightMargin = DisplayUtil.dip2px(10);
        params1.topMargin = DisplayUtil.dip2px(12);
        params1.bottomMargin = DisplayUtil.dip2px(12);

        TextView textWord = new TextView(this);
        textWord.setLayoutParams(params1);
        textWord.setTextColor(getResources().getColor(R.color.item_profile_edit));
        textWord.setTextSize(18);
        textWord.setLineSpacing(0f, 1.2f);

        Drawable drawable = getResources().getDrawable(R.drawable.en_alphabet_voice);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        VerticalImageSpan verticalImageSpan = new VerticalImageSpan(drawable);

        // The icon replaces the third of three spaces (range 2 to 3), which leaves a two-space gap
        // between the text and the icon.
        SpannableString spanText = new SpannableString("   ");
        spanText.setSpan(verticalImageSpan, 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // translation must not be null, because length() is called on it for both spans.
        SpannableString spanSub = new SpannableString(translation);
        spanSub.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.homework_check_font_gray_new)),
                0, translation.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With dip set to true the size is 15dp, against 18 for the main text.
        spanSub.setSpan(new AbsoluteSizeSpan(15, true), 0, translation.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText followed by the appends yields: text, icon, newline, translation.
        textWord.setText(Html.fromHtml(resource));
        textWord.append(spanText);
        textWord.append("\n");
        textWord.append(spanSub);

        linearLayout1.addView(textNumber);
        linearLayout1.addView(textWord);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(2));
        TextView textViewDash = new TextView(this);
        textViewDash.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_dash_line));
        textViewDash.setLayoutParams(params2);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            textViewDash.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        linearLayout.addView(linearLayout1);
        // When b is false, this is the last row of its list and no divider follows it.
        if(b) {
            linearLayout.addView(textViewDash);
        }
    }



    private void initData ()
    {}

    /**
     * Stops any word or sentence audio and drops the player reference, so the row click handler
     * must not run after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mediaPlay != null){
            mediaPlay.playStop();
            mediaPlay = null;
        }
    }


    /**
     * Shows the group's letters in a centered popup, with the current letter's name in its header.
     * Picking a letter requests that letter's first pronunciation under code 1 and updates pid at
     * once, while letterinfo changes only when the handler receives the content. The window is
     * dimmed to 0.5 while the popup is open, and the dismiss listener restores it.
     */
    private void popWindows(View v,ArrayList<LetterInfo> list){

        //定义一个弹出框
        LayoutInflater inflater = LayoutInflater.from(this);
        View popLay = inflater.inflate(R.layout.en_activity_phonics_popview, null);


        final PopupWindow popWnd = new PopupWindow(this.getApplicationContext());
        popWnd.setContentView(popLay);
        popWnd.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        GridView gridView = (GridView) popLay.findViewById(R.id.popgridView);

        // Tapping the closeLear area closes the popup without changing the letter.
        LinearLayout popWindowLayout = (LinearLayout)popLay.findViewById(R.id.closeLear);
        TextView diplaytv=(TextView)popLay.findViewById(R.id.displaytv);
        diplaytv.setText(letterinfo.getLetterName());
        diplaytv.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(10), Color.parseColor("#3cad6b"), 0, 0));
        popWindowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });

        PhonicsGridViewAdapter adapter = new PhonicsGridViewAdapter(this,list,1);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes letterGroupInfo.getLetters(), which is the same list given
                // to the adapter at the popup click. The chosen letter needs at least one
                // pronunciation.
                initListDataRequest(FUNC_GET_PRONOUNCEADAPTER_INFO,
                        letterGroupInfo.getLetters().get(position).getPronounces().get(0).getPronounceId(), -1, position);

                pid = Integer.valueOf(letterGroupInfo.getLetters().get(position).getLetterId());
                popWnd.dismiss();
            }
        });


        // Focusable and outside-touchable let a tap outside the popup close it.
        popWnd.setFocusable(true);
        popWnd.setOutsideTouchable(true);
        popWnd.setBackgroundDrawable(null);
        popWnd.showAtLocation(v, Gravity.CENTER, 0, 0);
        // The window is dimmed after the popup is shown, and the dismiss listener registered next
        // brings it back to full opacity.
        BackgroudAlpha(0.5f);
        popWnd.setOnDismissListener(new popupwindowdismisslistener());
    }



    /**
     * Makes the letter at pos the current letter. The grid's list is refilled in place, the title
     * button is renamed, and the highlight returns to cell 0.
     */
    private void refreshAdapter(int pos){
        letterinfo = letterGroupInfo.getLetters().get(pos);
        phonGridlist.clear();
        phonGridlist.addAll(letterinfo.getPronounces());
        titleBtnTv.setText(letterinfo.getLetterName());
        phonGridApter.changeState(0);
    }

    class popupwindowdismisslistener implements PopupWindow.OnDismissListener
    {
        @Override
        public void onDismiss()
        {
            BackgroudAlpha(1f);
        }
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it behind the popup and 1 restores it.
     */
    private void BackgroudAlpha(float alpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Android calls this only when the activity declares that it handles orientation changes;
     * otherwise it is recreated and the Progress bundle path is used. Portrait restores the card
     * margins and every section, then scrolls to the video. Landscape removes the margins, hides
     * everything but the video, and sizes the surface to the video's own dimensions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Configuration configuration = getResources().getConfiguration();
        int id = configuration.orientation;

        if (id == Configuration.ORIENTATION_PORTRAIT) {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardViewVideo.getLayoutParams();

            // Posting delays the scroll until after the pending layout pass, so getTop reflects
            // the new layout.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, cardViewVideo.getTop());
                }
            });

            layoutParams.topMargin = DisplayUtil.dip2px(10);
            layoutParams.rightMargin = DisplayUtil.dip2px(12);
            layoutParams.leftMargin = DisplayUtil.dip2px(12);
            cardViewVideo.requestLayout();

            cardViewWord.setVisibility(View.VISIBLE);
            cardViewSentence.setVisibility(View.VISIBLE);
            findViewById(R.id.txt_view_video).setVisibility(View.VISIBLE);
            txtViewStep.setVisibility(View.VISIBLE);

            findViewById(R.id.topNavigationBar).setVisibility(View.VISIBLE);
            findViewById(R.id.pronounGridView).setVisibility(View.VISIBLE);

            textTest.setVisibility(View.VISIBLE);
            if (surfaceVideoView != null) {
                surfaceVideoView.resetSurfaceView(id);
                surfaceVideoView.resetWindowSizeOnPortrait();

            }
        } else if (id == Configuration.ORIENTATION_LANDSCAPE) {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardViewVideo.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.rightMargin = DisplayUtil.dip2px(0);
            layoutParams.leftMargin = DisplayUtil.dip2px(0);
            cardViewVideo.requestLayout();

            cardViewWord.setVisibility(View.GONE);
            cardViewSentence.setVisibility(View.GONE);

            findViewById(R.id.txt_view_video).setVisibility(View.GONE);
            txtViewStep.setVisibility(View.GONE);

            findViewById(R.id.topNavigationBar).setVisibility(View.GONE);
            findViewById(R.id.pronounGridView).setVisibility(View.GONE);
            textTest.setVisibility(View.GONE);


            // The surface and player exist only after the first content has been drawn, so
            // landscape before that changes only the layout.
            if (surfaceVideoView != null) {
                surfaceVideoView.resetSurfaceView(id);
                if (videoPlayer != null) {
                    MediaPlayer mediaPlayer = videoPlayer.getMediaPlayer();
                    if (mediaPlayer != null) {
                        // MediaPlayer reports 0 for both dimensions when the size is not yet known
                        // or there is no video track.
                        int videoHeight = mediaPlayer.getVideoHeight();
                        int videoWidth = mediaPlayer.getVideoWidth();
                        surfaceVideoView.resetWindowSizeOnLandscape(videoWidth, videoHeight);
                    }
                }
            }
        }
    }
    /**
     * Stores the player's position under "Progress", which onCreate reads back when the activity
     * is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoPlayer != null) {
            outState.putInt("Progress",videoPlayer.getProgress());
        }
    }

    /**
     * Runs after onStart, by which time onCreate has already read "Progress" from this same
     * bundle. It writes the player's current position into that bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (videoPlayer != null) {
            savedInstanceState.putInt("Progress",videoPlayer.getProgress());
        }
    }
}
