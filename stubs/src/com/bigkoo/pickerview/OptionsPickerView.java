// Stand-in for Android-PickerView's OptionsPickerView (3.x Builder API): a dialog with a title bar (cancel, title,
// submit) over up to three linked single-choice lists standing for the wheels; choosing in one list refills the lists
// below it from the choice (each back at its first item); submit reports the chosen indexes to the listener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its dialog anew on each show(): a title bar over three side-by-side lists, hiding any
 * level whose items are null. Picking in one list refills the deeper lists through fill(level +
 * 1), each reset to its first item. itemsOf reads the parent lists' checked indexes, and submit
 * passes those indexes, 0 where none is checked, to the listener.
 */
public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder b;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private Dialog dialog;
    private final ListView[] wheels = new ListView[3];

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
        // lineSpacingMultiplier here only scales the list height, 5 × 40 dp × m / 1.6, so the
        // default 1.6 gives 200 dp.
        int height = (int) (5 * 40 * b.lineSpacingMultiplier / 1.6f * c.getResources().getDisplayMetrics().density);
        for (int i = 0; i < 3; i++) {
            final int level = i;
            wheels[i] = new ListView(c);
            wheels[i].setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            wheels[i].setOnItemClickListener((parent, view, position, id) -> fill(level + 1));
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, height, 1));
        }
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

    /** Refills list `from` and the lists below it from the choices above them, each at its first item. */
    private void fill(int from) {
        for (int i = from; i < 3; i++) {
            List<?> items = itemsOf(i);
            ListView w = wheels[i];
            w.setVisibility(items == null ? View.GONE : View.VISIBLE);
            List<String> labels = new ArrayList<>();
            if (items != null) for (Object o : items) labels.add(String.valueOf(o));
            w.setAdapter(new ArrayAdapter<String>(b.context, android.R.layout.simple_list_item_single_choice, labels) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView t = (TextView) super.getView(position, convertView, parent);
                    t.setTextSize(b.contentTextSize);
                    // Item colours change only once setTextColorCenter gave a non-zero colour; the
                    // checked row gets it and the others get textColorOut.
                    if (b.textColorCenter != 0) t.setTextColor(w.isItemChecked(position) ? b.textColorCenter : b.textColorOut);
                    return t;
                }
            });
            if (!labels.isEmpty()) w.setItemChecked(0, true);
        }
    }

    private List<?> itemsOf(int level) {
        if (level == 0) return items1;
        if (level == 1) return items2 == null || value(0) >= items2.size() ? null : items2.get(value(0));
        if (items3 == null || value(0) >= items3.size()) return null;
        List<List<T>> l = items3.get(value(0));
        return l == null || value(1) >= l.size() ? null : l.get(value(1));
    }

    private int value(int i) { return Math.max(0, wheels[i].getCheckedItemPosition()); }

    public static class Builder {
        final Context context;
        final OnOptionsSelectListener listener;
        String title = "";
        int titleColor = 0xff000000, cancelColor = 0xff057dff, submitColor = 0xff057dff, titleBgColor = 0xfff5f5f5;
        int backgroundId = 0, contentTextSize = 18, textColorCenter, textColorOut = 0xffa8a8a8;
        float lineSpacingMultiplier = 1.6f;

        public Builder(Context context, OnOptionsSelectListener listener) { this.context = context; this.listener = listener; }

        public Builder setTitleText(String t) { title = t; return this; }
        public Builder setContentTextSize(int size) { contentTextSize = size; return this; }
        // The divider colour and centre label belong to the library's own wheel; the lists here draw none.
        public Builder setDividerColor(int color) { return this; }
        public Builder isCenterLabel(boolean b) { return this; }
        public Builder setTitleColor(int color) { titleColor = color; return this; }
        public Builder setCancelColor(int color) { cancelColor = color; return this; }
        public Builder setSubmitColor(int color) { submitColor = color; return this; }
        public Builder setTextColorCenter(int color) { textColorCenter = color; return this; }
        public Builder setBackgroundId(int color) { backgroundId = color; return this; }
        public Builder setTextColorOut(int color) { textColorOut = color; return this; }
        public Builder setLineSpacingMultiplier(float m) { lineSpacingMultiplier = m; return this; }
        public Builder setTitleBgColor(int color) { titleBgColor = color; return this; }

        @SuppressWarnings("rawtypes")
        public OptionsPickerView build() { return new OptionsPickerView(this); }
    }
}
