/*
 * Shared string constants used as keys for share content, summary, title, picture URL, content
 * URL, activity id and result.
 */
package com.app.util;

public class GetMsg {

	public static final String SHARECONTENT="sharecontent";
	
	public static final String SUMMARY="summary";
	public static final String TITLE="title";
	public static final String PICURL="picurl";
	public static final String CONTENTURL="contenturl";
	
	public static final String ACTIVITYID="activityid";
	
	public static final String RESULT="result";
}
