/*
 * Checks the server for a newer app version and acts on the answer. checkUpgrade runs
 * getServerVersionInfo on a new thread and posts its "flag,message" string to the given Handler,
 * with what set to the constructor's type. That check also saves the download URLs through SPUtils
 * and sets mDownloadWay, which checkVersion reads, so checkVersion depends on a check having
 * completed. checkVersion offers an optional update for flag "1" and forces a logout and re-login
 * for "-1".
 */
package com.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.activity.LoginActivity;
import com.app.core.CommonIQ;
import com.app.core.GlobalSharedPreferences;
import com.app.core.MyApplication;
import com.app.core.UserServ;
import com.gartatra.util.SPUtils;
import com.altavio.update.CheckVersionToServer;
import com.altavio.update.GetVersionTools;
import com.altavio.update.UpdateDialog;
import com.altavio.update.UpdateInfo;
import com.altavio.update.UpdateService;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import org.jivesoftware.smack.packet.IQ;

/**
 * app更新检测
 */
public class UpgradeHelper {

	private Context mContext;
	private Handler mHandler;
	private int funType;
	/**
	 * Download way from the last successful check. It stays null before one, and "1" selects the
	 * in-app UpdateDialog.
	 */
	private String mDownloadWay;

	public UpgradeHelper(Handler handler, Context context, int type) {
		this.mHandler = handler;
		this.mContext = context;
		this.funType = type;
	}

	/**
	 * 获取服务器版本更新信息
	 * */
	public void checkUpgrade() {
		// The server query runs off the caller's thread, and its result comes back as a Message
		// handled on mHandler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String versionResult;
				versionResult = getServerVersionInfo();
				if ("1".equals(versionResult.split(",")[0])) {// 不想更新不用处理
				}
				if("-1".equals(versionResult.split(",")[0])){//强制更新
				}
				Message msg = Message.obtain();
				msg.what = funType;
				msg.obj = versionResult;// 版本更新提示信息
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Builds "flag,message": "-1" when the installed code is below minVersion, "1" when it is at
	 * least minVersion but below version, and "0" otherwise. Example: installed 5, minVersion 4,
	 * version 7 gives "1,<description>"; installed 3 gives "-1,…"; installed 7 gives "0,…".
	 */
	public String getServerVersionInfo() {

		CheckVersionToServer checkVer = new CheckVersionToServer();

		long currentVersionCode;
		// If the installed version code can't be read, 0 is used. That falls below any positive
		// minVersion and so forces an update.
		try {
			currentVersionCode = GetVersionTools.getAppVersionCode(mContext);
		} catch (Exception e) {
			e.printStackTrace();
			currentVersionCode = 0;
		}

		UpdateInfo updateInfo = null;
		try {
			updateInfo = checkVer.doPost();
			if (updateInfo != null) {
				// A blank URL is stored as an empty string, so a URL saved by an earlier check is
				// overwritten instead of kept; the alternate URL below follows the same rule.
				if(!StringUtils.isBlank(updateInfo.getUrl())){
					SPUtils.put(MyApplication.getInstance().getApplicationContext(), "YOUXUETONG_APK_URL_DOWNLOAD123456789", updateInfo.getUrl());
				}else{
					SPUtils.put(MyApplication.getInstance().getApplicationContext(), "YOUXUETONG_APK_URL_DOWNLOAD123456789", "");
				}
				if(!StringUtils.isBlank(updateInfo.getAlternateUrl())){
					SPUtils.put(MyApplication.getInstance().getApplicationContext(), "YOUXUETONG_APK_ALTER_URL_DOWNLOAD123456789", updateInfo.getAlternateUrl());
				}else{
					SPUtils.put(MyApplication.getInstance().getApplicationContext(), "YOUXUETONG_APK_ALTER_URL_DOWNLOAD123456789", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (updateInfo == null) {
			// No version info from the server: report no update so the caller still gets a result.
			return "0,检查更新失败";
		}

		Log.e("checkVersion_reponse", updateInfo.toString());

		String minVersion = updateInfo.getMinVersion();
		mDownloadWay = updateInfo.getDownLoadWay();

		String isUpdateFlag = "0";
		// 如果当前版本低于最小支持的版本, 则需要强制更新
		if (currentVersionCode < Long.parseLong(minVersion)) {
			isUpdateFlag = "-1";
		} else if ( currentVersionCode >= Long.parseLong(updateInfo.getMinVersion()) && currentVersionCode < Long.parseLong(updateInfo.getVersion())){ //若当前版本只须小于服务器配置的版本，仅提醒用户更新
			isUpdateFlag = "1";
		}
		// This is the default prompt when the server sends no description. The message may contain
		// commas, while checkUpgrade only looks at the part before the first one.
		String upgradeMsg = updateInfo.getDescription() == null ?"发现新版本，想要更新么" : updateInfo.getDescription();
		isUpdateFlag = isUpdateFlag + "," + upgradeMsg;
		return isUpdateFlag;
	}

	/**
	 * 更新APP
	 * */
	public void checkVersion( String flag, String upgradeMsg) {
		
		if ("1".equals(flag)) {
			MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner = new MaterialConfirmtDialogUtil.ConfirmListerner() {			
				@Override
				public void onConfirm() {
					// Way "1" with an Activity context shows the in-app UpdateDialog. Any other
					// way, or a non-Activity context, starts UpdateService instead.
					if ("1".equals(mDownloadWay) && mContext instanceof Activity) {
						UpdateDialog dialog = new UpdateDialog(mContext);
						dialog.show();
					} else {
						Intent service = new Intent(mContext, UpdateService.class);
						mContext.startService(service);
					}
				}				
				@Override
				public void onCancel() {
				}
				
			};
			// Because of the cast, flag "1" needs mContext to be an Activity. Cancelling does
			// nothing.
			MaterialConfirmtDialogUtil.showDialog((Activity)mContext, "软件更新", upgradeMsg, "取消", "确定", confirmListerner);
			
		} else if ("-1".equals(flag)) {// 强制更新，该类型更新为发现新版本, 但必须更新后才可以使用
			try {

				final IQ statusIQ = new CommonIQ("<query xmlns=\"com:youxuetong:logout\"><uid>" + UserServ.getUsername() + "</uid></query>");
				statusIQ.setType(IQ.Type.GET);
				statusIQ.setTo("chat.example");
				statusIQ.setFrom(UserServ.getUsername() +"@chat.example");
				UserServ.getInstance(mContext).sendPacket(statusIQ);

				UserServ.getInstance(mContext).logout();
				GlobalSharedPreferences.getInstance().setBoolPreferences("appisLogout", true);
				GlobalSharedPreferences.getInstance().setBoolPreferences("refresh", true);
				Intent intent = new Intent(mContext, LoginActivity.class);
				// Needed because mContext may not be an Activity, and Android requires a new task
				// when an activity is started from another kind of Context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("be_force_update", true);
				intent.putExtra("downLoadWay", mDownloadWay);
				mContext.startActivity(intent);
				MyApplication.getInstance().exit();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
