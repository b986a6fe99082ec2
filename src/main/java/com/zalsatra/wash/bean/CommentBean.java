/*
 * Holds one user comment as strings, filled by CommentAdapte.addComments from the server reply and
 * shown by its getView.
 */
package com.zalsatra.wash.bean;

/**
 * 评价
 */
public class CommentBean {
	private String content;
	/**
	 * A service type code that the adapter maps to a display name.
	 */
	private String source;
	private String createdate;
	/**
	 * Filled from the reply's city key.
	 */
	private String form;
	/**
	 * A path relative to SERVERIP; empty or null selects the default avatar.
	 */
	private String img;
	private String phone;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
