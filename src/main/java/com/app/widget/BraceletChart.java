/*
 * Holds one period's bracelet summary: the date, total calories and steps, class and grade ranks
 * and averages, and a date type. All figures are kept as strings exactly as received, and the only
 * behaviour is field access plus a toString used for debugging. The toString output omits
 * dateType.
 */
package com.app.widget;

public class BraceletChart{
	/**
	 * 日期
	 */
	private String               date;
	/**
	 * 总卡路里
	 */
	private String               calorieSum;
	/**
	 * 总步数
	 */
	private String               stepSum;
	/**
	 * 班级排名
	 */
	private String               classRank;
	/**
	 * 年级排名
	 */
	private String               gradeRank;
	/**
	 * 班级平均
	 */
	private String               classAvg;
	/**
	 * 年级平均
	 */
	private String               gradeAvg;
	/**
	 * 日期类型
	 */
	private int                 dateType;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getCalorieSum() {
		return calorieSum;
	}
	public void setCalorieSum(String calorieSum) {
		this.calorieSum = calorieSum;
	}
	public String getStepSum() {
		return stepSum;
	}
	public void setStepSum(String stepSum) {
		this.stepSum = stepSum;
	}
	public String getClassRank() {
		return classRank;
	}
	public void setClassRank(String classRank) {
		this.classRank = classRank;
	}
	public String getGradeRank() {
		return gradeRank;
	}
	public void setGradeRank(String gradeRank) {
		this.gradeRank = gradeRank;
	}
	public String getClassAvg() {
		return classAvg;
	}
	public void setClassAvg(String classAvg) {
		this.classAvg = classAvg;
	}
	public String getGradeAvg() {
		return gradeAvg;
	}
	public void setGradeAvg(String gradeAvg) {
		this.gradeAvg = gradeAvg;
	}
	/**
	 * Integer code for the kind of period this record covers. Its values are set by callers and
	 * are not interpreted here.
	 */
	public int getDateType() {
		return dateType;
	}
	public void setDateType(int dateType) {
		this.dateType = dateType;
	}
	@Override
	public String toString() {
		return "BraceletChart{" +
				"date='" + date + '\'' +
				", calorieSum='" + calorieSum + '\'' +
				", stepSum='" + stepSum + '\'' +
				", classRank='" + classRank + '\'' +
				", gradeRank='" + gradeRank + '\'' +
				", classAvg='" + classAvg + '\'' +
				", gradeAvg='" + gradeAvg + '\'' +
				'}';
	}
}
