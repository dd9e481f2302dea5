/*
 * Holds one label theme for LabelListAdapter: a drawable resource id for its icon, its name, and
 * the LabelGridItem labels shown in its grid.
 */
package com.zalterix.moments.bean;

import java.io.Serializable;
import java.util.List;

public class LabelItem implements Serializable {
	/**
	 * LabelGridItem is used without an import, so it must be in this same package.
	 */
	private List<LabelGridItem> labelGridItems;
	/**
	 * The value is an int so it can be passed straight to ImageView.setImageResource.
	 */
	private int labelImage;
	private String labelName;

	public void setLabelGridItems(List<LabelGridItem> labelGridItems) {
		this.labelGridItems = labelGridItems;
	}

	public void setLabelImage(int labelImage) {
		this.labelImage = labelImage;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public List<LabelGridItem> getLabelGridItems() {
		return labelGridItems;
	}

	public int getLabelImage() {
		return labelImage;
	}

	public String getLabelName() {
		return labelName;
	}
}
