/*
 * Shows a teacher the detail of one payment item passed in the starting intent, and lets the
 * teacher stop or restart collection and send a one-key reminder. onCreate reads the EduPayment
 * extra, binds the views and calls refreshLayout, which fills in the text and hands off to
 * configState. configState picks the status label, switch position and button visibility from the
 * pay counts and businessState, then starts TeaIdentityHelper to decide whether the reminder
 * button stays. Switch and reminder actions send server requests whose replies arrive on
 * mRequestHandler, which updates the shared mEduPayment and calls configState again. On leaving,
 * the current businessState is returned to the caller.
 */
package com.app.activity.pelviza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.bean.EduPayment;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.helper.TeaIdentityHelper;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.widget.SlideSwitch;

import org.json.JSONObject;

import java.util.Locale;

public class EduPaymentDetailTeaActivity extends BaseActivity implements View.OnClickListener {
	private static final int CHECK_ROLE_IDENTITY = 4; // 判断角色身份是管理员还是班主任
	
	public static final String INTENT_EXTRA_EDU_PAYMENT = "INTENT_EXTRA_EDU_PAYMENT";
	/**
	 * Hides Activity.RESULT_OK, which is -1, with a different value, so the caller must compare
	 * the result code against this class's constant.
	 */
	public static final int RESULT_OK = 10005;

	private EduPayment mEduPayment = null;
	private String isAdmin = ""; // 身份

	private TextView tvTitle;
	private TextView tvMoney;
	private TextView tvState;
	private TextView tvDesc;
	private TextView tvCreator;
	private TextView tvCreateTime;
	private TextView tvDeadline;
	private TextView tvAccount;
	private TextView tvNumberPaid; // 缴费人数（已缴/总人数）
	private LinearLayout llNumberPaid;
	private LinearLayout llTotalAmount;
	private TextView tvTotalAmount; // 总金额（已收/总金额）
	private LinearLayout llStopPay; // 停止缴费设置
	private SlideSwitch switchStop; // 停止缴费按钮
	private TextView tvUrge; // 一键催缴
	
	/**
	 * Uses request code 0, so the businessState set by forActivityResult reaches the calling
	 * activity's onActivityResult.
	 */
	public static void actionStart(Activity activity, EduPayment edu) {
		Intent intent = new Intent(activity, EduPaymentDetailTeaActivity.class);
		intent.putExtra(INTENT_EXTRA_EDU_PAYMENT, edu);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu_payment_detail_tea);

		// The extra must be present and non-null, because refreshLayout dereferences mEduPayment
		// straight away.
		mEduPayment = (EduPayment) getIntent().getSerializableExtra(INTENT_EXTRA_EDU_PAYMENT);

		initTopBar();
		// Must run before refreshLayout, which writes into the views bound here.
		initView();
		refreshLayout();
	}

	private void initTopBar() {
		TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.setTitleText("缴费详情");

		ImageView leftButton = topBar.getLeftButton();
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the result before finishing, the same way onBackPressed does, so both exits
				// report the current state.
				forActivityResult();
				finish();
			}
		});

		leftButton.setVisibility(View.VISIBLE);

		ImageView rightButton = topBar.getRightImageButton();
		rightButton.setVisibility(View.GONE);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		tvState = (TextView) findViewById(R.id.tv_state);
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		tvCreator = (TextView) findViewById(R.id.tv_creator);
		tvCreateTime = (TextView) findViewById(R.id.tv_createTime);
		tvDeadline = (TextView) findViewById(R.id.tv_deadline);
		tvAccount = (TextView) findViewById(R.id.tv_account);
		tvNumberPaid = (TextView) findViewById(R.id.tv_numberPaid);
		llNumberPaid = (LinearLayout) findViewById(R.id.ll_numberPaid);
		llNumberPaid.setOnClickListener(this);
		// Gives the paid-count row a white background that switches to the press colour while
		// touched, because the row acts as a button.
		llNumberPaid.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.white, R.color.edu_payment_account_press_bg, 0));
		llTotalAmount = (LinearLayout) findViewById(R.id.ll_totalAmount);
		tvTotalAmount = (TextView) findViewById(R.id.tv_totalAmount);
		llStopPay = (LinearLayout) findViewById(R.id.ll_stopPay);
		switchStop = (SlideSwitch) findViewById(R.id.switch_stop);
		tvUrge = (TextView) findViewById(R.id.tv_urge);
	}

	private void refreshLayout() {
		tvTitle.setText(mEduPayment.getPayTitle());
		// Shows the amount rounded to two decimals; payAmount must be a numeric string or
		// Double.valueOf throws.
		tvMoney.setText(String.format("%1$.2f", Double.valueOf(mEduPayment.getPayAmount())));
		if (TextUtils.isEmpty(mEduPayment.getPayDescription())) {
			tvDesc.setVisibility(View.GONE);
		} else {
			tvDesc.setVisibility(View.VISIBLE);
			tvDesc.setText("缴费明细：" + mEduPayment.getPayDescription());
		}
		tvCreator.setText(mEduPayment.getCreateUser());
		tvCreateTime.setText(mEduPayment.getFormattedDate(mEduPayment.getCreateTime()));
		tvDeadline.setText(mEduPayment.getFormattedDate(mEduPayment.getEndDate()));
		tvAccount.setText(mEduPayment.getBusinessAccountName());
		// Shows paid count over total count, for example 30 paid of 40 gives "30/40".
		tvNumberPaid.setText(mEduPayment.getPayNum() + "/" + mEduPayment.getPayerTotal());
		// Rounds the unit amount to two decimals before multiplying. Locale.US keeps a dot as the
		// decimal separator so parseDouble can read the formatted text back.
		double amount = Double.parseDouble(String.format(Locale.US, "%1$.2f", Double.valueOf(mEduPayment.getPayAmount())));
		int paidCount = Integer.valueOf(mEduPayment.getPayNum());
		int payerTotal = Integer.valueOf(mEduPayment.getPayerTotal());
		// Shows collected over expected money: an amount of 50 with 30 of 40 paid gives
		// "1500.00/2000.00".
		tvTotalAmount.setText(String.format("%1$.2f", paidCount * amount) + "/" + String.format("%1$.2f", payerTotal * amount));
		
		configState();
	}
	
	/**
	 * Redraws every state-dependent control and is called again after each server reply, so it
	 * must rebuild the screen from mEduPayment alone. The fully-paid check comes first, so a
	 * completed item shows "collected" whatever its businessState.
	 */
	private void configState() {
		// 设置状态显示
		if (Integer.valueOf(mEduPayment.getPayNum()).intValue() == Integer.valueOf(mEduPayment.getPayerTotal())) {
			// 已收齐的缴费
			tvState.setTextColor(getResources().getColor(R.color.eng_phonics_bg_green));
			tvState.setText("已收齐");
			tvState.setVisibility(View.VISIBLE);
			llStopPay.setVisibility(View.GONE);
			tvUrge.setVisibility(View.GONE);
		} else if ("3".equals(mEduPayment.getBusinessState())) {
			// 缴费截止
			tvState.setTextColor(getResources().getColor(R.color.eng_training_camp_customized_score_txt));
			tvState.setText("缴费截止");
			tvState.setVisibility(View.VISIBLE);
			llStopPay.setVisibility(View.GONE);
			tvUrge.setVisibility(View.GONE);
		} else if ("2".equals(mEduPayment.getBusinessState())) {
			// 停止缴费
			tvState.setTextColor(getResources().getColor(R.color.eng_training_camp_customized_score_txt));
			tvState.setText("停止缴费");
			tvState.setVisibility(View.VISIBLE);
			// Detaching the listener before setState stops the programmatic move from firing
			// changePayState and sending a request; it is reattached right after.
			switchStop.setSlideListener(null);
			switchStop.setState(true);
			switchStop.setSlideListener(slideListener);
			llStopPay.setVisibility(View.VISIBLE);
			tvUrge.setVisibility(View.GONE);
		} else if (mEduPayment.getBusinessState().equals("1")) {
			// 缴费中
			tvState.setTextColor(getResources().getColor(R.color.eng_phonics_bg_green));
			tvState.setText("正常缴费");
			tvState.setVisibility(View.VISIBLE);
			// Same detach and reattach as the stopped branch, here placing the switch in the off
			// position.
			switchStop.setSlideListener(null);
			switchStop.setState(false);
			switchStop.setSlideListener(slideListener);
			llStopPay.setVisibility(View.VISIBLE);
			configUrgeButton(true);
		}
		// Re-enables the switch that changePayState disabled, whether the request succeeded or
		// not.
		switchStop.setSlideable(true);
		// Runs after the state branches so that it overrides them: only the creator sees the total
		// amount and the stop switch.
		if (!RequestUtil.getRoleId().equals(mEduPayment.getCreateId())) { // 非本人创建，不显示金额以及停止缴费
			llTotalAmount.setVisibility(View.GONE);
			llStopPay.setVisibility(View.GONE);
		}
		
		// 是否能一键催缴
		RequestUtil.showDialog(this, "正在加载...");
		// helperListener runs after configUrgeButton has set up the button and hides it again
		// unless the teacher is a finance admin. This dialog and request repeat on every call to
		// configState.
		TeaIdentityHelper.initialize(helperListener);
	}
	
	/**
	 * The already-urged check comes first, so an item urged today shows a grey, unclickable button
	 * whatever isAdvisor says.
	 */
	private void configUrgeButton(boolean isAdvisor) {
		tvUrge.setVisibility(View.VISIBLE);
		
		if (mEduPayment.ifUrgeToday(this)) {
			// 已经催缴过
			GradientDrawable drawable = SelectorUtil.getDrawable(
					DisplayUtil.dip2px(4), Color.parseColor("#e6e6e6"), 0, Color.parseColor("#cccccc"));
			tvUrge.setBackgroundDrawable(drawable);
			tvUrge.setTextColor(Color.parseColor("#888888"));
			tvUrge.setText("已催缴"); 
			// Clearing the listener is what disables the button; only the look changes otherwise.
			tvUrge.setOnClickListener(null);
			return;
		}
		
		if (isAdvisor) {
			// tv_urge is routed through onClick to urge().
			tvUrge.setOnClickListener(this); // 添加监听器
			StateListDrawable drawable = SelectorUtil.createSelector(
					this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4));
			tvUrge.setBackgroundDrawable(drawable);
			tvUrge.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tvUrge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the paid-count row opens a list whose type depends on the teacher's role.
		case R.id.ll_numberPaid:
			seePaidListV2();
			break;
		case R.id.tv_urge:
			urge();
			break;
		}
	}
	
	/**
	 * 获取老师的身份信息
	 */
	private void seePaidList() {
		if (TextUtils.isEmpty(isAdmin)) {
			checkRoleIdentity();
		} else { // 已经获取过老师身份信息
			if ("0".equals(isAdmin)) { // 非管理员，进入缴费学生名单(有哪些学生需要缴费)
				EduPaymentListStuActivity.actionStart(this, mEduPayment, null);
			} else if ("1".equals(isAdmin)) { // 管理员身份，进入缴费简报
				EduPaymentListClassActivity.actionStart(this, mEduPayment);
			}
		}
	}
	
	/*** 改进查看缴费名单（缓存身份信息） *****************************************************************************************************************************************/
	/**
	 * 查看缴费名单 
	 * 根据当前的身份信息进入
	 * 1) 非管理员(只看缴费的学生名单)
	 * 2）缴费简报 （每个班级的收费详情）
	 */
	private void seePaidListV2() {
		// Once TeaIdentityHelper has loaded the role, fee-policy holders get the per-class summary
		// and everyone else gets the student list.
		if (TeaIdentityHelper.isInitialized()) {
			if (TeaIdentityHelper.isEduPaymentRuler()) { // 缴费简报
				EduPaymentListClassActivity.actionStart(this, mEduPayment);
			} else { // 只需要看缴费学生名单
				EduPaymentListStuActivity.actionStart(this, mEduPayment, null);
			}
		} else { // 没有完成初始化
			RequestUtil.showDialog(this, "正在加载...");
			// Blocks further taps while the role loads, so repeated taps do not start more
			// initialize calls.
			llNumberPaid.setClickable(false);
			TeaIdentityHelper.initialize(new TeaIdentityHelper.GetIdentityListener() {
				@Override
				public void onSucc() {
					RequestUtil.disDialog();
					llNumberPaid.setClickable(true);
					llNumberPaid.performClick(); // 模拟点击，出发onClick事件，再次进入方法seePaidListV2，此时能够判定身份
				}
				
				@Override
				public void onFail() {
					RequestUtil.disDialog();
					// Re-enables the row after a failure so the user can tap again and retry.
					llNumberPaid.setClickable(true);
					Toast.makeText(EduPaymentDetailTeaActivity.this, "获取身份信息失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	
	/**
	 * 请求客户端角色身份信息：通过客户端的角色id查询老师信息
	 * 1) isGradeAdvisor 是否是年级主任
	 * 2) isAdmin 是否是管理员
	 * 3）isClassAdvisor 是否是班主任
	 */
	private void checkRoleIdentity() {
		String request = "{'teacherId':'" + RequestUtil.getRoleId() + "'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			
			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				Bundle bundle = new Bundle();
				if (json.has("tokenValid") && "0".equals(json.getString("tokenValid"))) {
					// token过期
					bundle.putBoolean("tokenValid", true);
					if (json.has("state")) {
						bundle.putString("state", json.getString("state"));
					}
				} else {
					JSONObject bodyJson=json;
					String result = bodyJson.getString("result");
					if ("success".equals(result)) {
						bundle.putString("result", "success");
						String isAdmin = bodyJson.getString("isAdmin");
						String isGradeAdvisor = bodyJson.getString("isGradeAdvisor");
						bodyJson.getString("isClassAdvisor");
						if ("1".equals(isAdmin) || "1".equals(isGradeAdvisor)) { // 管理员身份
							bundle.putString("isAdmin", "1");
						} else { //非管理员
							bundle.putString("isAdmin", "0");
						}
					} else {
						bundle.putString("result", "error");
					}
				}
				
				return bundle;
			}
		};
		String author = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
		RequestUtil.getRequestDataWithToken(mRequestHandler, "teacher/role/check", 
				request, "2_0_0", author, CHECK_ROLE_IDENTITY, listener);
	}
	
	/** 停止缴费&开始缴费 **********************************************************************************************************************************************/
	private void changePayState() {
		// Locks the switch until configState runs for the reply, which keeps a second slide from
		// sending a second request.
		switchStop.setSlideable(false);
		
		int toState = 0;
		int what = 0;
		if (mEduPayment.getBusinessState().equals("1")) {
			// 正常缴费 => 停止缴费
			toState = 2;
			what = STOP_PAID;
		} else {
			toState = 1;
			what = START_PAID;
		}
		
		String request = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
				+ "','businessItemId':'" + mEduPayment.getId() + "','businessItemState':'"
				+ toState + "'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			
			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				String result = json.getString("result");
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				return bundle;
			}
		};
		// The reply is handled under the chosen what code; businessState changes only when the
		// result is "success".
		RequestUtil.getRequestWithErrorData(mRequestHandler, "business/item/update", 
				request, what, listener);
	}
	
	/*** 一键催缴 *******************************************************************************************************************************************************/
	private void urge() {
		String request = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
				+ "','businessItemId':'" + mEduPayment.getId() + "'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			
			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				String result = json.getString("result");
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				return bundle;
			}
		};
		RequestUtil.getRequestWithErrorData(mRequestHandler, "business/item/reminder", 
				request, ONE_KEY_URGE, listener);
	}
	
	
	/*** Handler ********************************************************************************************************************************************************/
	private static final int STOP_PAID = 1;
	private static final int START_PAID = 2;
	private static final int ONE_KEY_URGE = 3;
	
	/**
	 * Receives request replies and dialog messages on the main thread, and is the only place that
	 * updates mEduPayment after the screen has opened.
	 */
	private Handler mRequestHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_PAID:
				if ("success".equals(msg.getData().getString("result"))) {
					// Changes state only on success, then redraws either way, so on failure
					// configState moves the switch back to match the unchanged state.
					mEduPayment.setBusinessState("2");
				}
				configState();
				break;
			case START_PAID:
				if ("success".equals(msg.getData().getString("result"))) {
					mEduPayment.setBusinessState("1");
				}
				configState();
				break;
			case ONE_KEY_URGE:
				if ("success".equals(msg.getData().getString("result"))) {
					Toast.makeText(EduPaymentDetailTeaActivity.this, "提醒成功", Toast.LENGTH_SHORT).show();
					// Records the urge before configUrgeButton runs, so ifUrgeToday can report it
					// and the button redraws greyed out.
					mEduPayment.onUrgeSuccess(EduPaymentDetailTeaActivity.this);
					configUrgeButton(true);
				} else {
					Toast.makeText(EduPaymentDetailTeaActivity.this, "提醒失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case CHECK_ROLE_IDENTITY:
				Bundle data = msg.getData();
				if (data.getBoolean("tokenValid", false)) {
					String state = data.getString("state", "Token 失效，请重新登录"); // 提示重新登录
					Toast.makeText(EduPaymentDetailTeaActivity.this, state, Toast.LENGTH_SHORT).show();
					MyApplication.getInstance().tokenValid();
				} else {
					if ("success".equals(data.getString("result"))) {
						isAdmin = data.getString("isAdmin");
						seePaidList(); // 获取老师身份后，进行查看缴费名单(第一次点击查看是需要获取身份，此后不需要)
					} else {
						Toast.makeText(EduPaymentDetailTeaActivity.this, "身份信息获取失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 100:
				final int show = ((Integer) msg.obj);
				// Values 1 to 3 match STOP_PAID, START_PAID and ONE_KEY_URGE and show "operating";
				// 4 matches CHECK_ROLE_IDENTITY and shows "loading".
				switch (show) {
				case 1:
				case 2:
				case 3:
					RequestUtil.showDialog(EduPaymentDetailTeaActivity.this, "正在操作...");
					break;
				case 4:
					RequestUtil.showDialog(EduPaymentDetailTeaActivity.this, "正在加载...");
					break;
				}
				break;
			case 200:
				RequestUtil.disDialog();
				break;
			case 300:
				RequestUtil.Toast(EduPaymentDetailTeaActivity.this, 300);
				// The state was never changed on this path, so redrawing puts the switch back at
				// the position that businessState gives.
				configState(); // 之前的状态没有变成功
				break;
			case 600:
				RequestUtil.Toast(EduPaymentDetailTeaActivity.this, 600);
				configState();
				break;
			}
		}
	};
	
	/**
	 * Finishes the identity lookup started by configState; the reminder button is hidden for
	 * anyone who is not a finance admin.
	 */
	private TeaIdentityHelper.GetIdentityListener helperListener = new TeaIdentityHelper.GetIdentityListener() {
		
		@Override
		public void onSucc() {
			RequestUtil.disDialog();
			// 是否显示催缴按钮（只有财务管理员可见）
			if (!TeaIdentityHelper.isFinanceAdmin()) {
				tvUrge.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onFail() {
			RequestUtil.disDialog();
			Toast.makeText(EduPaymentDetailTeaActivity.this, "获取身份信息失败", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Open and close both call changePayState, which works out the direction from businessState.
	 */
	private SlideSwitch.SlideListener slideListener = new SlideSwitch.SlideListener() {

		@Override
		public void open() {
			changePayState();
		}

		@Override
		public void close() {
			changePayState();
		}
	};

	/**
	 * 返回值处理，在该方法中扭转过返回结果
	 */
	@Override
	public void onBackPressed() {
		// setResult must come before super.onBackPressed, which finishes the activity.
		forActivityResult();
		super.onBackPressed();
	}
	
	public void forActivityResult() {
		Intent intent = new Intent();
		// Passes back the possibly changed state, "1" or "2" after a successful toggle, so the
		// caller can update its copy of this item.
		intent.putExtra("businessState", mEduPayment.getBusinessState());
		setResult(RESULT_OK, intent);
	}
}
