/*
 * Serializable group of HomeworkBean entries keyed by a string titleId. The list is null until set
 * and is returned by reference.
 */
package com.tortator.homework.check;

import java.util.List;

public class HomeWorkGroup implements java.io.Serializable {
	private String titleId;
	private List<HomeworkBean> homeworks;

	public String getTitleId() { return titleId; }
	public void setTitleId(String titleId) { this.titleId = titleId; }
	public List<HomeworkBean> getHomeworks() { return homeworks; }
	public void setHomeworks(List<HomeworkBean> homeworks) { this.homeworks = homeworks; }
}
