/*
 * Turns a JSON array of key/value entries into a stored text session. The entries' domain,
 * campaign and optional group ids are mapped onto tenant, profile and group rows, and the session
 * is given an id that rises within this JVM. handleFive9TextRequest parses the entries and hands
 * off to HandleTextSessionRequest, which runs the tenant lookup, then the profile lookup, then the
 * optional group lookup, and finally the insert. getSession reads a saved row back by its session
 * id. Each database helper opens its own connection and disconnects in a finally block, so no
 * connection is shared between calls.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextSessionManager {
	
	/**
	 * Holds the last session id handed out, shared by all threads so that ids stay unique and
	 * increasing.
	 */
	private static final AtomicLong mLastSessionId = new AtomicLong();
	
	/**
	 * Uses the current time in milliseconds unless that does not exceed the last id, in which case
	 * it uses last + 1. For example, now=1000 and last=1000 gives 1001. If another thread changes
	 * the value between get and compareAndSet, the loop retries.
	 */
	private static long nextSessionId() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = mLastSessionId.get();
			long next = Math.max(now, last + 1);
			if (mLastSessionId.compareAndSet(last, next))
				return next;
		}
	}
	
	
	/**
	 * Returns null for null input, for a missing domainId or campaignId, or for any parse failure;
	 * otherwise it returns whatever HandleTextSessionRequest returns.
	 */
	public static TextSession handleFive9TextRequest(String jsonARRAYParams, int sessionType) {
		LoggerI log=Log5jImp.getInstance();
		if (jsonARRAYParams == null)
			return null;
		 
		// Parse key/value parameters
		try {
			
			JSONArray lvJSONArrayChatProperties = new JSONArray(jsonARRAYParams);
			Long domainId = null;
			Long campaignId=null;
			Long groupId = null;
			boolean visual = false;
			String theme = null, css=null;
			
			int size = lvJSONArrayChatProperties.length();
			// Each entry is read in turn, so a key that appears twice keeps its later value.
			for (int i = 0; i < size; i++) {
				try {
					
					JSONObject keyValueObjectJSON = lvJSONArrayChatProperties.getJSONObject(i);
					if (keyValueObjectJSON != null) {
						String key = keyValueObjectJSON.getString("key");
						String value = keyValueObjectJSON.getString("value");
						
						log.debug("handleFive9TextRequest Found: key[%s]  value[%s]", key, value);
						
						// The groupId value is itself a JSON array string, and only its first
						// element is used, so "[42,7]" gives 42. An empty array leaves groupId
						// null.
						if (key.equalsIgnoreCase("groupId")) {
							JSONArray groupListJSON =  new JSONArray(value);
							if (groupListJSON!=null && groupListJSON.length()>0) {
								groupId = groupListJSON.getLong(0);
								}
							}
						if (key.equalsIgnoreCase("domainId")) 
							domainId = Long.parseLong(value);
						
						if (key.equalsIgnoreCase("campaignId")) 
							campaignId = Long.parseLong(value);
						
						if (key.equalsIgnoreCase("theme")) 
								theme = value;
					
						if (key.equalsIgnoreCase("css")) 
							css = value;
						
						// The match is exact and case-sensitive, so only "true" sets visual;
						// "TRUE" or "1" give false.
						if (key.equalsIgnoreCase("visual")) 
							visual = value.equals("true");
					}
				
				}
				catch (Exception e) {
					// A bad entry, such as a non-numeric domainId, is logged and skipped so the
					// other entries are still read. That id then stays null and the request ends
					// at the check below.
					log.exception(e,"EXCEPTION: handleFive9TextRequest:: Key Value");
				}
			}
			
			if (domainId == null || campaignId==null)
				return null;
			
			// The raw input string, not the parsed values, is passed on and stored as the session
			// parameters.
			TextSession sessionRequest = HandleTextSessionRequest(domainId, campaignId, jsonARRAYParams, sessionType, theme, css, groupId, visual);
			return sessionRequest;
		} catch (Exception e) {
			log.exception(e,"EXCEPTION: handleFive9TextRequest");
			return null;
		}
		  
	}
	

	/**
	 * Both ids must be non-null, because toString is called on them for logging. Returns null when
	 * there is no matching row, on SQL failure, or when the connection fails.
	 */
	public static ProfileMappingData getProfileMappingData(Long tenantId, Long campaingId) {
		LoggerI log=Log5jImp.getInstance();
		log.debug("TextSession:: getProfileMappingData tenantId[%s] campaingId[%s]", tenantId.toString(),campaingId.toString());

		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT id,name,groupId FROM profiles WHERE tenantId = ? AND five9ProfileId = ?");
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, campaingId);

				ResultSet r = odbcAccess.Select();
				
				// Only the first matching row is used.
				if(!r.next())
					return null;
				
				ProfileMappingData profileData = new ProfileMappingData(r.getString("name"), r.getLong("id"), r.getLong("groupId"));
				return profileData;
		
			} catch (SQLException e) {
				log.exception(e,"EXCEPTION: TextSession:: getSession SELECT");
			}
			finally {
				odbcAccess.Disconnect();
			}
		}
		return null;
	}

	/**
	 * Maps an external group id to the internal groups.id for the tenant. Returns null when there
	 * is no row, on SQL error, or when the connection fails.
	 */
	public static Long getGroupMappingData(Long tenantId, Long groupId) {
		LoggerI log=Log5jImp.getInstance();
		log.debug("TextSession:: getGroupMappingData tenantId[%s] groupId[%s]", tenantId.toString(),groupId.toString());

		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT id FROM groups WHERE tenantId = ? AND five9id = ?");
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, groupId);

				ResultSet r = odbcAccess.Select();
				
				if(!r.next())
					return null;
				
				return r.getLong("id");
		
			} catch (SQLException e) {
				log.exception(e,"EXCEPTION: TextSession:: getSession SELECT");
			}
			finally {
				odbcAccess.Disconnect();
			}
		}
		return null;
	}

	/**
	 * Looks up the tenant for the domain and builds an unsaved session for it. campaingId is used
	 * here only in the log line.
	 */
	public static TextSession getTenantMappingData(Long domainId, Long campaingId, String parameters, int sessionType,
			String theme, String css, boolean visual) {
		LoggerI log=Log5jImp.getInstance();
		log.debug("TextSession:: getTenantMappingData domainId[%s] campaingId[%s]", domainId.toString(),campaingId.toString());

		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT id,name FROM tenants WHERE five9domainId = ?");
				odbcAccess.SetField(1, domainId);

				ResultSet r = odbcAccess.Select();
				
				if(!r.next())
					return null;

				// The id is drawn only after a tenant row is found, so a failed lookup uses up no
				// id.
				Long lvSessionId = nextSessionId();
				String lvTenant = r.getString("name");
				Long lvTenantId = r.getLong("id");
				
				// Creation time is in seconds. The profile name starts empty and the group as 0,
				// and the caller fills in the profile name afterwards.
				TextSession textSession = new TextSession(lvSessionId, System.currentTimeMillis()/1000L, parameters, lvTenant, "", lvTenantId, sessionType, theme, css, 0L, visual);
				return textSession;
			} catch (SQLException e) {
				log.exception(e,"EXCEPTION: TextSession:: getTenantMappingData SELECT");
			}
			finally {
				odbcAccess.Disconnect();
			}
		}
		return null;
	}
	
	
	public static TextSession getSession(Long sessionId) {
		LoggerI log=Log5jImp.getInstance();
		log.debug("TextSession:: getSession[%s]", sessionId.toString());

		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT sessionType,tenant,profileName,creationTime,parameters,groupId,visual FROM textsessions  WHERE sessionId = ?");
				odbcAccess.SetField(1, sessionId);

				ResultSet r = odbcAccess.Select();
				
				if(!r.next())
					return null;
				
				// Theme and css are not stored in the row, so they come back empty, and the tenant
				// id comes back as -1. visual is stored as 1 or 0.
				TextSession textSession = new TextSession(sessionId,  r.getLong("creationTime"), r.getString("parameters"), r.getString("tenant"),  r.getString("profileName"), -1L,  r.getInt("sessionType"), "", "", r.getLong("groupId"), r.getInt("visual")==1);
				
				return textSession;
			} catch (SQLException e) {
				log.exception(e,"EXCEPTION: TextSession:: getSession SELECT");
			}
			finally {
				odbcAccess.Disconnect();
			}
		}
		return null;
	}


	/**
	 * Runs the steps in order (tenant, profile, optional group, save), and any null result ends
	 * the chain with null. Exceptions are logged and also give null.
	 */
	public static TextSession HandleTextSessionRequest(Long domainId, Long campaignId, String parameters, int sessionType, String theme, String css, Long groupId, boolean visual) {
		LoggerI log=Log5jImp.getInstance();
		log.debug("TextSession:: HandleTextSessionRequest");
		
		if (domainId == null || campaignId==null || parameters==null) {
			return null;
		}
		
		log.debug("TextSession:: HandleTextSessionRequest domainId[%s] campaignId[%s] parameters[%s]", domainId.toString(),campaignId.toString(), parameters.toString());

		try {
			// Map domain to tenant to get session data
			
			TextSession lvTextSession = getTenantMappingData(domainId, campaignId, parameters, sessionType, theme, css, visual);
			if (lvTextSession == null)
				return null;
			
			//Get profile general data
			ProfileMappingData profileData = getProfileMappingData(lvTextSession.getTenantId(), campaignId);
			
			if (profileData == null)
				return null;
			
			// Profile name and group
			lvTextSession.setProfileName(profileData.getName());
			Long lvGroupId = profileData.getGroupId();
			// A null or 0 groupId keeps the profile's group. Any other value is mapped to an
			// internal id, and if no row matches, the null result is saved as 0.
			if (groupId!=null && groupId!=0L) {
				lvGroupId = getGroupMappingData(lvTextSession.getTenantId(), groupId);
			}
			
			// The group id chosen above is written to the row only; it can be read back through
			// getSession.
			if (SaveSession(lvTextSession.getSessionId(), lvTextSession.getParameters(), lvTextSession.getTenant(), lvTextSession.getProfileName(), sessionType, lvGroupId, visual) == false)
				return null;
			else 
				return lvTextSession;
		}
		catch (Exception e) {
			log.exception(e,"EXCEPTION:: TextSession:: HandleTextSessionRequest");
		
		}
		return null;
	}
	
	
	/**
	 * Returns true only when the insert reports at least one affected row. Connection failure or
	 * any exception gives false.
	 */
	public static boolean SaveSession(Long sessionId, String parameters, String tenant, String profileName, int sessionType, Long groupId, boolean visual) {
		LoggerI log=Log5jImp.getInstance();
		log.debug("TextSession:: getSession[%s] ...",  sessionId.toString());

		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				
				odbcAccess.CreatePrepareStatement("INSERT INTO textsessions(id,sessionId,sessionType,creationTime,parameters,tenant,profileName,groupId,visual) VALUES(?,?,?,?,?,?,?,?,?) ");
				// The row key is a random UUID, separate from the sessionId that getSession
				// queries by.
				odbcAccess.SetField(1, UUID.randomUUID().toString());
				odbcAccess.SetField(2, sessionId);
				odbcAccess.SetField(3, sessionType);
				// creationTime is taken again here in seconds, so it can differ slightly from the
				// value held in the TextSession object.
				odbcAccess.SetField(4, System.currentTimeMillis()/1000L);
				odbcAccess.SetField(5, parameters);
				odbcAccess.SetField(6, tenant);
				odbcAccess.SetField(7, profileName);
				if (groupId == null)
					odbcAccess.SetField(8, 0);
				else
					odbcAccess.SetField(8, groupId);
				
				// Stored as 1 or 0 to match the visual==1 check in getSession.
				if (visual)
					odbcAccess.SetField(9, 1);
				else
					odbcAccess.SetField(9, 0);

				int lvResult = odbcAccess.InsertUpdate();

				if (lvResult <= 0)
					return false;

				return true;

			} catch (Exception e) {
				log.exception(e,"EXCEPTION: TextSession:: getSession SELECT");
			}
			finally {
				odbcAccess.Disconnect();
			}
		}
		return false;
	}
	

}
