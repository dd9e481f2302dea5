// Stand-in for Android-PickerView's OptionsPickerView (3.x Builder API): a dialog with up to three linked wheels
// (each a NumberPicker; the second and third follow the choice above them), a title, and cancel/submit buttons;
// submit reports the chosen indexes to the OnOptionsSelectListener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder b;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];

    OptionsPickerView(Builder b) { this.b = b; }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1; items2 = options2; items3 = options3;
    }

    public void show() {
        Context c = b.context;
        dialog = new Dialog(c);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(c);
        bar.setBackgroundColor(b.titleBgColor);
        Button cancel = new Button(c), submit = new Button(c);
        TextView title = new TextView(c);
        cancel.setText("取消"); cancel.setTextColor(b.cancelColor);
        submit.setText("确定"); submit.setTextColor(b.submitColor);
        title.setText(b.title); title.setTextColor(b.titleColor); title.setGravity(Gravity.CENTER);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(submit);
        LinearLayout row = new LinearLayout(c);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(c);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setTextSize(b.contentTextSize * c.getResources().getDisplayMetrics().scaledDensity);
            if (b.textColorCenter != 0) wheels[i].setTextColor(b.textColorCenter);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        wheels[0].setOnValueChangedListener((p, o, n) -> fill(1));
        wheels[1].setOnValueChangedListener((p, o, n) -> fill(2));
        fill(0);
        root.addView(bar);
        root.addView(row);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            if (b.listener != null) b.listener.onOptionsSelect(value(0), value(1), value(2), v);
            dialog.dismiss();
        });
        dialog.setContentView(root);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(b.backgroundId));
        dialog.show();
    }

    /** Refills wheel `from` and the wheels below it from the choice above them, each back at its first item. */
    private void fill(int from) {
        for (int i = from; i < 3; i++) {
            List<?> items = itemsOf(i);
            NumberPicker w = wheels[i];
            w.setVisibility(items == null ? View.GONE : View.VISIBLE);
            if (items == null || items.isEmpty()) items = Collections.singletonList("");
            String[] labels = new String[items.size()];
            for (int k = 0; k < labels.length; k++) labels[k] = String.valueOf(items.get(k));
            w.setDisplayedValues(null);
            w.setMinValue(0);
            w.setMaxValue(labels.length - 1);
            w.setDisplayedValues(labels);
            w.setValue(0);
        }
    }

    private List<?> itemsOf(int level) {
        if (level == 0) return items1;
        if (level == 1) return items2 == null || value(0) >= items2.size() ? null : items2.get(value(0));
        if (items3 == null || value(0) >= items3.size()) return null;
        List<List<T>> l = items3.get(value(0));
        return l == null || value(1) >= l.size() ? null : l.get(value(1));
    }

    private int value(int i) { return wheels[i].getVisibility() == View.VISIBLE ? wheels[i].getValue() : 0; }

    public static class Builder {
        final Context context;
        final OnOptionsSelectListener listener;
        String title = "";
        int titleColor = 0xff000000, cancelColor = 0xff057dff, submitColor = 0xff057dff, titleBgColor = 0xfff5f5f5;
        int backgroundId = 0, contentTextSize = 18, textColorCenter;

        public Builder(Context context, OnOptionsSelectListener listener) { this.context = context; this.listener = listener; }

        public Builder setTitleText(String t) { title = t; return this; }
        public Builder setContentTextSize(int size) { contentTextSize = size; return this; }
        // Divider colour, outer text colour, line spacing and centre label belong to the library's own wheel; the
        // system wheel used here draws its own.
        public Builder setDividerColor(int color) { return this; }
        public Builder setTitleColor(int color) { titleColor = color; return this; }
        public Builder setCancelColor(int color) { cancelColor = color; return this; }
        public Builder setSubmitColor(int color) { submitColor = color; return this; }
        public Builder setTextColorCenter(int color) { textColorCenter = color; return this; }
        public Builder isCenterLabel(boolean b) { return this; }
        public Builder setBackgroundId(int color) { backgroundId = color; return this; }
        public Builder setTextColorOut(int color) { return this; }
        public Builder setLineSpacingMultiplier(float m) { return this; }
        public Builder setTitleBgColor(int color) { titleBgColor = color; return this; }

        @SuppressWarnings("rawtypes")
        public OptionsPickerView build() { return new OptionsPickerView(this); }
    }
}
