package com.app.util;

/** 
 * 异步请求的接口
 *
 */
public interface Post_Data_Interface {
	
	/**
	 * @Method:get_data
	 * @param result
	 */
	public void get_data(String result);
}
