/*
 * Builds a plain dialog with one row for the whole course at its discounted price. When the given
 * lesson index exists, it adds a row for that lesson at its own price. Taps only forward to the
 * listener, passing the dialog itself, and the dialog stays open until the listener dismisses it.
 */
package com.belrador.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrador.bean.CourseDetail;
import com.belrador.bean.CourseVideo;

/** Asks whether to buy the whole course group or only the current lesson. */
public class ChooseBuyTypeDialog extends Dialog {

    public interface OnSelectListener {
        void onGroupSelected(ChooseBuyTypeDialog dialog);

        void onLessonSelected(ChooseBuyTypeDialog dialog);
    }

    private OnSelectListener mListener;

    public ChooseBuyTypeDialog(Context context, CourseDetail detail, int currentIndex) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        TextView group = item(context, "购买整套课程  ￥" + detail.getDiscountedPrice());
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onGroupSelected(ChooseBuyTypeDialog.this);
            }
        });
        root.addView(group);
        // The lesson row is left out when the video list is null or the index is outside it, for
        // example -1 or one past the last lesson, so only the group choice remains.
        if (detail.getVideos() != null && currentIndex >= 0 && currentIndex < detail.getVideos().size()) {
            CourseVideo video = detail.getVideos().get(currentIndex);
            // The price text is shown as given, so an empty price leaves just the ￥ sign.
            TextView lesson = item(context, "购买本课时  ￥" + video.getDiscountedPrice());
            lesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onLessonSelected(ChooseBuyTypeDialog.this);
                }
            });
            root.addView(lesson);
        }
        setContentView(root);
    }

    private static TextView item(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 30, 0, 30);
        return t;
    }

    /**
     * Can be set after construction, since the click handlers read mListener only at tap time.
     */
    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }
}
