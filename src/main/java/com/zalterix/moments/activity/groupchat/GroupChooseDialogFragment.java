/*
 * Shows a centered dialog whose two buttons come from the photo-picker layout and are relabelled
 * for student and teacher group creation. Either button calls the matching listener method, if a
 * listener is set, and then dismisses. onCreateDialog centers the window before it is shown, and
 * onStart then sizes it to seven ninths of the screen width.
 */
package com.zalterix.moments.activity.groupchat;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.altavio.youxuetong.R;

public class GroupChooseDialogFragment extends DialogFragment {

    /**
     * May be null; the buttons still dismiss the dialog.
     */
    private OnActionListener mListener;

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_obtain_dialog, container, false);
        // These ids come from the photo layout; their text is replaced below.
        Button btnChoosStu = (Button)view.findViewById(R.id.btnTakeAPhoto);
        Button btnChooseTea = (Button)view.findViewById(R.id.btnChooseFromLocal);

        btnChoosStu.setText("创建学生群聊");
        btnChooseTea.setText("创建教师群聊");

        view.findViewById(R.id.btnTakeAPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onChooseStu();
                }
                // Runs whether or not a listener was set.
                dismiss();
            }
        });
        view.findViewById(R.id.btnChooseFromLocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onChooseTea();
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is multiplied before it is divided, so 1080 px gives 840 px. The height
            // wraps the content.
            dialog.getWindow().setLayout(dm.widthPixels * 7 / 9, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Implemented by whichever host wants the student-or-teacher choice.
     */
    public interface OnActionListener {
        /**
         * 创建学生群聊
         */
        void onChooseStu();

        /**
         * 创建教师群聊
         */
        void onChooseTea();
    }
}
