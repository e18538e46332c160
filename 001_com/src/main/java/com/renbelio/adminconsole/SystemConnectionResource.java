/*
 * Plain holder for one connection endpoint's id, host, port, type, resource name and vcc_dc_id.
 * toJSON writes all six fields. The fields start at zero or empty strings, so none is null unless
 * a setter stores one.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class SystemConnectionResource {

	private long id = 0;
	private String host = "";
	private long port = 0;
	private long type = 0;
	private String resource_name = "";
	private String vcc_dc_id = "";
	
	/**
	 * If building the object throws, the exception is swallowed and null is returned instead.
	 */
	public JSONObject toJSON() { 
		 try{
			 JSONObject jsonobj = new JSONObject();
			 
			 jsonobj.put("id", id);
			 // The host is published under the key name, not host, so readers of this JSON see it
			 // as name.
			 jsonobj.put("name", host);
			 jsonobj.put("port", port);
			 jsonobj.put("type", type );
			 jsonobj.put("vcc_dc_id", vcc_dc_id);
			 jsonobj.put("resource_name", resource_name);
			 
			 return jsonobj;
		 }
		 catch( Exception exp) {
		 }
		 return null;
	}

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final String getHost() {
		return host;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	public final long getPort() {
		return port;
	}

	public final void setPort(long port) {
		this.port = port;
	}

	public final long getType() {
		return type;
	}

	public final void setType(long type) {
		this.type = type;
	}

	public final String getResource_name() {
		return resource_name;
	}

	public final void setResource_name(String resource_name) {
		this.resource_name = resource_name;
	}

	public String getVcc_dc_id() {
		return vcc_dc_id;
	}

	public void setVcc_dc_id(String vcc_dc_id) {
		this.vcc_dc_id = vcc_dc_id;
	}	
}
