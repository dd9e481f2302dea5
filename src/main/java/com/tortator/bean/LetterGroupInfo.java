/*
 * Groups letters under a string group id and name; it is Serializable, so writing it out also
 * writes its letters, which works only while each LetterInfo in the list is serializable too.
 */
package com.tortator.bean;

import java.util.ArrayList;

public class LetterGroupInfo implements java.io.Serializable {
	private String groupId;
	private String groupName;
	private ArrayList<LetterInfo> letters;

	public String getGroupId() { return groupId; }
	public void setGroupId(String groupId) { this.groupId = groupId; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public ArrayList<LetterInfo> getLetters() { return letters; }
	public void setLetters(ArrayList<LetterInfo> letters) { this.letters = letters; }
}
