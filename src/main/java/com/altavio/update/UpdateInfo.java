/*
 * Plain holder filled by UpdateInfoParser from version.xml, with error set separately since the
 * parser never touches it. Every field is kept as raw text, so any numeric comparison belongs to
 * the code that reads them.
 */
package com.altavio.update;

/**
 * The server's version.xml: newest version code, the lowest version still served, the apk urls,
 * the download way ("1" in the app with a progress dialog, else the download service) and the
 * release notes. error tells how the check went ("OK" or the kind of failure).
 */
public class UpdateInfo {
	/**
	 * Filled from the version element, trimmed; null when the element is absent.
	 */
	private String version;
	private String versionName;
	private String minVersion;
	private String url;
	private String alternateUrl;
	private String downLoadWay;
	/**
	 * Kept untrimmed, so its line breaks and indentation stay as in the XML.
	 */
	private String description;
	/**
	 * Never set by the parser; stays null until the caller records the check's outcome.
	 */
	private String error;

	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getVersionName() { return versionName; }
	public void setVersionName(String versionName) { this.versionName = versionName; }
	public String getMinVersion() { return minVersion; }
	public void setMinVersion(String minVersion) { this.minVersion = minVersion; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getAlternateUrl() { return alternateUrl; }
	public void setAlternateUrl(String alternateUrl) { this.alternateUrl = alternateUrl; }
	public String getDownLoadWay() { return downLoadWay; }
	public void setDownLoadWay(String downLoadWay) { this.downLoadWay = downLoadWay; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getError() { return error; }
	public void setError(String error) { this.error = error; }

	@Override
	public String toString() {
		// The text leaves out versionName.
		return "UpdateInfo [version=" + version + ", minVersion=" + minVersion + ", url=" + url + ", alternateUrl="
				+ alternateUrl + ", downLoadWay=" + downLoadWay + ", description=" + description + ", error=" + error + "]";
	}
}
