/*
 * Holds one item's fields, mixing strings with the numbers unit and count as floats and num as an
 * int, all of which start at 0. It is Serializable, so a whole item can be passed in an Intent
 * extra; string fields other than unitname start null.
 */
package com.zalsatra.wash.bean;

import java.io.Serializable;

/**
 * 商品 (洗衣, 汽车, 美甲, 开锁, 家政, 积分商城)
 */
public class ListBean implements Serializable {
	private String id;
	private String name;
	private String img;
	private String content;
	private float unit;
	/**
	 * Unlike the other strings it starts as "" rather than null, so joining it into display text
	 * before setUnitname runs adds nothing instead of the word null.
	 */
	private String unitname = "";
	private int num;
	private float count;
	private String displacement;
	private String oilWear;
	private String inventory;
	private String product;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getUnit() {
		return unit;
	}

	public void setUnit(float unit) {
		this.unit = unit;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public float getCount() {
		return count;
	}

	public void setCount(float count) {
		this.count = count;
	}

	public String getDisplacement() {
		return displacement;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

	public String getOilWear() {
		return oilWear;
	}

	public void setOilWear(String oilWear) {
		this.oilWear = oilWear;
	}

	public String getInventory() {
		return inventory;
	}

	public void setInventory(String inventory) {
		this.inventory = inventory;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}
}
