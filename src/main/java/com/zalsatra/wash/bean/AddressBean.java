/*
 * Holds one saved address as string fields with plain getters and setters; implementing
 * Serializable lets a whole address be put in an Intent or Bundle extra.
 */
package com.zalsatra.wash.bean;

import java.io.Serializable;

/**
 * 常用地址
 */
public class AddressBean implements Serializable {
	/**
	 * Setters store values as given with no checks, and a field never set stays null; every field,
	 * sex and areaId included, is a string.
	 */
	private String id;
	private String name;
	private String username;
	private String address;
	private String doorplate;
	private String tel;
	private String sex;
	private String city;
	private String areaId;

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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDoorplate() {
		return doorplate;
	}

	public void setDoorplate(String doorplate) {
		this.doorplate = doorplate;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
}
