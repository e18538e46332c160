/*
 * Collects the parts of a reply and turns them into one JSONObject in toJSON. A resource sets the
 * status and message type, and optionally a data array and id, name, email or error text, then
 * serializes. The codes are plain int constants, so any int may be set and nothing checks that a
 * status or type comes from this class.
 */
package com.renbelio.adminconsole;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reply every resource of 001 builds: a status (RESULT_* or ERROR_*), the
 * message type (MSG_*), the list of data and the fields of a created item.
 */
public class JSONResponse {

	/**
	 * Among the statuses defined here, only RESULT_SUCCESS is positive, and every ERROR_* code is
	 * negative.
	 */
	public static final int RESULT_SUCCESS = 1;
	/**
	 * The status a reply carries when setStatus is never called.
	 */
	public static final int RESULT_EMPTY = 0;

	// message types (clear of VirtualQueueResponse's 3000-3007)
	public static final int MSG_ADD_GROUP_USER = 100;
	/**
	 * MSG_* values rise by one in the alphabetical order of their names, from 100 to 189.
	 * Inserting a name in the middle and renumbering would change every later value a client
	 * receives, while appending at 190 leaves them all as they are.
	 */
	public static final int MSG_CREATE_ATTRIBUTE = 101;
	public static final int MSG_CREATE_CLUSTERS = 102;
	public static final int MSG_CREATE_COMMUNITY = 103;
	public static final int MSG_CREATE_DISPOSITION = 104;
	public static final int MSG_CREATE_FACEBOOK_ACCOUNT = 105;
	public static final int MSG_CREATE_GROUP = 106;
	public static final int MSG_CREATE_LINKEDIN_ACCOUNT = 107;
	public static final int MSG_CREATE_PROFILES = 108;
	public static final int MSG_CREATE_RULE = 109;
	public static final int MSG_CREATE_STATUSES = 110;
	public static final int MSG_CREATE_TENANT = 111;
	public static final int MSG_CREATE_TWITTER_ACCOUNT = 112;
	public static final int MSG_CREATE_UPDATE_BUSINESS_HOUR_DETAILS = 113;
	public static final int MSG_CREATE_USER = 114;
	public static final int MSG_CREATE_USER_ASSIST = 115;
	public static final int MSG_DELETE_ATTRIBUTE = 116;
	public static final int MSG_DELETE_BUSINESS_HOUR_DETAILS = 117;
	public static final int MSG_DELETE_CLUSTER = 118;
	public static final int MSG_DELETE_COMMUNITY = 119;
	public static final int MSG_DELETE_DISPOSITION = 120;
	public static final int MSG_DELETE_FACEBOOK_ACCOUNT = 121;
	public static final int MSG_DELETE_GROUP = 122;
	public static final int MSG_DELETE_GROUP_USER = 123;
	public static final int MSG_DELETE_LINKEDIN_ACCOUNT = 124;
	public static final int MSG_DELETE_PROFILE = 125;
	public static final int MSG_DELETE_RULE = 126;
	public static final int MSG_DELETE_STATUS = 127;
	public static final int MSG_DELETE_TENANT = 128;
	public static final int MSG_DELETE_TWITTER_ACCOUNT = 129;
	public static final int MSG_DELETE_USER = 130;
	public static final int MSG_DELETE_USER_ASSIST = 131;
	public static final int MSG_GET_ADMIN_REPORTS = 132;
	public static final int MSG_GET_ALL_TENANTS = 133;
	public static final int MSG_GET_ATTRIBUTES = 134;
	public static final int MSG_GET_BUSINESS_HOUR_DETAILS = 135;
	public static final int MSG_GET_CLUSTER = 136;
	public static final int MSG_GET_CLUSTERS = 137;
	public static final int MSG_GET_COMMUNITIES = 138;
	public static final int MSG_GET_COMMUNITY = 139;
	public static final int MSG_GET_CONVERSATIONS_TOPICS = 140;
	public static final int MSG_GET_DISPOSITION = 141;
	public static final int MSG_GET_DISPOSITIONS = 142;
	public static final int MSG_GET_FACEBOOK_ACCOUNT = 143;
	public static final int MSG_GET_FACEBOOK_ACCOUNTS = 144;
	public static final int MSG_GET_GROUP = 145;
	public static final int MSG_GET_GROUPS = 146;
	public static final int MSG_GET_GROUP_USERS = 147;
	public static final int MSG_GET_LINKEDIN_ACCOUNT = 148;
	public static final int MSG_GET_LINKEDIN_ACCOUNTS = 149;
	public static final int MSG_GET_LISTENERS = 150;
	public static final int MSG_GET_LISTENERS_MEDIA = 151;
	public static final int MSG_GET_MEDIA_TYPES = 152;
	public static final int MSG_GET_PROFILE = 153;
	public static final int MSG_GET_PROFILES = 154;
	public static final int MSG_GET_RULES = 155;
	public static final int MSG_GET_STATUS = 156;
	public static final int MSG_GET_STATUSES = 157;
	public static final int MSG_GET_TENANT = 158;
	public static final int MSG_GET_TENANT_AVAILABLE_AGENTS = 159;
	public static final int MSG_GET_TENANT_ID = 160;
	public static final int MSG_GET_TIMEZONES = 161;
	public static final int MSG_GET_TWITTER_ACCOUNT = 162;
	public static final int MSG_GET_TWITTER_ACCOUNTS = 163;
	public static final int MSG_GET_USER = 164;
	public static final int MSG_GET_USERS = 165;
	public static final int MSG_GET_USER_ASSISTS = 166;
	public static final int MSG_LOGIN = 167;
	public static final int MSG_SYSTEM = 168;
	public static final int MSG_UPDATE_ATTRIBUTE = 169;
	public static final int MSG_UPDATE_CLUSTER = 170;
	public static final int MSG_UPDATE_COMMUNITY = 171;
	public static final int MSG_UPDATE_CONVERSATION_TOPIC = 172;
	public static final int MSG_UPDATE_DISPOSITION = 173;
	public static final int MSG_UPDATE_FACEBOOK_ACCOUNT = 174;
	public static final int MSG_UPDATE_GLOBALS = 175;
	public static final int MSG_UPDATE_GROUP = 176;
	public static final int MSG_UPDATE_LINKEDIN_ACCOUNT = 177;
	public static final int MSG_UPDATE_PROFILE = 178;
	public static final int MSG_UPDATE_PROFILE_AVATAR = 179;
	public static final int MSG_UPDATE_PROFILE_FAN_PAGE_ICON_URL = 180;
	public static final int MSG_UPDATE_RULE = 181;
	public static final int MSG_UPDATE_STATUS = 182;
	public static final int MSG_UPDATE_TENANT = 183;
	public static final int MSG_UPDATE_TENANT_AVATAR = 184;
	public static final int MSG_UPDATE_TWITTER_ACCOUNT = 185;
	public static final int MSG_UPDATE_USER = 186;
	public static final int MSG_UPDATE_USER_ASSIST = 187;
	public static final int MSG_UPDATE_USER_AVATAR = 188;
	public static final int MSG_VALIDATE_PROFILE_EMAIL = 189;

	// error codes (clear of the -1 and 2 that UserLoginResource sets)
	public static final int ERROR_CREATING_ATTRIBUTE = -100;
	/**
	 * ERROR_* values fall by one in the alphabetical order of their names, from -100 to -148. None
	 * of them overlaps the MSG_* range.
	 */
	public static final int ERROR_CREATING_CLUSTERS = -101;
	public static final int ERROR_CREATING_COMMUNITY = -102;
	public static final int ERROR_CREATING_DISPOSITION = -103;
	public static final int ERROR_CREATING_FACEBOOK_ACCOUNT = -104;
	public static final int ERROR_CREATING_GROUP = -105;
	public static final int ERROR_CREATING_GROUP_USER = -106;
	public static final int ERROR_CREATING_LINKEDIN_ACCOUNT = -107;
	public static final int ERROR_CREATING_PROFILE = -108;
	public static final int ERROR_CREATING_STATUS = -109;
	public static final int ERROR_CREATING_TENANT = -110;
	public static final int ERROR_CREATING_TWITTER_ACCOUNT = -111;
	public static final int ERROR_CREATING_UPDATING_BUSINESS_HOUR_DETAILS = -112;
	public static final int ERROR_CREATING_USER = -113;
	public static final int ERROR_CREATING_USER_ASSIST = -114;
	public static final int ERROR_DELETING_ATTRIBUTE = -115;
	public static final int ERROR_DELETING_BUSINESS_HOUR_DETAILS = -116;
	public static final int ERROR_DELETING_CLUSTER = -117;
	public static final int ERROR_DELETING_COMMUNITY = -118;
	public static final int ERROR_DELETING_DISPOSITION = -119;
	public static final int ERROR_DELETING_FACEBOOK_ACCOUNT = -120;
	public static final int ERROR_DELETING_GROUP = -121;
	public static final int ERROR_DELETING_GROUP_USER = -122;
	public static final int ERROR_DELETING_LINKEDIN_ACCOUNT = -123;
	public static final int ERROR_DELETING_PROFILE = -124;
	public static final int ERROR_DELETING_STATUS = -125;
	public static final int ERROR_DELETING_TENANT = -126;
	public static final int ERROR_DELETING_TWITTER_ACCOUNT = -127;
	public static final int ERROR_DELETING_USER = -128;
	public static final int ERROR_DELETING_USER_ASSIST = -129;
	public static final int ERROR_GETTING_BUSINESS_HOUR_DETAILS = -130;
	public static final int ERROR_LOADING_USER = -131;
	public static final int ERROR_PERFORMING_GR = -132;
	public static final int ERROR_UPDATING_ATTRIBUTE = -133;
	public static final int ERROR_UPDATING_CLUSTER = -134;
	public static final int ERROR_UPDATING_COMMUNITY = -135;
	public static final int ERROR_UPDATING_CONVERSATION_TOPICS = -136;
	public static final int ERROR_UPDATING_DISPOSITION = -137;
	public static final int ERROR_UPDATING_FACEBOOK_ACCOUNT = -138;
	public static final int ERROR_UPDATING_GLOBALS = -139;
	public static final int ERROR_UPDATING_GROUP = -140;
	public static final int ERROR_UPDATING_LINKEDIN_ACCOUNT = -141;
	public static final int ERROR_UPDATING_PROFILE = -142;
	public static final int ERROR_UPDATING_STATUS = -143;
	public static final int ERROR_UPDATING_TENANT = -144;
	public static final int ERROR_UPDATING_TWITTER_ACCOUNT = -145;
	public static final int ERROR_UPDATING_USER = -146;
	public static final int ERROR_UPDATING_USER_ASSIST = -147;
	/**
	 * The lowest code in use. A new error appended after it would take -149 and leave every
	 * existing value unchanged.
	 */
	public static final int ERROR_VALIDATING_PROFILE_EMAIL = -148;

	/**
	 * Stays RESULT_EMPTY (0) until a resource sets it, so a handler that sets only the message
	 * type reports Status 0.
	 */
	private int status = RESULT_EMPTY;
	/**
	 * 0 lies outside the MSG_* range of 100 to 189, so a reply whose type was never set shows
	 * MsgType 0.
	 */
	private int msgType = 0;
	/**
	 * Sent as dataList only when not null. An empty array set here is still sent, as [].
	 */
	private JSONArray mJSArray = null;
	/**
	 * Written as a JSON string under "Id", whatever text it holds.
	 */
	private String id = null;
	private String name = null;
	private String email = null;
	/**
	 * Written only when set, so successful replies normally carry no ErrorMsg key.
	 */
	private String errorMsg = null;

	public int getStatus() {
		return status;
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

	public void setmJSArray(JSONArray mJSArray) {
		this.mJSArray = mJSArray;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Builds a new object on each call from the current fields, so a setter called afterwards
	 * changes the next result. Keys are capitalized and differ from the field names, and mJSArray
	 * becomes dataList. For example, status 1 and msgType 130 with nothing else set give
	 * {"Status":1,"MsgType":130}.
	 */
	public JSONObject toJSON() {
		JSONObject jsonobj = new JSONObject();
		jsonobj.put("Status", status);
		jsonobj.put("MsgType", msgType);
		// Status and MsgType are always present. Each key from here on appears only when its field
		// is not null.
		if (mJSArray != null)
			jsonobj.put("dataList", mJSArray);
		if (id != null)
			jsonobj.put("Id", id);
		if (name != null)
			jsonobj.put("Name", name);
		if (email != null)
			jsonobj.put("Email", email);
		if (errorMsg != null)
			jsonobj.put("ErrorMsg", errorMsg);
		return jsonobj;
	}
}
