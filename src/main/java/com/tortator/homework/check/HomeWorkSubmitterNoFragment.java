/*
 * Shows the students who have not submitted, through HomeWorkPosterListAdapter over ItemStu rows.
 * The hosting activity sends the data to onPass, which may run before or after the view exists.
 * Both onPass and initData create posterList if it is absent, and the adapter is built over that
 * same list, so onPass refills it in place and notifies the adapter once one exists.
 */
package com.tortator.homework.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.core.BaseFragment;
import com.altavio.youxuetong.R;
import com.zalterix.moments.bean.ItemStu;

import java.util.ArrayList;
import java.util.List;

/**
 * 未提交作业列表Fragment
 */
public class HomeWorkSubmitterNoFragment extends BaseFragment implements HomeWorkSubmitterFragmentActivity.onSubmitterArguments {

    private ListView listView;

    /**
     * 数据列表
     */
    private List<ItemStu> posterList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the submitted-list page; initView looks up list_poster in it.
        View view = inflater.inflate(R.layout.ms_fragment_homework_posted_not, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initView(View view) {
        listView = ((ListView) view.findViewById(R.id.list_poster));
    }

    private com.zalterix.moments.adapter.HomeWorkPosterListAdapter homeWorkPosterListAdapter;

    private void initData() {
        if (posterList == null) posterList = new ArrayList<>();   // the reply may have come before this page was made
        homeWorkPosterListAdapter = new com.zalterix.moments.adapter.HomeWorkPosterListAdapter(getActivity(), posterList);
        listView.setAdapter(homeWorkPosterListAdapter);
        homeWorkPosterListAdapter.notifyDataSetChanged();
    }

    /**
     * 接口填充Fragment数据
     *
     * @param submitterList 列表
     */
    @Override
    public void onPass(List<Submitter> submitterList) {
        if (posterList == null) posterList = new ArrayList<>();
        posterList.clear();
        // Each Submitter becomes an ItemStu with only name and head copied and checked and
        // finished set to "0"; an empty input leaves the list empty, and a null input throws in
        // the loop.
        List<ItemStu> list = new ArrayList<>();
        for (Submitter submitter : submitterList) {
            ItemStu itemStu = new ItemStu();
            itemStu.setStudentName(submitter.getName());
            itemStu.setHead(submitter.getHead());
            itemStu.setChecked("0");
            itemStu.setFinished("0");
            list.add(itemStu);
        }
        posterList.addAll(list);
        if (homeWorkPosterListAdapter != null) homeWorkPosterListAdapter.notifyDataSetChanged();
    }

}
