/*
 * Shows the result of a payment and confirms it with the server. It is entered either by WeChat's
 * pay SDK, whose response carries "orderType,outTradeNo" in extData, or by an intent with
 * isSuccess, outTradeNo and orderType extras. A successful payment triggers a delayed query to
 * payCenter/checkAppPayNoticeSuccess. The reply comes back through handlerRequestResult and
 * switches between the success and failure layouts. Some order types also store a per-role flag
 * through SPUtils once payment is confirmed or the user leaves.
 */
package com.altavio.youxuetong.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	/**
	 * Delivers request results to handlerRequestResult, where what 1 carries the parsed reply and
	 * 100 and 200 show and hide the loading dialog.
	 */
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	private static final int CHECK_ORDER_STATE = 1;
	private String outTradeNo;
	private boolean isWechat;
	private Button btn;
	private TextView txtHint,txtResult;
	private LinearLayout lySuccess, lyFail;
	private boolean isSuccess;
	private ProgressDialog progressDialog;
	private ImageView imgResult;
	/**
	 * Stays -1 until set from the intent extras or from extData; types 2, 3, 4, 5 and 7 get
	 * special handling below.
	 */
	private int orderType = -1;
	private boolean isOrderSuccess;
	/**
	 * Is 0 until the first onResume has run and 1 afterwards, which lets initAliChannel skip the
	 * meal-card query on the first resume.
	 */
	private int aliChannelInt = 0;
	@Override
	protected void handlerRequestResult(Message msg) {
		switch (msg.what) {
			case CHECK_ORDER_STATE:
				Bundle bundle = msg.getData();
				String payStatus = bundle.getString("payStatus");
				String result = bundle.getString("result");
				// Only result "success" with payStatus "1" is a confirmed payment. Any other
				// payStatus shows as still processing, and a missing or different result shows as
				// failed.
				if("success".equals(result)){
					if("1".equals(payStatus)){
						lyFail.setVisibility(View.GONE);
						lySuccess.setVisibility(View.VISIBLE);
						// Type 2 and type 7 store a flag keyed by role id and role type, and type
						// 4 returns RESULT_OK to the caller. Type 5 shows a button that stores its
						// flag and then closes the screen.
						if(orderType == 2){
							SPUtils.put(this,"flower" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), true);
						}
						if(orderType == 7){
							SPUtils.put(this,"campus" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), true);
						}
						if(orderType == 4){
							setResult(RESULT_OK);
						}
						if(orderType == 5){
							isOrderSuccess = true;
							btn.setVisibility(View.VISIBLE);
							btn.setText("开始学习");
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SPUtils.put(WXPayEntryActivity.this,"orderBelraDor" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), true);
									finish();
								}
							});
						}
					}else{
						imgResult.setImageResource(R.drawable.en_icon_order_process);
						lySuccess.setVisibility(View.GONE);
						lyFail.setVisibility(View.VISIBLE);
						txtResult.setText("正在处理，请耐心等待~");
					}
				}else{
					orderFail();
				}
				break;
			case 100://显示进度条
				// Skipped while finishing, so no dialog is attached to a window that is going
				// away.
				if (!this.isFinishing()) {
					showProgressDialog();
				}
				break;
			case 200://隐藏进度条
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		initView();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// handleIntent passes a WeChat pay response to onResp, which sets isWechat. The extras
		// path below runs only when no such response arrived.
		api.handleIntent(getIntent(), this);
		if(!isWechat){
			if(getIntent().getExtras() != null){
				isSuccess = getIntent().getExtras().getBoolean("isSuccess");
				outTradeNo = getIntent().getExtras().getString("outTradeNo");
				orderType = getIntent().getExtras().getInt("orderType");
			}
			initData();
		}
	}

	public void initView(){
		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.getTitleTextView().setText("支付结果");
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(orderType == 5 && isOrderSuccess){
					SPUtils.put(WXPayEntryActivity.this,"orderBelraDor" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), true);
				}
				finish();
			}
		});
		btn = (Button) findViewById(R.id.btn);
		txtHint = (TextView) findViewById(R.id.txt_hint);
		lySuccess = (LinearLayout) findViewById(R.id.ly_success);
		lyFail = (LinearLayout) findViewById(R.id.ly_fail);
		txtResult = (TextView) findViewById(R.id.txt_result);
		imgResult = (ImageView) findViewById(R.id.img_result);
		SpannableString ss = new SpannableString("如有疑问，请拨打客服电话：5550123");
		// The last seven characters are the phone digits, so the range ss.length() - 7 to
		// ss.length() colours them green and makes them tappable.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_green)), ss.length() - 7, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		ss.setSpan(new noLineClickSpan(),ss.length() - 7, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		txtHint.setText(ss);
		//不设置 没有点击事件
		txtHint.setMovementMethod(LinkMovementMethod.getInstance());
		// Gives the button a green background: 5 dp corner radius, no fill colour, 1 dp stroke.
		btn.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5), 0, DisplayUtil.dip2px(1),
				Color.parseColor("#3cad6b")));
	}

	public void initData(){
		String mealCardPayWay = (String)SPUtils.get(this, "MEAL_CARD_PAY_WAY", "0");
		// Type 4, and type 3 when MEAL_CARD_PAY_WAY is "1", are skipped here because
		// initAliChannel queries them from onResume. Every other type is queried once, one second
		// later, if isSuccess is set; otherwise it is shown as failed.
		if(orderType != 4 && !(orderType == 3 && mealCardPayWay.equals("1"))){
			if(isSuccess) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					public void run() {
						initOrderStateDataRequest(CHECK_ORDER_STATE);
					}
				}, 1000);
			}else{
				orderFail();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initAliChannel();
	}

	private void initAliChannel(){
		String mealCardPayWay = (String)SPUtils.get(this, "MEAL_CARD_PAY_WAY", "0");
		// Type 4 is queried on every resume, the first included. Type 3 with meal-card way "1" is
		// queried only from the second resume on, because aliChannelInt turns 1 only after the
		// first call.
		if(orderType == 4 || (orderType == 3 && mealCardPayWay.equals("1") && aliChannelInt == 1)){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run() {
					initOrderStateDataRequest(CHECK_ORDER_STATE);
				}
			}, 1000);
		}
		aliChannelInt = 1;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onWechatPayFinish, errCode = " + resp.errCode);
		
		// extData is read as "orderType,outTradeNo". For example, "5,ABC123" sets orderType 5 and
		// outTradeNo ABC123, before the response type is checked.
		PayResp payResp = (PayResp)resp;
		String extData = payResp.extData;
		String [] strs = extData.split(",");
		outTradeNo = strs[1];
		orderType = Integer.valueOf(strs[0]);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			isWechat = true;
			// errCode 0 means paid and leads to a server check after one second. Any other code
			// shows the failure view without a query.
			if(resp.errCode ==0){
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					public void run() {
						initOrderStateDataRequest(CHECK_ORDER_STATE);
					}
				}, 1000);
			}else{
				orderFail();
			}
		}
	}

	public void initOrderStateDataRequest(int status) {
		// With no order number, no query is sent and the toast is the only result.
		if(outTradeNo == null){
			Toast.makeText(this, "请输入订单号", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// The body carries role id, role type and order number as single-quoted fields.
			String jsonString = "{'roleId':'" + RequestUtil.getRoleId() + "'," + "'roleType':'" + RequestUtil.getRoleType() + "'," + "'outTradeNo':'" + outTradeNo + "'}";
			RequestUtil.ParseJsonInterfaceListener parse = new RequestUtil.ParseJsonInterfaceListener(){
				@Override
				public Bundle onParse(JSONObject jsonObject) throws Exception {
					String payStatus = null;//支付状态(1.支付成功; 其它,处理中)
					String result = null;//处理结果
					if (jsonObject.has("payStatus")) {
						payStatus = jsonObject.getString("payStatus");
					}
					if (jsonObject.has("result")) {
						result = jsonObject.getString("result");
					}
					Bundle bundle = new Bundle();
					bundle.putString("payStatus", payStatus);
					bundle.putString("result", result);
					return bundle;
				}
			};
			// status becomes the reply message's what, so CHECK_ORDER_STATE replies reach the
			// first case of handlerRequestResult.
			RequestUtil.getRequestWithErrorData(weakRequestHandler, "payCenter/checkAppPayNoticeSuccess", jsonString, status, parse);
		}

	}

	private void showProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载,请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public void orderFail(){
		lySuccess.setVisibility(View.GONE);
		lyFail.setVisibility(View.VISIBLE);
		// Only type 5 gets a retry button, and tapping it just closes this screen.
		if(orderType == 5){
			btn.setVisibility(View.VISIBLE);
			btn.setText("重新支付");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Keeps the phone digits green with no underline and opens the dialer on tap; ACTION_DIAL
	 * needs no call permission.
	 */
	private class noLineClickSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.txt_green));  //设置文字颜色
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550123"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	@Override
	public void onBackPressed() {
		// Like the title-bar back button, this stores the type-5 flag only after the server has
		// confirmed payment.
		if(orderType == 5 && isOrderSuccess){
			SPUtils.put(this,"orderBelraDor" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), true);
		}
		super.onBackPressed();
	}


}
