/*
 * Keeps the signed-in teacher's role flags in process-wide static fields and fetches them with a
 * token-checked request. initialize sends the request. Its parser writes the flags and builds a
 * Bundle, which the main-looper handler turns into an expired-token notice, onSucc or onFail. The
 * listener gets at most one callback and is then cleared, or it is cleared earlier by cancel. The
 * flags remain until toDefaultState resets them.
 */
package com.app.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.app.core.MyApplication;
import com.tortator.core.RequestUtil;

import org.json.JSONObject;

/** 教师角色身份相关 */
public class TeaIdentityHelper {

	/** 校区管理员 */
	private static boolean isAdmin;
	/** 班主任 */
	private static boolean isClassAdvisor;
	/** 財務管理員 */
	private static boolean isFinanceAdmin;
	/** 年级组长 */
	private static boolean isGradeAdvisor;

	private static boolean isInitialized;
	private static GetIdentityListener mListener;

	private TeaIdentityHelper() {
	}

	public static boolean isInitialized() {
		return isInitialized;
	}

	public static boolean isAdmin() {
		return isAdmin;
	}

	public static boolean isClassAdvisor() {
		return isClassAdvisor;
	}

	public static boolean isFinanceAdmin() {
		return isFinanceAdmin;
	}

	public static boolean isGradeAdvisor() {
		return isGradeAdvisor;
	}

	/** 是否可以进入收费管理 */
	public static boolean canEnterEduPayment() {
		// Class advisors may enter the payment screens, but isEduPaymentRuler leaves them out of
		// charging, reminders and statistics.
		return isAdmin() || isClassAdvisor() || isFinanceAdmin()
				|| isGradeAdvisor();
	}

	/** 是否有收费、催费、统计等权限 */
	public static boolean isEduPaymentRuler() {
		return isAdmin() || isFinanceAdmin() || isGradeAdvisor();
	}

	/** 恢复默认状态 */
	public static void toDefaultState() {
		// Resetting matters because initialize overwrites a flag only when its key is present in
		// the reply, so values from an earlier role would otherwise remain.
		isInitialized = false;
		isAdmin = false;
		isClassAdvisor = false;
		isFinanceAdmin = false;
		isGradeAdvisor = false;
	}

	public static void initialize(GetIdentityListener listener) {
		mListener = listener;

		// 请求角色身份，还需要检验Token是否有效
		String paraTeacherId = RequestUtil.getRoleId();
		String params = "{'teacherId':'" + paraTeacherId + "'}";
		RequestUtil.ParseJsonInterfaceListener parser = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();

				// A tokenValid value of "0" is recorded as tokenValid true, which the handler
				// reads as an expired token; the role flags are then left untouched.
				if (jsonObject.has("tokenValid")
						&& "0".equals(jsonObject.getString("tokenValid"))) {
					bundle.putBoolean("tokenValid", true);
					if (jsonObject.has("state")) {
						bundle.putString("state", jsonObject.getString("state"));
					}
				} else {
					if ("success".equals(jsonObject.getString("result"))) {
						bundle.putString("result", "success");

						if (jsonObject.has("isAdmin")) {
							// Only the string "1" counts as true.
							isAdmin = "1".equals(jsonObject.getString("isAdmin"));
						}
						if (jsonObject.has("isClassAdvisor")) {
							isClassAdvisor = "1".equals(jsonObject
									.getString("isClassAdvisor"));
						}
						if (jsonObject.has("isFinanceAdmin")) {
							isFinanceAdmin = "1".equals(jsonObject
									.getString("isFinanceAdmin"));
						}
						if (jsonObject.has("isGradeAdvisor")) {
							isGradeAdvisor = "1".equals(jsonObject
									.getString("isGradeAdvisor"));
						}
					} else {
						bundle.putString("result", "error");
					}
				}

				return bundle;
			}
		};
		String rulerId = RequestUtil.getRoleMobile(MyApplication.getInstance())
				+ "_" + MyApplication.getInstance().getToken();
		// The request carries an id made of the role mobile and the app token, joined by an
		// underscore.
		RequestUtil.getRequestDataWithToken(mHandler, "teacher/role/check", params,
				"2_0_0", rulerId, CHECK_ROLE_IDENTITY, parser);
	}

	/** 取消回调 */
	public static void cancel() {
		mListener = null;
	}

	private static final int CHECK_ROLE_IDENTITY = 4;
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_ROLE_IDENTITY:
				Bundle data = msg.getData();
				boolean tokenValid = data.getBoolean("tokenValid", false);
				// An expired token shows the server's state text, or a default message, and hands
				// over to MyApplication.tokenValid; the listener gets neither callback and stays
				// set.
				if (tokenValid) {
					// token失效
					String state = data.getString("state",
							"Token 失效，请重新登录");
					Toast.makeText(MyApplication.getInstance(), state,
							Toast.LENGTH_SHORT).show();
					MyApplication.getInstance().tokenValid();
				} else if ("success".equals(data.getString("result"))) {
					onSucc();
				} else {
					onFail();
				}
				break;

			// Messages with what 300 or 600 are treated as failure.
			case 300:
			case 600:
				onFail();
				break;
			}
		}
	};

	/**
	 * isInitialized becomes true only here, so a failed or expired check leaves it unchanged.
	 */
	private static void onSucc() {
		isInitialized = true;
		if (mListener != null) {
			mListener.onSucc();
		}
		mListener = null;
	}

	private static void onFail() {
		if (mListener != null) {
			mListener.onFail();
		}
		mListener = null;
	}

	/** 获取身份回调 */
	public interface GetIdentityListener {

		/**
		 * 获取身份成功
		 */
		public abstract void onSucc();

		/**
		 * 获取身份失败或异常
		 */
		public abstract void onFail();
	}

}
