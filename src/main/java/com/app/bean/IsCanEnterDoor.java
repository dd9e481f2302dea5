/*
 * Parses a JSON status reply about door access into string fields, and supplies a fallback text
 * when no message was sent.
 */
package com.app.bean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 是否可以看门禁内容
 */
public class IsCanEnterDoor {
	private String result;
	private String state;
	/**
	 * All flags are kept as the strings the reply carried; nothing here turns them into booleans.
	 */
	private String isOpen; // 是否已开通门禁
	private String isCanUse; // 是否可以使用
	private String isShowMobilePay; // 是否显示手机支付
	private String cannotUseTip; // 文案
	private String expireTime; // 过期时间

	public IsCanEnterDoor(String json) {
		// Each key is read only when present. Any exception is caught and printed: if the text is
		// not a JSON object, every field stays null, and if a later read fails, the fields after
		// it stay null.
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.has("result")){
				this.result = jsonObject.getString("result");
			}
			if(jsonObject.has("state")){
				this.state = jsonObject.getString("state");
			}
			if(jsonObject.has("isOpen")){
				this.isOpen = jsonObject.getString("isOpen");
			}
			if(jsonObject.has("isCanUse")){
				this.isCanUse = jsonObject.getString("isCanUse");
			}
			if(jsonObject.has("isShowMobilePay")){
				this.isShowMobilePay = jsonObject.getString("isShowMobilePay");
			}
			if(jsonObject.has("cannotUseTip")){
				this.cannotUseTip = jsonObject.getString("cannotUseTip");
			}
			if(jsonObject.has("expireTime")){
				this.expireTime = jsonObject.getString("expireTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getResult() {
		return result;
	}
	
	public String getState() {
		return state;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public String getIsCanUse() {
		return isCanUse;
	}

	public String getIsShowMobilePay() {
		return isShowMobilePay;
	}

	public String getCannotUseTip() {
		// A null or empty tip is replaced by a fixed message, so this getter never returns null;
		// the setter still stores whatever it is given.
		if (!TextUtils.isEmpty(cannotUseTip)) {
			return cannotUseTip;
		} else {
			return "您所在的学校还没有开通门禁查询";
		}
	}

	@Override
	public String toString() {
		// Prints the raw cannotUseTip, so a missing tip shows as null here even though the getter
		// returns the fallback.
		return "IsCanEnterDoor{" + "result='" + result + '\'' + ", state='" + state + '\'' + ", isOpen='" + isOpen + '\''
				+ ", isCanUse='" + isCanUse + '\'' + ", isShowMobilePay='" + isShowMobilePay + '\''
				+ ", cannotUseTip='" + cannotUseTip + '\'' + ", expireTime='" + expireTime + '\'' + '}';
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public void setIsCanUse(String isCanUse) {
		this.isCanUse = isCanUse;
	}

	public void setIsShowMobilePay(String isShowMobilePay) {
		this.isShowMobilePay = isShowMobilePay;
	}

	public void setCannotUseTip(String cannotUseTip) {
		this.cannotUseTip = cannotUseTip;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

}
