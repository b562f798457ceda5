/*
 * Extends Story with a list of StoryMallSaleDetail rows, which stays null until setDetails is
 * called.
 */
package com.elnerel.bluebox.shesaid.bean;

import java.util.ArrayList;

/**
 * 故事详情
 */
public class StoryDetail extends Story {
	ArrayList<StoryMallSaleDetail> details;

	public ArrayList<StoryMallSaleDetail> getDetails() {
		return details;
	}
	public void setDetails(ArrayList<StoryMallSaleDetail> details) {
		this.details = details;
	}
}
