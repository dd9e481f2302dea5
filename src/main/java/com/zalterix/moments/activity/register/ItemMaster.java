/*
 * A serializable record naming a class with its area, school, grade and class ids as Strings, plus
 * an int id and a name.
 */
package com.zalterix.moments.activity.register;

import java.io.Serializable;

public class ItemMaster implements Serializable {
	/**
	 * The ids are Strings here, unlike id, which is an int.
	 */
	private String areaId;
	private String classId;
	private String className;
	private String gradeId;
	private String schoolId;
	/**
	 * id and name have only setters, so they cannot be read through this class.
	 */
	private int id;
	private String name;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
