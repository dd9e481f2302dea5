/*
 * One callback telling an implementer to reload its data.
 */
package com.tortator.translate;

public interface UpdateTranslateDataListener {
	void onUpdateData();
}
