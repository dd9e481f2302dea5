/*
 * Shows the score part of a homework report in a web view built by BaseWebFragment. refreshData
 * with type 1 posts the class or group id as wid to the same report page as the error fragment,
 * after which onPageLoaded runs getContent('a_score'). Other types rerun only that script, as the
 * pager does when this page is selected.
 */
package com.tortator.homework.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altavio.youxuetong.R;

/**
 * 作业报告--成绩统计
 */
public class HomeWorkStatisticsScoreFragment extends BaseWebFragment {
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View convertView = inflater.inflate(R.layout.fragment_base_web, null);
		super.initLoading(convertView);
		initView(convertView);

		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public void initView(View convertView) {
		super.initView(convertView);
	}

	@Override
	public void initData() {
		super.initData();

		
	}
	
	/**
	 * Posts to webView, so the view made in onCreateView must exist; type 1 sends a new request,
	 * e.g. body wid=abc, and returns before the script call.
	 */
	public void refreshData( final int type, final String wid ){

		webView.post(new Runnable() {
			
			@Override
			public void run() {
				if (type == 1) {
					// 初始化第一次
				    String postDatas = "wid="+wid;
				    webView.postUrl("https://short.homework-portal.example/mobileservice/ttl/homework/teacher/report.do",postDatas.getBytes());
				    return;
				}

				// Same report page as the errors fragment; the argument 'a_score' picks the score
				// view. On the first load onPageLoaded runs it once the page has finished loading.
				webView.loadUrl("javascript:getContent('a_score')");
			}
		});
		
	}

	@Override
	protected void onPageLoaded() {
		webView.loadUrl("javascript:getContent('a_score')");
	}
	

}
