/*
 * Walks version.xml with a pull parser and copies each known element's text into a new UpdateInfo;
 * parse and IO errors are thrown to the caller.
 */
package com.altavio.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/** Reads version.xml: the elements version, versionName, minVersion, url, alternateUrl, downLoadWay, description. */
public class UpdateInfoParser {

	public static UpdateInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdateInfo info = new UpdateInfo();
		// Only start tags matter; nextText then moves the parser to the matching end tag, so the
		// next step resumes after it.
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Names match case-insensitively; unknown elements are skipped, missing ones leave
			// null, and a repeated one overwrites the earlier value.
			if ("version".equalsIgnoreCase(name)) {
				info.setVersion(parser.nextText().trim());
			} else if ("versionName".equalsIgnoreCase(name)) {
				info.setVersionName(parser.nextText().trim());
			} else if ("minVersion".equalsIgnoreCase(name)) {
				info.setMinVersion(parser.nextText().trim());
			} else if ("url".equalsIgnoreCase(name)) {
				info.setUrl(parser.nextText().trim());
			} else if ("alternateUrl".equalsIgnoreCase(name)) {
				info.setAlternateUrl(parser.nextText().trim());
			} else if ("downLoadWay".equalsIgnoreCase(name)) {
				info.setDownLoadWay(parser.nextText().trim());
			} else if ("description".equalsIgnoreCase(name)) {
				info.setDescription(parser.nextText());
			}
		}
		return info;
	}
}
