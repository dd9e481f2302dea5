/*
 * Describes one home page banner: its picture and title, what it leads to, and three display
 * flags. It is Serializable so the whole banner can be handed to the screen that opens it.
 */
package com.app.bean;

/** A home page banner (type 1 competition, 3 module, other a page at url), as banner/find lists them. */
public class HomePageBanner implements java.io.Serializable {
	private int id;
	/**
	 * The type decides how targetId and url are read. For type 1 or 3, targetId names the item;
	 * for any other type, url is opened.
	 */
	private int type;
	/**
	 * targetId only means something together with type, so 0 can be a real id or simply unset.
	 */
	private int targetId;
	private String title;
	private String picture;
	private String url;
	/**
	 * These three flags are ints, unlike the string flags in most beans here, so compare them with
	 * == against numbers, not with equals on text.
	 */
	private int isShowAttend;
	private int isShowClassRank;
	private int isManager;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getTargetId() { return targetId; }
	public void setTargetId(int targetId) { this.targetId = targetId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getPicture() { return picture; }
	public void setPicture(String picture) { this.picture = picture; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public int getIsShowAttend() { return isShowAttend; }
	public void setIsShowAttend(int isShowAttend) { this.isShowAttend = isShowAttend; }
	public int getIsShowClassRank() { return isShowClassRank; }
	public void setIsShowClassRank(int isShowClassRank) { this.isShowClassRank = isShowClassRank; }
	public int getIsManager() { return isManager; }
	public void setIsManager(int isManager) { this.isManager = isManager; }
}
