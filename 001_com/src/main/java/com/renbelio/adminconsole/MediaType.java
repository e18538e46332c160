/*
 * Holds one media type (id, type, icon, url) and converts it to a JSON object. MediaTypeManager
 * builds one instance per row of the mediatypes table.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class MediaType {

	private int id;
	private String type;
	private String icon;
	private String url;
	
	public MediaType(int id, String type, String icon,String url){
		this.id= id;
		this.type = type;
		this.icon = icon;
		this.url = url;
	}
	
	/**
	 * org.json leaves out a key whose value is null, so a null type, icon or url is simply missing
	 * from the object. Any exception makes this return null.
	 */
	public JSONObject toJSON(){
		  try
		    {
		        JSONObject jsonobj  = new JSONObject();
		       
		        jsonobj.put("id", id);
		        jsonobj.put("type", type);
		        jsonobj.put("icon", icon);
		        jsonobj.put("url", url);
		        
		        return jsonobj;
		    }
			catch(Exception e)
		    {
		         return null;
		    }
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	
}
