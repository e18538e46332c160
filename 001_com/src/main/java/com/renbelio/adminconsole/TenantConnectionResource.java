package com.renbelio.adminconsole;

import org.json.JSONObject;

public class TenantConnectionResource {
	
	private int type =0;
	private String name ="";
	private int resource_id_one = 0;
	private int resource_id_two = 0;
	private int current_server =0;
	private String vcc_dc_id="";
	
	public JSONObject toJSON(){
		try{
			JSONObject jsonobj = new JSONObject();
			
			jsonobj.put("type",this.type);
			jsonobj.put("name",this.name);
			jsonobj.put("resource_id_one", this.resource_id_one);
			jsonobj.put("resource_id_two", this.resource_id_two);
			jsonobj.put("current_server", this.current_server);
			jsonobj.put("vcc_dc_id", this.vcc_dc_id);
			
			return jsonobj;
		}catch(Exception e){
			
		}
		return null;
		
	}

	/**
	 * @return the type
	 */
	public final int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public final void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the resource_id_one
	 */
	public final int getResource_id_one() {
		return resource_id_one;
	}

	/**
	 * @param resource_id_one the resource_id_one to set
	 */
	public final void setResource_id_one(int resource_id_one) {
		this.resource_id_one = resource_id_one;
	}

	/**
	 * @return the resource_id_two
	 */
	public final int getResource_id_two() {
		return resource_id_two;
	}

	/**
	 * @param resource_id_two the resource_id_two to set
	 */
	public final void setResource_id_two(int resource_id_two) {
		this.resource_id_two = resource_id_two;
	}

	/**
	 * @return the current_server
	 */
	public final int getCurrent_server() {
		return current_server;
	}

	/**
	 * @param current_server the current_server to set
	 */
	public final void setCurrent_server(int current_server) {
		this.current_server = current_server;
	}

	public String getVcc_dc_id() {
		return vcc_dc_id;
	}

	public void setVcc_dc_id(String vcc_dc_id) {
		this.vcc_dc_id = vcc_dc_id;
	}
	
	
	
	

}
