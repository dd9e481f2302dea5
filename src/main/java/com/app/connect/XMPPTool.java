package com.app.connect;

import java.util.UUID;

/** Ids for the client's XMPP packets. */
public class XMPPTool {
	/** The packet id of this process's suggestion IQs, so their replies can be told apart. */
	public static final String uniqueId = UUID.randomUUID().toString().replace("-", "");
}
