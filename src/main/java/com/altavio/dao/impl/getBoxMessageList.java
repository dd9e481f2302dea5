/*
 * Contract for loading the message boxes of one account.
 */
package com.altavio.dao.impl;

import com.app.bean.BoxEntity;

import java.util.List;

public interface getBoxMessageList {
	public List<BoxEntity> getBoxMessageList(int accountId);
}
