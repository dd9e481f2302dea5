/*
 * Routes a tapped push notification to the screen it names. onCreate reads the notification title
 * and an "extraInfo" JSON string nested in the push extra, then wraps it in ExtraInfo. jump()
 * switches on its function code to one functionNNNNN method. Some of these start the target
 * activity and finish at once. Others first send a permission, order or dictionary request whose
 * result returns as a Message to handlerRequestResult, keyed by the request code passed in; that
 * handler opens the target or shows a refusal dialog. Fields such as mModuleNumber, mRunnable,
 * mIsCanEnterDormitory and mIsCanEnterDoor carry state from the sending method to the handler, so
 * they must be set before the matching reply is handled.
 */
package com.app.push.jpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.app.activity.WebPageActivity;
import com.app.activity.YunXiaoShengOauthActivity;
import com.zalterix.moments.activity.moments.ClassMomentsActivity;
import com.app.activity.pelviza.EduPaymentAuthenticationActivity;
import com.app.activity.pelviza.EduPaymentStuActivity;
import com.app.activity.pelviza.EduPaymentTeacherActivity;
import com.app.activity.setting.messagesecurity.MessageSecurityStuActivity;
import com.app.activity.setting.messagesecurity.MessageSecurityTeaActivity;
import com.app.bean.IsCanEnterDoor;
import com.app.bean.IsCanEnterDormitory;
import com.app.bean.NewMessageCount;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.helper.TeaIdentityHelper;
import com.app.util.DateUtil;
import com.app.util.encryption.EncryptHelper;
import com.app.util.request.HttpUtil;
import com.app.widget.TopNavigationBar;
import com.selronex.activity.CTListActivity;
import com.gartatra.util.SPUtils;
import com.dorvovo.activity.DorvoVoActivity;
import com.tortator.activity.AlphabetActivity;
import com.tortator.activity.PhonicsActivity;
import com.tortator.core.RequestUtil;
import com.example.materialdialoglibrary.MaterialDialog;
import com.belrador.activity.BelraDorActivity;
import com.altavio.youxuetong.R;
import com.pelviza.activity.SchoolConsumeStudentSubActivity;
import com.pelviza.activity.SchoolConsumeTeacherSubActivity;
import com.pelviza.dormitory.activity.DormitoryStudentActivity;
import com.pelviza.dormitory.activity.DormitoryTeacherActivity;
import com.zalterix.microEdu.MicroEduActivity;
import com.zalterix.microEdu.MicroEduWebActivity;
import com.zalterix.moments.activity.announcement.AnnouncementActivity;
import com.zalterix.moments.activity.competition.CompetitionActivity;
import com.zalterix.moments.activity.dormitory.DormitoryEmptyActivity;
import com.zalterix.moments.activity.homework.HomeWorkPublishedFragmentActivity;
import com.zalterix.moments.activity.homework.HomeWorkStuFragmentActivity;
import com.zalterix.moments.activity.notice.NoticeStuRoleActivity;
import com.zalterix.moments.activity.notice.NoticeTeaRoleActivity;
import com.zalterix.moments.activity.web.AnnouncementDetailDoActivity;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows only a top bar whose title names the destination while a check is pending. On most success
 * paths it finishes after handing off; on refusal paths it stays open behind a dialog or toast.
 */
public class JPushJumperActivity extends BaseActivity {
	/**
	 * Request codes 1 to 14 go to the request helpers and come back as Message.what. They must
	 * stay distinct from each other and from 100, which handlerRequestResult treats as the
	 * request-start signal.
	 */
	private static final int FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME = 1;
	private static final int FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME_TEACHER = 2;
	private static final int FUNC_TYPE_GET_DICTS_FINE_COURSE = 3;
	private static final int FUNC_TYPE_GET_DICTS_EDU_BROADCAST = 4;
	private static final int CHECK_IS_ORDER_AND_HENAN = 5;
	private static final int FUNC_TYPE_NEW_MESSAGE_COUNT = 6;
	private static final int FUNC_TYPE_FUNCTION_VALIDATE = 7;
	private static final int FUNC_TYPE_IS_HAS_TRAP_MODULE = 8;
	private static final int FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME_REMIND = 9;
	private static final int FUNC_TYPE_GET_MODULE = 10;
	private static final int SHOW_MESSAGE_SECURITY = 11;
	private static final int CHECK_OPEN_DORMITORY = 12;
    private static final int FUNC_TYPE_GET_IS_CAN_ENTER_DORMITORY = 13;
    private static final int FUNC_TYPE_GET_IS_CAN_ENTER_DOOR = 14;
	/**
	 * Sent as moduleNumber to functionValidate/check. Read back to pick the notice or homework
	 * screen and the "type" extra of the validation screen.
	 */
	private static final int MODULE_NUMBER_NOTIFICATION = 1;
	private static final int MODULE_NUMBER_HOMEWORK = 2;
	private TopNavigationBar mTopBar;
	/**
	 * Reply target for every request in this class and for mHomePageHelper, so all results arrive
	 * in handlerRequestResult.
	 */
	WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
	private String mRoleType;
	private String mRoleId;
	/**
	 * Cached dictionary responses, stored only after isAvailableDict accepts them. When
	 * function80006 or function80008 runs again, the non-empty value takes the direct-start
	 * branch.
	 */
	private String mDictsBelraDor;
	private String mDictsDorvoVo;
	/**
	 * Set by the EncryptHelper callback before the dictionary request is sent, and later forwarded
	 * to the target activity together with the cached dictionary.
	 */
	public boolean ifEncryptDorvoVo;
	public boolean ifEncryptBelraDor;
	private boolean isNotHenanMobile;
	private boolean is_henan;

	/**
	 * Set to MODULE_NUMBER_NOTIFICATION by function60001 and to MODULE_NUMBER_HOMEWORK by
	 * function60002 and function60003 before validation. It stays zero on every other path.
	 */
	private int mModuleNumber;
	/**
	 * Written by the CHECK_IS_ORDER_AND_HENAN reply just before mRunnable runs, and read inside
	 * that runnable.
	 */
	private boolean is_order;
	private HomePageHelper mHomePageHelper;

	/**
	 * Never null once onCreate passes its parsing step; an empty ExtraInfo replaces a failed
	 * parse.
	 */
	private ExtraInfo mExtraInfo;
	private NewMessageCount mNewMessageCount;
	/**
	 * Pending action for function90001 and function90002. It runs once when the order-state reply
	 * arrives and is then cleared.
	 */
	private Runnable mRunnable;
	/**
	 * Notification title read in onCreate. Only function90003 uses it, as the "title" extra.
	 */
	private String title;
	/**
	 * Filled inside the parse callbacks of function50001 and function50002 rather than returned in
	 * the bundle. The matching handler cases read these fields directly.
	 */
	private IsCanEnterDormitory mIsCanEnterDormitory;
	private IsCanEnterDoor mIsCanEnterDoor;

	/**
	 * Dispatches every request reply by msg.what. Code 100 marks a request start. Each other case
	 * is the code of the request that produced the bundle, and that case either opens the
	 * destination and finishes or shows why it cannot.
	 */
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		Bundle bundle = msg.getData();
		switch (msg.what) {
		// msg.obj holds the type code of the request that just started. Types 3 and 4 are left out
		// because function80006 and function80008 already show the loading dialog before asking
		// EncryptHelper. For example, type 4 gets no second dialog, while type 13 gets one.
		case 100: {
			// 请求开始时显示加载框
			int type = (Integer) msg.obj;
			if (type == 1 || type == 2 || (type >= 5 && type <= 14)) {
				RequestUtil.showDialog(this, "正在加载…");
			}
		}
			break;
		// A student consume check with state "1" opens the student consume screen with argument 4
		// and closes. Any other state, including a missing one, shows the no-permission dialog and
		// leaves the activity open.
		case FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME: {
			String state = bundle.getString("state");
			final String isCanOrder = bundle.getString("isCanOrder");
			final String showMessage = bundle.getString("showMessage");
			if ("1".equals(state)) {
				SchoolConsumeStudentSubActivity.actionStart(this, 4);
				finish();
			} else {
				if ("1".equals(isCanOrder)) {
					MaterialResultDialogUtil.showDialog(this, "您暂时无权查看", "确定");

				} else {
					MaterialResultDialogUtil.showDialog(this, "您暂时无权查看", "确定");

				}
			}
		}
			break;
		// A teacher who passes the consume check needs a second request listing their function
		// items. Its reply goes to FUNC_TYPE_IS_HAS_TRAP_MODULE, not back to this case.
		case FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME_TEACHER: {
			String state = bundle.getString("state");
			if ("1".equals(state)) {
				final String roleId = RequestUtil.getRoleId();
				final String roleType = RequestUtil.getRoleType();
				String content = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
				RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
					@Override
					public Bundle onParse(JSONObject jsonObject) throws Exception {
						Bundle bundle = new Bundle();
						// flag becomes true if any entry has id 4. For example,
						// [{"id":2},{"id":4}] yields true, while an empty or missing functionArray
						// leaves the bundle without flag.
						if (jsonObject.has("functionArray")) {
							JSONArray functionArray = jsonObject.getJSONArray("functionArray");
							for (int i = 0; i < functionArray.length(); i++) {
								int functionId = functionArray.getJSONObject(i).getInt("id");
								if (functionId == 4) {
									bundle.putBoolean("flag", true);
								}
							}
						}
						return bundle;
					}
				};
				RequestUtil.getRequestData(mRequestHandler, "teacherConsume/getFunctionItem", content,
						FUNC_TYPE_IS_HAS_TRAP_MODULE, listener);
			} else {
				// The built-in text is used when the reply carried no showMessage.
				String showMessage = bundle.getString("showMessage", "暂无权限查看");
				MaterialResultDialogUtil.showDialog(this, showMessage, "确定", null);
			}
		}
			break;
		// A valid dictionary is cached, and function80006 is then called again so its cached
		// branch starts the course screen. A failed or malformed reply shows toast code 600
		// instead.
		case FUNC_TYPE_GET_DICTS_FINE_COURSE: {
			String response = msg.getData().getString("BUNDLE_KEY_RESPONSE");
			if (isAvailableDict(response)) {
				mDictsBelraDor = response;
				function80006();
			} else {
				RequestUtil.Toast(this, 600);
			}
		}
			break;
		// Same two-step pattern as the fine-course case, but it caches mDictsDorvoVo and re-enters
		// function80008.
		case FUNC_TYPE_GET_DICTS_EDU_BROADCAST: {
			String response = msg.getData().getString("BUNDLE_KEY_RESPONSE");
			if (isAvailableDict(response)) {
				mDictsDorvoVo = response;
				function80008();
			} else {
				RequestUtil.Toast(this, 600);
			}
		}
			break;
		// Compares isOrder with "1" to set is_order, then runs the pending mRunnable once and
		// nulls it, so a repeated reply cannot launch the screen twice. If the bundle is null,
		// mRunnable stays pending.
		case CHECK_IS_ORDER_AND_HENAN: {

			if (bundle != null) {
				if (bundle.getString("isOrder").equals("1"))
					is_order = true;
				else
					is_order = false;
				if (mRunnable != null) {
					mRunnable.run();
					mRunnable = null;
				}
			}

		}
			break;
		case FUNC_TYPE_NEW_MESSAGE_COUNT: {
			mNewMessageCount = (NewMessageCount) bundle.getSerializable("KEY_NEW_MESSAGE_COUNT");
			// Acts only when this activity was opened for code 60001 by a role-type-"1" user,
			// which is the only path that requests the count. The notice count becomes the
			// "noticeCount" extra.
			if (mExtraInfo.getFunction() == 60001 && "1".equals(mRoleType)) {
				Intent intent = new Intent(this, NoticeTeaRoleActivity.class);
				intent.putExtra("noticeCount", mNewMessageCount.getNotice());
				startActivity(intent);
				finish();
			}
		}
			break;
		case FUNC_TYPE_FUNCTION_VALIDATE: {
			Bundle data = msg.getData();
			if ("success".equals(data.getString("result"))) {
				// isCanEnter defaults to "0". A successful reply without that field therefore
				// falls through to the validation dialog rather than opening the module.
				String isCanEnter = msg.getData().getString("isCanEnter", "0");
				if ("1".equals(isCanEnter)) {
					if (mModuleNumber == MODULE_NUMBER_NOTIFICATION) {
						Intent intent = new Intent(this, NoticeStuRoleActivity.class);
						startActivity(intent);
						finish();
					} else if (mModuleNumber == MODULE_NUMBER_HOMEWORK) {
						Intent intent = new Intent(this, HomeWorkStuFragmentActivity.class);
						// Code 60002 maps to Left 1 and Right 0; any other code, such as 60003,
						// maps to Left 0 and Right 1. onActivityResult repeats the same mapping.
						intent.putExtra("Left", mExtraInfo.getFunction() == 60002 ? 1 : 0);
						intent.putExtra("Right", mExtraInfo.getFunction() == 60002 ? 0 : 1);
						startActivity(intent);
						finish();
					}

				} else {
					showValidateDialog();
				}
			} else {
				// On a non-success result, the server's state text is shown as a toast and the
				// activity stays open.
				Toast.makeText(this, data.getString("state"), Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case FUNC_TYPE_IS_HAS_TRAP_MODULE: {
			boolean hasTrapModule = bundle.getBoolean("flag", false);
			// flag defaults to false, so a reply without functionArray counts as no access. On
			// success, today's date is stored under the sole id plus a fixed key before the
			// teacher consume screen opens with argument 4.
			if (hasTrapModule) {
				// 保存上次点击的时间
				SPUtils.put(MyApplication.getInstance().getApplicationContext(),
						RoleServ.getInstance().getSoleId() + "LAST_FIND_NO_TRANSFERENCE_REMIND_TIME",
						DateUtil.getNowDate());
				SchoolConsumeTeacherSubActivity.actionStart(this, 4);
				finish();
			} else {
				MaterialResultDialogUtil.showDialog(this, "您暂时无权查看", "确定");
			}
		}
			break;
		// Reminder variant of the student consume check. It differs only in recording
		// LAST_SCHOOL_CONSUME_TIME and opening the student screen with argument 3 instead of 4.
		case FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME_REMIND: {
			String state = bundle.getString("state");
			final String isCanOrder = bundle.getString("isCanOrder");
			final String showMessage = bundle.getString("showMessage");
			if ("1".equals(state)) {
				// 保存上次点击的时间
				SPUtils.put(MyApplication.getInstance().getApplicationContext(),
						RoleServ.getInstance().getSoleId() + "LAST_SCHOOL_CONSUME_TIME",
						DateUtil.getNowDate());
				SchoolConsumeStudentSubActivity.actionStart(this, 3);
				finish();
			} else {
				if ("1".equals(isCanOrder)) {
					MaterialResultDialogUtil.showDialog(this, "您暂时无权查看", "确定");

				} else {
					MaterialResultDialogUtil.showDialog(this, "您暂时无权查看", "确定");

				}
			}
		}
			break;
		// appType defaults to "". Any value other than "1", including a missing one, closes the
		// activity without opening anything.
		case FUNC_TYPE_GET_MODULE: {
			String appType = bundle.getString("appType", "");
			if ("1".equals(appType)) {
				startActivity(new Intent(JPushJumperActivity.this, CTListActivity.class));
				finish();
			} else {
				finish();
			}
		}
			break;
		// The key is "State" with a capital S, matching the bundle built in function50002's
		// teacher branch. The security screen opens without finishing this activity.
		case SHOW_MESSAGE_SECURITY:
			if ("1".equals(bundle.get("State"))) {
				Intent intent = new Intent(JPushJumperActivity.this, MessageSecurityTeaActivity.class);
				startActivity(intent);
			} else {
				MaterialResultDialogUtil.showDialog(this, "您暂无权限查看", "确定", null);
			}
			break;
		// Teacher dormitory check. Open and usable starts the teacher dormitory screen. Open but
		// not usable shows cannotUseTip, which the parser fills with a default when the server
		// sends none. Not open shows the empty-dormitory screen.
		case CHECK_OPEN_DORMITORY:
			if ("1".equals(bundle.getString("isOpen"))) {
				if ("1".equals(bundle.getString("isCanUse"))) {
					DormitoryTeacherActivity.actionStart(this);
				} else {
					MaterialResultDialogUtil.showDialog(this, bundle.getString("cannotUseTip"), "确定");
				}
			} else {
				Intent intent = new Intent(this, DormitoryEmptyActivity.class);
				startActivity(intent);
			}
			break;
		// Reads the bean stored by the parse callback, not the bundle. Closed and unusable cases
		// both show the bean's cannotUseTip.
		case FUNC_TYPE_GET_IS_CAN_ENTER_DORMITORY:
            if ("1".equals(mIsCanEnterDormitory.getIsOpen())) {
                if ("1".equals(mIsCanEnterDormitory.getIsCanUse())) {
                    DormitoryStudentActivity.actionStart(this);
                } else {
                    MaterialResultDialogUtil.showDialog(this, mIsCanEnterDormitory.getCannotUseTip(), "确定");
                }
            } else {
                MaterialResultDialogUtil.showDialog(this, mIsCanEnterDormitory.getCannotUseTip(), "确定");
            }
			break;
        // Student door check, using the same open, usable and tip logic as the dormitory case,
        // with the bean from function50002's parse callback.
        case FUNC_TYPE_GET_IS_CAN_ENTER_DOOR:
            if ("1".equals(mIsCanEnterDoor.getIsOpen())) {
                if ("1".equals(mIsCanEnterDoor.getIsCanUse())) {
                    Intent intent = new Intent(JPushJumperActivity.this,
                            MessageSecurityStuActivity.class);
                    startActivity(intent);
                } else {
                    MaterialResultDialogUtil.showDialog(this, mIsCanEnterDoor.getCannotUseTip(), "确定");
                }
            } else {
                MaterialResultDialogUtil.showDialog(this, mIsCanEnterDoor.getCannotUseTip(), "确定");
            }
			break;
		}
	}

	/**
	 * Entry point for callers that hold only a Context. Android requires FLAG_ACTIVITY_NEW_TASK to
	 * start an activity from a non-activity context. CLEAR_TOP reuses an existing instance in the
	 * task.
	 */
	public static void actionStart(Context context, Bundle bundle) {
		Intent intent = new Intent(context, JPushJumperActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpush_jumper);
		mHomePageHelper = new HomePageHelper(mRequestHandler, this);

		// The push extra is itself a JSON string whose "extraInfo" member is a second JSON string.
		// If extraInfo is absent, it stays "", new JSONObject("") throws JSONException, and
		// mExtraInfo remains null for the fallback below.
		try {
			mRoleType = RequestUtil.getRoleType();
			mRoleId = RequestUtil.getRoleId();
			Bundle bundle = getIntent().getExtras();
			title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "");
			String extra = bundle.getString("cn.jpush.android.EXTRA", "");
			JSONObject json = new JSONObject(extra);
			String extraInfo = "";
			if (json.has("extraInfo")) {
				extraInfo = json.getString("extraInfo");
			}
			mExtraInfo = new ExtraInfo(new JSONObject(extraInfo));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Guarantees that jump() and the handler never dereference a null mExtraInfo after a parse
		// failure.
		if (mExtraInfo == null) {
			mExtraInfo = new ExtraInfo();
		}
		// An empty role id means no signed-in user. The method returns before initTopBar, so no
		// request is ever sent on this path.
		if (TextUtils.isEmpty(mRoleId)) {
			Toast.makeText(this, "尚未登录", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// initTopBar must run before jump(), because most function methods set the title on
		// mTopBar immediately.
		initTopBar();
		jump();
	}

	/**
	 * The left button only closes the activity, which also abandons any request still in flight.
	 * The right button is hidden.
	 */
	private void initTopBar() {
		mTopBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		View leftView = mTopBar.getLeftButton();
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mTopBar.getRightButton().setVisibility(View.GONE);
		mTopBar.getViewLine().setVisibility(View.VISIBLE);
	}

	/**
	 * Maps the notification's function code to its handler. Codes without a case, including
	 * whatever an empty ExtraInfo returns unless it matches one, close the activity at once.
	 */
	private void jump() {
		int function = mExtraInfo.getFunction();
		switch (function) {
		case 70001:
			function70001();
			break;
		case 60001:
			function60001();
			break;
		case 60002:
			function60002();
			break;
		case 60003:
			function60003();
			break;
		case 80000:
			function80000();
			break;
		case 80001:
			function80001();
			break;
		case 80002:
			function80002();
			break;
		case 80003:
			function80003();
			break;
		case 80004:
			function80004();
			break;
		case 80005:
			function80005();
			break;
		case 80006:
			function80006();
			break;
		case 80007:
			function80007();
			break;
		case 80008:
			function80008();
			break;
		case 80009:
			function80009();
			break;
		case 80010:
			function80010();
			break;
		case 80011:
			function80011();
			break;
		case 90001:
			function90001();
			break;
		case 90002:
			function90002();
			break;
		// finish() here runs even when function90003's try block fails, so that code always closes
		// the activity.
		case 90003:
			function90003();
			finish();
			break;
		case 50001:
			function50001();
			break;
		case 50002:
			function50002();
			break;
		default:
			finish();
		}
	}
	/**
	 * 跳转到宿管通
	 */
	private void function50001() {
		// Dormitory entry. Role type "1" sends a request whose parsed bundle is handled under
		// CHECK_OPEN_DORMITORY; every other role uses the same endpoint but stores an
		// IsCanEnterDormitory bean for FUNC_TYPE_GET_IS_CAN_ENTER_DORMITORY.
		mTopBar.setTitleText("宿管通");
		if ("1".equals((mRoleType))) {
			final String roleId = RequestUtil.getRoleId();
			final String roleType = RequestUtil.getRoleType();
			String content = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
			RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
				@Override
				public Bundle onParse(JSONObject mJSONObject) throws Exception {
					String state = mJSONObject.getString("state");
					String isOpen = mJSONObject.getString("isOpen");
					String isManager = "0";
					String isDormManager = "0";
					// isManager and isDormManager are taken only when both keys exist; otherwise
					// both stay "0".
					if (mJSONObject.has("isManager") && mJSONObject.has("isDormManager")) {
						isManager = mJSONObject.getString("isManager");
						isDormManager = mJSONObject.getString("isDormManager");
					}
					String isCanUse = "0";
					if (mJSONObject.has("isCanUse")) {
						isCanUse = mJSONObject.getString("isCanUse");
					}
					String isShowOrder = "0";
					if (mJSONObject.has("isShowOrder")) {
						isShowOrder = mJSONObject.getString("isShowOrder");
					}
					// Fallback tip, used only when the reply has no cannotUseTip.
					String cannotUseTip = "您的宿管通体验期已过，如有疑问，详询5550100";
					if (mJSONObject.has("cannotUseTip")) {
						cannotUseTip = mJSONObject.getString("cannotUseTip");
					}
					Bundle bundle = new Bundle();
					bundle.putString("isOpen", isOpen);
					bundle.putString("isManager", isManager);
					bundle.putString("isDormManager", isDormManager);
					bundle.putString("isCanUse", isCanUse);
					bundle.putString("isShowOrder", isShowOrder);
					bundle.putString("cannotUseTip", cannotUseTip);
					bundle.putString("state", state);
					return bundle;
				}
			};
			RequestUtil.getRequestData(mRequestHandler, "pingantong/isOpen", content, CHECK_OPEN_DORMITORY, listener);

		} else {
			final String roleId = RequestUtil.getRoleId();
			final String roleType = RequestUtil.getRoleType();
			String content = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
			RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
				@Override
				public Bundle onParse(JSONObject mJSONObject) throws Exception {
					// The whole reply is kept on the field, and an empty bundle is returned
					// because the handler case never reads the bundle.
					mIsCanEnterDormitory = new IsCanEnterDormitory(mJSONObject.toString());
					Bundle bundle = new Bundle();
					return bundle;
				}
			};
			RequestUtil.getRequestData(mRequestHandler, "pingantong/isOpen", content, FUNC_TYPE_GET_IS_CAN_ENTER_DORMITORY, listener);
		}
	}
	/**
	 * 门禁查询
	 */
	private void function50002() {
        // Door-access entry. Teachers get a plain state check handled under SHOW_MESSAGE_SECURITY.
        // Other roles get a versioned request whose reply is stored as an IsCanEnterDoor bean.
        mTopBar.setTitleText("门禁查询");
        if ("1".equals(mRoleType)) {
            final String roleId = RequestUtil.getRoleId();
            final String roleType = RequestUtil.getRoleType();
            String content = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
            RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
                @Override
                public Bundle onParse(JSONObject jsonObject) throws Exception {
                    String state = jsonObject.getString("state");
                    Bundle bundle = new Bundle();
                    bundle.putString("State", state);
                    return bundle;
                }
            };
            RequestUtil.getRequestData(mRequestHandler, "pingantong/checkSchoolIsPatByRole", content, SHOW_MESSAGE_SECURITY, listener);
        } else {
            final String roleId = RequestUtil.getRoleId();
            final String roleType = RequestUtil.getRoleType();
            String content = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
            RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

                @Override
                public Bundle onParse(JSONObject mJSONObject) throws Exception {
                    mIsCanEnterDoor = new IsCanEnterDoor(mJSONObject.toString());
                    Bundle bundle = new Bundle();
                    return bundle;
                }
            };
            // Same endpoint as the teacher branch, but sent through the versioned request helper
            // with version "2_0_0".
            RequestUtil.getRequestVersionData(mRequestHandler, "pingantong/checkSchoolIsPatByRole", content, "2_0_0", FUNC_TYPE_GET_IS_CAN_ENTER_DOOR, listener);
        }
    }
	/**
	 * Notifications. Role type "1" fetches message counts, and the FUNC_TYPE_NEW_MESSAGE_COUNT
	 * case opens the teacher notice list. Other roles must pass functionValidate/check for module
	 * 1 first.
	 */
	private void function60001() {
		if ("1".equals((mRoleType))) {
			mHomePageHelper.getNewMessageCount(FUNC_TYPE_NEW_MESSAGE_COUNT);
		} else {
			mModuleNumber = MODULE_NUMBER_NOTIFICATION;
			// mModuleNumber is assigned before this string is built, so the request carries
			// moduleNumber "1". The reply handler later reads the same field.
			String data = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','mobile':'" + RequestUtil.getRoleMobile(this) + "','moduleNumber':'" + mModuleNumber + "'}";
			RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
				@Override
				public Bundle onParse(JSONObject jsonObject) throws Exception {
					Bundle bundle = new Bundle();
					bundle.putString("result", jsonObject.getString("result"));
					if (jsonObject.has("state"))
						bundle.putString("state", jsonObject.getString("state"));
					if (jsonObject.has("isCanEnter"))
						bundle.putString("isCanEnter", jsonObject.getString("isCanEnter"));
					return bundle;
				}
			};
			RequestUtil.getRequestWithVersionErrorData(mRequestHandler, "functionValidate/check", data, "2_0_0", FUNC_TYPE_FUNCTION_VALIDATE, listener);
		}
	}

	/**
	 * Homework published view with the left tab selected for role type "1". Other roles validate
	 * module 2, and the Left/Right extras are derived later from code 60002.
	 */
	private void function60002() {
		if ("1".equals((mRoleType))) {
			// 布置作业
			Intent intent = new Intent(this, HomeWorkPublishedFragmentActivity.class);
			intent.putExtra("Left", 1);
			intent.putExtra("Right", 0);
			startActivity(intent);
			finish();
		} else {
			mModuleNumber = MODULE_NUMBER_HOMEWORK;
			String data = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','mobile':'" + RequestUtil.getRoleMobile(this) + "','moduleNumber':'" + mModuleNumber + "'}";
			RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
				@Override
				public Bundle onParse(JSONObject jsonObject) throws Exception {
					Bundle bundle = new Bundle();
					bundle.putString("result", jsonObject.getString("result"));
					if (jsonObject.has("state"))
						bundle.putString("state", jsonObject.getString("state"));
					if (jsonObject.has("isCanEnter"))
						bundle.putString("isCanEnter", jsonObject.getString("isCanEnter"));
					return bundle;
				}
			};
			RequestUtil.getRequestWithVersionErrorData(mRequestHandler, "functionValidate/check", data, "2_0_0", FUNC_TYPE_FUNCTION_VALIDATE, listener);

		}
	}

	/**
	 * Same as function60002, but teachers open with the right tab selected. Students reach the
	 * right tab through the code-based mapping in the handler.
	 */
	private void function60003() {
		if ("1".equals((mRoleType))) {
			// 布置作业
			Intent intent = new Intent(this, HomeWorkPublishedFragmentActivity.class);
			intent.putExtra("Left", 0);
			intent.putExtra("Right", 1);
			startActivity(intent);
			finish();
		} else {
			mModuleNumber = MODULE_NUMBER_HOMEWORK;
			String data = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','mobile':'" + RequestUtil.getRoleMobile(this) + "','moduleNumber':'" + mModuleNumber + "'}";
			RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
				@Override
				public Bundle onParse(JSONObject jsonObject) throws Exception {
					Bundle bundle = new Bundle();
					bundle.putString("result", jsonObject.getString("result"));
					if (jsonObject.has("state"))
						bundle.putString("state", jsonObject.getString("state"));
					if (jsonObject.has("isCanEnter"))
						bundle.putString("isCanEnter", jsonObject.getString("isCanEnter"));
					return bundle;
				}
			};
			RequestUtil.getRequestWithVersionErrorData(mRequestHandler, "functionValidate/check", data, "2_0_0", FUNC_TYPE_FUNCTION_VALIDATE, listener);
		}
	}

	/**
	 * Education payment. The last-visit time is recorded on every call. Role type "2" goes
	 * straight in. Teachers need TeaIdentityHelper initialised and permitted; when it is not yet
	 * initialised, it is loaded first.
	 */
	private void function70001() {
		mTopBar.setTitleText("教育缴费");
		SPUtils.put(MyApplication.getInstance().getApplicationContext(),
				RoleServ.getInstance().getSoleId() + "LAST_TUITION_FEE_TIME", DateUtil.getNowDate());
		if ("2".equals((RequestUtil.getRoleType()))) {// 学生端
			EduPaymentStuActivity.actionStart(this);
			finish();
		} else {// 老师端
			if (TeaIdentityHelper.isInitialized()) {// 身份信息已经初始化
				if (TeaIdentityHelper.canEnterEduPayment()) {
					EduPaymentTeacherActivity.actionStart(this);
					finish();
				} else {
					MaterialResultDialogUtil.showDialog(this, "抱歉，该内容暂时无法查看，如需帮助，请联系电话：5550100","确定",null);
				}
			} else {
				RequestUtil.showDialog(this, "正在加载…");
				TeaIdentityHelper.initialize(new TeaIdentityHelper.GetIdentityListener() {
					@Override
					public void onSucc() {
						RequestUtil.disDialog();
						// Runs the whole method again after identity loads, so the visit time is
						// written a second time and the initialised branch decides access.
						function70001();// 实现跳转
					}

					@Override
					public void onFail() {
						// On failure, the loading dialog is closed and a toast is shown; the
						// activity stays open with nothing started.
						RequestUtil.disDialog();
						Toast.makeText(JPushJumperActivity.this, "获取身份信息失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * Consume reminder. Role type "1" just closes. Other roles send the consume check, whose reply
	 * is handled under the REMIND code that also records the visit time.
	 */
	private void function80000() {
		mTopBar.setTitleText("消费提醒");
		if ("1".equals((mRoleType))) {
			finish();
		} else {
			final String roleId = RequestUtil.getRoleId();
			final String roleType = RequestUtil.getRoleType();
			String content = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
			RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
				@Override
				public Bundle onParse(JSONObject jsonObject) throws Exception {
					Bundle bundle = new Bundle();
					if (jsonObject.has("state"))
						bundle.putString("state", jsonObject.getString("state"));
					if (jsonObject.has("showMessage"))
						bundle.putString("showMessage", jsonObject.getString("showMessage"));
					if (jsonObject.has("isCanOrder"))
						bundle.putString("isCanOrder", jsonObject.getString("isCanOrder"));
					return bundle;
				}
			};
			RequestUtil.getRequestData(mRequestHandler, "schoolConsume/checkIsCanUseConsume", content,
					FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME_REMIND, listener);
		}
	}

	/**
	 * Same consume endpoint for both branches. The request code chooses the handler: the teacher
	 * code chains a function-item request, and the student code opens the student screen.
	 */
	private void function80001() {
		mTopBar.setTitleText("圈存");
		if ("1".equals((mRoleType))) {
			final String roleId = RequestUtil.getRoleId();
			final String roleType = RequestUtil.getRoleType();
			String content = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
			RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
				@Override
				public Bundle onParse(JSONObject jsonObject) throws Exception {
					Bundle bundle = new Bundle();
					if (jsonObject.has("state"))
						bundle.putString("state", jsonObject.getString("state"));
					if (jsonObject.has("showMessage"))
						bundle.putString("showMessage", jsonObject.getString("showMessage"));
					return bundle;
				}
			};
			RequestUtil.getRequestData(mRequestHandler, "schoolConsume/checkIsCanUseConsume", content,
					FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME_TEACHER, listener);
		} else {
			final String roleId = RequestUtil.getRoleId();
			final String roleType = RequestUtil.getRoleType();
			String content = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
			RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
				@Override
				public Bundle onParse(JSONObject jsonObject) throws Exception {
					Bundle bundle = new Bundle();
					if (jsonObject.has("state"))
						bundle.putString("state", jsonObject.getString("state"));
					if (jsonObject.has("showMessage"))
						bundle.putString("showMessage", jsonObject.getString("showMessage"));
					if (jsonObject.has("isCanOrder"))
						bundle.putString("isCanOrder", jsonObject.getString("isCanOrder"));
					return bundle;
				}
			};
			RequestUtil.getRequestData(mRequestHandler, "schoolConsume/checkIsCanUseConsume", content,
					FUNC_TYPE_CHECK_IS_CAN_USE_CONSUME, listener);
		}
	}

	private void function80002() {
		mTopBar.setTitleText("公告");
		// An id of zero or less opens the announcement list. A positive id opens that
		// announcement's detail, passed as "Id".
		if (mExtraInfo.getId() <=0) {
			Intent intent = new Intent(this, AnnouncementActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, AnnouncementDetailDoActivity.class);
			intent.putExtra("Id", mExtraInfo.getId());
			startActivity(intent);
			finish();
		}
	}

	private void function80003() {
		mTopBar.setTitleText("活动");
		Intent intent = new Intent(this, CompetitionActivity.class);
		startActivity(intent);
		finish();
		mExtraInfo.getId();

	}

	/**
	 * If starting the web page throws, the exception is printed and the activity stays open
	 * without finishing.
	 */
	private void function80004() {
		mTopBar.setTitleText("正在跳转");
		try {
			Intent intent = new Intent(this, WebPageActivity.class);
			intent.putExtra("url", mExtraInfo.getUrl());
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like function80004, but it also passes the notification title. The "uid" extra is given the
	 * same value as "url".
	 */
	private void function90003() {
		mTopBar.setTitleText("正在跳转");
		try {
			Intent intent = new Intent(this, MicroEduWebActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", mExtraInfo.getUrl());
			intent.putExtra("uid", mExtraInfo.getUrl());
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the URL to whichever app the system resolves for ACTION_VIEW, rather than to an in-app
	 * page.
	 */
	private void function80005() {
		mTopBar.setTitleText("正在跳转");
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(mExtraInfo.getUrl());
		intent.setData(content_url);
		startActivity(intent);
		finish();
	}

	/**
	 * 先获取dict，再根据是否加密进行请求
	 */
	private void function80006() {
		// Two-step load. On the first call the dictionary is empty, so the encrypt flag is
		// fetched, then the dictionary, whose reply re-enters this method through
		// FUNC_TYPE_GET_DICTS_FINE_COURSE. The second call finds mDictsBelraDor set and starts the
		// course screen.
		mTopBar.setTitleText("精品课");

		if (!TextUtils.isEmpty(mDictsBelraDor)) {
			BelraDorActivity.actionStart(this, mDictsBelraDor, ifEncryptBelraDor);
			finish();
		} else {
			RequestUtil.showDialog(this, "正在加载…");
			final EncryptHelper encryptHelper = new EncryptHelper(new EncryptHelper.EncryptListener() {
				@Override
				public void onSuccess(boolean encrypt) {
					ifEncryptBelraDor = encrypt;

					String roleId = RequestUtil.getRoleId();
					String roleType = RequestUtil.getRoleType();
					String content = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
					// The encrypt flag is passed for both encryption arguments, and version "1.1"
					// is sent. The reply code 3 is excluded from the loading-dialog start case
					// because the dialog is already up.
					HttpUtil.doRequestWithEncrypt(mRequestHandler, "lessongroup/getDicts", content, "1.1", FUNC_TYPE_GET_DICTS_FINE_COURSE,
							ifEncryptBelraDor, ifEncryptBelraDor);
				}

				@Override
				public void onFailure() {
					RequestUtil.disDialog();
					RequestUtil.Toast(JPushJumperActivity.this, 600);
				}
			});
			encryptHelper.getIfEncrypt();
		}

	}

	private void function80007() {
		mTopBar.setTitleText("云校生");
		Intent intent = new Intent(this, YunXiaoShengOauthActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Same two-step pattern as function80006. Here the dictionary request goes through plain
	 * doRequest, and the encrypt flag is only forwarded to DorvoVoActivity.
	 */
	private void function80008() {
		mTopBar.setTitleText("故事屋");

		if (!TextUtils.isEmpty(mDictsDorvoVo)) {
			DorvoVoActivity.actionStart(this, mDictsDorvoVo, ifEncryptDorvoVo);
			finish();
		} else {
			RequestUtil.showDialog(this, "正在加载…");
			final EncryptHelper encryptHelper = new EncryptHelper(new EncryptHelper.EncryptListener() {
				@Override
				public void onSuccess(boolean encrypt) {
					ifEncryptDorvoVo = encrypt;

					final String roleId = RequestUtil.getRoleId();
					final String roleType = RequestUtil.getRoleType();
					String content = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
					HttpUtil.doRequest(mRequestHandler, "edugroup/getDicts", content, null, FUNC_TYPE_GET_DICTS_EDU_BROADCAST);
				}

				@Override
				public void onFailure() {
					RequestUtil.disDialog();
					RequestUtil.Toast(JPushJumperActivity.this, 600);
				}
			});
			encryptHelper.getIfEncrypt();
		}
	}

	private void function80009() {
		mTopBar.setTitleText("班级圈");
		Intent intent = new Intent(this, ClassMomentsActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Asks for the role's menus, and the FUNC_TYPE_GET_MODULE case opens the list screen only when
	 * appType is "1".
	 */
	private void function80010() {
		mTopBar.setTitleText("金牌幼师");
		final String roleId = RequestUtil.getRoleId();
		final String roleType = RequestUtil.getRoleType();
		String content = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				if (jsonObject.has("appType"))
					bundle.putString("appType", jsonObject.getString("appType"));
				return bundle;
			}
		};
		RequestUtil.getRequestData(mRequestHandler, "userlogin/getMenusByRole", content, FUNC_TYPE_GET_MODULE, listener);
	}
	private void function80011() {
		mTopBar.setTitleText("微观教育");
		Intent intent = new Intent(this, MicroEduActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Sends the order-state request and parks the launch in mRunnable. The
	 * CHECK_IS_ORDER_AND_HENAN reply sets is_order and then runs the runnable.
	 */
	private void function90001() {
		mTopBar.setTitleText("字母学习");
		mHomePageHelper.checkOrderState(CHECK_IS_ORDER_AND_HENAN);
		mRunnable = new Runnable() {
			@Override
			public void run() {
				// Posts the launch to the UI thread, so starting the activity or showing the toast
				// happens there whichever thread calls run().
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent;
						// When not ordered, only a toast is shown and the activity stays open.
						if (is_order) {
							intent = new Intent(JPushJumperActivity.this, AlphabetActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(JPushJumperActivity.this, "尚未订购英语天天练", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
	}

	/**
	 * Same flow as function90001, ending at the phonics screen instead of the alphabet screen.
	 */
	private void function90002() {
		mTopBar.setTitleText("自然拼读");
		mHomePageHelper.checkOrderState(CHECK_IS_ORDER_AND_HENAN);
		mRunnable = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent;
						if (is_order) {
							intent = new Intent(JPushJumperActivity.this, PhonicsActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(JPushJumperActivity.this, "尚未订购英语天天练", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
	}

	/**
	 * True only when the text parses as JSON and its "result" equals "success". For example,
	 * {"result":"fail"}, text missing the key, null or malformed input all give false.
	 */
	private boolean isAvailableDict(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("result") && "success".equals(jsonObject.getString("result"))) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Offered when the server says the user may not enter yet. "验证" opens the authentication
	 * screen with request code 0 and type 2 for notifications or 3 for homework. "取消" and outside
	 * touches only dismiss, leaving this activity open.
	 */
	public void showValidateDialog() {
		final MaterialDialog materialDialog = new MaterialDialog(this);
		materialDialog.setTitle("信息验证").setMessage("为了确保您的家校互动信息安全，您需定期验证信息").setPositiveButton("验证", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JPushJumperActivity.this, EduPaymentAuthenticationActivity.class);
				if (mModuleNumber == MODULE_NUMBER_NOTIFICATION) {//通知公告
					intent.putExtra("type", 2);
				}else if(mModuleNumber == MODULE_NUMBER_HOMEWORK){//智慧作业
					intent.putExtra("type", 3);
				}
				// 获取验证码界面
				JPushJumperActivity.this.startActivityForResult(intent, 0);
				materialDialog.dismiss();
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialDialog.dismiss();
			}
		}).setCanceledOnTouchOutside(true).show();
	}
	/**
	 * Handles the return from the authentication screen started with request code 0. Result 10008
	 * opens homework with the same tab mapping as the handler, and result 10007 opens the student
	 * notice list and closes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == 10008) {// 验证成功
				Intent intent = new Intent(this, HomeWorkStuFragmentActivity.class);
				intent.putExtra("Left", mExtraInfo.getFunction() == 60002 ? 1 : 0);
				intent.putExtra("Right", mExtraInfo.getFunction() == 60002 ? 0 : 1);
				startActivity(intent);
			}
			if (resultCode == 10007) {// 验证成功
				Intent intent = new Intent(this, NoticeStuRoleActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
}
