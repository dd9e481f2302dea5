/*
 * Describes one student in an education-fee payment list: id, name, mobile, head and time of
 * creation. The object is built whole through its constructor and can be changed afterwards with
 * setters.
 */
package com.app.bean;

/** A student who has paid an education fee. */
public class EduPaymentStudent {
	private String id;
	private String name;
	private String mobile;
	private String head;
	private String createTime;

	/**
	 * The arguments go in the order id, name, mobile, head, createTime. Since all five are
	 * strings, swapping two of them still compiles, so check the order at each call.
	 */
	public EduPaymentStudent(String id, String name, String mobile, String head, String createTime) {
		this.id = id;
		this.name = name;
		this.mobile = mobile;
		this.head = head;
		this.createTime = createTime;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getHead() { return head; }
	public void setHead(String head) { this.head = head; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
