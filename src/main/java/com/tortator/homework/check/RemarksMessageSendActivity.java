/*
 * Lets a user read or write one remark, with a star rating, for the Submitter passed in the
 * "submitter" intent extra. initView finds and wires the views, and initData then fills them from
 * the Submitter, so initData must run second. The send button calls publishComment, which posts
 * through RequestUtil using weakRequestHandler. The reply comes back to handlerRequestResult under
 * PUBLISH_COMPLETE. On success the edited Submitter is returned to the caller with RESULT_OK.
 */
package com.tortator.homework.check;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.autowrap.linearlayout.RatingBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import org.json.JSONObject;

public class RemarksMessageSendActivity extends BaseActivity {

	private EditText edtContent;
	private TextView txtSendPar;
	private TextView titleTv;
	private RelativeLayout learscore;
	private RatingBar scoreBar;
	private TextView txtName;
	Submitter submitterinfo;
	 WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	/**
	 * Passed to RequestUtil as the reply code, so the parsed reply arrives with msg.what 0; it
	 * must stay distinct from 100, 300 and 600 handled below.
	 */
	private final int PUBLISH_COMPLETE = 0;
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		Bundle data = msg.getData();
		switch (msg.what) {
		// A what of 100 opens the sending dialog only when obj is the Integer 0; other obj values
		// fall through and do nothing here.
		case 100:
			if ((Integer) msg.obj == 0) {
				RequestUtil.showDialog(this, "正在发送评语...");
			}
			break;
		case PUBLISH_COMPLETE:
			// The Bundle comes from onParse in publishComment, and only a "result" of exactly
			// "success" counts as sent.
			if ("success".equals(data.getString("result"))) {
				Toast.makeText(getApplicationContext(), "批语发送成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// Copies the trimmed text and the star count into the Submitter, so the caller
				// sees what was sent. The float star step is cast to int, which truncates: 4.5
				// becomes 4, matching the value put into the request.
				submitterinfo.setComments(edtContent.getText().toString().trim());
				submitterinfo.setStar((int) scoreBar.getStarStep());;
				intent.putExtra("submitter", submitterinfo);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				MaterialResultDialogUtil.showDialog( RemarksMessageSendActivity.this,"批语发送失败","确定");
				}
			break;
		// Codes 300 and 600 show the same failure dialog as an unsuccessful result, and the screen
		// stays open so the user can retry.
		case 300:
			MaterialResultDialogUtil.showDialog( RemarksMessageSendActivity.this,"批语发送失败","确定");
			break;

		case 600:
			MaterialResultDialogUtil.showDialog( RemarksMessageSendActivity.this,"批语发送失败","确定");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remarks_message_send);
		initView();
		initData();
	}

	private void initView() {
		edtContent = (EditText) findViewById(R.id.edt_content);
		txtSendPar = (TextView) findViewById(R.id.btnTopBarRight);
		titleTv = (TextView) findViewById(R.id.tvTopBarTitle);
		learscore= (RelativeLayout) findViewById(R.id.learpingfen);
		scoreBar = (RatingBar) findViewById(R.id.rb);
		
		titleTv.setText("写批语");
		findViewById(R.id.buttonTopBarLeft).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		txtSendPar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text that is empty or only whitespace blocks sending before any request is made.
				if (edtContent.getText().toString().trim().length() == 0) {
					Toast.makeText(RemarksMessageSendActivity.this, "请填写批语",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Zero stars blocks sending only for types other than "1" and "3"; initData hides
				// the rating row for those two types, so no rating can be given there.
				if (scoreBar.getStarStep()==0.0) {
					if(!(submitterinfo.getType().equals("1")||submitterinfo.getType().equals("3"))){
						Toast.makeText(RemarksMessageSendActivity.this, "请评分",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				publishComment();
			}
		});
	}
    /**
     * Requires a "submitter" extra whose comments and type are non-null. The Submitter's name
     * replaces the "写批语" title set in initView.
     */
    private void initData(){
    	Intent intent=getIntent();
    	submitterinfo=(Submitter) intent.getSerializableExtra("submitter");
    	titleTv.setText(submitterinfo.getName());
    	edtContent.setText(submitterinfo.getComments());
    	scoreBar.setStar(submitterinfo.getStar());
    	// A non-empty stored comment means the remark was already sent, so the view becomes
    	// read-only and the send button is hidden. Otherwise the bar is reset to 5 stars,
    	// overriding the stored star.
    	if(!(submitterinfo.getComments().equals(""))){
    		edtContent.setEnabled(false);
    		edtContent.setCursorVisible(false);
    		scoreBar.setClickable(false);
    		txtSendPar.setVisibility(View.GONE);
    	}else{
    		edtContent.setEnabled(true);
           edtContent.setCursorVisible(true);
           scoreBar.setClickable(true);
    		scoreBar.setStar(5);
    	}
    	// Types "2" and "4" show the rating row and "1" and "3" hide it; any other value leaves
    	// the layout's default visibility.
    	if(submitterinfo.getType().equals("1")){
    		learscore.setVisibility(View.GONE);		
    	}else if(submitterinfo.getType().equals("2")){
    		learscore.setVisibility(View.VISIBLE);	
    	}else if(submitterinfo.getType().equals("3")){
    		learscore.setVisibility(View.GONE);		
    	}else if(submitterinfo.getType().equals("4")){
    		learscore.setVisibility(View.VISIBLE);		
    	}
    }

	public void publishComment() {
		
		RequestUtil.ParseJsonInterfaceListener psListener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
			// A reply without "result" yields null. When "result" is present, "state" must be
			// present too, or getString throws out of onParse.
			if (jsonObject.has("result")) {
					Bundle bundle = new Bundle();
					bundle.putString("result", jsonObject.getString("result"));
					bundle.putString("state", jsonObject.getString("state"));
					return bundle;

				}
				return null;
			}

		};
		String url = "ttl/homework/comment";
		// escape the free text so it cannot break out of the single-quoted value
		String comment = edtContent.getText().toString().trim()
				.replace("\\", "\\\\").replace("'", "\\'");
		// The body is a single-quoted JSON-like string. The operator id and type come from the
		// current role in RoleServ, and the star goes as an integer string, for example '4'.
		String params = "{'hwStuId':'" + submitterinfo.getId() + "',"
				+ "'operatorId':'"
				+ RoleServ.getInstance().getYxt().getRoleId() + "',"
				+ "'operatorType':'"
				+ RoleServ.getInstance().getYxt().getRoleType() + "',"
				+ "'comment':'" + comment + "'," 
				+ "'star':'"+(int) scoreBar.getStarStep()+"'}";
		
		RequestUtil.getRequestWithErrorData(weakRequestHandler, url, params,
				PUBLISH_COMPLETE, psListener);

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
