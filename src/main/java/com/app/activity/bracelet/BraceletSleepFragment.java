/*
 * Shows the bracelet sleep page by inflating a fixed layout, with no data loading or listeners.
 */
package com.app.activity.bracelet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.core.BaseFragment;
import com.altavio.youxuetong.R;

/**
 * 智能手环--睡眠fragment
 */
public class BraceletSleepFragment extends BaseFragment {

    public BraceletSleepFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned as inflated; nothing is read or bound from it.
        View view =  inflater.inflate(R.layout.fragment_bracelet_sleep, container, false);
        return view;
    }

}
