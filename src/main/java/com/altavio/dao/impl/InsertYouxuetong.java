/*
 * Contract for replacing the stored account data and the current role.
 */
package com.altavio.dao.impl;

import com.app.bean.Youxuetong;

public interface InsertYouxuetong {
	public void insertYouxuetong(Youxuetong yxt);

	public void insertCurrentRole(String accId, String roleType, String roleId,
			String identity, String number);
}
