/*
 * Selectable person entry (ids, names, phone, avatar fields, role and several flags) whose checked
 * state can be linked to other objects through java.util.Observable. changeChecked flips the flag
 * and notifies every registered observer, and update lets this entry follow a Boolean pushed by
 * whatever it observes. setChecked, toggle and toggleChecked change the flag silently, so only
 * changeChecked reaches observers. Observable is not Serializable, so registered observers are not
 * saved and a deserialized entry starts with none.
 */
package com.app.bean;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

public class Student extends Observable implements Observer, Serializable {

    /**
     * Fixed version id, so serialized instances stay readable after compatible class changes
     * instead of depending on an id computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String auto_id;
    private String id;
    private String parentId;
    private String fullname;
    private String uid;
    private String username;
    /**
     * Selection flag shared by setChecked, the toggle methods, changeChecked and update; it is the
     * only field that observer traffic touches.
     */
    private boolean isChecked;
    private boolean isGroup;
    private String phoneNumber;
    private String parentGrade;
    private String img;
    private String head;
    private boolean isOnline;
    private int roleType;
    /**
     * Separate from roleType and reached only through getType and setType.
     */
    private int Type;
    private boolean isCheckedBefore;
    private boolean isGoupClass;
    private boolean isMyClassroom;
    private boolean isMyDepartment;

    public String getAuto_id() {
        return auto_id;
    }

    public void setAuto_id(String auto_id) {
        this.auto_id = auto_id;
    }

    public boolean isGoupClass() {
        return isGoupClass;
    }

    public void setGoupClass(boolean isGoupClass) {
        this.isGoupClass = isGoupClass;
    }

    public boolean isMyClassroom() {
        return isMyClassroom;
    }

    public void setMyClassroom(boolean isMyClassroom) {
        this.isMyClassroom = isMyClassroom;
    }

    public boolean isMyDepartment() {
        return isMyDepartment;
    }

    public void setMyDepartment(boolean isMyDepartment) {
        this.isMyDepartment = isMyDepartment;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public Student() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Student(String fullname) {
        this.fullname = fullname;
    }

    public String getParentGrade() {
        return parentGrade;
    }

    public void setParentGrade(String parentGrade) {
        this.parentGrade = parentGrade;
    }

    /**
     * Sets isChecked to false even though a new boolean field already defaults to false; the other
     * constructors leave it at that default.
     */
    public Student(String id, String fullname, String uid, String phoneNumber) {
        this.id = id;
        this.fullname = fullname;
        this.uid = uid;
        this.phoneNumber = phoneNumber;
        this.isChecked = false;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isCheckedBefore() {
        return isCheckedBefore;
    }

    public void setCheckedBefore(boolean isCheckedBefore) {
        this.isCheckedBefore = isCheckedBefore;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    /**
     * Flips the flag without calling setChanged, so observers are not told; toggleChecked behaves
     * the same way.
     */
    public void toggle() {
        this.isChecked = !this.isChecked;
    }

    public boolean getChecked() {
        return isChecked;
    }

    public String getFullname() {
        return fullname;
    }

    public String getUsername() {
        return username;
    }

    public void toggleChecked() {
        this.isChecked = !this.isChecked;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * setChanged must come before notifyObservers, or Observable skips the notification.
     * notifyObservers() sends a null argument, so a Student observing another Student ignores it
     * in update and keeps its own state.
     */
    public void changeChecked() {
        this.isChecked = !this.isChecked;
        setChanged();
        notifyObservers();
    }

    /**
     * Applies the Boolean sent by the observed object: notifyObservers(Boolean.TRUE) sets
     * isChecked to true, while any other argument, including null, leaves it unchanged. It never
     * calls setChanged, so the change is not passed on to this entry's own observers.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof Boolean) {
            this.isChecked = (boolean) arg;
        }
    }

    @Override
    public String toString() {
        // Leaves out username, head, Type and every boolean flag except isOnline; null fields
        // print as the text null.
        return "StudentBean[autoId=" + auto_id + "+id=" + id + ",name=" + fullname + "uid=" + uid + ",image=" + img + ",isOnlie=" + isOnline + ",phone=" + phoneNumber + ",classId="
                + parentId + ",className=" + parentGrade + ",role_type=" + roleType + "]";
    }

}
