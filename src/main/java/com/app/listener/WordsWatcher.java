/*
 * Keeps an EditText at no more than maxwords chars and can show a "count / max" counter.
 * onTextChanged stores the new text. afterTextChanged then measures it to update the counter and,
 * when it is over the limit, shows a centered toast, cuts the excess and restores the cursor.
 */
package com.app.listener;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 限制文本编辑框字符的长度
 */
public class WordsWatcher implements TextWatcher {

    private EditText edittext;
    private TextView textView;
    /**
     * Set in onTextChanged and read in afterTextChanged, which TextWatcher calls in that order.
     */
    private CharSequence newText;
    private int start;
    private int maxwords;// 最大限制输入的字数
    private Context context;// 上下文
    /**
     * Kept so that repeated overflows update one toast instead of creating new ones.
     */
    private Toast toast;

    public WordsWatcher(EditText edittext, int maxnumbers) {
        this.edittext = edittext;
        this.maxwords = maxnumbers;
    }

    public WordsWatcher(Context context, EditText edittext, int maxnumbers) {
        this.context = context;
        this.edittext = edittext;
        this.maxwords = maxnumbers;
    }

    /**
     * @param context
     * @param edittext
     * @param numbers 显示字数的控件
     * @param maxnumbers
     */
    public WordsWatcher(Context context, EditText edittext, TextView numbers,
                        int maxnumbers) {
        this.context = context;
        this.edittext = edittext;
        this.textView = numbers;
        this.maxwords = maxnumbers;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int start = edittext.getSelectionStart();// 获得光标的位置
        if (textView != null) {
            textView.setText(newText.length() + " / " + maxwords);
        }
        // Example: with maxwords 10, a paste that makes 14 chars deletes positions 10 to 14, and a
        // cursor at 14 is clamped to 10.
        if (newText.length() > maxwords) {
            if (toast != null) {
                toast.setText("输入的字数不能超过" + maxwords);
            } else {
                toast = Toast.makeText(context != null ? context : edittext.getContext(), "输入的字数不能超过" + maxwords,
                        Toast.LENGTH_SHORT);
            }

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            s.delete(maxwords, newText.length());
            // Resetting the text fires the watcher again, but that pass finds the length within
            // the limit.
            edittext.setText(s);
            edittext.setSelection(Math.min(start, edittext.length()));
        }
    }

    /**
     * onTextChanged 间可以得到改变的字符，但是需要改变下标的位置关系
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        newText = s;
    }

    /**
     * beforeTextChanged 不能得到新输入的值，只能得到改变前的值。
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

}
