/*
 * Single-method callback: an implementer puts its refresh work in onFresh.
 */
package com.app.activity.contact;

public interface onRefreshHorizontal
{
	public void onFresh();
}
