/*
 * Shows the error-question part of a homework report in a web view, using the layout and loading
 * helpers of BaseWebFragment. refreshData with type 1 posts the class or group id as wid to the
 * report page, and once loading finishes onPageLoaded calls the page script getContent('a_wrong');
 * any other type only reruns that script. The page can call back through the Android object to
 * open a question's explanation screen.
 */
package com.tortator.homework.check;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.altavio.youxuetong.R;

/**
 * 作业报告--错题统计
 */
public class HomeWorkStatisticsErrorFragment extends BaseWebFragment {
	
	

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

		// Registers the object under the name Android, so page script can call
		// Android.getQlbExplain(id).
		WebAppInterface appInterface = new WebAppInterface(getActivity().getApplicationContext());
        webView.addJavascriptInterface(appInterface,"Android");
	}

	@Override
	public void initData() {
		super.initData();

		
	}
	
	/**
	 * Posts to the web view's queue, so webView must already exist, meaning onCreateView has run;
	 * the body is sent as form data, e.g. wid=abc for id abc.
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

				// On the first load onPageLoaded runs the script once the page has finished loading.
				webView.loadUrl("javascript:getContent('a_wrong')");
			}
		});
		
	}

	@Override
	protected void onPageLoaded() {
		webView.loadUrl("javascript:getContent('a_wrong')");
	}
	
	
	public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

		/** 打开题目解析 */
		@JavascriptInterface
		public void getQlbExplain(String qlbId) {
			
			Intent intent=new Intent(getActivity(),QuestionExplainActivity.class);
			intent.putExtra("qlbid", qlbId);
			startActivity(intent);
		}

	}


}
