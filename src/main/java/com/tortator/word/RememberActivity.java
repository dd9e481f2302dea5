/*
 * Shows one word for memorizing: the word, its memory method, an example sentence and a picture,
 * all taken from a string array and an EngWord passed in the starting Intent. Tapping the word
 * plays the audio of each split part in turn through a MediaPlay instance while getClickableSpan
 * highlights the matching part. It then plays the whole word through the application's shared
 * MusicPlayService and clears the highlight. Tapping the sentence plays its audio on the same
 * MediaPlay. markIndex and the completion listeners are shared between onClick and the callbacks,
 * so a new tap on the word restarts the sequence from part zero.
 */
package com.tortator.word;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.core.MyApplication;
import com.app.widget.TopNavigationBar;
import com.gartatra.service.MusicPlayService;
import com.tortator.dao.bean.EngWord;
import com.tortator.dao.bean.EngWordExample;
import com.tortator.dao.bean.EngWordMemorySplit;
import com.tortator.service.MediaPlay;
import com.tortator.service.WordManagerService;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Pattern;

public class RememberActivity extends com.app.core.BaseActivity implements View.OnClickListener {

	ImageView imgPrononuce;// 单词发音按钮
	TextView txtWord;// 单词
	TextView txtSentence;// 句子
	TextView txtMethod;// 记忆方法
	TextView txtDevide;// 数据分割符
	String wordString;
	ImageView imgSentencePronounce;// 句子发音按钮

	/**
	 * Four strings from the "Text" extra: index 0 is the word text that getClickableSpan parses, 1
	 * the memory method, 2 the sentence and 3 the picture file name.
	 */
	String[] txt;
	EngWord engWord;// 单词
	EngWordExample wordExample;// 例句
	/**
	 * Split parts of the word in playback order; stays null if the lookup in initData throws.
	 */
	List<EngWordMemorySplit> lst = null;
	/**
	 * Index of the next split part to play; onClick resets it and the completion listener advances
	 * it, so after the last part it equals lst.size().
	 */
	private int markIndex;

	WordManagerService wordService;
	private MusicPlayService mService;

	private ImageView imageViewPic;// 例句的图片
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayImageOptions;

	/**
	 * One player is reused for split parts and sentences, so each use replaces the URL and
	 * completion listener left by the previous one.
	 */
	private MediaPlay mediaPlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_remember);

		TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();

	}

	private void initView() {
		imgPrononuce = (ImageView) findViewById(R.id.img_pronounce);
		txtWord = (TextView) findViewById(R.id.txt_word);
		txtSentence = (TextView) findViewById(R.id.txt_sentence);
		txtMethod = (TextView) findViewById(R.id.txt_method);
		imgSentencePronounce = (ImageView) findViewById(R.id.img_sentence_pronounce);

		txtWord.setOnClickListener(this);
		imgPrononuce.setOnClickListener(this);
		txtSentence.setOnClickListener(this);
		imgSentencePronounce.setOnClickListener(this);
		imageViewPic = (ImageView) findViewById(R.id.img_pic);

	}

	private void initData() {
		txt = this.getIntent().getStringArrayExtra("Text");
		engWord = (EngWord) getIntent().getSerializableExtra("Word");

		// 服务管理
		mService = MyApplication.getInstance().getmService();
		mediaPlay = new MediaPlay();
		wordService = new WordManagerService();
		// Both lookups are keyed by the word id; an exception leaves lst or wordExample null,
		// which onClick treats as no split parts or no sentence audio.
		try {
			lst = wordService.getWordMemorySplitListByWordId(engWord.getId());
			wordExample = wordService.getWordExampleByWordId(engWord.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		txtMethod.setText(txt[1]);
		txtSentence.setText(getSentenceSpan(txt[2]));

		// 图片处理
		displayImageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.bg_transparent_img)
				.showImageForEmptyUri(R.drawable.bg_transparent_img).cacheInMemory(true).cacheOnDisc(true).build();

		String picUrl = "http://files.example/admin/file/word/pic/" + txt[3];
		if (imageViewPic != null && picUrl != null && !picUrl.equals("")) {
			try {
				// Loader errors are ignored; a failed or empty URI falls back to the transparent
				// drawable configured above.
				ImageLoader.getInstance().displayImage(picUrl, imageViewPic, displayImageOptions);
			} catch (Exception e) {
			}
		}

		// The first display is plain text with commas removed; spans are applied only once
		// playback starts.
		wordString = txt[0].replace(",", "");
		txtWord.setText(wordString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_pronounce:
		case R.id.txt_word:
			markIndex = 0;
			// lst is null if the lookup threw above and is then treated like an empty list; an empty
			// list means there are no split parts and only the whole word is played.
			if (lst == null || lst.size() == 0) {
				txtWord.setText(getClickableSpan(txt[0], markIndex));
				mService.setMyCompletionListener(new MediaPlay.onMyCompletionListener() {
					public void onCompletion() {
						txtWord.setText(getClickableSpan(txt[0], -1));
					}
				});
				mService.playMusic(engWord.getVoiceCode());
			} else {
				// Plays part 0, highlights it, then advances markIndex to 1 so the listener starts
				// with the second part.
				mediaPlay.setMediaUrl(this,
						"http://files.example/admin/file/word/audio/" + lst.get(markIndex).getVoiceCode());
				mediaPlay.setDefaultDelayTime(500);
				mediaPlay.playMedia();
				txtWord.setText(getClickableSpan(txt[0], markIndex));
				markIndex++;

				// 逐个播放拆分部分的发音，全部播放完后再播放整个单词
				mediaPlay.setMyCompletionListener(new MediaPlay.onMyCompletionListener() {

					@Override
					public void onCompletion() {
						// Example with three parts: completions at markIndex 1 and 2 play parts 1
						// and 2; at 3 the whole-word branch runs and highlights with index 3,
						// which getClickableSpan treats as the all-parts case when the word text
						// also has three comma-separated parts.
						if (markIndex < lst.size()) {
							mediaPlay.setMediaUrl(RememberActivity.this, "http://files.example/admin/file/word/audio/" + lst.get(markIndex).getVoiceCode());
							mediaPlay.playMedia();
							txtWord.setText(getClickableSpan(txt[0], markIndex));
							markIndex++;
						} else {
							txtWord.setText(getClickableSpan(txt[0], markIndex));
							// The service's own listener restores the unhighlighted text (index
							// -1) once the whole word ends.
							mService.setMyCompletionListener(new MediaPlay.onMyCompletionListener() {
								public void onCompletion() {
									txtWord.setText(getClickableSpan(txt[0], -1));
								}
							});
							mService.playMusic(engWord.getVoiceCode());
						}
					}
				});
			}

			break;
		case R.id.img_sentence_pronounce:
		case R.id.txt_sentence:
			if (wordExample == null) {
				break;
			}
			mediaPlay.setMediaUrl(this, "http://audio.example/a/" + wordExample.getPath() + "/" + wordExample.getVoiceCode() + ".mp3");
			// Clearing the listener stops a leftover word-part listener from continuing the split
			// sequence when the sentence finishes.
			mediaPlay.setMyCompletionListener(null);
			mediaPlay.playMedia();
			break;
		}
	}

	/**
	 * Expects str as a first line of comma-separated parts, a newline, then a bracketed
	 * comma-separated symbol line. Index -1 colors everything alike, 0 to parts-1 reds one part
	 * and its symbol, and parts reds both lines whole. Example "ab,cd\n[x,yz]": the text becomes
	 * "abcd\n[xyz]", frontIndex is {0,2,4} and belowIndex is {6,7,9}; index 0 reds "ab" and "x",
	 * index 1 reds "cd" and "yz", index 2 reds everything up to the bracket and "xyz".
	 */
	private SpannableString getClickableSpan(String str, int markIndex) {
		// 用于设置Span的起始位置与大小
		int start;
		int end;
		int startSymbol;
		int endSymbol;
		if (!str.contains("[")) {
			return new SpannableString(str);
		}

		String[] part = Pattern.compile("[\n]").split(str);
		Pattern comma = Pattern.compile("[,]");

		// 分别算出单个单词词性的长度以及中括号中间的词性的长度
		String[] frontPart = comma.split(part[0]);

		String[] belowPart = comma.split(part[1]);

		// 将单词中的逗号去除
		String textWithoutCommas = str.replace(",", "");

		SpannableString spannableString = new SpannableString(textWithoutCommas);

		// 先将单词中的每个字母的字体设置为默认类型
		TypefaceSpan typeDefault = new TypefaceSpan("default");
		// Span offsets below are into textWithoutCommas, so every length counts
		// characters without commas.
		spannableString.setSpan(typeDefault, 0, textWithoutCommas.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 数组用来存储单词词性以及中括号中间部分词性长度的累加值
		// 用于通过markindex获取单词词性以及中括号中间部分词性的开始位置与结束位置
		int[] frontIndex = new int[frontPart.length + 1];
		frontIndex[0] = 0;
		// Running totals of part lengths, so part i spans frontIndex[i] to frontIndex[i+1].
		for (int i = 1; i <= frontPart.length; i++) {
			frontIndex[i] = frontIndex[i - 1] + frontPart[i - 1].length();
		}

		int[] belowIndex = new int[belowPart.length + 1];
		// The +2 skips the newline and the opening "[" that follow the first line in textWithoutCommas;
		// brackets are then stripped from each lower part so only symbol characters are counted.
		belowIndex[0] = frontIndex[frontIndex.length - 1] + 2;
		for (int i = 1; i <= belowPart.length; i++) {
			String string = belowPart[i - 1].replace("[", "").replace("]", "");
			belowIndex[i] = belowIndex[i - 1] + string.length();
		}

		// Values above the part count match no branch and return the text with only the typeface
		// span.
		if (markIndex == -1) {
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, textWithoutCommas.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (markIndex < frontPart.length) { // 设置指定位置的字符颜色
			start = frontIndex[markIndex];
			end = frontIndex[markIndex + 1];
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			startSymbol = belowIndex[markIndex];
			endSymbol = belowIndex[markIndex + 1];
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), startSymbol, endSymbol,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (markIndex == frontPart.length) {

			// 所有部分标记完后，高亮中括号前的内容以及中括号内的内容
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, textWithoutCommas.indexOf("["),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Starting one past the bracket keeps the symbol highlight to the characters inside
			// it.
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), textWithoutCommas.indexOf("[") + 1, textWithoutCommas.indexOf("]"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		return spannableString;
	}

	// 英文内容与中文内容分别设置颜色
	private SpannableString getSentenceSpan(String str) {

		// 判断句子是否有中文内容，如果没有就返回原句子
		if (!str.contains("\n")) {
			return new SpannableString(str);
		}

		// The newline splits the colors: the English first line gets one, and everything from the
		// newline on gets the other.
		SpannableString spannableString = new SpannableString(str);

		// 设置英文字体颜色
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), 0, str.indexOf("\n"),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 设置中文字体颜色
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#646464")), str.indexOf("\n"), str.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	@Override
	public void onDestroy() {
		// Both players are stopped so audio started here does not outlive the screen.
		mService.stopPlay();
		super.onDestroy();
		mediaPlay.playStop();
		Log.i("RememberActivity", "onDestroy");
	}

}
