/*
 * Callback that CombinePaperListViewAdapter calls with the position of the row whose delete icon
 * was tapped.
 */
package com.tortator.testpaper;

public interface DeleteCombinePaper {
	public void onDelete(int position);
}
