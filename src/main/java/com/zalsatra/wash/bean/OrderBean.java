/*
 * Carries the summary of one order as strings: its id, service address, date and service name.
 * Plain getters and setters expose them with no validation or defaults, so unset fields stay null.
 */
package com.zalsatra.wash.bean;

/**
 * 订单
 */
public class OrderBean {
	private String id;
	private String address;
	private String date;
	private String servename;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getServename() {
		return servename;
	}

	public void setServename(String servename) {
		this.servename = servename;
	}
}
