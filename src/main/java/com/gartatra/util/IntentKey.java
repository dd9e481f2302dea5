/*
 * String keys for passing a JSON response and a unit id through intents.
 */
package com.gartatra.util;

/**
 * Des: 意图传参Key类
 */
public class IntentKey {

	public static final String RESPONSE = "JSON_RESPONSE";
	public static final String UNIT_ID ="UNITID";
}
