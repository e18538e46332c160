/*
 * Provides tenant-scoped create, read, update and delete of named attributes and their values,
 * stored in the attributes and attributesvalues tables, plus lookups of which attributes a profile
 * links to in profilesattributes. Each method opens its own ODBCAccess connection to
 * RESTAPI.mODBCContext, runs prepared statements and disconnects in a finally block. Read methods
 * rebuild Attribute objects from LEFT JOIN rows, one row per value. Write methods give every new
 * value a random UUID. Failures are logged and reported to the caller as null or false rather than
 * thrown.
 */
package com.renbelio.adminconsole;

import com.renbelio.adminconsole.utils.QueryHelper;
import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttributeManager 
{
	
	/**
	 * Groups the joined rows by attId: an attribute with three values arrives as three rows and
	 * becomes one Attribute holding three values. The JSON array follows HashMap iteration order,
	 * not query order. Returns null when the connection fails or a row cannot be read.
	 */
	public static JSONArray getAttributes(Long tenantId)
	{
		LoggerI	log = Log5jImp.getInstance();		
		log.debug("Tenants::getAttributes");
		ODBCAccess	odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
			odbcAccess.CreatePrepareStatement("SELECT attributes.attId,attributes.name,attributesvalues.attvalueId as attvalueId, attributesvalues.attributevalue FROM attributes "
	  											+ " LEFT JOIN attributesvalues ON attributes.attId = attributesvalues.attId "
	  											+ "  WHERE attributes.tenantId = ?");
			odbcAccess.SetField(1, tenantId);
			ResultSet r = odbcAccess.Select();
			try 
			{
				Map<String,Attribute> lvMapOfAttributes =  new HashMap<String,Attribute>();
				while (r.next()) 
				{
					// Looks up the Attribute already built for this attId so that later rows for
					// the same attribute add values instead of creating duplicates.
					Attribute lvAttribute = lvMapOfAttributes.get(r.getString("attId"));
					if(lvAttribute == null)
					{
						lvAttribute = new Attribute(r.getString("attId"),r.getString("name"));
						lvMapOfAttributes.put(lvAttribute.getId(),lvAttribute);
					}
					// With the LEFT JOIN, an attribute that has no values still yields one row
					// whose value columns are null, so it is kept with an empty value list.
					if(r.getString("attvalueId") != null)
					{
						AttributeValue lvAttributeValue = new AttributeValue(r.getString("attvalueId"),r.getString("attributevalue"));
						lvAttribute.addValue(lvAttributeValue);
					}
				
				}
				JSONArray listOfAllAttributeJSON = new JSONArray();
				for (Map.Entry<String, Attribute> attr : lvMapOfAttributes.entrySet())
				{
					listOfAllAttributeJSON.put(attr.getValue().toJSON());
				}	
				return listOfAllAttributeJSON;
			} 
			catch (Exception e) 
			{
				log.exception(e, "EXCEPTION: getAttributes");		
			}
			finally			
			{
				odbcAccess.Disconnect();
			}
		}
		return null;
	}

	
/**
 * Returns null both when no row matches the tenant and id and when the connection or query fails.
 */
public static Attribute getAttribute(Long tenantId,String id)
{
	LoggerI	log = Log5jImp.getInstance();		
	log.debug("Tenants::getAttribute [%s]",id);
	ODBCAccess	odbcAccess = new ODBCAccess();
	if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
	{
		odbcAccess.CreatePrepareStatement("SELECT attributes.attId,attributes.name,attributesvalues.attvalueId as attvalueId, attributesvalues.attributevalue FROM attributes "
  											+ " LEFT JOIN attributesvalues ON attributes.attId = attributesvalues.attId "
  											+ "   WHERE attributes.tenantId = ? AND attributes.attId = ?");
		odbcAccess.SetField(1, tenantId);
		odbcAccess.SetField(2, id);
		ResultSet r = odbcAccess.Select();
		try 
		{
			Attribute lvAttribute = null;
			while (r.next()) 
			{
				// Every row repeats the attribute's id and name, so only the first row builds the
				// Attribute and later rows contribute values only.
				if(lvAttribute == null)
				{
					lvAttribute = new Attribute(r.getString("attId"),r.getString("name"));
				}
				if(r.getString("attvalueId") != null)
				{
					AttributeValue lvAttributeValue = new AttributeValue(r.getString("attvalueId"),r.getString("attributevalue"));
					lvAttribute.addValue(lvAttributeValue);
				}
			
			}
			return lvAttribute;
		} 
		catch (Exception e) 
		{
			log.exception(e, "EXCEPTION: getAttributes");		
		}
		finally			
		{
			odbcAccess.Disconnect();
		}
	}
	return null;
}
	
	/**
	 * Expects "id", "name" and a "values" array whose items carry "attributeValue". A missing key
	 * makes the org.json getter throw, which is logged and turns into null. Values are replaced
	 * wholesale, so every value gets a new UUID on each update and earlier value ids do not
	 * survive.
	 */
	public static Attribute updateAttribute(Long tenantId,JSONObject attributeJSON)
	{
		LoggerI	log = Log5jImp.getInstance();		
		log.debug("Tenants::updateAttribute");
		if(attributeJSON == null)
		{
			return null;
		}
		ODBCAccess	odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
			try 			
			{
				String attributeId = attributeJSON.getString("id");
				String name = attributeJSON.getString("name");
				odbcAccess.CreatePrepareStatement("UPDATE attributes set name = ? WHERE attId = ? AND tenantId = ? ");
				odbcAccess.SetField(1, name);
				odbcAccess.SetField(2, attributeId);
				odbcAccess.SetField(3, tenantId);
				odbcAccess.InsertUpdate();
				// Removes all existing values of the attribute before the loop inserts the
				// submitted ones; this is what makes the update a replacement rather than a merge.
				odbcAccess.CreatePrepareStatement("DELETE FROM  attributesvalues WHERE attId = ? AND tenantId = ? ");
				odbcAccess.SetField(1, attributeId);
				odbcAccess.SetField(2, tenantId);
				odbcAccess.InsertUpdate();
				Attribute  attribute = new Attribute(attributeId,name);
				JSONArray listOfAttributes = attributeJSON.getJSONArray("values");
				for(int i=0;i<listOfAttributes.length();i++)
				{
					JSONObject attributeValueJSON = listOfAttributes.getJSONObject(i);
					// Any id the client sends for a value is ignored; a fresh UUID is generated
					// here.
					AttributeValue attValue = new AttributeValue(UUID.randomUUID().toString(),attributeValueJSON.getString("attributeValue"));
					odbcAccess.CreatePrepareStatement("INSERT INTO attributesvalues (tenantId,attId,attvalueId,attributeValue) VALUES (?,?,?,?)");
					odbcAccess.SetField(1, tenantId);
					odbcAccess.SetField(2, attributeId);
					odbcAccess.SetField(3, attValue.getId());
					odbcAccess.SetField(4, attValue.getAttributeValue());
					odbcAccess.InsertUpdate();
					attribute.addValue(attValue);
				}
				return attribute;
			} 
			catch (Exception e) 
			{
				log.exception(e, "EXCEPTION: updateAttribute");		
			}
			finally			
			{
				odbcAccess.Disconnect();
			}
		}
		return null;
	}
	
	
	/**
	 * Returns true once both deletes have run without an exception. The results of InsertUpdate
	 * are not inspected, so true is also returned when no row matched.
	 */
	public static boolean deleteAttribute(Long tenantId,String attributeId) 
	{
		LoggerI	log = Log5jImp.getInstance();		
		log.debug("Tenants::deleteAttribute");
		ODBCAccess	odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
			try 			
			{
				odbcAccess.CreatePrepareStatement("DELETE FROM  attributes WHERE attId = ? AND tenantId = ? ");
				odbcAccess.SetField(1, attributeId);
				odbcAccess.SetField(2, tenantId);
				odbcAccess.InsertUpdate();
				odbcAccess.CreatePrepareStatement("DELETE FROM  attributesvalues WHERE attId = ? AND tenantId = ? ");
				odbcAccess.SetField(1, attributeId);
				odbcAccess.SetField(2, tenantId);
				odbcAccess.InsertUpdate();
				return true;
			} 
			catch (Exception e) 
			{
				log.exception(e, "EXCEPTION: deleteAttribute");		
			}
			finally			
			{
				odbcAccess.Disconnect();
			}
		}
		return false;
	}
	
	/**
	 * Generates the attribute id itself with a random UUID, so an "id" in the JSON is not used.
	 * Requires "name" and a "values" array; an empty array stores an attribute with no values.
	 */
	public static Attribute saveAttribute(Long tenantId, JSONObject attributeJSON) 
	{
		LoggerI	log = Log5jImp.getInstance();		
		log.debug("Tenants::saveAttributes");
		if(attributeJSON == null)
		{
			return null;
		}
		ODBCAccess	odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
			try 			
			{
				String attributeId = UUID.randomUUID().toString();
				String name = attributeJSON.getString("name");
				odbcAccess.CreatePrepareStatement("INSERT INTO attributes(attId,tenantId,name)  VALUES (?,?,?)");
				odbcAccess.SetField(1, attributeId);
				odbcAccess.SetField(2, tenantId);
				odbcAccess.SetField(3, name);
				odbcAccess.InsertUpdate();
				log.debug("Tenants::saveAttributes SAVED attribute [%s] ",name);
				Attribute  attribute = new Attribute(attributeId,name);
				JSONArray listOfAttributes = attributeJSON.getJSONArray("values");
				for(int i=0;i<listOfAttributes.length();i++)
				{
					JSONObject attributeValue = listOfAttributes.getJSONObject(i);
					AttributeValue attValue = new AttributeValue(UUID.randomUUID().toString(),attributeValue.getString("attributeValue"));
					// Column order differs from the insert in updateAttribute, but the four
					// SetField calls below bind in this same order.
					odbcAccess.CreatePrepareStatement("INSERT INTO attributesvalues (attvalueId,tenantId,attId,attributeValue) VALUES (?,?,?,?)");
					odbcAccess.SetField(1, attValue.getId());
					odbcAccess.SetField(2, tenantId);
					odbcAccess.SetField(3, attributeId);
					odbcAccess.SetField(4, attValue.getAttributeValue());					
					odbcAccess.InsertUpdate();
					attribute.addValue(attValue);
				}
				return attribute;
				} 
				catch (Exception e) 
				{
					log.exception(e, "EXCEPTION: saveAttributes");		
				}
				finally			
				{
					odbcAccess.Disconnect();
				}
		}
		return null;
	}	
	
	/**
	 * Returns only the linked attribute ids as strings, not the attributes themselves. profileId
	 * must be non-null because it is turned into a string for logging before any query runs.
	 */
	public static JSONArray getProfilesAttributes(Long tenantId,Long profileId)
	{
		LoggerI	log = Log5jImp.getInstance();		
		log.debug("Tenants::getProfilesAttributes [%s]", profileId.toString());
		ODBCAccess	odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
			odbcAccess.CreatePrepareStatement("SELECT attributeId FROM profilesattributes WHERE tenantId = ? and profileId = ?");
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, profileId);
			ResultSet r = odbcAccess.Select();
			try 
			{
				JSONArray listOfAllAttributeJSON = new JSONArray();
				while (r.next()) 
				{
					listOfAllAttributeJSON.put(r.getString("attributeId"));
				}
				return listOfAllAttributeJSON;
			} 
			catch (Exception e) 
			{
				log.exception(e, "EXCEPTION: getProfilesAttributes");		
			}
			finally			
			{
				odbcAccess.Disconnect();
			}
		}
		return null;
	}

	/**
	 * tenantId must be non-null for the same logging reason.
	 */
	public static Map<Long, JSONArray> getTenantProfilesAttributes(Long tenantId) {
		LoggerI	log = Log5jImp.getInstance();		
		log.debug("Tenants::getTenantProfilesAttributes [%s]", tenantId.toString());
		
		String sqlQuery = "SELECT profileId, attributeId FROM profilesattributes WHERE tenantId = ?";
		
		// Delegates to QueryHelper with the key column "profileId" and a row mapper that reads
		// attributeId, giving one JSON array of attribute ids per profile of the tenant.
		return QueryHelper.getRelatedObjectsMap(sqlQuery, "profileId", tenantId, r -> r.getString("attributeId"));
	}

}
