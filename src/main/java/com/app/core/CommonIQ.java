/*
 * Lets an IQ carry a child element that is already written as XML text.
 */
package com.app.core;

import org.jivesoftware.smack.packet.IQ;

/**
 * An IQ whose child element is given as XML text: either whole ("<query xmlns=...>...</query>"),
 * or as a namespace and the inner XML of its query element (the form the IQ providers build).
 */
public class CommonIQ extends IQ {
	private final String childXml;

	public CommonIQ(String childXml) {
		this.childXml = childXml;
	}

	public CommonIQ(String xmlns, String contents) {
		// A null contents becomes an empty query element. The xmlns and contents are put in as
		// they are, so they must already be valid XML text.
		this("<query xmlns=\"" + xmlns + "\">" + (contents == null ? "" : contents) + "</query>");
	}

	@Override
	public String getChildElementXML() {
		return childXml;
	}
}
