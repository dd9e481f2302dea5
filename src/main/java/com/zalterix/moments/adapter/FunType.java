package com.zalterix.moments.adapter;

/**
 * 模块定义
 */
public class FunType {
	// 圈子
	public final static int MOMENTS = 1;
	// 作业（老师）
	public final static int HOMWWORK_TEA = 2;
	// 作业（学生）
	public final static int HOMWWORK_STU = 3;
	// 通知（发送）
	public final static int NOTICE_SEND = 4;
	// 通知（接收）
	public final static int NOTICE_RECEIVE= 5;
}
