/*
 * Keeps a character counter label updated and cuts the edit field down once its text grows past a
 * maximum length. beforeTextChanged stores the text, onTextChanged writes the current length to
 * the counter, and afterTextChanged checks the stored text against charMaxNum and truncates the
 * field when it is longer.
 */
package com.zalterix.moments.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

public class EditChangedListener implements TextWatcher {
	private TextView tvCount;
	private EditText edtContent;
	private String TAG = "NoticePublishActivity";
	private CharSequence temp;// 监听前的文本
	private int editStart;// 光标开始位置
	private int editEnd;// 光标结束位置
	private int charMaxNum = 180;
	private int before;

	public EditChangedListener(TextView tvCount, EditText edtContent) {
		this.tvCount = tvCount;
		this.edtContent = edtContent;
	}

	public void setCharMaxNum(int charMaxNum) {
		this.charMaxNum = charMaxNum;
	}

	/**
	 * 编辑框的内容发生改变之前的回调方法
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		Log.i(TAG, "输入文本之前的状态");
		temp = s;
	}

	/**
	 * 编辑框的内容正在发生改变时的回调方法
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.i(TAG, "输入文字中的状态，count是一次性输入字符数");
		if (tvCount != null) {
			// The denominator is the literal 180, whatever setCharMaxNum was given; five
			// characters show as "5/180字".
			String num = s.length() + "/180" + "字";
			tvCount.setText(num);
		}
	}

	/**
	 * 编辑框的内容改变以后,用户没有继续输入时 的回调方法
	 */
	public void afterTextChanged(Editable s) {
		try {
			Log.i(TAG, "输入文字后的状态");
			editStart = edtContent.getSelectionStart();
			editEnd = edtContent.getSelectionEnd();
			// Any exception, including one from the truncation below, is caught and printed, so
			// the watcher never throws back into the edit field.
			if (temp.length() > charMaxNum) {
				isMaxOver();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void isMaxOver() {

		// The text is trimmed before it is cut, so the kept part is the first charMaxNum
		// characters of the trimmed text; if trimming leaves fewer characters than that, substring
		// throws.
		String st = edtContent.getText().toString().trim()
				.substring(0, charMaxNum);
		edtContent.setSelection(charMaxNum);
		edtContent.setText(st);
		edtContent.invalidate();
	}

}
