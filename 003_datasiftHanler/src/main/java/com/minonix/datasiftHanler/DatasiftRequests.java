/*
 * Wraps one request text given at construction and returned by getRequest; TYPE_PUSH and
 * TYPE_HISTORY are the two type codes.
 */
package com.minonix.datasiftHanler;

public class DatasiftRequests {
	public final static int TYPE_PUSH = 1;
	public final static int TYPE_HISTORY = 2;
	
	private String request;
	
	public DatasiftRequests(int type, String request) {
		this.request = request;
	}
	
	public String getRequest() {
		return request;
	}
}
