/*
 * Holds an attribute's id, name and list of AttributeValue entries, and converts to and from JSON
 * with the keys id, name and values.
 */
package com.renbelio.adminconsole;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attribute {
	private String id	= null;
	private String name	= null;
	private List<AttributeValue> listofValues = null;

	public Attribute(String pId, String pName) {
		this.id = pId;
		this.name = pName;
		listofValues = new LinkedList<AttributeValue>();
	}

	public void addValue(AttributeValue pValue) {
		// Silently ignored when the list is null, which happens when the JSON constructor got null
		// or an object missing id or name.
		if (pValue == null || listofValues == null) return;
		listofValues.add(pValue);
	}
	public  Attribute(JSONObject attribute) {
		try {
			if (attribute == null) return;
			// Any failure here is swallowed. With no id or no name the list stays null; with no
			// values array, id and name are kept and the list stays empty.
			this.id = attribute.getString("id");
			this.name = attribute.getString("name");
			listofValues = new LinkedList<AttributeValue>();
			JSONArray listOfAttributeValues = attribute.getJSONArray("values");
			if (listOfAttributeValues == null || listOfAttributeValues.length() <= 0) return;
			
			for (int i=0; i<listOfAttributeValues.length();i++) {
				JSONObject attributeValueJSON = listOfAttributeValues.getJSONObject(i); 
				AttributeValue attributeValue = new AttributeValue(attributeValueJSON);
				listofValues.add(attributeValue);
			}
		} catch (Exception e) {}
	}

	public JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", this.id);
			jsonobj.put("name", this.name);
			JSONArray lvValues = new JSONArray();
            // If listofValues is null, the loop throws and toJSON returns null.
            for (AttributeValue lvValue : listofValues) 
            		lvValues.put(lvValue.toJSON());
			jsonobj.put("values", lvValues);
			return jsonobj;
		} catch(Exception e) {
			return null;
		}
	}
	
	public String getId() {
		return this.id;
	}
	public String getName() {
		return this.name;
	}
}
