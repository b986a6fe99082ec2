/*
 * Holds one banner entry's details, name and showContent strings; it is Serializable so it can
 * travel in an Intent extra, and unset fields stay null.
 */
package com.zalsatra.wash.bean;

import java.io.Serializable;

/**
 * 轮播图
 */
public class BannerBean implements Serializable {
	private String details;
	private String name;
	private String showContent;

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShowContent() {
		return showContent;
	}

	public void setShowContent(String showContent) {
		this.showContent = showContent;
	}
}
