/*
 * Shows a two-button dialog that lets the user pick the photo album or the camera as a picture
 * source, then reports the choice through OnActionListener. Each button first dismisses the dialog
 * and then calls the listener, so the listener runs after the dialog is gone.
 */
package com.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.altavio.youxuetong.R;

/** Asks where a picture comes from: the photo album or the camera; the listener does the rest. */
public class PhotoObtainDialogFragment extends DialogFragment {

    /**
     * A plain field that is not saved with the fragment's state, so a dialog recreated by the
     * system has no listener and its buttons only dismiss.
     */
    private OnActionListener mListener;

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's dialog theme; this must happen in onCreate, before the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_obtain_dialog, container, false);
        Button local = (Button) view.findViewById(R.id.btnChooseFromLocal);
        Button camera = (Button) view.findViewById(R.id.btnTakeAPhoto);
        local.setText("从相册选择");
        camera.setText("拍照");
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onChooseFromPhotoAlbum();
                }
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onChooseFromCamera();
                }
            }
        });
        return view;
    }

    public interface OnActionListener {
        void onChooseFromPhotoAlbum();

        void onChooseFromCamera();
    }
}
