/*
 * A serializable class record: code, id, master flag, name, student count and course.
 */
package com.zalterix.moments.activity.manage;

import java.io.Serializable;

public class MyClass implements Serializable {
	private String code;
	private int id;
	/**
	 * isMaster is an int flag; its values are not interpreted here.
	 */
	private int isMaster;
	private String name;
	private int studentCount;
	/**
	 * course has only a setter, so it cannot be read through this class.
	 */
	private String course;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsMaster() {
		return isMaster;
	}

	public void setIsMaster(int isMaster) {
		this.isMaster = isMaster;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStudentCount() {
		return studentCount;
	}

	public void setStudentCount(int studentCount) {
		this.studentCount = studentCount;
	}

	public void setCourse(String course) {
		this.course = course;
	}
}
