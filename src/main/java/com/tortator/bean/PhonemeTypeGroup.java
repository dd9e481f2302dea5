/*
 * Groups phonemes by type: an integer typeId, a typeName and content text, plus the list of
 * PhonemeGroup entries under that type, which stays null until set.
 */
package com.tortator.bean;

import java.util.List;

public class PhonemeTypeGroup {
	private int typeId;
	private String typeName;
	private String content;
	/**
	 * selected is a plain flag with no link to phonemeGroups; it starts false and changes only
	 * through setSelected.
	 */
	private boolean selected;
	private List<PhonemeGroup> phonemeGroups;

	public int getTypeId() { return typeId; }
	public void setTypeId(int typeId) { this.typeId = typeId; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public List<PhonemeGroup> getPhonemeGroups() { return phonemeGroups; }
	public void setPhonemeGroups(List<PhonemeGroup> phonemeGroups) { this.phonemeGroups = phonemeGroups; }
}
