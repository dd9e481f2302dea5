/*
 * Builds a new-plan form entirely in code, checks it locally, then posts it through RequestUtil
 * and handles the reply in handlerRequestResult. onCreate creates the fields that submit reads, so
 * submit can only run after onCreate. The reply is parsed on the request side into a Bundle
 * holding result and state. On ADD_COMPLETE the handler either closes the screen with RESULT_OK or
 * shows the server's state text.
 */
package com.tortator.trainingcamp;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.altavio.youxuetong.R;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;

import org.json.JSONObject;

/**
 * A new training plan of the student's own: name, kind (words or grammar) and number of days. It is sent as
 * ttl/camp/private/addPlan; the plan then appears under "my plans".
 */
public class TrainingCampNewPlanActivity extends BaseActivity {
	/**
	 * Request code sent with the request and matched in handlerRequestResult to recognise this
	 * reply.
	 */
	private static final int ADD_COMPLETE = 1;
	private EditText edtName, edtDays;
	private RadioGroup rgType;
	/**
	 * Handler passed to the request made by this screen.
	 */
	private final WeakRequestHandler handler = new WeakRequestHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("新建计划");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TopNavigationBar topBar = new TopNavigationBar(this);
		topBar.setId(R.id.topNavigationBar);
		topBar.setTitleText("新建计划");
		// This screen has no right-hand action, so the bar's right button is hidden.
		topBar.getRightButton().setVisibility(View.GONE);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(topBar);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		edtName = new EditText(this);
		edtName.setHint("计划名称");
		rgType = new RadioGroup(this);
		rgType.setOrientation(RadioGroup.HORIZONTAL);
		String[] types = {"单词", "语法"};
		for (int i = 0; i < types.length; i++) {
			RadioButton rb = new RadioButton(this);
			// Button ids start at 1, so the checked id is 1 for words and 2 for grammar, and that
			// id is sent as the plan type.
			rb.setId(i + 1);
			rb.setText(types[i]);
			rgType.addView(rb);
		}
		// Preselects the first option, so a type is always sent even if the user never taps one.
		rgType.check(1);
		edtDays = new EditText(this);
		edtDays.setHint("训练天数");
		// A number-only keyboard keeps letters out of the field that parseInt reads in submit.
		edtDays.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button btn = new Button(this);
		btn.setText("创建计划");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		layout.addView(edtName);
		layout.addView(rgType);
		layout.addView(edtDays);
		layout.addView(btn);
		root.addView(layout);
		setContentView(root);
	}

	private void submit() {
		String name = edtName.getText().toString().trim();
		String days = edtDays.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, "请填写计划名称", Toast.LENGTH_SHORT).show();
			return;
		}
		// The length check runs first, so parseInt never sees an empty string, and zero or
		// negative day counts are refused. For example, "0" shows the prompt and "14" passes.
		if (days.length() == 0 || Integer.parseInt(days) <= 0) {
			Toast.makeText(this, "请填写训练天数", Toast.LENGTH_SHORT).show();
			return;
		}
		// The body is built by string concatenation with single-quoted values, and quotes are
		// removed from the name so it cannot end its value early. For example, the name "Tom's
		// words" is sent as "Toms words".
		String body = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType()
				+ "','name':'" + name.replace("'", "") + "','type':'" + rgType.getCheckedRadioButtonId() + "','days':'" + days + "'}";
		RequestUtil.getRequestWithErrorData(handler, "ttl/camp/private/addPlan", body, ADD_COMPLETE,
				new RequestUtil.ParseJsonInterfaceListener() {
					@Override
					public Bundle onParse(JSONObject object) throws Exception {
						Bundle b = new Bundle();
						b.putString("result", object.getString("result"));
						b.putString("state", object.optString("state"));
						return b;
					}
				});
	}

	@Override
	protected void handlerRequestResult(Message msg) {
		// Base handling runs first, and only the ADD_COMPLETE reply is handled here.
		super.handlerRequestResult(msg);
		if (msg.what == ADD_COMPLETE) {
			if ("success".equals(msg.getData().getString("result"))) {
				Toast.makeText(this, "计划已创建", Toast.LENGTH_SHORT).show();
				// Reports success to the screen that started this one before closing.
				setResult(RESULT_OK);
				finish();
			} else {
				// On failure the form stays open with its input and shows the server's state text,
				// which may be empty.
				Toast.makeText(this, msg.getData().getString("state"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
