/*
 * Places key between single quotes in a hand-built body, so key abc gives {'key':'abc'}.
 */
package com.altavio.frm.youxuetongs.messagemodel;

/**
 * Asks msgModel/search for templates holding a keyword (given URL-encoded by the caller); the reply
 * lists them under "msgKeyList".
 */
public class ModelMessageSearchToServer {
	public String doPost(String key) {
		return ModelToServer.post("search", "{'key':'" + key + "'}");
	}
}
