/*
 * Pairs an id with an attribute value and converts it to and from a JSON object keyed "id" and
 * "attributeValue".
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class AttributeValue
{
	private String 			id					= null;
	private String 			attributeValue	= null;
	
	public AttributeValue(String id,String attributeValue)
	{
		this.id = id;
		this.attributeValue = attributeValue;
	}


	public AttributeValue(JSONObject attributeValue) 
	{
		try
		{
			// Null input leaves both fields null rather than throwing.
			if(attributeValue == null)
			{
				return;
			}
			id				= attributeValue.getString("id");
			// A missing key makes getString throw, and the catch ignores it, so a field already
			// read keeps its value and the other stays null.
			this.attributeValue	= attributeValue.getString("attributeValue");
		}
		catch(Exception e)
		{
			
		}
	}


	public JSONObject toJSON() 
	{
		try
		{
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", id);
			jsonobj.put("attributeValue", attributeValue);
			return jsonobj;
			}
			catch(Exception e)
			{
				return null;
			}
	}


	public String getId() 
	{
		return id;
	}
	
	public String getAttributeValue() 
	{
		return attributeValue;
	}
	
	
	}
