/*
 * Int message codes grouped by range: 539-546 input and sending, 550-571 messages and follow
 * lists, 580, 590-602 binding, invites and business, 701-703, 801, 901-902, 1001, 2000-2002 and
 * 3001-3003. Every code is distinct, so a receiver can tell events apart by value alone.
 * MAX_EDITTEXTT_WORDS is a limit, not a code. open_xiahua is a non-final static flag, so a change
 * made by any code is seen by every reader.
 */
package com.app.util;

public class HandlerMsg {
	/**
	 * A count rather than a message code, though 3000 lies next to the 3001-3003 codes; changing
	 * it leaves every code value intact.
	 */
	public static final int MAX_EDITTEXTT_WORDS = 3000;
	/** 未读消息变化 */
	public static final int UNREAD_MSG_CHANGED = 550;

	/** 有新消息 */
	public static final int NEW_MSG = 551;
	/** 有提醒消息 */
	public static final int NEW_REMIND = 552;

	/** 消息已发送 */
	public static final int MSG_RECEIVED = 553;

	/** 消息发送失败 */
	public static final int MSG_SENDERROR = 554;

	/** 有事件需要处理 */
	public static final int NEW_BUSINESS = 555;

	/** 关注列表变化 */
	public static final int ROSTER_CONCERN_REVICE = 556;
	/** 被关注列表变化 */
	public static final int ROSTER_CONCERNED_REVICE = 557;

	/** 关注列表没变化 */
	public static final int ROSTER_CONCERN_NOCHANGE = 558;
	/** 被关注列表未变化 */
	public static final int ROSTER_CONCERNED_NOCHANGE = 559;

	/** 接收到关注信息 */
	public static final int ROSTER_ADDCONCERN = 560;
	/** 接收到取消关注信息 */
	public static final int ROSTER_DELCONCERN = 561;

	/** 更新被关注人数 */
	public static final int ROSTER_CONCERNED_NUM = 562;
	/** 账户个人信息变化 */
	public static final int USERINFO_CHANGED = 563;

	/** got broadcast history */
	public static final int HISTORY_BROADCAST = 570;
	/** no broadcast history */
	public static final int NONE_HISTORY_BROADCAST = 571;

	/** 发送者开始输入了 */
	public static final int MSG_INPUT = 540;
	/** 发送者在暂停期间 */
	public static final int MSG_INPUT_PAUS = 541;
	/** 发送者暂停了 */
	public static final int MSG_INPUT_PAUSED = 542;
	/** 发送者的输入消失了 */
	public static final int MSG_INPUT_GONE = 543;
	/** 发送者开始输入，显示文字 */
	public static final int MSG_INPUT_TEXT = 544;
	/** 发送者开始语音输入 */
	public static final int MSG_INPUT_AUDIO = 545;

	/** 正在发送消息 */
	public static final int MSG_SENDING = 546;

	/**
	 * 539 sits just below the 540-546 input and sending range.
	 */
	public static final int MSG_BURN = 539;
	public static final int BIND_MOBIL_CHECK = 590;
	public static final int BIND_CAPTCHA_CHECK = 591;
	public static final int BIND_STATE_CHECK = 592;
	public static final int INVITE_PERSION = 595;
	public static final int INVITE_CHECK_PERSION = 596;

	public static final int INVITE_CHECK_SELF = 597;
	public static final int BUSINESS_INFO = 600;
	public static final int BUSINESS_CONCERN = 601;
	public static final int BUSINESS_STATUS = 602;
	public static final int ADD_POINT = 580;

	/** 下划线是否打开 **/
	public static boolean open_xiahua = true;
	/**
	 * A pair of network states, kept apart from every message range.
	 */
	public static final int NETWORKSTATE_DISCONNECTED = 901;
	public static final int NETWORKSTATE_CONNECTED = 902;

	public static final int OTHER_NEW_MSG = 801;
	public static final int DELETE_MSG_HISTORY = 3001;

	public static final int DELETE_MSG_CHAT_HISTORY = 3002;
	public static final int MSG_MOMENTS_NEW = 3003;
	public static final int VERIFY_CODE_WAIT = 2000;
	public static final int VERIFY_CODE_CORRECT = 2001;
	public static final int VERIFY_CODE_WRONG = 2002;

	/**
	 * 老师获得班级信息成功
	 */
	public static final int HEADMASTER_CLASSINFO = 1001;

	/************* 活动列表 *********************************/
	public static final int ACTIVITY_QUERY = 701;

	public static final int BACK_HOT_ITEM = 702;
	public static final int BACK_HOT_GET = 703;

}
