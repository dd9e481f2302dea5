/*
 * Single no-argument callback that the list adapter stores and hands back through its getter.
 */
package com.tortator.word;

public interface MyRememberClickListener {
	public void onMyClick();
}
