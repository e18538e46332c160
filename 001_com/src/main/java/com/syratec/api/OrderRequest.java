package com.syratec.api;

import java.util.List;

/**
 * An order to the cloud order service: turn the SMS service on or off for numbers of an organization.
 */
public class OrderRequest {

	private String orgId;
	private OrderType type;
	private List<String> phoneNumbers;

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public OrderType getType() {
		return type;
	}

	public void setType(OrderType type) {
		this.type = type;
	}

	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(List<String> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}
}
