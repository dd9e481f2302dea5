/*
 * Per-user app settings held in memory and mirrored in the local settings table: earphone mode,
 * sound and vibration prompts, and a blacklist version. A single instance is built on the first
 * getInstance() call and reads the current user's row once. Getters then return the cached values.
 * Each setter updates its field and writes one key, opening and closing the database around that
 * write.
 */
package com.app.activity.setting;

import android.os.Bundle;

import com.app.core.MyApplication;
import com.app.core.UserServ;
import com.app.util.DatabaseUtil;
import com.app.util.StringUtils;

public class AppSetting {
	
	private boolean mIsEarphoneMode = false;	// 手机模式
	private boolean mIsSoundPromptOpened = true;
	private boolean mIsShakePromptOpened = true;
	private String mBlacklistVersion = "0";
	/**
	 * Username captured when the singleton is built; all reads and writes use it as the row key
	 * for the life of the process.
	 */
	private final String mMyId;
	private DatabaseUtil mSettingDb;
	
	private AppSetting(){
		MyApplication.getInstance();
		mMyId = UserServ.getUsername();
		// 数据库初始化
		mSettingDb = new DatabaseUtil();
		// 数据库查询
		mSettingDb.open();
		Bundle setting = mSettingDb.querySetting(mMyId);
		if(setting != null){
			String earphone = setting.getString("earphone_mode");
			if(!StringUtils.isEmpty(earphone)){
				// Stored flags are strings: "1" means on, any other non-empty value means off, and
				// a missing or empty value keeps the default above.
				mIsEarphoneMode = earphone.equals("1") ? true : false;
			}	
			String soundPro = setting.getString("sound_prompt");
			if(!StringUtils.isEmpty(soundPro)){
				mIsSoundPromptOpened = soundPro.equals("1") ? true : false;
			}
			String shakePro = setting.getString("shake_prompt");
			if(!StringUtils.isEmpty(shakePro)){
				mIsShakePromptOpened = shakePro.equals("1") ? true : false;
			}
			String blackList = setting.getString("blacklist_version");
			if(!StringUtils.isEmpty(blackList)){
				mBlacklistVersion = blackList;
			}	
		}
		// 关闭数据库连接
		mSettingDb.close();
	}
	
	/**
	 * 提供一个快速单例模式的实例
	 * 
	 * @return Singleton
	 */
	public static AppSetting getInstance(){
		return InnerInstance.instance;
	}
	
	/**
	 * Holder class: the JVM initialises it, and so builds the instance, only on the first
	 * getInstance() call. Class initialisation runs once even with concurrent callers.
	 */
	private static class InnerInstance{
		private static final AppSetting instance = new AppSetting();
	}
	
	/**
	 * 获取是否是手机模式
	 * 
	 * @return 是否手机模式
	 */
	public boolean isEarphoneMode(){
		return mIsEarphoneMode;
	}
	
	/**
	 * 设置是否是手机模式
	 * 
	 * @param isEarphone 是否手机模式
	 */
	public void setEarphoneMode(boolean isEarphone){
		// Returns early when the value is unchanged, so setting the current value costs no
		// database write.
		if(mIsEarphoneMode == isEarphone){
			return;
		}
		mIsEarphoneMode = isEarphone;
		mSettingDb.open();
		mSettingDb.updateSetting(mMyId, "earphone_mode", isEarphone ? "1" : "0");
		mSettingDb.close();
	}
	
	/**
	 * 获取是否打开声音提示
	 * 
	 * @return 是否打开声音提示
	 */
	public boolean isSoundPromptOpened(){
		return mIsSoundPromptOpened;
	}
	
	/**
	 * 设置是否打开声音提示
	 * 
	 * @param isSound 是否打开声音提示
	 */
	public void setSoundPromptOpened(boolean isSound){
		if(mIsSoundPromptOpened == isSound){
			return;
		}
		mIsSoundPromptOpened = isSound;
		mSettingDb.open();
		mSettingDb.updateSetting(mMyId, "sound_prompt", isSound ? "1" : "0");
		mSettingDb.close();
	}
	
	/**
	 * 获取是否打开震动提示
	 * 
	 * @return 是否打开震动提示
	 */
	public boolean isShakePromptOpened(){
		return mIsShakePromptOpened;
	}
	
	/**
	 * 设置是否打开震动提示
	 * 
	 * @param isShake 是否打开震动提示
	 */
	public void setShakePromptOpened(boolean isShake){
		mIsShakePromptOpened = isShake ;
		mSettingDb.open();
		mSettingDb.updateSetting(mMyId, "shake_prompt", isShake ? "1" : "0");
		mSettingDb.close();
	}
	
	/**
	 * @return 黑名单版本
	 */
	public String getBlacklistVersion(){
		return mBlacklistVersion;
	}
	
	/**
	 * 设置黑名单版本
	 * 
	 * @param blackListVersion 黑名单版本
	 */
	public void setBlacklistVersion(String blackListVersion){
		if(mBlacklistVersion.equals(blackListVersion)){
			return;
		}
		mBlacklistVersion = blackListVersion;
		mSettingDb.open();
		mSettingDb.updateSetting(mMyId, "blacklist_version", blackListVersion);
		mSettingDb.close();
	}
	
}
