/*
 * Contract for saving a list of message boxes and their messages.
 */
package com.altavio.dao.impl;

import com.app.bean.BoxEntity;

import java.util.List;

public interface InsertBoxMessageList {
	public void insertBoxMessageList(List<BoxEntity> boxEntityList);
}
