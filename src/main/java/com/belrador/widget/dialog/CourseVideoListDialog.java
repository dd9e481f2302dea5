/*
 * Shows the course's lessons as ChapterItemView rows under a title, in a scrolling sheet at the
 * bottom of the screen, with the current lesson highlighted. A tap closes the dialog and then
 * reports the lesson's position.
 */
package com.belrador.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrador.bean.CourseDetail;
import com.belrador.widget.ChapterItemView;

/** The lessons of a course, from the bottom of the screen at the given height; a tap picks one. */
public class CourseVideoListDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mListener;

    public CourseVideoListDialog(Context context, CourseDetail detail, int currentIndex, int height) {
        super(context);
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText("目录");
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 30, 0, 30);
        list.addView(title);
        // A null video list gives just the title row, and the null check is repeated on every
        // step.
        for (int i = 0; detail.getVideos() != null && i < detail.getVideos().size(); i++) {
            ChapterItemView item = new ChapterItemView(context);
            item.setData(detail.getVideos().get(i));
            // The current lesson is marked both as selected and with a light green background. An
            // index outside the list marks no row.
            item.setSelected(i == currentIndex);
            if (i == currentIndex) item.setBackgroundColor(Color.parseColor("#e8f6ee"));
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes on every pick, before the listener is told.
                    dismiss();
                    if (mListener != null) mListener.onItemClick(position);
                }
            });
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setContentView(scroll);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width at the bottom of the screen. A height of 0 or less falls back to wrapping
            // the content, so a short list takes only its own height.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
