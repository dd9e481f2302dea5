/*
 * Edits a group name that arrives in the GroupName extra, placing the cursor at its end. The title
 * bar's right button returns the trimmed text under the same GroupName key with
 * Activity.RESULT_OK. The left button finishes without setting a result.
 */
package com.zalterix.moments.activity.groupchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

public class EditGroupNameActivity extends BaseActivity
{
	private EditText edt;// 群组名
	TopNavigationBar topBar;
	/**
	 * Not used for the result here; setResult is called with Activity.RESULT_OK,
	 * so callers should check for that and not this 1000.
	 */
	public static final int RESULT_OK = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupname_edit);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		initView();
		initData();

	}

	private void initView()
	{
		edt = (EditText) findViewById(R.id.edt_group_name);
		topBar.getTitleTextView().setText("编辑群名称");
		topBar.getRightButton().setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the extras matter here: setResult hands this intent back to the caller, and
				// its target class is not launched.
				Intent intent=new Intent(EditGroupNameActivity.this,GroupProfileActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("GroupName", edt.getText().toString().trim());
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				EditGroupNameActivity.this.finish();

			}
		});

	}

	private void initData()
	{
		String groupname=getIntent().getStringExtra("GroupName");
		edt.setText(groupname);
		Editable ea = edt.getText();
		// Moves the cursor to the end, for example after the fifth character of a five-character
		// name, so typing appends to the existing name.
		Selection.setSelection(ea, ea.length());
	}
}
