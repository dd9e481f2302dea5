/*
 * Binds a list of EngWord entries to rows showing spelling, sound mark and meaning, and expands a
 * row whose isClick is set with its position label and, for memorised words, a method, example
 * sentence and picture fetched through WordManagerService. Tapping a row's spelling or speaker
 * icon toggles playback of a local mp3, while a Timer posts ticks to a Handler that cycles that
 * row's speaker icon through three frames. isPlaying, lastPlayPosition, picIndex and timer are
 * shared by onClick, playAudio, stopPlay, the completion callback and the Handler. Icons are only
 * redrawn once setListView has been called.
 */
package com.tortator.word;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.core.MyApplication;
import com.gartatra.service.MusicPlayService;
import com.tortator.dao.bean.EngWord;
import com.tortator.dao.bean.EngWordExample;
import com.tortator.dao.bean.EngWordMemory;
import com.tortator.dao.bean.EngWordMemorySplit;
import com.tortator.service.MediaPlay;
import com.tortator.service.WordManagerService;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class ListviewAdapter extends BaseAdapter implements View.OnClickListener {
	
	private EngWordExample wordExample;
	private static final String TAG = "SoundListview";
	private ListView mListView;
	/**
	 * Speaker icon frames; updateItem shows frame (n-1)%3 for tick n, and index 2 doubles as the
	 * idle icon.
	 */
	private int[] audioPlays = { R.drawable.en_word_read_voice_one,
			R.drawable.en_word_read_voice_two, R.drawable.en_word_read_voice_normal };
	/**
	 * Separate player for example sentences, so sentence playback leaves isPlaying, the timer and
	 * the word icons untouched.
	 */
	private MediaPlay mediaPlay = new MediaPlay();
	private WordManagerService wordService;
	private MediaPlay mediaPlayAudio;
	private MusicPlayService mService;
	private MyApplication application;
	private List<EngWord> list;
	private boolean isPlaying;
	/**
	 * -1 until the first tap, so the first tap has no previous icon to reset.
	 */
	private int lastPlayPosition = -1;
	private int lastDurationPosition;
	/**
	 * Static so the static ViewHolder can load its font; each constructor call overwrites it.
	 */
	private static Context context;
	private ILoudspeakerListener iLoudspeakerListener;
	private int markIndex;
	private int indexRemember;
	/**
	 * Incremented by every tick and by completion and not reset between plays; only its value mod
	 * 3 picks the frame.
	 */
	private int picIndex;
	public ListviewAdapter(Context context, List<EngWord> list,
			ILoudspeakerListener iLoudspeakerListener) {
		super();
		ListviewAdapter.context = context;
		this.list = list;
		this.iLoudspeakerListener=iLoudspeakerListener;
		application=(MyApplication) context.getApplicationContext();
		mService = application.getmService();
		wordService = new WordManagerService();
		mediaPlayAudio = new MediaPlay();
	}
	public ListView getListView() {
		return mListView;
	}

	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}
	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the EngWord.
		return position;
	}
	private ImageView imgPic;
	MyRememberClickListener myRememberClickListener;
	public MyRememberClickListener getMyRememberClickListener() {
		return myRememberClickListener;
	}
	public void setMyRememberClickListener(
			MyRememberClickListener myRememberClickListener) {
		this.myRememberClickListener = myRememberClickListener;
	}
	private Timer timer;
	TimerTask task;
	ViewHolder viewHolder;  
	
	private String  [] txts ={"word+mark+explain","method","sentence","picurl"};
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		 //如果缓存convertView为空，则需要创建View  
		 
		 if(convertView == null) { 
			 convertView = LayoutInflater.from(context).inflate(R.layout.item_read, null);  
			 viewHolder = new ViewHolder(convertView);
			 convertView.setTag(viewHolder);
			 }else{
			 viewHolder = (ViewHolder) convertView.getTag();
			 }
		// Recycled rows keep earlier state, so texts, listeners, tags, colours and the icon are
		// reset here before the expanded case overrides them.
		viewHolder.textSpell.setText(list.get(position).getWordName());
		viewHolder.textExplain.setText(list.get(position).getWordExplain());
		viewHolder.txtSoundmark.setText(list.get(position)
				.getWordMark() == null ? ""
				: list.get(position).getWordMark());
		viewHolder.textSpell.setOnClickListener(this);
		viewHolder.imgWordSound.setOnClickListener(this);
		viewHolder.txtExampleSentence.setOnClickListener(this);
		// These tags carry the position that onClick reads to find the word's audio.
		viewHolder.textSpell.setTag(position);
		viewHolder.imgWordSound.setTag(position);
		viewHolder.linearLayoutTop.setBackgroundColor(Color.parseColor("#f8f8f8"));
		viewHolder.txtSoundmark
				.setTextColor(context.getResources().getColor(
						R.color.eng_phonics_text_black));
		viewHolder.textSpell
				.setTextColor(context.getResources().getColor(
						R.color.eng_phonics_text_black));
		viewHolder.imgWordSound
				.setImageResource(R.drawable.en_word_read_voice_pressed);
		if (list.get(position).isClick()) {
			viewHolder.linearLayout.setVisibility(LinearLayout.VISIBLE);
			viewHolder.linearLayoutTop.setBackgroundColor(Color.parseColor("#ffffff"));
			viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			viewHolder.txtSoundmark
					.setTextColor(context
							.getResources()
							.getColor(
									com.altavio.youxuetong.R.color.word_read_green));
			viewHolder.textSpell
					.setTextColor(context.getResources().getColor(
							com.altavio.youxuetong.R.color.word_read_green));
			viewHolder.imgWordSound
					.setImageResource(R.drawable.en_word_read_voice_normal);
			// For position 2 in a list of 10 the label is "3/10": "3" spans 0..1 in green and
			// "/10" spans 1..4 in black.
			String txt = (position + 1) + "";
			String txt2 = "/" + list.size();
			SpannableString spanText = new SpannableString(txt + txt2);
			spanText.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(com.altavio.youxuetong.R.color.word_read_green)), 0,
					txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.eng_phonics_text_black)), txt.length(),
					txt.length() + txt2.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.txtSeq.setText(spanText);
			viewHolder.txtSeq.setVisibility(LinearLayout.VISIBLE);
			// Only the value "1" fills the memory panel; any other value hides it.
			if(list.get(position).getIsMemory().equals("1")){
				viewHolder.linearLayout.setVisibility(LinearLayout.VISIBLE);
				try {
					// Both lookups run on every bind of an expanded row; any failure is caught and
					// printed, and the remaining panel fields are not set.
					EngWordMemory memory=	wordService.getEngWordMemoriesByWordId(list.get(position).getId());
					EngWordExample wordExample=wordService.getWordExampleByWordId(list.get(position).getId());
					viewHolder.txtPhrase.setText(memory.getCnMethod());
					viewHolder.txtExampleSentence.setText(wordExample.getEnContent()+"\n");
					// The tag holds the sentence audio URL that onClick plays when the sentence is
					// tapped.
					viewHolder.txtExampleSentence.setTag("http://audio.vocab.example/a/"+wordExample.getPath()+"/"+wordExample.getVoiceCode()+".mp3");
					if(wordExample.getCnContent()!=null){
						SpannableString spanText2 = new SpannableString(wordExample.getCnContent());
						spanText2.setSpan(new ForegroundColorSpan(context.getResources()
								.getColor(R.color.eng_phonics_text_black)), 0,
								wordExample.getCnContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						viewHolder.txtExampleSentence.append(spanText2);
					}
					
					String imgUrl="http://img.vocab.example/ttladmin/file/word/pic/"+memory.getImg();
					ImageLoader.getInstance().displayImage(
							imgUrl, viewHolder.imgExamplePic);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{
				viewHolder.linearLayout.setVisibility(LinearLayout.GONE);
			}
			Log.e(TAG, "click");
		}else{
			viewHolder.linearLayout.setVisibility(LinearLayout.GONE);
			viewHolder.txtSeq.setVisibility(LinearLayout.GONE);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_word_voice:
		case R.id.txt_spell:
			// The file is looked up on external storage under Youxuetong/English, named by the
			// word's voice code.
			int position = (Integer) v.getTag();
			String word = list.get(position).getVoiceCode();
			String path = Environment.getExternalStorageDirectory()
			+ File.separator + "Youxuetong/English/" + word + ".mp3";
			// Switching rows: if the old row still plays, its flag is cleared and timer cancelled
			// first, so updateItem draws its idle icon; playAudio then flips isPlaying back to
			// true for the new file.
			if (lastPlayPosition != position) {
				if (lastPlayPosition != -1) {
					// 切换并播放
					if (isPlaying) {
						isPlaying = !isPlaying;
						timer.cancel();
						updateItem(lastPlayPosition, 2);
					}
				}
				lastPlayPosition = position;
				playAudio(position, path);
			} else {
				// 点击继续或播放
				playAudio(position, path);
			}
			// Runs on every tap, whether playback just started or stopped.
			iLoudspeakerListener.onClicks(v);
			Log.e("txtSpell", "isClick");
			break;
		case R.id.txt_example_sentence:
		
			// Clearing the completion listener means nothing reacts when the sentence ends.
			mediaPlay.setMediaUrl(context, (String) v.getTag());
			mediaPlay.setMyCompletionListener(null);
			mediaPlay.playMedia();
			
			Log.e("txt_example_sentence", "isClick"+(String) v.getTag());
			break;
		default:
			break;
		}

	}

	// Colours the syllable at markIndex in both the spelling line and the sound mark line
	private SpannableString getClickableSpan(String s, int markIndex  ) {

		// Text without "[" comes back with no spans at all.
		if (!s.contains("[")) {
			SpannableString spannableString = new SpannableString(s);
			return spannableString;
		}
		// Expected form: comma-separated spelling syllables, a newline, then bracketed
		// comma-separated sound syllables, e.g. "ap,ple\n[ap,pl]".
		String[] t = Pattern.compile("[\n]").split(s);
		String[] spells = Pattern.compile("[,]").split(t[0]);
		String[] sounds = Pattern.compile("[,]").split(t[1]);
		// Offsets below count characters of this comma-free text; the example becomes
		// "apple\n[appl]".
		String wordString = s.replace(",", "");
		SpannableString spannableString = new SpannableString(wordString);
		spannableString.setSpan(new TypefaceSpan("default"), 0,
				wordString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// spellIndex[i] is where syllable i starts; for the example it is {0,2,5}.
		int[] spellIndex = new int[spells.length + 1];
		spellIndex[0] = 0;
		for (int i = 1; i <= spells.length; i++) {
			spellIndex[i] = spellIndex[i - 1] + spells[i - 1].length();
		}
		int[] soundIndex = new int[sounds.length + 1];
		// The +2 skips the newline and "[": the example gives {7,9,11}, so markIndex 0 colours
		// "ap" at 0..2 and 7..9.
		soundIndex[0] = spellIndex[spells.length] + 2;
		for (int i = 1; i <= sounds.length; i++) {
			String removeRF = "[";
			String removeRL = "]";
			String sound = sounds[i - 1].replace(removeRF, "").replace(
					removeRL, "");
			soundIndex[i] = soundIndex[i - 1] + sound.length();
		}
		if (markIndex == -1) {

			String fg_color = "#323232";

			spannableString.setSpan(new ForegroundColorSpan(Color
					.parseColor(fg_color)), 0, wordString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (markIndex < spells.length) {

			spannableString.setSpan(new ForegroundColorSpan(Color.RED),
					spellIndex[markIndex], spellIndex[markIndex + 1],
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(Color.RED),
					soundIndex[markIndex], soundIndex[markIndex + 1],
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else if (markIndex == spells.length) {

			// A markIndex equal to the syllable count colours the whole spelling plus newline
			// (0..6) and the sound letters inside the brackets (7..11).
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0,
					wordString.indexOf("["), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(Color.RED),
					wordString.indexOf("[") + 1, wordString.indexOf("]"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		// A markIndex above the syllable count leaves only the typeface span.
		return spannableString;

	}

	/**
	 * Redraws only the speaker icon of an on-screen row instead of rebinding through getView,
	 * returning quietly when the ListView is unset, the row is off screen or it has no icon.
	 */
	private void updateItem(int index, int lastIndex) {
		if (mListView == null) {
			// 等待设置listview
			Log.e(" WordReadListAdapter", "please go to the activity to setting the listview");
			return;
		}

		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int lastVisiblePosition = mListView.getLastVisiblePosition();
		if (!((lastPlayPosition >= firstVisiblePosition) && (lastPlayPosition <= lastVisiblePosition))) {
			return;
		}
		// Children are numbered from the first visible row: with row 5 first on screen, position 7
		// is child 2.
		View targetView = mListView.getChildAt(index - firstVisiblePosition);
		if (targetView == null) {
			return;
		}
		ImageView imgView = (ImageView) targetView.findViewById(R.id.img_word_voice);
		if (imgView == null) {
			return;
		}
		// Ticks 1,2,3,4 show frames 0,1,2,0; once playback has ended the idle frame replaces it,
		// so passing 2 after clearing isPlaying just resets the icon.
		imgView.setImageResource(audioPlays[(lastIndex - 1) % 3]);
		if (!isPlaying) {
			imgView.setImageResource(audioPlays[2]);
		}

	}
	/**
	 * Each call flips isPlaying: from false it starts the file, from true it stops the player.
	 */
	public void playAudio(final int itemPositon,
			String path) {
		isPlaying = !isPlaying;
		if (isPlaying) {
			// Completion clears the flag before posting, so the Handler then shows the idle icon
			// and cancels the timer.
			mediaPlayAudio.setMyAudioCompleteListener(new MediaPlay.onMyAudioCompleteListener() {
				@Override
				public void onCompletion() {
					isPlaying =false;
					Message msg = new Message();
					msg.what = 1;
					msg.obj = itemPositon;
					picIndex++;
					myHandler.sendMessage(msg);
				}
			});
			mediaPlayAudio.setMediaPath(path);
			mediaPlayAudio.playMedia();
			// An earlier timer is cancelled so only one ticker drives the icons.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// Runs on the Timer's own thread, so it only posts a message and leaves view work to
			// the Handler.
			task = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = itemPositon;
					picIndex++;
					myHandler.sendMessage(msg);
				}
			};
			// First tick after 10 ms, then one per second until the Handler or stopPlay cancels
			// it.
			timer.schedule(task,10,1000);
		} else {
			mediaPlayAudio.playStop();
		}
	}
	List<EngWordMemorySplit> lst =null;
	/**
	 * Stops the word player in every case, but resets the flag, timer and icon only when a word
	 * was playing.
	 */
	public void stopPlay(){
		if (mediaPlayAudio!= null) {
			mediaPlayAudio.playStop();
		}	
		if (isPlaying) {
			isPlaying = false;
			timer.cancel();
			updateItem(lastPlayPosition, 2);
		}
	}

	/**
	 * Bound to the Looper of the thread that builds the adapter, so the adapter must be created on
	 * a thread with one, normally the UI thread, where these view updates run.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				updateItem((Integer)msg.obj, picIndex);
				if(isPlaying==false){
					timer.cancel();
					}
			}
		}
	};
	@Override
	public long getItemId(int position) {

		return position;
	}
public static class ViewHolder {  
    TextView textSpell;
    TextView textExplain;
    TextView txtSoundmark;
    TextView txtPhrase;
    TextView txtExampleSentence;
    ImageView imgExamplePic;
    ImageView imgWordSound;
    TextView txtSeq;
    LinearLayout linearLayout;
    LinearLayout linearLayoutTop;  
    	public ViewHolder(View convertView) {
    		// The font is loaded from assets once per inflated row, through the adapter's static
    		// context.
    		Typeface font = Typeface.createFromAsset(context.getAssets(), "font/times.ttf");
    		textSpell = (TextView) convertView.findViewById(R.id.txt_spell);
    		textSpell.setTypeface(font);
    		txtSoundmark = (TextView) convertView.findViewById(R.id.txt_sound_mark);
    		txtSoundmark.setTypeface(font);
    		textExplain = (TextView) convertView.findViewById(R.id.txt_explain);
    		txtPhrase = (TextView) convertView.findViewById(R.id.txt_phrase);
    		txtExampleSentence = (TextView) convertView.findViewById(R.id.txt_example_sentence);
    		txtExampleSentence.setTypeface(font);
    		imgExamplePic = (ImageView) convertView.findViewById(R.id.img_example_pic);
    		imgWordSound = (ImageView) convertView.findViewById(R.id.img_word_voice);
    		txtSeq = (TextView) convertView.findViewById(R.id.txt_seq);
    		linearLayout = (LinearLayout) convertView.findViewById(R.id.ly_remember);
    		linearLayoutTop = (LinearLayout) convertView.findViewById(R.id.ly_top);
    		textExplain.setTypeface(font);
    		txtPhrase.setTypeface(font);
		}
    	
    }
}
