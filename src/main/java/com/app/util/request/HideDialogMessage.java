/*
 * Carries the function type of a finished request and whether it succeeded, so a handler that
 * receives it knows which loading dialog to hide.
 */
package com.app.util.request;

/**
 *功能: 用于隐藏加载对话框的信息
 */
public class HideDialogMessage {

	private int funcType;
	private boolean success;
	
	public HideDialogMessage() {
		
	}
	
	public HideDialogMessage(int funcType, boolean success) {
		this.funcType = funcType;
		this.success = success;
	}

	public int getFuncType() {
		return funcType;
	}

	public void setFuncType(int funcType) {
		this.funcType = funcType;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	
}
