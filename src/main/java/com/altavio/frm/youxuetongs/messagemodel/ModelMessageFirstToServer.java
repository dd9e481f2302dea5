/*
 * Posts an empty JSON object to the first endpoint and returns the reply text or failure string.
 */
package com.altavio.frm.youxuetongs.messagemodel;

/** Asks msgModel/first for the message templates; the reply lists them under "msgInfoList". */
public class ModelMessageFirstToServer {
	public String doPost() {
		return ModelToServer.post("first", "{}");
	}
}
