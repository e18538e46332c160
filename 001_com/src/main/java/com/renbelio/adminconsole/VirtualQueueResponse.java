/*
 * Builds the replies for the virtual queue REST calls and holds the static database helpers that
 * supply their data. Callers set the status, the message type and the items, then call toJSON to
 * turn them into the wire object. Every static helper opens its own ODBCAccess connection on
 * RESTAPI.mODBCContext, runs its statements and disconnects in finally, so the helpers share no
 * connection or state. An item is claimed by writing a user id into socialitems.workedById and
 * released by writing 0, and a value of zero or less counts as free. SQL errors are logged and
 * come back as -1L, 0, false, null or an empty list.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.mindrot.jbcrypt.BCrypt;
import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualQueueResponse {
	int status;
	int msgType;
	/**
	 * The count sent to the client as ItemTotal, which setJsonList takes from its caller, so it
	 * can differ from the number of entries in jsonList.
	 */
	int itemTotal = 0;
	JSONArray jsonList = null;
	String accessToken = null;
	/**
	 * Sent as TTL only when an access token is set; getUserAccessToken writes the same 24*60 value
	 * into users.accessTokenTTL.
	 */
	int ttl = 24*60; // 24 hours
	
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	/**
	 * Values for status.
	 */
	public static int RESULT_SUCCESS = 1;
	public static int RESULT_INVALID_DATA = 2;

	
	/**
	 * Values for msgType, one code per queue operation.
	 */
	public static int MSG_ASSIGNED_ITEMS = 3000;
	public static int MSG_NEW_ITEMS = 3001;
	public static int MSG_ASSIGN_ITEM = 3002;
	public static int MSG_ASSIGNED_TO_USER = 3003;
	public static int MSG_FREE_ITEM = 3004;
	public static int MSG_FREE_ALL = 3005;
	public static int MSG_GET_USER_ACCESSTOKEN = 3006;
	public static int FREE_ALL_QUEUE = 3007;


	
	int getStatus() {
		return status;
	}
	public int getItemTotal() {
		return itemTotal;
	}

	public void setItemTotal(int itemTotal) {
		this.itemTotal = itemTotal;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public JSONArray getJsonList() {
		return jsonList;
	}
	/**
	 * A null list still leaves an empty array and sets the total to 0. Otherwise the caller's
	 * total is kept as given, so a page of 10 items can report a total of 250.
	 */
	public void setJsonList(List<SocialItem> listOfItems, int total) {
		jsonList = new JSONArray();
		if (listOfItems == null) {
			itemTotal = 0;
		 	return;		
		}
		itemTotal = total;
		for (SocialItem item : listOfItems) {
			jsonList.put(item.toJSON());
		}
	}
	
	/**
	 * dataList is written only once setJsonList has run, and AccessToken and TTL only when a token
	 * is set. Any exception while building the object returns null instead of a partial object.
	 */
	public JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("Status", status);
			jsonobj.put("MsgType", msgType);
			jsonobj.put("ItemTotal",itemTotal);
			if (jsonList != null) {
				jsonobj.put("dataList", jsonList);
			}
			if (getAccessToken() != null) {
				jsonobj.put("AccessToken", getAccessToken());
				jsonobj.put("TTL",getTtl());
			}
			return jsonobj;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns the id of the tenant's first live user flagged virtualQueue = 1. It returns -1L for
	 * tenant -1, when no such user exists, when the connection fails or on an SQL error.
	 */
	static public Long getVirtualQueueUserId(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		if (tenantId == -1) {
			return -1L; 
		}
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT id FROM users WHERE tenantId = ? AND virtualQueue = 1 AND deletionTime = 0");
				odbcAccess.SetField(1, tenantId);
				ResultSet r = odbcAccess.Select();
				if (r.next()) {
					return r.getLong("id");
				}
			} catch (SQLException e) {
				log.exception(e,"EXCEPTION: getVirtualQueueUserId");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return -1L;
	}
	
	/**
	 * The email argument is matched against both email and externalId, and the first row found
	 * wins. The query does not filter on deletionTime, unlike getVirtualQueueUserId.
	 */
	static public Long getUserId(Long tenantId, String email) {
		LoggerI log = Log5jImp.getInstance();
		if (tenantId == -1) {
			return -1L; 
		}
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT id FROM users WHERE tenantId = ? AND (email = ? OR externalId = ?) ");
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, email);
				odbcAccess.SetField(3, email);
				ResultSet r = odbcAccess.Select();
				if (r.next()) {
					return r.getLong("id");
				}
			} catch (SQLException e) {
				log.exception(e,"EXCEPTION: getUserId");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return -1L;
	}
	
	/**
	 * Lists every item held by the user, newest first, with only id, datePublished and source
	 * filled in.
	 */
	static public List<SocialItem> getAssignedItems(Long tenantId, Long userId, String profileName) {
		LoggerI log = Log5jImp.getInstance();
		List<SocialItem> lvResult = new LinkedList<SocialItem>();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				String lvParamProfiles = null;
				if (profileName != null) {
					// -555 opens the OR group so it stays valid SQL even when no profile id is
					// found. For profiles 7 and 9 the clause becomes " AND ( profileId = -555  OR
					// profileId =  7 OR profileId =  9 ) ".
					lvParamProfiles = " AND ( profileId = -555 ";
					List<Long> lvProfiles = null;
					lvProfiles = Profiles.getProfileIdFromNameOrExternalId(profileName, tenantId);		
					if (lvProfiles != null) {
						for (Long profileIdElement : lvProfiles) {
							lvParamProfiles = lvParamProfiles + " OR profileId =  "+ profileIdElement;
						}
					}
					lvParamProfiles = lvParamProfiles + " ) ";
				}
				
				
				// A null profileName adds no profile filter. A name that matches no profile keeps
				// only the -555 term.
				if (lvParamProfiles != null) {
					odbcAccess.CreatePrepareStatement("SELECT id,datePublished,source FROM socialitems WHERE tenantId = ? AND workedById = ? " + lvParamProfiles + " order by datePublished DESC ");
					odbcAccess.SetField(1, tenantId);
					odbcAccess.SetField(2, userId);
				} else {
					odbcAccess.CreatePrepareStatement("SELECT socialitems.id,socialitems.datePublished,socialitems.source FROM socialitems WHERE socialitems.tenantId = ? AND socialitems.workedById = ? order by datePublished DESC ");
					odbcAccess.SetField(1, tenantId);
					odbcAccess.SetField(2, userId);
				}
				ResultSet r = odbcAccess.Select();
				
				while (r.next()) {
					SocialItem lvItem = new SocialItem();
					lvItem.setId(r.getString("id"));
					lvItem.setDatePublished(r.getLong("datePublished"));
					lvItem.setSource(r.getString("source"));
					lvResult.add(lvItem);
				}
			} catch (SQLException e) {
				log.exception(e,"EXCEPTION: getVirtualQueueUserId");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return lvResult;
	}
	
	/**
	 * Ids of the tenant's live profiles marked isACD = 1, used as the default queue by
	 * getNewItems.
	 */
	static public List<Long> getListOfACDProfiles(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		List<Long> lvResult = new LinkedList<Long>();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT id from profiles WHERE tenantId = ? and deletionTime = 0 and isACD =1 ");
				odbcAccess.SetField(1, tenantId);
				ResultSet r = odbcAccess.Select();	
				while (r.next()) {
					lvResult.add(r.getLong("id"));
				}
			} catch (SQLException e) {
				log.exception(e,"EXCEPTION: getNewItems");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return lvResult;
	}
	
	
	/**
	 * Takes up to total free, unresponded items, newest first, and assigns them all to userId in a
	 * second statement.
	 */
	static public List<SocialItem>  getNewItems(Long tenantId, Long userId, int total, String profileName) {
		LoggerI log = Log5jImp.getInstance();
		List<SocialItem> lvResult = new LinkedList<SocialItem>();
		// Get the items
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				String lvParamProfiles =  " AND ( profileId = -555 ";
				List<Long> lvProfiles = null;
				// With no profile name, new items come only from the tenant's ACD profiles.
				if (profileName == null) {
					lvProfiles = getListOfACDProfiles(tenantId);
				}
				else {
					lvProfiles = Profiles.getProfileIdFromNameOrExternalId(profileName, tenantId);
				}
				if (lvProfiles != null) {
					for (Long profileIdElement : lvProfiles) {
						lvParamProfiles = lvParamProfiles + " OR profileId =  "+ profileIdElement;
					}
				}
				lvParamProfiles = lvParamProfiles + " ) ";

				
				odbcAccess.CreatePrepareStatement("SELECT id,datePublished,source FROM socialitems WHERE tenantId = ?  AND  workedById <= 0  AND wasResponded = 0 "  + lvParamProfiles  + " order by datePublished DESC LIMIT ?");
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, total);
				ResultSet r = odbcAccess.Select();
				
				// '-5' keeps the IN list valid when the select returns no rows. For two rows the
				// list reads "('-5' , ?, ? )", and their ids are bound at indexes 3 and 4.
				String lvAllIds = "('-5' ";
				List<String> lvIds = new LinkedList<String>();
				while (r.next()) {
					SocialItem lvItem = new SocialItem();
					lvItem.setId(r.getString("id"));
					lvItem.setDatePublished(r.getLong("datePublished"));
					lvItem.setSource(r.getString("source"));
					lvResult.add(lvItem);
					lvAllIds = lvAllIds + ", ?";
					lvIds.add(r.getString("id"));
				}
				lvAllIds = lvAllIds + " )";
				
				
				// The select and the update run as separate statements. If the update fails, its
				// exception is logged and the already filled list is still returned.
				odbcAccess.CreatePrepareStatement("UPDATE  socialitems SET workedById = ? WHERE tenantId = ? AND id in " + lvAllIds);
				odbcAccess.SetField(1, userId);
				odbcAccess.SetField(2, tenantId);
				// Item ids are bound after the two fixed parameters
				int lvIndex = 3;
				for (String lvId : lvIds) {
					odbcAccess.SetField(lvIndex++, lvId);
				}
				odbcAccess.InsertUpdate();	
			} catch (SQLException e) {
				log.exception(e,"EXCEPTION: getNewItems");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return lvResult;
	}
	
	/**
	 * Counts the unresponded items held by the user found through getUserId. It returns 0 for an
	 * unknown user, a failed connection or an SQL error.
	 */
	static public int getAssignedForUser(Long tenantId, String username) {
		LoggerI log = Log5jImp.getInstance();
		Long lvUserId = getUserId(tenantId, username);
		if (lvUserId <= 0L) {
			return 0;
		}
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT count(1) as total FROM socialitems WHERE tenantId = ? AND workedById = ? and wasresponded = 0 ");
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, lvUserId);

				ResultSet r = odbcAccess.Select();
				if (r.next()) {
					return r.getInt("total");
				}
			} catch (SQLException e) {
				log.exception(e,"EXCEPTION: getVirtualQueueUserId");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return 0;
	}
	/**
	 * Releases one item whatever its current holder is. It returns false when no row matched the
	 * tenant and id, or on failure.
	 */
	public static boolean freeItem(Long tenantId, String itemId) {
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				odbcAccess.CreatePrepareStatement("UPDATE socialitems set workedById = 0 WHERE tenantId = ? AND id = ?");
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, itemId);
				int lvResult = odbcAccess.InsertUpdate();
				if (lvResult <= 0) {
					return false;
				}
				return true;
			} catch (Exception e) {
				log.exception(e,"EXCEPTION: freeItem");
			} finally {
				odbcAccess.Disconnect();
			}
		}	
		return false;
	}
	
	/**
	 * Releases only the user's unresponded items. false also covers the case where the user held
	 * none, because zero updated rows is treated like a failure.
	 */
	public static boolean freeAll(Long tenantId, String username) {
		LoggerI log = Log5jImp.getInstance();
		Long lvUserId = getUserId(tenantId, username);
		if (lvUserId <= 0L) {
			return false;
		}
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				
				odbcAccess.CreatePrepareStatement("UPDATE socialitems set workedById = 0 WHERE tenantId = ? AND workedById = ? AND wasresponded <= 0 ");
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, lvUserId);
				int lvResult = odbcAccess.InsertUpdate();
				if (lvResult <= 0) {
					return false;
				}
				return true;
			} catch (Exception e) {
				log.exception(e,"EXCEPTION: freeAll");
			} finally {
				odbcAccess.Disconnect();
			}
		}	
		return false;
	}

	/**
	 * Like freeAll, but limited to the named profiles and keyed by a user id rather than a
	 * username. Without a profile name it frees nothing.
	 */
	public static boolean freeAllQueue(Long tenantId, Long userId, String profileName) {
		LoggerI log = Log5jImp.getInstance();
		if (profileName == null) {
			log.debug("freeAllQueue:  Profile name is empty!!");
			return false;
		}
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				// Same -555 construction as in getAssignedItems, so a name that matches no profile
				// updates nothing.
				String lvParamProfiles = " AND ( profileId = -555 ";
				List<Long> lvProfiles = Profiles.getProfileIdFromNameOrExternalId(profileName, tenantId);
				if (lvProfiles != null) {
					for (Long profileIdElement : lvProfiles) {
						lvParamProfiles = lvParamProfiles + " OR profileId =  "+ profileIdElement;
					}
				}
				lvParamProfiles = lvParamProfiles + " ) ";
				odbcAccess.CreatePrepareStatement("UPDATE socialitems set workedById = 0 WHERE tenantId = ? AND workedById = ? AND wasresponded <= 0 " + lvParamProfiles);
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, userId);
				int lvResult = odbcAccess.InsertUpdate();
				if (lvResult <= 0) {
					return false;
				}
				return true;
			} catch (Exception e) {
				log.exception(e,"EXCEPTION: freeAllQueue");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return false;
	}

	/**
	 * The update sets workedById without checking the current holder or wasResponded, so it also
	 * takes an item away from another user.
	 */
	public static boolean assignItem(Long tenantId, String itemId, String username) {
		LoggerI log = Log5jImp.getInstance();
		Long lvUserId = getUserId(tenantId, username);
		if (lvUserId <= 0L) {
			return false;
		}
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				odbcAccess.CreatePrepareStatement("UPDATE socialitems set workedById = ? WHERE tenantId = ? AND id = ?");
				odbcAccess.SetField(1, lvUserId);
				odbcAccess.SetField(2, tenantId);
				odbcAccess.SetField(3, itemId);
				int lvResult = odbcAccess.InsertUpdate();
				if (lvResult <= 0) {
					return false;
				}
				return true;
			} catch (Exception e) {
				log.exception(e,"EXCEPTION: assignItem");
			} finally {
				odbcAccess.Disconnect();
			}
		}	
		return false;
	}

	/**
	 * Looks up the tenant by exact name and returns -1L when none is found or the lookup fails.
	 */
	public static Long getTenantId(String tenantName) {
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT id FROM tenants WHERE name = ?");
				odbcAccess.SetField(1, tenantName);
				ResultSet r = odbcAccess.Select();
				if (r.next()) {
					return r.getLong("id");
				}
			} catch (SQLException e) {
				log.exception(e,"EXCEPTION: getTenantId");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return -1L;
	}	

	/**
	 * Creates a new token for the user, stores only its hash and returns the plain token once. It
	 * returns null for an unknown user or when no row is updated.
	 */
	public static String getUserAccessToken(Long tenantId, String username) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getUserAccessToken[%s]:: username[%s]",tenantId.toString(),username);
		Long lvUserId = getUserId(tenantId, username);
		if (lvUserId <= 0L) {
			log.debug("getUserAccessToken[%s]:: INVALID username[%s]",tenantId.toString(),username);
			return null;
		}
		// 16 characters drawn from letters and digits using a SecureRandom source.
		String lvAccessToken = RandomStringUtils.random(16, 0, 0, true, true, null, new SecureRandom());
		// BCrypt with cost factor 12 and a fresh salt, so the same token gives a different hash
		// each time and can be checked only with BCrypt.checkpw.
		String lvHashed = BCrypt.hashpw(lvAccessToken, BCrypt.gensalt(12));
		log.debug("getUserAccessToken[%s]::  username[%s] userId[%s]",tenantId.toString(),username,lvUserId.toString());
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
			try {
				odbcAccess.CreatePrepareStatement("UPDATE users SET accessToken = ?, accessTokenTTL = ? WHERE  id = ? AND tenantId = ?");
				odbcAccess.SetField(1, lvHashed);
				odbcAccess.SetField(2, 24*60);
				odbcAccess.SetField(3, lvUserId);
				odbcAccess.SetField(4, tenantId);
				int lvResult = odbcAccess.InsertUpdate();
				if (lvResult <= 0) {
					return null;
				}
				return lvAccessToken;
			} catch (Exception e) {
				log.exception(e,"EXCEPTION: getUserAccessToken");
			} finally {
				odbcAccess.Disconnect();
			}
		}	
		return null;	
	}
	
	
}
