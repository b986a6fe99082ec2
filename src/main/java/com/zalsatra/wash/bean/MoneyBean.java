/*
 * Carries one wallet ledger entry as three strings: creation date, amount and type. Nothing is
 * parsed here, so callers convert the amount themselves before any arithmetic.
 */
package com.zalsatra.wash.bean;

/**
 * 钱包流水
 */
public class MoneyBean {
	private String createDate;
	private String money;
	private String type;

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
