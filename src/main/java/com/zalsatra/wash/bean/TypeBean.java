/*
 * Pairs a product category id with its display name, both as strings; ShopListtypeAdapter reads
 * the name for each row.
 */
package com.zalsatra.wash.bean;

/**
 * 商品分类
 */
public class TypeBean {
	private String typeid;
	private String typename;

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
