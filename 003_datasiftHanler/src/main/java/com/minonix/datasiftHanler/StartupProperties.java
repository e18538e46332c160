/*
 * Holds the server id, location and logs path as a lazily created singleton. The three-argument
 * getInstance creates it on its first call only; the no-argument getInstance returns null until
 * then.
 */
package com.minonix.datasiftHanler;

public class StartupProperties {
	private Integer serverId;
	private String location;
	private String path;
	
	private static StartupProperties  cInstance = null;
	
	public StartupProperties(Integer serverId, String location, String path) {
		this.serverId = serverId;
		this.location = location;	
		this.path = path;
	}
	
	public static StartupProperties getInstance(){
		return cInstance;
	}
	
	/**
	 * This method is not synchronized.
	 */
	public static StartupProperties getInstance(Integer serverId, String location, String path){
		if (cInstance == null){
			cInstance = new StartupProperties(serverId, location, path);
		}
		return cInstance;	
	}
	
	

	/**
	 * Unboxes serverId, so an instance built with a null id throws NullPointerException here.
	 */
	public int getServerId() {
		return serverId;
	}



	public String getLocation() {
		return location;
	}



	public String getPath() {
		return path;
	}


	
}
