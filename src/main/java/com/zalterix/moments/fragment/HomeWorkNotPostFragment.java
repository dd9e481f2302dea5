/*
 * Shows a list of ItemStu entries handed over through HomeWorkDetailActivity.onArguments. initData
 * creates the empty backing list and its adapter once the activity exists, and onPass later
 * replaces the list contents and redraws.
 */
package com.zalterix.moments.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.core.BaseFragment;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.homework.HomeWorkDetailActivity;
import com.zalterix.moments.adapter.HomeWorkPosterListAdapter;
import com.zalterix.moments.bean.ItemStu;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkNotPostFragment extends BaseFragment implements HomeWorkDetailActivity.onArguments{

    private ListView listView;
    private List<ItemStu> posterList;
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

    private void initView(View view){
        listView = (ListView)view.findViewById(R.id.list_poster);
    }

    /**
     * posterList and the adapter exist only after onActivityCreated, so onPass must not arrive
     * earlier.
     */
    private void initData(){
        posterList = new ArrayList<ItemStu>();
        homeWorkPosterListAdapter = new HomeWorkPosterListAdapter(getActivity(), posterList);
        listView.setAdapter(homeWorkPosterListAdapter);
        homeWorkPosterListAdapter.notifyDataSetChanged();
    }

    private HomeWorkPosterListAdapter homeWorkPosterListAdapter;
    @Override
    public void onPass(List<ItemStu> list) {
        posterList.clear();
        posterList.addAll(list);
        homeWorkPosterListAdapter.notifyDataSetChanged();
    }
}
