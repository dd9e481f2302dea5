/*
 * Posts an empty JSON object to the recent endpoint, passing ModelToServer's reply or failure
 * string straight back.
 */
package com.altavio.frm.youxuetongs.messagemodel;

/** Asks msgModel/recent for the message templates; the reply lists them under "msgPerentList". */
public class ModelMessageRecentToServer {
	public String doPost() {
		return ModelToServer.post("recent", "{}");
	}
}
