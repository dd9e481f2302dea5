/*
 * Runs a word-spelling exercise: it loads the words of the current unit, shows each word's
 * explanation, and scatters the word's letters over a row of buttons that the learner taps to fill
 * a row of slots. txtList holds the slots and btnList the buttons, and hashMap links each filled
 * slot to the button its letter came from, so a tapped slot can hand its letter back. initTag and
 * initCorrectTag rebuild all three, and notifyChange redraws both rows from them. Once every slot
 * is filled, a message reaches MyHandler a second later and either moves on to the next word or
 * sends the wrong letters back.
 */
package com.tortator.composite;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.gartatra.service.MusicPlayService;
import com.tortator.dao.bean.EngWord;
import com.tortator.service.MediaPlay;
import com.tortator.service.SettingManagerService;
import com.tortator.service.WordManagerService;
import com.tortator.translate.UpdateTranslateDataListener;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CompositeFragment extends BaseFragment implements UpdateTranslateDataListener {

	/**
	 * True while the answer is shown; pressAnswer flips it and pressNext clears it, so the next
	 * word starts in puzzle mode.
	 */
	private boolean flag = false;

	private MyHandler mhander = new MyHandler();

	private String wordString = ""; // this word is composite source.

	private TextView btnNext;

	private TextView btnPre;

	private LinearLayout btnAnswer;

	private TextView txtSpell;

	private TextView txtExplain;

	// navigation
	private int index;

	private TextView letterTextView;

	private TextView btnLetter;

	private WarpLinearLayout txtAutoWrapLinearLayout;

	private WarpLinearLayout btnAutoWrapLinearLayout;

	/**
	 * One entry per letter button, holding its letter, or " " once the letter has been moved into
	 * a slot.
	 */
	private ArrayList<String> btnList;

	/**
	 * One entry per slot: " " for an empty slot, "#" for a space in the word, otherwise the letter
	 * placed there.
	 */
	private ArrayList<String> txtList;

	private MediaPlay.onMyCompletionListener myCompletionListener;

	/**
	 * Button tapped last; handler case 2 places this button's letter the same way a button click
	 * does.
	 */
	private int tempIndex;

	private TextView txtPro;

	private MusicPlayService mService;

	private List<EngWord> wList;

	/**
	 * Maps a slot index to the index of the button whose letter sits in that slot, so tapping the
	 * slot can restore that button.
	 */
	private Map<Integer, Integer> hashMap = new HashMap<Integer, Integer>(); // this variable exist to deal with error.

	private MaterialResultDialogUtil mMaterialDialog = null;

	private AnimationDrawable animationDrawable;// 读音的动画

	private ImageView imageReadView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_word_composite, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because initData writes to txtExplain and the arrow buttons
		// that initView binds.
		initView();
		initData();
	}

	/**
	 * the init view for all view fragment
	 */
	public void initView() {
		txtAutoWrapLinearLayout = (WarpLinearLayout) getView().findViewById(R.id.txt_container);
		btnAutoWrapLinearLayout = (WarpLinearLayout) getView().findViewById(R.id.btn_container);

		txtExplain = (TextView) getView().findViewById(R.id.txt_explain);
		imageReadView = (ImageView) getView().findViewById(R.id.txt_pronounce);
		btnNext = (TextView) getView().findViewById(R.id.btn_next);
		btnPre = (TextView) getView().findViewById(R.id.btn_pre);
		btnAnswer = (LinearLayout) getView().findViewById(R.id.btn_answer);

		txtSpell = (TextView) getView().findViewById(R.id.txt_spell);
		txtSpell.setVisibility(View.INVISIBLE);
		btnPre.setBackgroundResource(R.drawable.ttl_arrow_left_gray);
		btnPre.setClickable(false);
		imageReadView.setImageResource(R.drawable.en_english_read_animation);

		// The speaker icon's drawable is an animation; it starts when the voice plays, and the
		// completion listener below stops it and rewinds it to frame 0.
		animationDrawable = (AnimationDrawable) imageReadView.getDrawable();

		myCompletionListener = new MediaPlay.onMyCompletionListener() {

			@Override
			public void onCompletion() {
				animationDrawable.stop();
				animationDrawable.selectDrawable(0);
			}
		};

		btnPre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back from index 1 lands on the first word, so the back arrow is greyed
				// before the move; going back always re-enables the next arrow.
				if ((index - 1) == 0) {
					btnPre.setClickable(false);
					btnPre.setBackgroundResource(R.drawable.ttl_arrow_left_gray);
				}
				btnNext.setClickable(true);
				btnNext.setBackgroundResource(R.drawable.ttl_arrow_right_green);
				if (index > 0) {
					txtSpell.setVisibility(View.INVISIBLE);
					index -= 1;
					if (index != 0) {
						btnPre.setClickable(true);
						btnPre.setBackgroundResource(R.drawable.ttl_arrow_left_green);
					}
					if (wList.size() > 0 && index >= 0 && index < wList.size()) {
						wordString = wList.get(index).getWordName();
						txtExplain.setText(wList.get(index).getWordExplain());
						initTag(wordString);
					}
				}
			}
		});

		btnAnswer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wList.size() == 0) {
					Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
				} else {
					pressAnswer();
				}
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wList.size() == 0) {
					Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
				} else {
					pressNext();
				}
			}
		});

		// Both the icon and the explanation text play the current word's voice code through the
		// shared music service.
		imageReadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wList.size() > 0) {
					animationDrawable.start();
					if (mService != null) {
						mService.playMusic(wList.get(index).getVoiceCode());
					}
				}
			}
		});

		txtExplain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wList.size() > 0) {
					animationDrawable.start();
					if (mService != null) {
						mService.playMusic(wList.get(index).getVoiceCode());
					}
				}
			}
		});

	}

	/**
	 * press the answer button: toggles between showing the correct word and resetting the tags
	 */
	public void pressAnswer() {
		// The first press fills every slot with the right letters; the second press scrambles the
		// word again into a fresh puzzle.
		if (!flag) {
			initCorrectTag(wordString);
			flag = true;
		} else {
			initTag(wordString);
			flag = false;
		}
	}

	public void pressNext() {
		flag = false;
		// On the last word this only shows a toast and leaves index and the puzzle as they are.
		if (index + 1 < wList.size()) {
			index += 1;
		} else {
			Toast.makeText(getActivity(), "恭喜你,本节单词已学完", Toast.LENGTH_SHORT).show();
			return;
		}
		if (wList.size() > 0 && index < wList.size() && index >= 0) {
			btnPre.setClickable(true);
			btnPre.setBackgroundResource(R.drawable.ttl_arrow_left_green);
			txtSpell.setVisibility(View.INVISIBLE);
			wordString = wList.get(index).getWordName().trim();
			// Runs of whitespace collapse to one space, e.g. "ice  cream" becomes "ice cream", so
			// each gap yields exactly one "#" slot.
			wordString = wordString.replaceAll("\\s+", " ");
			txtExplain.setText(wList.get(index).getWordExplain());
			initTag(wordString);
		}
	}

	/**
	 * get word info from database and init word tag
	 */
	public void initData() {
		txtExplain.setText("");
		wordString = "";
		// mService comes from the application; the completion listener is registered on it inside
		// the try below.
		mService = ((MyApplication) getActivity().getApplication()).getmService();
		WordManagerService wordService;
		try {
			SettingManagerService service = SettingManagerService.getInstance();
			int id = service.getCurrentUnit().getId();
			wordService = new WordManagerService();
			wList = wordService.getEngWordsByUnitId(id);
			mService.setMyCompletionListener(myCompletionListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (wList == null) {
			wList = new ArrayList<EngWord>();
		}
		if (wList != null && wList.size() == 1) {
			btnPre.setBackgroundResource(R.drawable.ttl_arrow_left_gray);
			btnPre.setClickable(false);
		}
		btnList = new ArrayList<String>();
		txtList = new ArrayList<String>();
		if (wList.size() > 0) {
			// index is not reset here; onActivityResult and onUpdateData set it to 0 before they
			// call this.
			wordString = wList.get(index).getWordName().trim();
			wordString = wordString.replaceAll("\\s+", " ");
			txtExplain.setText(wList.get(index).getWordExplain());
		}
		// With no words, wordString stays "", so both rows end up empty.
		initTag(wordString);
	}

	/**
	 * according to the current word tag to base tag array
	 */
	private void initTag(String word) {
		btnList.clear();
		txtList.clear();
		hashMap.clear();
		// Slots start empty, except that each space in the word becomes a fixed "#" slot.
		char[] wordCharArray = word.toCharArray();
		for (int j = 0; j < wordCharArray.length; j++) {
			if (wordCharArray[j] == ' ') {
				txtList.add("#");
			} else {
				txtList.add(" ");
			}
		}
		String strd = disorder(word, 3);
		char[] storeType = strd.toCharArray();
		// Spaces are left out of the buttons, so the number of buttons equals the number of
		// non-"#" slots.
		for (char c : storeType) {
			if (c != ' ') {
				btnList.add(String.valueOf(c));
			}
		}
		notifyChange();
	}

	/**
	 * press answer button to get currentWord to base tag
	 */
	private void initCorrectTag(String word) {
		btnList.clear();
		txtList.clear();
		hashMap.clear();
		char[] wordCharArray = word.toCharArray();
		for (char c : wordCharArray) {
			if (c == ' ') {
				txtList.add("#");
			} else {
				txtList.add(String.valueOf(c));
			}
		}

		for (char c : disorder(word, 3).toCharArray()) {
			if (c != ' ') {
				btnList.add(String.valueOf(c));
			}
		}
		ArrayList<String> arrlist = new ArrayList<String>();
		arrlist.addAll(txtList);
		// Each button letter is linked to the first slot with the same letter that is not yet
		// taken. The taken slot is marked "-90" in the copy, which never equals a one-letter
		// string, so repeated letters go to distinct slots. Every button is then emptied, because
		// its letter already sits in a slot.
		for (int i = 0; i < btnList.size(); i++) {
			for (int j = 0; j < arrlist.size(); j++) {
				if (btnList.get(i).equals(arrlist.get(j))) {
					// Example: "bee" scrambled to "ebe" links button 0 'e' to slot 1, button 1 'b'
					// to slot 0 and button 2 'e' to slot 2.
					hashMap.put(j, i);
					arrlist.set(j, "-90");
					break;
				}
			}
			btnList.set(i, " ");
		}
		notifyChange();
	}

	/**
	 * initial the view for each letter.
	 */
	public void notifyChange() {
		// Both rows are rebuilt from scratch on every change, so earlier views and their tags are
		// discarded.
		txtAutoWrapLinearLayout.removeAllViews();
		btnAutoWrapLinearLayout.removeAllViews();
		txtShowView();
		btnShowView();
	}

	/**
	 * complete the first view:auto warp layout
	 */
	public void txtShowView() {
		wordString.toCharArray();
		txtAutoWrapLinearLayout.removeAllViews();

		for (int i = 0; i < txtList.size(); i++) {
			String text = txtList.get(i);
			letterTextView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.letter_text, txtAutoWrapLinearLayout, false);
			letterTextView.setText(text);
			// The tag carries the slot's position for the click handler.
			letterTextView.setTag("" + i);
			// Placed letters are green; a "#" slot is then recoloured and given a transparent
			// background, so the gap looks empty.
			if (!text.equals(" ")) {
				letterTextView.setTextColor(Color.parseColor("#61cc73"));
			}
			if (text.equals("#")) {
				letterTextView.setTextColor(Color.parseColor("#F5F5F5"));
				Drawable drawable = getResources().getDrawable(R.drawable.manage_dialog_transparent);
				letterTextView.setBackgroundDrawable(drawable);
			}
			letterTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// This local index is the slot position and hides the index field.
					int index = Integer.valueOf((String) v.getTag());

					// Only a placed letter reacts to a tap; empty slots and "#" slots ignore it.
					if (!" ".equals(txtList.get(index)) && !"#".equals(txtList.get(index))) {
						// put the letter back into its button slot
						btnList.set(hashMap.get(index), txtList.get(index));
						txtList.set(index, " ");
						notifyChange();
					}
				}
			});
			txtAutoWrapLinearLayout.addView(letterTextView);
		}
	}

	/**
	 * complete the second view:auto warp layout
	 */
	public void btnShowView() {
		for (int i = 0; i < btnList.size(); i++) {
			String text = btnList.get(i);
			btnLetter = (TextView) getActivity().getLayoutInflater().inflate(R.layout.letter_button, btnAutoWrapLinearLayout, false);
			btnLetter.setText(text);
			if (" ".equals(text)) {
				// Used buttons get the pressed background.
				Drawable drawable = getResources().getDrawable(R.drawable.composite_word_btn_press);
				btnLetter.setBackgroundDrawable(drawable);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.composite_word_btn_normal);
				btnLetter.setBackgroundDrawable(drawable);
			}
			btnLetter.setTag("" + i);
			btnLetter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tempIndex = Integer.valueOf((String) v.getTag());
					// A used button does nothing. Otherwise its letter goes to the leftmost empty
					// slot, and hashMap records which button it came from.
					if (!btnList.get(tempIndex).equals(" ")) {
						int blankIndex = firstBlank(txtList);
						txtList.set(blankIndex, btnList.get(tempIndex));
						// 在此处将b从B选项中移除
						btnList.set(tempIndex, " ");
						hashMap.put(blankIndex, tempIndex);
						notifyChange();

						// After one second the handler either advances (what 1) or sends the wrong
						// letters back (what 0), so the full word stays on screen for that second.
						if (isFinish(txtList)) {
							if (isCorrect(txtList)) {
								Message message = new Message();
								message.what = 1;
								mhander.sendMessageDelayed(message, 1000);
							} else {
								Message message = new Message();
								message.what = 0;
								mhander.sendMessageDelayed(message, 1000);
							}
						}
					}
				}
			});
			btnAutoWrapLinearLayout.addView(btnLetter);
		}
	}

	/**
	 * error go back and correct the mistake
	 */
	private void txtErrorGoBack() {
		// Position i of wordString is compared with slot i; they line up because each character,
		// space included, has one slot. A wrong letter goes back through a simulated tap on its
		// slot, and since that tap rebuilds the row, getChildAt reads the fresh view on each pass.
		// A "#" slot differs from ' ', but its tap is ignored.
		char[] rightArr = wordString.toCharArray();
		for (int i = 0; i < txtList.size(); i++) {
			if (!txtList.get(i).equals(String.valueOf(rightArr[i]))) {
				txtAutoWrapLinearLayout.getChildAt(i).performClick();
			}
		}
	}

	/**
	 * deal with wrong
	 */
	public void dealWrong() {
		// Works like txtErrorGoBack but edits the lists directly: each filled slot whose letter
		// differs from the word at that position is emptied, and the letter returns to its button
		// when hashMap holds a link for that slot.
		char[] wordCharArray = wordString.toCharArray();
		for (int i = 0; i < txtList.size(); i++) {
			String s = txtList.get(i);
			if (!s.equals(" ")) {
				if (!s.equals(String.valueOf(wordCharArray[i]))) {
					if (hashMap.get(i) != null) {
						btnList.set(hashMap.get(i), txtList.get(i));
					}
					txtList.set(i, " ");
				}
			}
		}
		notifyChange();
	}

	/**
	 * find the first blank.
	 */
	public int firstBlank(ArrayList<String> list) {
		// When no slot is blank, this returns list.size().
		int i = 0;
		for (i = 0; i < list.size(); i++) {
			if (" ".equals(list.get(i))) {
				return i;
			}
		}
		return i;
	}

	/**
	 * check whether composite word is finish.
	 */
	private boolean isFinish(ArrayList<String> list) {
		for (int i = 0; i < list.size(); i++) {
			if (" ".equals(list.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * check the composite word is correct or not
	 */
	private boolean isCorrect(ArrayList<String> list) {

		// The slots other than "#" are compared with the word stripped of all whitespace; e.g.
		// slots c,a,t,#,d,o,g are checked against "catdog".
		ArrayList<String> arrayList = new ArrayList<String>();
		for (String string : list) {
			if (!"#".equals(string)) {
				arrayList.add(string);
			}
		}

		char[] coperator = wordString.replaceAll("\\s+", "").toCharArray();
		for (int i = 0; i < arrayList.size(); i++) {
			if (!String.valueOf(coperator[i]).equals(arrayList.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * disrupt the one word
	 * 
	 * @param round
	 *            the disrupt times
	 * @param baseString
	 *            the target string
	 * @return string disrupted
	 */
	public String disorder(String baseString, int round) {
		// Each position is swapped with a random index from 0 to length-2. If the result still
		// equals the input and is longer than one character, the method reshuffles with one round
		// fewer while r stays non-negative. So round 3 allows at most four shuffles and may still
		// return the input unchanged; a one-character word is always returned as it is.
		int r = round;
		r = r - 1;
		char[] ch = baseString.toCharArray();
		Random random = new Random();
		for (int i = 0; i < ch.length; i++) {
			char temp = ch[i];
			if (ch.length > 1) {
				int num = random.nextInt(ch.length - 1);
				ch[i] = ch[num];
				ch[num] = temp;
			}

		}
		String string = String.valueOf(ch);
		if (baseString.equals(string) && baseString.length() > 1) {
			if (r >= 0) {
				return disorder(string, r);
			}
		}
		return string;
	}

	/**
	 * Bound to the looper of the thread that constructed the fragment. Case 2 repeats a button
	 * placement for the button in tempIndex.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				txtErrorGoBack();
				break;
			case 1:
				pressNext();
				break;
			case 2:
				int blankIndex = firstBlank(txtList);
				txtList.set(blankIndex, btnList.get(tempIndex));
				// 在此处将b从B选项中移除
				btnList.set(tempIndex, " ");
				hashMap.put(blankIndex, tempIndex);
				notifyChange();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Drops pending result messages, so a delayed check cannot act on views that are gone.
		mhander.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For this request and result code the exercise restarts at the first word of a reloaded
		// list.
		if (requestCode == 5000 && resultCode == 5001) {
			index = 0;
			btnPre.setBackgroundResource(R.drawable.ttl_arrow_left_gray);
			btnPre.setClickable(false);
			btnNext.setClickable(true);
			txtAutoWrapLinearLayout.removeAllViews();
			btnAutoWrapLinearLayout.removeAllViews();
			initData();
		}
	}

	@Override
	public void onUpdateData() {
		// Reloads only while the activity is alive, resetting to the first word in the same way as
		// onActivityResult.
		if (getActivity() != null && !getActivity().isFinishing()) {
			index = 0;
			btnPre.setBackgroundResource(R.drawable.ttl_arrow_left_gray);
			btnPre.setClickable(false);
			btnNext.setClickable(true);
			txtAutoWrapLinearLayout.removeAllViews();
			btnAutoWrapLinearLayout.removeAllViews();
			initData();
		}
	}

	public void displayNoWord() {
		if (wList.size() == 0) {
			Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
		}
	}
}
