/*
 * Shows the order status of three products (English practice, campus card and campus live) and
 * lets the user open or renew each one. Each onResume fires three status queries through
 * RequestUtil; each query's listener turns the JSON reply into a Bundle, and the result comes back
 * to handlerRequestResult under the function type it was sent with (1, 2 or 3), which fills that
 * product's section. A tap on an order button first asks whether another bound phone already
 * ordered the product; that reply (type 4) either shows a confirm dialog or opens the product's
 * order screen straight away. The views must be bound in onCreate before any reply is handled,
 * because the handler writes to them.
 */
package com.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.pelviza.OneCardOrderActivity;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.app.widget.dialog.TypeADialog;
import com.tortator.core.RequestUtil;
import com.tortator.englishorder.EnglishOrderActivity;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.camera.CameraOrderUpdateActivity;

import org.json.JSONObject;

/**
 * 描述 产品订购界面
 *
 */
public class ProductOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 验证是否已订购英语
	 */
	private final static int CHECK_ENG_ORDER = 1;

	/**
	 * 验证是否已订购校园直播
	 */
	private static final int CHECK_CAMPUS_ORDER = 2;

	/**
	 * 一卡通订购是否开通
	 */
	private static final int CHECK_ONE_CARD_ORDER = 3;
	/**
	 * Prefix put in front of the status texts, so each status reads as the prefix followed by the
	 * state or the expiry.
	 */
	private static final String ORDER_STATE_PRE = "订购状态：";
	private TextView mEnglishOrderStateTv;
	private TextView mEnglishOrderTv;
	/**
	 * Holds the latest English reply's isShowOrderOption and webOrderExpireTime; only the English
	 * branch of the handler writes these two fields.
	 */
	private String isShowOrderOption;
	private String webOrderExpireTime;
	private String mIsShowPelviZa;
	private TextView mLiveOrderStateTv;
	private TextView mLiveOrderTv;
	private TextView mOneCardOrderStateTv;
	private TextView mOneCardOrderTv;
	private LinearLayout llEng;
	private LinearLayout llCampus;
	private LinearLayout llOneCard;
	/**
	 * Each flag becomes true once its product's status reply has been handled.
	 */
	private boolean isEngLoaded;
	private boolean isCampusLoaded;
	private boolean isOneCardLoaded;

	/**
	 * 英语
	 */
	public static final int TYPE_ENGLISH = 1;
	/**
	 * 一卡通
	 */
	public static final int TYPE_ONE_CARD_PASS = 2;

	/**
	 * 校园直播
	 */
	public static final int TYPE_SCHOOL_LIVE = 3;

	/**
	 * Shared by all four requests in this class; each request passes its function type, and the
	 * reply is told apart by that value in msg.what.
	 */
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	/**
	 * Launches this screen from any context.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, ProductOrderActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 验证是否已用其他手机号订购
	 */
	private static final int FUNC_TYPE_CHECK_OTHER_PHONE_IS_ORDER = 4;
	private static final int SHOW_DIALOG = 4;

	@Override
	protected void handlerRequestResult(Message msg) {
		// The base handling runs first, then only the message types below are acted on; any other
		// msg.what falls through untouched.
		super.handlerRequestResult(msg);
		Bundle bundle;
		switch (msg.what) {
			/*请求开始，显示加载框*/
			case 100:
				// msg.obj carries the function type of the request; only the other-phone check
				// shows a loading dialog, so the three status queries load without one.
				if ((int) msg.obj == FUNC_TYPE_CHECK_OTHER_PHONE_IS_ORDER) {
					RequestUtil.showDialog(this, "正在加载…");
				}
				break;
			// Reply from checkIsOtherPhoneOrder. Example: type 2, isOrder "1" and a non-empty
			// otherBindPhone give a dialog naming 一卡通, and "再次订购" opens OneCardOrderActivity. A
			// missing isOrder defaults to "", so the order screen opens directly. An unknown type
			// leaves productName empty, skips the dialog, and matches no case below, so nothing
			// opens.
			case FUNC_TYPE_CHECK_OTHER_PHONE_IS_ORDER:
				bundle = msg.getData();
				String productName = "";
				final int type = bundle.getInt("type", -1);
				String isOrder = bundle.getString("isOrder", "");
				final String otherBindPhone = bundle.getString("otherBindPhone", "");
				switch (type) {
					case TYPE_ENGLISH:
						productName = "英语天天练";
						break;
					case TYPE_ONE_CARD_PASS:
						productName = "一卡通";
						break;
					case TYPE_SCHOOL_LIVE:
						productName = "校园直播";
						break;
				}
				if (!TextUtils.isEmpty(productName) && "1".equals(isOrder) && !TextUtils.isEmpty(otherBindPhone)) {
					// The positive button repeats the same type-to-screen mapping as the else
					// branch below; both must change together when a product is added.
					new TypeADialog(ProductOrderActivity.this).setTitleText("提示").setContentText("您已经用“" + otherBindPhone + "”账号订购了“" + productName + "”服务，是否再次订购该服务？").setPositiveButton("再次订购", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (type) {
								case TYPE_ENGLISH:
									startActivity(new Intent(ProductOrderActivity.this, EnglishOrderActivity.class));
									break;
								case TYPE_ONE_CARD_PASS:
									startActivity(new Intent(ProductOrderActivity.this, OneCardOrderActivity.class));
									break;
								case TYPE_SCHOOL_LIVE:
									startActivity(new Intent(ProductOrderActivity.this, CameraOrderUpdateActivity.class));
									break;
							}
						}
					}).setNegativeButton("放弃订购", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				} else {
					// Not ordered elsewhere, or no other phone is known, so the matching order
					// screen opens at once.
					switch (type) {
						case TYPE_ENGLISH:
							startActivity(new Intent(ProductOrderActivity.this, EnglishOrderActivity.class));
							break;
						case TYPE_ONE_CARD_PASS:
							startActivity(new Intent(ProductOrderActivity.this, OneCardOrderActivity.class));
							break;
						case TYPE_SCHOOL_LIVE:
							startActivity(new Intent(ProductOrderActivity.this, CameraOrderUpdateActivity.class));
							break;
					}
				}
				break;
			// Campus live status. The section stays visible unless isOpen is exactly "0", so a
			// missing isOpen (null) still shows it.
			case CHECK_CAMPUS_ORDER:
				isCampusLoaded = true;
				/*校园直播*/
				bundle = msg.getData();
				String isOpen = bundle.getString("isOpen");
				if (!"0".equals(isOpen)) {
					llCampus.setVisibility(View.VISIBLE);
					// An isShowOrderOption of "0" means in use, and the button stays as the layout
					// left it. Any other value shows the button, as "开通" when no expiry came back
					// or "续订" next to the expiry date.
					if ("0".equals(bundle.getString("isShowOrderOption"))) {
						mLiveOrderStateTv.setText(ORDER_STATE_PRE + "使用中");
					} else {
						mLiveOrderTv.setVisibility(View.VISIBLE);
						if (TextUtils.isEmpty(bundle.getString("webOrderExpireTime"))) {
							mLiveOrderStateTv.setText(ORDER_STATE_PRE + "未订购");
							mLiveOrderTv.setText("开通");
						} else {
							/*只显示日期部分*/
							String time = bundle.getString("webOrderExpireTime");
							// Keeps only the text before the first space, so a date followed by a
							// time shows just the date; a value with no space is shown whole.
							String[] split = time.split(" ");
							mLiveOrderStateTv.setText("订购状态：" + split[0] + "到期");
							mLiveOrderTv.setText("续订");
						}
					}
				}
				break;
			// Campus card status uses the same rules as campus live, except that the expiry string
			// is shown whole, without cutting off the time part.
			case CHECK_ONE_CARD_ORDER:
				isOneCardLoaded = true;
				/*一卡通*/
				bundle = msg.getData();
				if (!"0".equals(bundle.getString("isOpen"))) {
					llOneCard.setVisibility(View.VISIBLE);
					if ("0".equals(bundle.getString("isShowOrderOption"))) {
						mOneCardOrderStateTv.setText(ORDER_STATE_PRE + "使用中");
					} else {
						mOneCardOrderTv.setVisibility(View.VISIBLE);
						if (TextUtils.isEmpty(bundle.getString("webOrderExpireTime"))) {
							mOneCardOrderStateTv.setText(ORDER_STATE_PRE + "未订购");
							mOneCardOrderTv.setText("开通");
						} else {
							mOneCardOrderStateTv.setText(ORDER_STATE_PRE + bundle.getString("webOrderExpireTime") + "到期");
							mOneCardOrderTv.setText("续订");
						}
					}
				}
				break;
			// The English section has no isOpen check and is always filled in. Unlike the other
			// two products, it shows the button only when isShowOrderOption is exactly "1"; any
			// other value, including null, shows "已订购".
			case CHECK_ENG_ORDER:
				isEngLoaded = true;
				bundle = msg.getData();
				isShowOrderOption = bundle.getString("isShowOrderOption");
				webOrderExpireTime = bundle.getString("webOrderExpireTime");
				if ("1".equals(isShowOrderOption)) {
					mEnglishOrderTv.setVisibility(View.VISIBLE);
					/*未订购 未开通英语*/
					if (TextUtils.isEmpty(webOrderExpireTime)) {
						mEnglishOrderStateTv.setText(ORDER_STATE_PRE + "未订购");
						mEnglishOrderTv.setText("开通");
					} else {
						/*只显示日期部分*/
						String[] split = webOrderExpireTime.split(" ");
						// This text has a space before "到期", unlike the campus live text.
						mEnglishOrderStateTv.setText(ORDER_STATE_PRE + split[0] + " 到期");
						mEnglishOrderTv.setText("续订");
					}
				} else {
					mEnglishOrderStateTv.setText(ORDER_STATE_PRE + "已订购");
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTopBar and initView look up their views.
		setContentView(R.layout.activity_product_order);
		initTopBar();
		initView();
	}

	@Override
	protected void onResume() {
		// Querying here rather than in onCreate refreshes all three statuses each time the user
		// comes back, for example after returning from an order screen.
		super.onResume();
		/*查询订购状态*/
		initData();
	}

	@Override
	public void onClick(View view) {
		// Each of the three order buttons leads to the other-phone check for its own product type.
		switch (view.getId()) {
			case R.id.tv_oneCardOrder:
				oneCardOrder();
				break;
			case R.id.tv_englishOrder:
				englishOrder();
				break;
			case R.id.tv_liveOrder:
				liveOrder();
				break;
		}
	}

	//************************************initialization*******************************
	private void initTopBar() {
		// The left button closes the screen, the right button is hidden, and the title comes from
		// a string resource.
		TopNavigationBar topNavigationBar = (TopNavigationBar) this.findViewById(R.id.topNavigationBar);
		View view = topNavigationBar.getLeftButton();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view.setVisibility(View.VISIBLE);
		topNavigationBar.setTitleText(getResources().getString(R.string.function_product_order));
		topNavigationBar.getRightButton().setVisibility(View.GONE);
		topNavigationBar.getViewLine().setVisibility(View.VISIBLE);
	}

	//***************************************data****************************************
	private void initData() {
		/*无论什么情况下都要查询英语订购情况*/
		checkOrderState(CHECK_ENG_ORDER);

		/*一卡通*/
		checkPhoneCardIsCanPay(CHECK_ONE_CARD_ORDER);
		/*校园直播*/
		checkCampusOrderState(CHECK_CAMPUS_ORDER);
	}

	/**
	 * Binds the three sections and their status and button views, gives each section a white
	 * rounded background with a 4dp radius, and gives each button a green pressed-state selector
	 * with a 2.5dp radius. This activity is the click listener for all three buttons.
	 */
	private void initView() {
		llOneCard = findViewById(R.id.ll_oneCard);
		llEng = findViewById(R.id.ll_english);
		llCampus = findViewById(R.id.ll_live);
		llEng.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.WHITE, 0, Color.WHITE));
		llOneCard.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.WHITE, 0, Color.WHITE));
		llCampus.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.WHITE, 0, Color.WHITE));
		mEnglishOrderStateTv = (TextView) findViewById(R.id.tv_englishOrderState);
		mEnglishOrderTv = (TextView) findViewById(R.id.tv_englishOrder);
		mEnglishOrderTv.setOnClickListener(this);
		mEnglishOrderTv.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_main, R.color.green_alphabet_pressed, DisplayUtil.dip2px(2.5f)));
		mOneCardOrderStateTv = (TextView) findViewById(R.id.tv_oneCardOrderState);
		mOneCardOrderTv = (TextView) findViewById(R.id.tv_oneCardOrder);
		mOneCardOrderTv.setOnClickListener(this);
		mOneCardOrderTv.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_main, R.color.green_alphabet_pressed, DisplayUtil.dip2px(2.5f)));
		mLiveOrderStateTv = (TextView) findViewById(R.id.tv_liveOrderState);
		mLiveOrderTv = (TextView) findViewById(R.id.tv_liveOrder);
		mLiveOrderTv.setOnClickListener(this);
		mLiveOrderTv.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_main, R.color.green_alphabet_pressed, DisplayUtil.dip2px(2.5f)));

	}

	/**
	 * 描述 英语订购
	 */
	private void englishOrder() {
		checkIsOtherPhoneOrder(TYPE_ENGLISH);
	}


	/**
	 * 描述 一卡通订购
	 */
	private void oneCardOrder() {
		checkIsOtherPhoneOrder(TYPE_ONE_CARD_PASS);
	}

	private void liveOrder() {
		checkIsOtherPhoneOrder(TYPE_SCHOOL_LIVE);
	}

	/**
	 * Maps the product type to the productId sent to the server (5, 40, 45); an unknown type sends
	 * an empty productId. The type is put back into the reply Bundle so the handler knows which
	 * product the answer is for.
	 */
	private void checkIsOtherPhoneOrder(final int type) {
		String productId = "";
		switch (type) {
			case TYPE_ENGLISH:
				productId = "5";
				break;
			case TYPE_ONE_CARD_PASS:
				productId = "40";
				break;
			case TYPE_SCHOOL_LIVE:
				productId = "45";
				break;
		}
		// The request body is JSON written with single quotes and built by joining strings around
		// the role id and role type.
		String jsonParam = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','productId':'" + productId + "'}";
		RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public android.os.Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				bundle.putInt("type", type);
				if (jsonObject.has("isOrder")) {
					bundle.putString("isOrder", jsonObject.getString("isOrder"));
				}
				if (jsonObject.has("otherBindPhone")) {
					bundle.putString("otherBindPhone", jsonObject.getString("otherBindPhone"));
				}
				return bundle;
			}
		};
		// The reply is delivered under FUNC_TYPE_CHECK_OTHER_PHONE_IS_ORDER (4), and that value is
		// also the one that triggers the loading dialog in the handler.
		RequestUtil.getRequestData(weakRequestHandler, "payCenter/checkOtherPhoneIsOrder", jsonParam, FUNC_TYPE_CHECK_OTHER_PHONE_IS_ORDER, jsonInterfaceListener);
	}

	/**
	 * English status query. getString throws for a missing isOrder or isShowOrderOption, so such a
	 * reply fails to parse instead of giving a partial Bundle; the optional keys are copied only
	 * when present.
	 */
	private void checkOrderState(final int functionType) {
		RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				bundle.putString("isOrder", jsonObject.getString("isOrder"));
				bundle.putString("isShowOrderOption", jsonObject.getString("isShowOrderOption"));
				if (jsonObject.has("isUnicomHN")) {
					bundle.putString("isUnicomHN", jsonObject.getString("isUnicomHN"));
				}
				if (jsonObject.has("webOrderExpireTime")) {
					bundle.putString("webOrderExpireTime", jsonObject.getString("webOrderExpireTime"));
				}
				if (jsonObject.has("isNotHeNanMobile")) {
					bundle.putString("isNotHeNanMobile", jsonObject.getString("isNotHeNanMobile"));
				}
				// The function type is stored as a string; the handler does not read it and routes
				// by msg.what instead.
				bundle.putString("functionType", String.valueOf(functionType));
				return bundle;
			}
		};
		String jsonParam = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
		RequestUtil.getRequestData(weakRequestHandler, "student/queryEngStuOrderstateByJson", jsonParam, functionType, jsonInterfaceListener);
	}

	/**
	 * 描述 查询当前手机卡是否可以办理一卡通
	 */
	private void checkPhoneCardIsCanPay(final int functionType) {
		// Campus card query. The server's expireTime is stored under webOrderExpireTime, so the
		// handler reads the same key for all three products; isOpen and state are required, and
		// getString throws if they are missing.
		RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				bundle.putString("isOrder", jsonObject.getString("isOrder"));
				bundle.putString("isShowOrderOption", jsonObject.getString("isShowOrderOption"));
				if (jsonObject.has("expireTime")) {
					bundle.putString("webOrderExpireTime", jsonObject.getString("expireTime"));
				}

				bundle.putString("isOpen", jsonObject.getString("isOpen"));
				bundle.putString("state", jsonObject.getString("state"));
				return bundle;
			}
		};
		String jsonParam = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
		// Unlike the other queries, this one goes through getRequestVersionData with an extra
		// version argument.
		RequestUtil.getRequestVersionData(weakRequestHandler, "pinganStu/getCampusCardOrderState", jsonParam, "2_0_0", functionType, jsonInterfaceListener);
	}

	/**
	 * 描述 查询校园直播订购情况
	 */
	private void checkCampusOrderState(final int functionType) {
		// Campus live query; it parses the same fields as the campus card query, stores expireTime
		// under webOrderExpireTime, and requires isOpen and state.
		RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				bundle.putString("isOrder", jsonObject.getString("isOrder"));
				bundle.putString("isShowOrderOption", jsonObject.getString("isShowOrderOption"));
				if (jsonObject.has("expireTime")) {
					bundle.putString("webOrderExpireTime", jsonObject.getString("expireTime"));
				}
				bundle.putString("isOpen", jsonObject.getString("isOpen"));
				bundle.putString("state", jsonObject.getString("state"));
				return bundle;
			}
		};
		String jsonParam = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
		// The reply arrives under CHECK_CAMPUS_ORDER, which fills the live section in the handler.
		RequestUtil.getRequestData(weakRequestHandler, "camera/getCameraOrderState", jsonParam, functionType, jsonInterfaceListener);
	}
}
