/*
 * Shows a list of ItemStu rows that starts empty and is filled only when the hosting activity
 * passes a list to onPass. onCreateView inflates the layout and finds the ListView, and
 * onActivityCreated then creates the backing list, the adapter and the click handler, so onPass
 * must only arrive after that. Tapping a row opens HomeWorkCheckActivity with that row's id and
 * head value.
 */
package com.zalterix.moments.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.core.BaseFragment;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.homework.HomeWorkCheckActivity;
import com.zalterix.moments.activity.homework.HomeWorkDetailActivity;
import com.zalterix.moments.adapter.HomeWorkPosterListAdapter;
import com.zalterix.moments.bean.ItemStu;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkPostAlreadyFragment extends BaseFragment implements HomeWorkDetailActivity.onArguments
{
	private ListView listView;
	private HomeWorkPosterListAdapter homeWorkPosterListAdapter;
	/**
	 * The adapter, the click handler and onPass all use this list, and it stays the same instance
	 * once created, so all three see the same rows.
	 */
	private List<ItemStu> posterList;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ms_fragment_homework_posted, null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	private void initView(View view)
	{
		listView = (ListView) view.findViewById(R.id.list_poster);
	}
	private void initData()
	{
		posterList = new ArrayList<>();
		homeWorkPosterListAdapter = new HomeWorkPosterListAdapter(getActivity(),posterList);
		listView.setAdapter(homeWorkPosterListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId)
			{
				// The position indexes posterList directly, which matches the rows because the
				// adapter was built on this list and no header rows are added here.
				int id = posterList.get(position).getId();
				Intent intent = new Intent(getActivity(), HomeWorkCheckActivity.class);
				intent.putExtra("HomeWorkStuId",id);
				intent.putExtra("Head", posterList.get(position).getHead());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPass(List<ItemStu> itemStus)
	{
		// Refills the existing list in place instead of assigning a new one, then notifies the
		// adapter; this throws if called before initData has run.
		posterList.clear();
		posterList.addAll(itemStus);
		homeWorkPosterListAdapter.notifyDataSetChanged();
	}
}
