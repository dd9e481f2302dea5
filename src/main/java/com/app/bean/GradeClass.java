/*
 * Represents a grade or class in a selection tree, holding its students and a checked flag kept in
 * step with them through the Observer pattern. changeChecked flips the flag and tells registered
 * observers the new value. update, run when an observed object notifies, resets the flag to
 * whether every student is checked. Static comparators sort students and groups by a PinyinUtil
 * key built from their names. Observable is not Serializable, so a deserialized instance comes
 * back with no observers.
 */
package com.app.bean;

import com.app.util.PinyinUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 年级班级实体类
 */
public class GradeClass extends Observable implements Observer, Serializable {
	private static final long serialVersionUID = 1L;
	private String id; // 年级或者班级id
	private String userId; // 本人Id
	private String gradeClass;//名称
	private String schoolId;//学校Id
	/**
	 * setChecked, toggle and update change this without notifying anyone; only changeChecked
	 * pushes the new value to observers.
	 */
	private boolean isChecked;//整个年级是否选中
	private int funType;//功能类型
	/**
	 * Starts as an empty list, so the count and lookup methods work before any student is added;
	 * setListStu replaces it wholesale.
	 */
	private List<Student> listStu = new ArrayList<Student>();
	private boolean isGoupClass;//是否是部门、班级、群
	private boolean isMyGroup;//是否是我的群
	private boolean isMyClassroom;//是否是我的班级
	private boolean isMyDepartment;//是否是我的部门
	private boolean isCheckedBefore;//之前是否选中
	
	public boolean isCheckedBefore() {
		return isCheckedBefore;
	}

	public void setCheckedBefore(boolean isCheckedBefore) {
		this.isCheckedBefore = isCheckedBefore;
	}

	public void setGradeClass(String gradeClass) {
		this.gradeClass = gradeClass;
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

	public boolean isMyGroup() {
		return isMyGroup;
	}

	public void setMyGroup(boolean isMyGroup) {
		this.isMyGroup = isMyGroup;
	}

	public boolean isMyDepartment() {
		return isMyDepartment;
	}

	public void setMyDepartment(boolean isMyDepartment) {
		this.isMyDepartment = isMyDepartment;
	}
	public int getFunType() {
		return funType;
	}

	public void setFunType(int funType) {
		this.funType = funType;
	}
	
	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public GradeClass() {

	}

	/**
	 * 类的构造方法
	 * 
	 * @param id 年级或者班级id
	 * @param name 年级或者班级name
	 */
	public GradeClass(String id, String name) {
		this.id = id;
		this.gradeClass = name;
		this.isChecked = false;
	}
	
	public GradeClass(String id, String name, String userId, int funType) {
		this.id = id;
		this.gradeClass = name;
		this.userId = userId;
		this.funType = funType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	// 转换成非
	public void toggle() {
		this.isChecked = !this.isChecked;
	}

	public boolean getChecked() {
		return this.isChecked;
	}

	public String getGradeClass() {
		return gradeClass;
	}

	public int getChildrenCount() {
		return listStu.size();
	}
	
	public void addChildrenItem(Student stu){
		this.listStu.add(stu);
	}
	
	public Student getChildItem(int groupPostion){
		// An index at or past the end yields null; a negative index still reaches ArrayList.get,
		// which throws.
		if (groupPostion  < this.listStu.size()){
			return this.listStu.get(groupPostion);
		}
		return null;
	}
	
	// 对班级的学生排序
	static final Comparator<Student> comparatorStu = new Comparator<Student>() {
		@Override
		public int compare(Student o1, Student o2) {
			// Compares, with String.compareTo, the strings PinyinUtil produces from each student's
			// full name, so the order follows those keys rather than the raw names.
			String str1 = PinyinUtil.stringArrayToString(PinyinUtil.getHeadByString(o1.getFullname()));
			String str2 = PinyinUtil.stringArrayToString(PinyinUtil.getHeadByString(o2.getFullname()));
			return str1.compareTo(str2);
		}
	};
	
	public List<Student> getSortListStudent(){
		// Sorts the stored list in place and returns that same list, so earlier references to it
		// see the new order.
		Collections.sort(this.listStu,comparatorStu);
		return this.listStu;
	}
	
	// 对年级排序
	static final Comparator<GradeClass> comparatorGra = new Comparator<GradeClass>() {
		@Override
		public int compare(GradeClass o1, GradeClass o2) {
			String str1 = PinyinUtil.stringArrayToString(PinyinUtil.getHeadByString(o1.getGradeClass()));
			String str2 = PinyinUtil.stringArrayToString(PinyinUtil.getHeadByString(o2.getGradeClass()));
			return str1.compareTo(str2);
		}
	};
	
	public List<GradeClass> getSortListGradeClass(List<GradeClass> list){
		// Uses no state of this instance: sorts the caller's list in place with comparatorGra and
		// returns it.
		Collections.sort(list,comparatorGra);
		return list;
	}

	public void setListStu(ArrayList<Student> listStu) {
		this.listStu = listStu;
	}
	
	public List<Student> getListStu() {
		return listStu;
	}
	
	public void changeChecked(){
		this.isChecked = !this.isChecked;
		// setChanged has to come first, since Observable.notifyObservers does nothing unless the
		// object is marked changed; observers receive the new checked value as a Boolean.
		this.setChanged();
		this.notifyObservers(this.isChecked);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Ignores both arguments and rescans all students, so an empty list sets the flag to true.
		// This object's own observers are not notified.
		boolean allChecked = true;
		for (Iterator<Student> iterator = this.listStu.iterator(); iterator.hasNext();) {
			Student student = iterator.next();
			if (!student.getChecked()){
				allChecked = false;
			}
		}
		this.isChecked = allChecked;
	}
	@Override
	public String toString() {
		return "GradeClassBean:[id="+id+",name="+gradeClass+",userId="+userId+",schoolId="+schoolId+",funType="+funType+"listStu="+listStu+"]";
	}
}
