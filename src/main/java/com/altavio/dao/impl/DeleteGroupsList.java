/*
 * Contract for deleting the stored groups of one qxId.
 */
package com.altavio.dao.impl;

public interface DeleteGroupsList {
	public void deleteGroupsList(String gradeType,int qxId);
}
