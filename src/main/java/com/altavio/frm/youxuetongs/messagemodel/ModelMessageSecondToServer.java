/*
 * Puts childId between single quotes in the body, e.g. {'childId':'12'}, and posts it to the
 * second endpoint.
 */
package com.altavio.frm.youxuetongs.messagemodel;

/** Asks msgModel/second for the templates of one sub-category; the reply lists them under "msgList". */
public class ModelMessageSecondToServer {
	public String doPost(String childId) {
		return ModelToServer.post("second", "{'childId':'" + childId + "'}");
	}
}
