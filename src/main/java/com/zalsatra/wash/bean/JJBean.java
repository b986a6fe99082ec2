/*
 * Holds one code entry as id, value and parameter strings plus a boolean cheak, which starts false
 * and is read through isCheak. Values are stored as given.
 */
package com.zalsatra.wash.bean;

/**
 * 代码 (加急, 取消原因, 投诉原因, 意见类型)
 */
public class JJBean {
	private String id;
	private String value;
	private String parameter;
	private boolean cheak;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public boolean isCheak() {
		return cheak;
	}

	public void setCheak(boolean cheak) {
		this.cheak = cheak;
	}
}
