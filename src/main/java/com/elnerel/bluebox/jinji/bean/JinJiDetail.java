/*
 * Extends Story with a comment flag and a list of MallSaleDetail entries. The flag is a String
 * rather than a boolean, so callers compare its text.
 */
package com.elnerel.bluebox.jinji.bean;

import com.elnerel.bluebox.shesaid.bean.Story;

import java.util.ArrayList;

/**
 * 锦集详情
 */
public class JinJiDetail extends Story {
	String canCommnet;
	ArrayList<MallSaleDetail> saleDetails;

	public String getCanCommnet() {
		return canCommnet;
	}
	public void setCanCommnet(String canCommnet) {
		this.canCommnet = canCommnet;
	}
	public ArrayList<MallSaleDetail> getSaleDetails() {
		return saleDetails;
	}
	public void setSaleDetails(ArrayList<MallSaleDetail> saleDetails) {
		this.saleDetails = saleDetails;
	}
}
