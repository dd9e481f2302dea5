/*
 * Serializable record of one submitter's entry. It holds who they are (id, name, head), timing and
 * results (finishtime, rate, userdTime, scores, star), two file name-and-path pairs, a type and
 * trainType, and the comments. Nearly every value is kept as a String exactly as received, so
 * values such as rate and scores must be parsed by the caller.
 */
package com.tortator.homework.check;


public class Submitter implements java.io.Serializable {
	private String id;
	private String name;
	private String head;
	private String finishtime;
	private String rate;
	/**
	 * fileName and filePath form one name-and-path pair, and checkName and checkPath form another.
	 * The two pairs are set independently, and either may be null.
	 */
	private String fileName;
	private String filePath;
	private String checkName;
	private String checkPath;
	private String type;
	private String trainType;
	private String scores;
	/**
	 * The only numeric field: it is 0 when never set, while the String fields default to null.
	 */
	private int star;
	private String userdTime;
	private String comments;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getHead() { return head; }
	public void setHead(String head) { this.head = head; }
	public String getFinishtime() { return finishtime; }
	public void setFinishtime(String finishtime) { this.finishtime = finishtime; }
	public String getRate() { return rate; }
	public void setRate(String rate) { this.rate = rate; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getCheckName() { return checkName; }
	public void setCheckName(String checkName) { this.checkName = checkName; }
	public String getCheckPath() { return checkPath; }
	public void setCheckPath(String checkPath) { this.checkPath = checkPath; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getTrainType() { return trainType; }
	public void setTrainType(String trainType) { this.trainType = trainType; }
	public String getScores() { return scores; }
	public void setScores(String scores) { this.scores = scores; }
	public int getStar() { return star; }
	public void setStar(int star) { this.star = star; }
	public String getUserdTime() { return userdTime; }
	public void setUserdTime(String userdTime) { this.userdTime = userdTime; }
	public String getComments() { return comments; }
	public void setComments(String comments) { this.comments = comments; }
}
