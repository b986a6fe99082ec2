/*
 * Holds one message as plain strings: its id, the owning user id, a heading and body, a type, a
 * state, a deletion flag and a date. Each is read and written through a getter and setter pair
 * with no checks or conversion, so unset fields stay null.
 */
package com.zalsatra.wash.bean;

/**
 * 消息
 */
public class MessageBean {
	private String id;
	private String userid;
	private String head;
	private String body;
	private String type;
	private String state;
	/**
	 * The deletion flag is held as text rather than a boolean, and it carries whatever value the
	 * caller stores.
	 */
	private String isDel;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIsDel() {
		return isDel;
	}

	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
