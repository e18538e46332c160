/*
 * The order id Gson reads from the response body, or null when absent.
 */
package com.syratec.api;

public class OrderResponse {

	private String id;

	public String getId() {
		return id;
	}
}
