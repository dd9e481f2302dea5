/*
 * Shows submitted homework through HomeWorkSubmitterListAdapter. The hosting activity calls onPass
 * with the submissions, which refills posterList in place. initData, run from onActivityCreated,
 * wraps that same list in the adapter and hands it the list view and homeworkId, so setHomeworkId
 * must be called before then. refreshData swaps in one updated Submitter, and onDestroy stops any
 * voice playback.
 */
package com.tortator.homework.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.core.BaseFragment;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交作业列表Fragment
 */
public class HomeWorkSubmitterOnFragment extends BaseFragment implements HomeWorkSubmitterFragmentActivity.onSubmitterArguments {

    private ListView listView;

    /**
     * 数据列表
     */
    private List<Submitter> posterList;
    private List<Submitter> tempSubmitterList;
    private List<Submitter> submitterList;

    private String homeworkId;

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public HomeWorkSubmitterOnFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ms_fragment_homework_posted_not, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Replaces every entry whose id equals the given submitter's id, then refreshes; it needs
     * initData to have run, since the adapter is created only there.
     */
    public void refreshData(Submitter submitter) {
        for (int i = 0; i < posterList.size(); i++) {
            if (posterList.get(i).getId().equals(submitter.getId())) {
                posterList.set(i,submitter);
            }
        }
        homeWorkSubmitterListAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        listView = ((ListView) view.findViewById(R.id.list_poster));
        listView.setDivider(null);
    }

    private HomeWorkSubmitterListAdapter homeWorkSubmitterListAdapter;

    private void initData() {
        if (posterList == null) posterList = new ArrayList<>();   // the reply may have come before this page was made
        homeWorkSubmitterListAdapter = new HomeWorkSubmitterListAdapter(getActivity(), R.layout.homework_submitter_list_item, posterList);
        // The adapter's updateItem needs this list view to find visible rows while animating voice
        // bars.
        homeWorkSubmitterListAdapter.setListView(listView);
        homeWorkSubmitterListAdapter.setHomeworkId(homeworkId);
        listView.setAdapter(homeWorkSubmitterListAdapter);
        homeWorkSubmitterListAdapter.notifyDataSetChanged();
    }

    /**
     * 接口填充Fragment数据
     *
     * @param list 列表
     */
    @Override
    public void onPass(List<Submitter> list) {
        if (posterList == null) posterList = new ArrayList<>();
        posterList.clear();
        posterList.addAll(list);
        if (homeWorkSubmitterListAdapter != null) homeWorkSubmitterListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer and media so that playback does not go on after the page is gone.
        if (homeWorkSubmitterListAdapter != null) homeWorkSubmitterListAdapter.stopPlay();
    }

}
