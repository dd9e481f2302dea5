/*
 * Holds one item in a BoxEntity's child list: name, content, date, an isCome marker, an autoId and
 * an isNew flag. The constructor overloads set growing subsets of these, all as Strings, so
 * argument order alone decides which field each value lands in.
 */
package com.app.bean;

import java.io.Serializable;

public class ChildBoxEntity implements Serializable{

	private static final long serialVersionUID = 2005590020090677683L;

	private String name;
	private String date;
	private String content;
	private String isCome;
	/**
	 * Every constructor leaves this at "1"; only setIsNew changes it.
	 */
	private String isNew = "1";
	private String autoId;

	public ChildBoxEntity() {
		super();
	}
	
	public ChildBoxEntity( String content, String date){
		super();
		this.content = content;
		this.date = date;
	}
	
	public ChildBoxEntity( String content, String date,String isCome){
		super();
		this.content = content;
		this.date = date;
		this.isCome = isCome;
	}
	
	public ChildBoxEntity(String name, String content, String date,String isCome){
		super();
		this.name = name;
		this.content = content;
		this.date = date;
		this.isCome = isCome;
	}

	/**
	 * The five-argument form puts autoId first while the four-argument form starts with name, so
	 * using the wrong argument count shifts every value by one field.
	 */
	public ChildBoxEntity(String autoId, String name, String content, String date,String isCome){
		super();
		this.autoId = autoId;
		this.name = name;
		this.content = content;
		this.date = date;
		this.isCome = isCome;
	}

	public String getAutoId() {
		return autoId;
	}

	public void setAutoId(String autoId) {
		this.autoId = autoId;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getIsCome() {
		return isCome;
	}
	public void setIsCome(String isCome) {
		this.isCome = isCome;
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
	
	
	
	@Override
	public String toString() {
		// Omits name, autoId and isNew.
		return "ChildBean=[content="+content+",date="+date+",isCome="+isCome+"]";
	}

}
