/*
 * Models one message box entry: sender and account details, a summary of name, content and date,
 * and an ordered list of ChildBoxEntity items inside it. Each constructor fills a different subset
 * of fields and leaves the rest null or 0. The child list starts empty, so items can be appended
 * with addChildrenItem right away. Both this class and its children are Serializable, so a box can
 * be serialized together with its children.
 */
package com.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息盒子
 */
public class BoxEntity implements Serializable{

	/**
	 * A fixed version id that is checked on deserialization; it must change if a field change
	 * makes previously serialized data incompatible.
	 */
	private static final long serialVersionUID = 1190742260153206659L;
	private int id;
	private String name;
	private String date;
	private String content;
	private int image;
	/**
	 * Starts as an empty list rather than null, so getChildrenCount returns 0 for a new box.
	 */
	private List<ChildBoxEntity> childBoxs = new ArrayList<ChildBoxEntity>();
	public String getNewMessageNo() {
		return newMessageNo;
	}

	public void setNewMessageNo(String newMessageNo) {
		this.newMessageNo = newMessageNo;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getBoxType() {
		return boxType;
	}

	public void setBoxType(String boxType) {
		this.boxType = boxType;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	private String boxType;
	private String sendId ;
	private String sendType;
	private int accountId; // 用户id
	private String phone;
	private String newMessageNo;

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public BoxEntity() {
		super();
	}

	public BoxEntity(String name,String content,String date){
		super();
		this.name = name;
		this.content = content;
		this.date = date;
	}

	/**
	 * The four-String overload has sendType last. Because every parameter is a String, confusing
	 * it with the five-argument form (content, date) still compiles but fills the wrong fields.
	 */
	public BoxEntity(String sendId, String name, String phone, String sendType){
		super();
		this. sendId = sendId;
		this.name = name;
		this.phone = phone;
		this.sendType = sendType;
	}

	public BoxEntity(String sendId,String name,String phone,String content,String date){
		super();
		this. sendId = sendId;
		this.name = name;
		this.phone = phone;
		this.content = content;
		this.date = date;
	}

	public BoxEntity( String  sendId,String name,String phone,String content,String date,String newMessageNo){
		super();
		this.sendId = sendId;
		this.name = name;
		this.phone = phone;
		this.content = content;
		this.date = date;
		this.newMessageNo = newMessageNo;
	}

	/**
	 * Sets every String field except boxType, while id, image and accountId stay 0.
	 */
	public BoxEntity(String sendId,String name,String phone,String sendType,String content,String date,String newMessageNo){
		super();
		this.sendId = sendId;
		this.name = name;
		this.phone = phone;
		this.sendType = sendType;
		this.content = content;
		this.date = date;
		this.newMessageNo = newMessageNo;
	}

	public List<ChildBoxEntity> getChildBoxs() {
		return childBoxs;
	}

	/**
	 * Replaces the list object itself, and passing null makes addChildrenItem, getChildrenCount
	 * and getChildItem throw NullPointerException.
	 */
	public void setChildBoxs(List<ChildBoxEntity> childBoxs) {
		this.childBoxs = childBoxs;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public void addChildrenItem( ChildBoxEntity item ) {
		childBoxs.add( item );
	}

	public int getChildrenCount() {
			return childBoxs.size();
	}

	/**
	 * Indexes childBoxs by position; any index outside 0 to getChildrenCount()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public ChildBoxEntity getChildItem(int groupPosition ) {
		return childBoxs.get( groupPosition);
	}

	@Override
	public String toString() {
		// Omits content, phone, image, boxType and newMessageNo. The childBoxList part prints each
		// child through ChildBoxEntity.toString.
		return "id=" + id + ",acount_id=" + accountId + ",name=" + name + ",sendid:" + sendId + ",sendType:" + sendType
				+ ",datetime=" + date +",childBoxList="+childBoxs;
	}


}
