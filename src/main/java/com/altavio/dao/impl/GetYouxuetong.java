/*
 * Contract for reading the stored account and the current role.
 */
package com.altavio.dao.impl;

import com.app.bean.Youxuetong;

public interface GetYouxuetong {
	public Youxuetong getYouxuetong();

	public Youxuetong getCurrentRole();
}
