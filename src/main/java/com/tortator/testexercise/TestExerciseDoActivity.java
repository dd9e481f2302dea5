/*
 * Loads the question-composition web page for the current unit and role. It adds a native "题型选择"
 * button that opens TestExerciseMainTabsActivity with request code 5000. When that screen returns
 * 5001, the filter values in its extras are parsed and passed into the page through a javascript
 * getContent call. The page calls getQlbIds through the "Android" bridge to open
 * TestExerciseDoMoreActivity. When that screen returns 30001, the page's clearcart function runs.
 */
package com.tortator.testexercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.app.core.RoleServ;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.BaseWebAppInterface;
import com.tortator.service.SettingManagerService;
import com.altavio.youxuetong.R;

public class TestExerciseDoActivity extends BaseWebActivity {
	private int REQUEST_CODE_FOR_ASSIGN = 2; // 查看题目返回

	/**
	 * Filter state sent to the page on every getContent call; a value keeps its previous setting
	 * when the picker omits it.
	 */
	private int testExerciseId, hardId, funcType,cpType,testTypeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_do);
		super.initLoading();

		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		this.baseWebAppInterface = new WebAppInterface(this);
		webView.addJavascriptInterface(baseWebAppInterface, "Android");

		topBar.setTitleText("题库");
		
		//试题选择按钮
		topBar.getRightButton().setText("题型选择");
		topBar.getRightButton().setVisibility(View.VISIBLE);
		
		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toTestExersiseTabsActivityIntent = new Intent(
						TestExerciseDoActivity.this,
						TestExerciseMainTabsActivity.class);
				TestExerciseDoActivity.this.startActivityForResult(
						toTestExersiseTabsActivityIntent,
						5000);
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		
		// Defaults before the first pick; funcType 1 selects the first argument layout in
		// onActivityResult.
		funcType = 1;
		hardId = 0;
		cpType = 0;
		testTypeId = 0;
		
		requestUnitData();
	}
	
	
	
	public void requestUnitData(){
		int unitId;
		try {
			// If the current unit cannot be read, for example when none is set, the page still
			// loads with unitId 0.
			unitId = SettingManagerService.getInstance().getCurrentUnit().getId();
		} 
		catch (Exception e) {
			unitId=0;
			e.printStackTrace();
		}
		StringBuilder loadUrl = new StringBuilder();
		loadUrl.append("https://mobile.example/mobileservice/ttl/");
		loadUrl.append("compose/question.do");
		loadUrl.append("?roleId=");
		loadUrl.append(RoleServ.getInstance().getYxt().getRoleId());
		loadUrl.append("&roleType=");
		loadUrl.append(RoleServ.getInstance().getYxt().getRoleType());
		loadUrl.append("&unitId="+unitId);
		this.webView.loadUrl(loadUrl.toString());
	}
	
	
	
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 5000 must match the request code used by the right button listener.
		if ((requestCode == 5000)
				&& resultCode == 5001) {
			try {
				String strTestExerciseId = data
						.getStringExtra("TestId");
				String strHardId = data.getStringExtra("HardId");
				String strTestTypeId = data.getStringExtra("TestTypeId");
				String strFuncType = data.getStringExtra("FuncType");
				String strCpType = data.getStringExtra("CpType");
				// A missing extra keeps the old value. One try covers all five parses, so a bad
				// string stops the rest: if HardId is "x", testExerciseId is already updated but
				// the other three stay unchanged.
				if (strTestExerciseId != null) {
					testExerciseId = Integer.parseInt(strTestExerciseId);
				}
				if (strHardId != null) {
					hardId = Integer.parseInt(strHardId);
				}
				if (strFuncType != null) {
					funcType = Integer.parseInt(strFuncType);
				}
				if (strTestTypeId != null) {
					testTypeId = Integer.parseInt(strTestTypeId);
				}
				if (strCpType != null) {
					cpType = Integer.parseInt(strCpType);
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			// With testTypeId 3, hardId 2, cpType 0 and id 15, funcType 1 gives
			// getContent(3,2,0,15,0,1). Any other funcType moves the id to the fifth place:
			// getContent(3,2,0,0,15,2).
			if(funcType==1){
				this.webView.loadUrl("javascript:getContent("+testTypeId+","+hardId+","+cpType+","+testExerciseId+",0,1)");
			}else{
				this.webView.loadUrl("javascript:getContent("+testTypeId+","+hardId+","+cpType+",0,"+testExerciseId+",2)");
			}
			
			
		}else if(requestCode == REQUEST_CODE_FOR_ASSIGN
				&& resultCode == 30001
				) {
			// 30001 is the value of TestExerciseDoMoreActivity.RESULT_SUCCESS, which that screen
			// returns after a paper is completed there.
			this.webView.loadUrl("javascript:clearcart()");
			
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * js与本地交互内部类
	 * 
	 * 
	 */
	public class WebAppInterface extends BaseWebAppInterface {

		public WebAppInterface(Context context) {
			super(context);
		}

		// 跳转布置作业
		@JavascriptInterface
		public void getQlbIds(final String[] strQlbIds) {
			// Joins the ids with commas, so ["7","9","12"] becomes "7,9,12" and an empty array
			// gives "".
			String qlbIdsStr = "";
			for (int i = 0; i < strQlbIds.length; i++) {
				qlbIdsStr = qlbIdsStr + strQlbIds[i];
				if ((i+1) < strQlbIds.length) {
					qlbIdsStr = qlbIdsStr + ",";
				}
			}
			
			Intent intent = new Intent(TestExerciseDoActivity.this,
					TestExerciseDoMoreActivity.class);
			intent.putExtra("qlbIds", qlbIdsStr);
			TestExerciseDoActivity.this.startActivityForResult(intent, REQUEST_CODE_FOR_ASSIGN);

		}

	}
}
