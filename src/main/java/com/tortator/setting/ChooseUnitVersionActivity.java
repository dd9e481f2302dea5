/*
 * Shows the locally stored textbook versions and opens ChooseUnitTermActivity for the tapped one.
 * Rows are built one per EnglishVersion in order, and the saved setting's version marks the
 * selected row. A tap passes that version's value and name as the "Version" and "VersionName"
 * extras. When the term screen returns its result code 1000, this screen finishes as well, so a
 * completed choice closes both screens.
 */
package com.tortator.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.tortator.dao.bean.EnglishSetting;
import com.tortator.dao.bean.EnglishVersion;
import com.tortator.service.SettingManagerService;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseUnitVersionActivity extends BaseActivity {

	public static final String KEY_SUBJECT_NAMES = "KEY_SUBJECT_NAMES";

	/**
	 * Request code for the term screen; onActivityResult matches on it.
	 */
	public static final int REQUSET = 1;

	private ListView listView;

	private TopNavigationBar topBar;

	private List<UnitObject> list;

	private ChooseUnitObjectListAdapter chooseUnitObjectListAdapter;

	private List<EnglishVersion> englishVersions;

	private SettingManagerService settingManagerService;

	/**
	 * Must equal ChooseUnitTermActivity.RESULT_OK (1000), the code that screen sets on success.
	 */
	public static final int RESULT_OK = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_choose_subject);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.getTitleTextView().setText("设置教材版本");
		initView();
		initData();

	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list_grade_subject);
	}

	private void initData() {
		list = new ArrayList<UnitObject>();
		settingManagerService = new SettingManagerService();
		EnglishSetting engSetting = null;
		// Stays empty if getEnglishVersions throws, leaving no rows.
		englishVersions = new ArrayList<EnglishVersion>();
		try {
			englishVersions = settingManagerService.getEnglishVersions();
			engSetting = settingManagerService.getEnglishSetting();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化界面数据
		for (EnglishVersion englishVersion : englishVersions) {
			UnitObject object = new UnitObject();
			object.setName(englishVersion.getVersionName().toString());
			// The row whose value equals the saved version is marked as selected. If no
			// setting could be loaded, no row is marked.
			if (engSetting != null && engSetting.getVersion() == englishVersion.getValue()) {
				object.setSelected(true);
			}
			list.add(object);
		}

		chooseUnitObjectListAdapter = new ChooseUnitObjectListAdapter(this,
				list);
		listView.setAdapter(chooseUnitObjectListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Clears every flag and marks only the tapped row.
				for (UnitObject uo : list) {
					uo.setSelected(false);
				}
				list.get(position).setSelected(true);
				chooseUnitObjectListAdapter.notifyDataSetChanged();
				list.get(position).getName();
	
				// The 100 ms delay lets the refreshed selection show before the term screen
				// starts.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(ChooseUnitVersionActivity.this,
								ChooseUnitTermActivity.class);
						// position indexes englishVersions because rows were added one per version
						// in the same order.
						intent.putExtra("Version", englishVersions.get(position).getValue());
						intent.putExtra("VersionName", englishVersions.get(position).getVersionName());
						startActivityForResult(intent, REQUSET);
					}
				}, 100);
				
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the term screen by its back button sets no result, so the code is
		// RESULT_CANCELED and this screen stays open.
		if (requestCode == REQUSET && resultCode == RESULT_OK) {
			finish();
		}
	}
}
