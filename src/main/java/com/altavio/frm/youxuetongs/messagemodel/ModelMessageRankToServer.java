/*
 * Posts an empty JSON object to the rank endpoint and returns ModelToServer's reply unchanged.
 */
package com.altavio.frm.youxuetongs.messagemodel;

/** Asks msgModel/rank for the message templates; the reply lists them under "msgWeekList". */
public class ModelMessageRankToServer {
	public String doPost() {
		return ModelToServer.post("rank", "{}");
	}
}
