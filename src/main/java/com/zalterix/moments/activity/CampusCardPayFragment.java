/*
 * Shows a top-up screen for a campus card, with a set of fixed amounts plus an optional custom
 * amount, and sends the chosen amount to a MobilePayContract presenter as an Alipay or WeChat
 * payment. The host must call setPriceAndPayMode, and usually setType, before the view is created,
 * because onCreateView builds the amount tiles, the order button and the hint lines from them.
 * Tapping a tile runs MyOnClickListener, which updates the shared fee and isOtherMealPay fields.
 * The order button validates fee, formats it and either pays directly or opens a wallet-choice
 * popup first. The presenter reports back through the View callbacks for wallet selection, button
 * enabling, messages, balance and the final result.
 */
package com.zalterix.moments.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.MobilePay.MobilePayContract;
import com.app.MobilePay.MobilePayDataRemote;
import com.app.MobilePay.MobilePayPresenter;
import com.app.core.BaseFragment;
import com.app.core.RoleServ;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.google.gson.internal.$Gson$Preconditions;
import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.zalterix.moments.widget.BasePopupWindow;

public class CampusCardPayFragment extends BaseFragment implements MobilePayContract.View {

	private static final String TAG = "CampusCardPayFragment";
	/**
	 * One field per amount tile, filled from txtPriceIds in the same order, so index i here
	 * matches mPrices[i].
	 */
	private EditText[] txtPrices = new EditText[4];
	private int[] txtPriceIds = {R.id.txt_price_low, R.id.txt_price_medium,
			R.id.txt_price_high, R.id.txt_price_higher};
	private Button btnOrder;
	private TextView txtName, txtClass, txtBalance, txtOrder;
	private LinearLayout lyCampusCardPay;
	private String mExpireTime;
	private View rlExpireTime;
	private TextView tvExpireTime;
	private String mPayMode;
	private String roleSchool;
	/**
	 * True while the custom-amount tile is selected and editable; the order button then reads the
	 * amount from txtPrices[3] instead of using fee directly.
	 */
	private boolean isOtherMealPay;
	private String hint1 = "充值成功后无法退款，请核实确认后支付；";
	private String hint2 = "网上充值成功后，学生持卡即可在校园内拨打亲情电话。";
	private String hint3 = "网上充值成功后，学生在学校圈存机上圈存成功，方可在食堂、超市等场所消费。";
	private String hint4 = "餐费充值成功后，请及时提醒孩子到圈存机处圈存，圈存成功方可在食堂、超市等场所消费。";
	/**
	 * Hint pairs shown under the button; hints is used when mType is 1 and hintsMeal when mType is
	 * 3, and any other type leaves the hint lines empty.
	 */
	private String[] hints = {hint1, hint2};
	private String[] hintsMeal = {hint1, hint4};
	/**
	 * Replaced by setPriceAndPayMode; each entry is an amount string, and "-1" marks the
	 * custom-amount tile, which the order button expects at index 3.
	 */
	private String[] mPrices = new String[4];
	private View mView;
	private int mType = -1;
	/**
	 * Amount string currently selected; it holds "-1" while the custom tile is chosen until the
	 * order button swaps in the typed value.
	 */
	private String fee;
	private MobilePayContract.Presenter mPresenter;
	private CheckBox chkAli;
	private CheckBox chkWechat;
	/**
	 * Wallet picked in the popup; true means Alipay, matching pay(true, ...) in pay mode "1".
	 */
	private boolean isAli;
	private BasePopupWindow popupWindow;


	/**
	 * Bound to the thread that created the fragment, so balance updates posted by showUnitPrice
	 * are applied to txtBalance there.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				Bundle bundle = msg.getData();
				txtBalance.setText("剩余：" + bundle.getString("balance") + "分钟");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.ms_fragment_campus_card_pay, container, false);
		// Keeps the keyboard closed on entry and lets the window resize when it opens for the
		// custom amount.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The presenter is given this fragment as its view; mPresenter is only assigned later
		// through setPresenter.
		new MobilePayPresenter(getActivity(), this, new MobilePayDataRemote());

		lyCampusCardPay = (LinearLayout) mView.findViewById(R.id.ly_campus_card_pay);

		txtBalance = (TextView) mView.findViewById(R.id.txt_balance);
		txtBalance.setText("充值金额");
		txtName = (TextView) mView.findViewById(R.id.txt_name);
		txtClass = (TextView) mView.findViewById(R.id.txt_class);
		String roleName = RequestUtil.getRoleName();
		txtName.setText(roleName);
		String roleClass = RoleServ.getInstance().getYxt().getRoleName();
		// Takes the text between the last "[" and the last "]" of the role name, so "Grade 3
		// [North School]" gives "North School"; when the role name is null, roleSchool stays null.
		if (roleClass != null)
			roleSchool = roleClass.substring(roleClass.lastIndexOf("[") + 1, roleClass.lastIndexOf("]"));
		txtClass.setText(roleSchool);
		mView.findViewById(R.id.ly_campus_card_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  //强制隐藏键盘
			}
		});

		for (int i = 0; i < 4; i++) {
			txtPrices[i] = (EditText) mView.findViewById(txtPriceIds[i]);
			txtPrices[i].setOnClickListener(new MyOnClickListener(i));
		}

		// Needs mPrices to be non-null with four entries, which is why setPriceAndPayMode must run
		// before the view is inflated.
		for (int i = 0; i < 4; i++) {
			if (mPrices[i].equals("-1")) {
				txtPrices[i].setText("其他金额");
				// The custom tile gets an input filter. A leading "." becomes "0.", no more input
				// is accepted once the field holds more than 8 characters, and once three
				// characters follow the decimal point further input is rejected.
				txtPrices[i].setFilters(new InputFilter[] {new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source, int start,
											   int end, Spanned dest, int dstart, int dend) {
						if (source.equals(".") && dest.toString().length() == 0) {
							return "0.";
						}
						if (dest.toString().length() > 8) {
							return "";
						}
						if (dest.toString().contains(".")) {
							int index = dest.toString().indexOf(".");
							int mlen = dest.toString().substring(index).length();
							if (mlen == 4) {
								return "";
							}
						}
						return null;
					}
				}});
			} else {
				txtPrices[i].setText("充" + mPrices[i] + "元");
			}
			// Every tile starts as a non-editable button; only the custom tile is made editable
			// later, when it is tapped.
			txtPrices[i].setFocusable(false);
			txtPrices[i].setFocusableInTouchMode(false);
			txtPrices[i].setCursorVisible(false);
		}
		// The second tile is the default selection, so it alone gets the bold text and green
		// border below.
		fee = mPrices[1];

		txtPrices[1].getPaint().setFakeBoldText(true);
		for (int i = 0; i < 4; i++) {
			if (i == 1) {
				txtPrices[i].setBackgroundDrawable(SelectorUtil.getDrawable(0,
						ContextCompat.getColor(getActivity(), R.color.white), DisplayUtil.dip2px(1), ContextCompat.getColor(getActivity(), R.color.green_main_new_view)));
			} else {
				txtPrices[i].setBackgroundDrawable(SelectorUtil.getDrawable(0,
						ContextCompat.getColor(getActivity(), R.color.white), DisplayUtil.dip2px(1), ContextCompat.getColor(getActivity(), R.color.ms_campus_card_pay_gray_line)));
			}
		}

		LayoutParams orderBtnLp = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(44));
		orderBtnLp.leftMargin = DisplayUtil.dip2px(15);
		orderBtnLp.rightMargin = DisplayUtil.dip2px(15);
		orderBtnLp.topMargin = DisplayUtil.dip2px(25);
		btnOrder = new Button(getActivity());
		String mPayOrderButtonText = "";
		// Mode "0" asks for the wallet in a popup, "1" pays with Alipay and "2" with WeChat; any
		// other mode leaves the button without text.
		if ("0".equals(mPayMode)){
			mPayOrderButtonText = "立即充值";
		} else if ("1".equals(mPayMode)){
			mPayOrderButtonText = "支付宝支付";
		} else if ("2".equals(mPayMode)){
			mPayOrderButtonText = "微信支付";
		}
		btnOrder.setText(mPayOrderButtonText);
		btnOrder.setTextColor(getResources().getColor(R.color.white));
		btnOrder.setTextSize(18);
		btnOrder.setLayoutParams(orderBtnLp);
		btnOrder.setBackgroundDrawable(SelectorUtil.createSelector(getActivity(), R.color.green_main_new_view, R.color.green_main_new_view, DisplayUtil.dip2px(4)));
		lyCampusCardPay.addView(btnOrder);
		btnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The custom field starts as "元", and digits go in before it, so "25元" becomes fee
				// "25".
				if (isOtherMealPay) {
					String price = txtPrices[3].getText().toString();
					if (price.contains("元")) {
						fee = price.replace("元", "");
					} else {
						fee = price;
					}
				}

				// Blank input is rejected before parsing; a value that is not a number, such as a
				// lone "元" left in the custom field, reaches the toast along with zero and
				// amounts above 50000.
				boolean invalidFee;
				try {
					invalidFee = fee.equals("") || Double.valueOf(fee) == 0 || Double.valueOf(fee) > 50000;
				} catch (NumberFormatException e) {
					invalidFee = true;
				}
				if (invalidFee) {
					Toast.makeText(getActivity(), "充值请输入0-5万之间的任意数额", Toast.LENGTH_SHORT).show();
				} else {
					// Normalises to two decimals before paying, so "30" is sent as "30.00".
					fee = String.format("%1$.2f", Double.valueOf(fee));
					if ("0".equals(mPayMode)){
						initPopuptWindow(fee);
					}else if ("1".equals(mPayMode)){
						RequestUtil.showPayDialog(getActivity(), "加载中...");
						mPresenter.pay(true,mType, fee,null);
					}else if ("2".equals(mPayMode)){
						RequestUtil.showPayDialog(getActivity(), "加载中...");
						mPresenter.pay(false,mType, fee,null);
					}
				}
			}
		});

		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp1.topMargin = DisplayUtil.dip2px(15);
		lp1.leftMargin = DisplayUtil.dip2px(25);
		lp1.rightMargin = DisplayUtil.dip2px(25);
		LinearLayout ly2 = new LinearLayout(getActivity());
		ly2.setLayoutParams(lp1);
		ly2.setOrientation(LinearLayout.VERTICAL);
		lyCampusCardPay.addView(ly2);

		LayoutParams layoutPoint = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams layoutText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams layoutHint = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutHint.leftMargin = DisplayUtil.dip2px(10);
		// Builds exactly two bullet rows, one for each entry of the selected hint array.
		for (int k = 0; k < 2; k++) {
			LinearLayout ly = new LinearLayout(getActivity());
			ly.setLayoutParams(layoutPoint);
			ly.setOrientation(LinearLayout.HORIZONTAL);
			TextView t1 = new TextView(getActivity());
			t1.setLayoutParams(layoutText);
			t1.setText("·");
			t1.setTextSize(13);
			t1.setTextColor(getResources().getColor(R.color.en_order_mobile_pay_hint_text));
			TextView t2 = new TextView(getActivity());
			t2.setLayoutParams(layoutHint);
			if (mType == 1) {
				t2.setText(hints[k]);
			} else if (mType == 3) {
				t2.setText(hintsMeal[k]);
			}
			t2.setTextSize(13);
			t2.setTextColor(getResources().getColor(R.color.en_order_mobile_pay_hint_text));
			t2.setLineSpacing(DisplayUtil.dip2px(8), 1f);
			// The extra bottom padding spaces out the hint rows on SDK levels above 21 only.
			if (Build.VERSION.SDK_INT > 21) {
				t2.setPadding(0, 0, 0, DisplayUtil.dip2px(8));
			}
			ly.addView(t1);
			ly.addView(t2);

			ly2.addView(ly);
		}

		// A time set through setExpireTime before the view existed was parked in mExpireTime and
		// is shown now; clearing it afterwards makes later calls update the views directly.
		rlExpireTime = mView.findViewById(R.id.rl_expireTime);
		tvExpireTime = (TextView) mView.findViewById(R.id.tv_expireTime);
		if (!TextUtils.isEmpty(mExpireTime)) {
			setExpireTime(mExpireTime);
		}
		mExpireTime = null;
		return mView;
	}

	/**
	 * Handles a tap on tile index. It makes that tile the only highlighted one and sets fee to its
	 * price. It also switches the custom tile between editable entry and the placeholder.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private InputMethodManager inputManager;
		private int index = 0;

		public MyOnClickListener(int i) {
			this.index = i;
		}


		@Override
		public void onClick(View view) {
			fee = mPrices[index];
			for (int i = 0; i < 4; i++) {
				if (i == index) {
					txtPrices[i].setTextColor(getResources().getColor(
							R.color.green_main_new_view));
					txtPrices[i].getPaint().setFakeBoldText(true);
					txtPrices[i].setBackgroundDrawable(
							SelectorUtil.getDrawable(0,
									ContextCompat.getColor(getActivity(), R.color.white),
									DisplayUtil.dip2px(1),
									ContextCompat.getColor(getActivity(), R.color.green_main_new_view)));

					// A second tap on the already-active custom tile returns early, so the amount
					// typed so far is kept.
					if (fee.equals("-1")) {
						if (isOtherMealPay) {
							return;
						}
						isOtherMealPay = true;
						txtPrices[i].setFocusable(true);
						txtPrices[i].setFocusableInTouchMode(true);
						txtPrices[i].setCursorVisible(true);
						txtPrices[i].setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
						// The text is reset to "元" and the cursor is placed at position 0, so
						// typed digits land in front of the unit.
						txtPrices[i].setText("元");
						txtPrices[i].requestFocus();
						inputManager = (InputMethodManager)getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(txtPrices[i], 0);
						txtPrices[i].setSelection(0);
					} else {
						isOtherMealPay = false;
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  //强制隐藏键盘
					}
				} else {
					// Leaving the custom tile makes it read-only again and restores the
					// placeholder, which drops any typed amount.
					if (mPrices[i].equals("-1")) {
						txtPrices[i].setFocusable(false);
						txtPrices[i].setFocusableInTouchMode(false);
						txtPrices[i].setCursorVisible(false);
						txtPrices[i].setText("其他金额");
					}
					txtPrices[i].setTextColor(getResources().getColor(
							R.color.black));
					txtPrices[i].getPaint().setFakeBoldText(false);
					txtPrices[i].setBackgroundDrawable(
							SelectorUtil.getDrawable(0,
									ContextCompat.getColor(getActivity(), R.color.white),
									DisplayUtil.dip2px(1),
									ContextCompat.getColor(getActivity(), R.color.ms_campus_card_pay_gray_line)));
				}
			}
		}
	}

	/**
	 * Shows or hides the expiry row when the view exists; before that, the value is stored and
	 * applied by onCreateView.
	 */
	public void setExpireTime(String time) {
		if (rlExpireTime != null) {
			if (!TextUtils.isEmpty(time)) {
				rlExpireTime.setVisibility(View.VISIBLE);
				tvExpireTime.setText(time);
			} else {
				rlExpireTime.setVisibility(View.GONE);
			}
		} else {
			this.mExpireTime = time;
		}
	}

	/**
	 * Must be called before the view is created; payMode selects the flow used by the order
	 * button.
	 */
	public void setPriceAndPayMode(String[] mPrices,String payMode) {
		this.mPrices = mPrices;
		this.mPayMode = payMode;
	}

	public void setType(int type) {
		this.mType = type;
	}

	/**
	 * Used in pay mode "0". Builds a bottom popup showing the formatted fee and two wallet rows,
	 * then pays with the chosen wallet when txtOrder is tapped.
	 */
	public void initPopuptWindow(final String fee) {
		// Each new popup defaults to WeChat until the presenter reports an Alipay selection.
		isAli = false;
		popupWindow = new BasePopupWindow(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.ms_popwindow_phonecard_pay_way, null, false);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		TextView txtFee = (TextView) view.findViewById(R.id.txt_fee);
		txtFee.setText(fee);

		RelativeLayout rlWechat = (RelativeLayout) view.findViewById(R.id.rl_wechat);
		RelativeLayout rlAli = (RelativeLayout) view.findViewById(R.id.rl_ali);
		chkWechat = (CheckBox) view.findViewById(R.id.checkbox_wechat);
		chkAli = (CheckBox) view.findViewById(R.id.checkbox_ali);

		// The checkboxes are disabled so that only the presenter callback payWaySelectedCompleted
		// changes their state.
		chkWechat.setEnabled(false);
		chkAli.setEnabled(false);

		// A tap on a wallet row only asks the presenter; the checkboxes and isAli change when the
		// presenter calls payWaySelectedCompleted.
		rlWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPresenter.payWaySeclect(true);
			}
		});

		rlAli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.payWaySeclect(false);
			}
		});

		txtOrder = (TextView) view.findViewById(R.id.txt_order);
		txtOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RequestUtil.showPayDialog(getActivity(), "加载中...");
				// The popup is dismissed right after the request is started, and the loading
				// dialog stays up while the payment runs.
				mPresenter.pay(isAli,mType, fee,null);
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation(lyCampusCardPay, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void payWaySelectedCompleted(boolean isWechat) {
		if (isWechat) {
			chkWechat.setChecked(true);
			chkAli.setChecked(false);
			isAli = false;
		} else {
			chkAli.setChecked(true);
			chkWechat.setChecked(false);
			isAli = true;
		}
	}

	@Override
	public void setPresenter(MobilePayContract.Presenter presenter) {
		mPresenter = $Gson$Preconditions.checkNotNull(presenter);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Until a popup has been built, the main order button is toggled; after that, txtOrder
		// stays non-null and only the popup's order text is toggled.
		if (txtOrder == null) {
			btnOrder.setEnabled(enabled);
		} else {
			txtOrder.setEnabled(enabled);
		}
	}

	@Override
	public void showMessage(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showState(String state) {
		Log.e("MobilePayException", state);
	}

	@Override
	public void showPayResult(boolean isSuccess, String outTradeNo, int orderType) {
		Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
		intent.putExtra("isSuccess", isSuccess);
		intent.putExtra("outTradeNo", outTradeNo);
		intent.putExtra("orderType", orderType);
		startActivity(intent);
	}

	@Override
	public void showUnitPrice(String balance, String speed) {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("balance", balance);
		m.setData(b);
		m.what = 1;
		mHandler.sendMessage(m);
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume()----------------");
		RequestUtil.disDialog();
		// The balance is only fetched for type 1, and it arrives later through showUnitPrice.
		if (mType == 1){
			mPresenter.getPhoneBalance();
		}
		super.onResume();
	}

}
