/*
 * Holds a class id, a name and a phone number for a student to be added, all stored as strings.
 * Note that the three-argument constructor takes them in the order name, classId, phoneNumber.
 */
package com.altavio.frm.youxuetongs.add;

/**
 * 添加学生
 *
 */
public class AddStuBean {
	   private String classId;
	    private String name;
	    private String phoneNumber;

	    public AddStuBean() {
	    }
	    /**
	     * 添加学生
	     * @param name
	     * @param classId
	     * @param phoneNumber
	     */
	    public AddStuBean(String name,String classId,String phoneNumber) {
	        this.name = name;
	        this.classId = classId;
	        this.phoneNumber = phoneNumber;
	    }

	    public String getClassId() {
	        return classId;
	    }

	    public void setClassId(String classId) {
	        this.classId = classId;
	    }

	    public String getName() {
	        return name;
	    }

	    public void setName(String name) {
	        this.name = name;
	    }

	    /**
	     * Returns the phoneNumber field.
	     */
	    public String getPhnoneNumber() {
	        return phoneNumber;
	    }

	    public void setPhnoneNumber(String phoneNumber) {
	        this.phoneNumber = phoneNumber;
	    }

	    @Override
	    public String toString() {
	        // Lists the name, classId and phone number for logging.
	        return "AddStubean:[name=" + name + ",classId=" + classId + ",phoneNUmber:" + phoneNumber + "]";
	    }
}
