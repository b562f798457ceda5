/*
 * Holds one parsed set of filter options: lists of brand, class and keyword choices plus a single
 * price range. Each field stays null unless the parser found its section, so readers must check
 * for null before use. Setters store the lists they are given directly.
 */
package com.elnerel.bluebox.goodthings.filter.bean;

import java.util.ArrayList;

/**
 * 筛选条件
 */

public class Criteria {
	ArrayList<MallProductBrandCriteria> brandCriterias;
	ArrayList<MallProductClassCriteria> classCriterias;
	MallProductSalePriceCriteria salePriceCriteria;
	ArrayList<MallProductKeywordCriteria> keywordCriterias;

	public ArrayList<MallProductBrandCriteria> getBrandCriterias() {
		return brandCriterias;
	}

	public void setBrandCriterias(ArrayList<MallProductBrandCriteria> brandCriterias) {
		this.brandCriterias = brandCriterias;
	}

	public ArrayList<MallProductClassCriteria> getClassCriterias() {
		return classCriterias;
	}

	public void setClassCriterias(ArrayList<MallProductClassCriteria> classCriterias) {
		this.classCriterias = classCriterias;
	}

	public MallProductSalePriceCriteria getSalePriceCriteria() {
		return salePriceCriteria;
	}

	public void setSalePriceCriteria(MallProductSalePriceCriteria salePriceCriteria) {
		this.salePriceCriteria = salePriceCriteria;
	}

	public ArrayList<MallProductKeywordCriteria> getKeywordCriterias() {
		return keywordCriterias;
	}

	public void setKeywordCriterias(ArrayList<MallProductKeywordCriteria> keywordCriterias) {
		this.keywordCriterias = keywordCriterias;
	}
}
