/*
 * Serializable named group of HomeWorkBean items with its own id and name. The list stays null
 * until set, and the getter returns the stored list itself, so callers share it.
 */
package com.tortator.homework.assgin;

import java.util.List;

public class HomeWorkListBean implements java.io.Serializable {
	private int id;
	private String name;
	private List<HomeWorkBean> homeWorkBeanList;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<HomeWorkBean> getHomeWorkBeanList() { return homeWorkBeanList; }
	public void setHomeWorkBeanList(List<HomeWorkBean> homeWorkBeanList) { this.homeWorkBeanList = homeWorkBeanList; }
}
