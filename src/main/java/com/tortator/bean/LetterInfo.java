/*
 * Holds one letter's id, name and pronunciation list; it is Serializable so a LetterGroupInfo can
 * carry it, but writing it out succeeds only if the pronounces list and its items are
 * serializable.
 */
package com.tortator.bean;

import java.util.List;

public class LetterInfo implements java.io.Serializable {
	private String letterId;
	private String letterName;
	private List<PronounceInfo> pronounces;

	public String getLetterId() { return letterId; }
	public void setLetterId(String letterId) { this.letterId = letterId; }
	public String getLetterName() { return letterName; }
	public void setLetterName(String letterName) { this.letterName = letterName; }
	public List<PronounceInfo> getPronounces() { return pronounces; }
	public void setPronounces(List<PronounceInfo> pronounces) { this.pronounces = pronounces; }
}
