/*
 * Describes one tenant resource that can sit at either of two locations and records which location
 * id is active. toJSON adds a readable type label from getTypeName. isCurrentLocation1Id tells
 * whether the active id is the first location.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class SystemResource {
	Long 		tenantId;
	int 		currentId;
	int 		location1Id;
	int 		location2Id;
	int		resourceType;

	public SystemResource(Long tenantId, int currentId, int location1Id, int location2Id, int resourceType) {
		super();
		this.tenantId = tenantId;
		this.currentId = currentId;
		this.location1Id = location1Id;
		this.location2Id = location2Id;
		
		this.resourceType = resourceType;
	}	

	public JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("tenantId", this.tenantId );
			jsonobj.put("resourceType", this.resourceType );
			jsonobj.put("resourceName", getTypeName() );
			// currentId is exposed as activeResourceId; comparing it with Location1Id and
			// Location2Id shows which location is active.
			jsonobj.put("activeResourceId", this.currentId );
			jsonobj.put("Location1Id", this.location1Id );
			jsonobj.put("Location2Id", this.location2Id );
		
			return jsonobj;
		}
		catch( Exception exp) {
		}
		return null;
	}
	
	/**
	 * Maps resourceType 1 to 12 onto a label, with 11 and 12 both giving NA; any other value, such
	 * as 0 or 13, gives unknown.
	 */
	private String getTypeName() {
		if( resourceType == 1 ) {
			return "ACD";
		}
		else if( resourceType == 2 ) {
			return "AGENT";
		}
		else if( resourceType == 3 ) {
			return "TELLIGENT";
		}
		else if( resourceType == 4 ) {
			return "NLU";
		}
		else if( resourceType == 5 ) {
			return "RULES";
		}
		else if( resourceType == 6 ) {
			return "KLOUT";
		}
		else if( resourceType == 7 ) {
			return "EMAIL";
		}
		else if( resourceType == 8 ) {
			return "SALESFORCE";
		}
		else if( resourceType == 9 ) {
			return "TELLIGENT_KB";
		}
		else if( resourceType == 10 ) {
			return "GOOGLE+";
		}
		else if( resourceType == 11 ) {
			return "NA";
		}
		else if( resourceType == 12 ) {
			return "NA";
		}
		
		return "unknown";
		
	}
	
	public boolean isCurrentLocation1Id() {
		// Only location1Id is compared, so false covers both an active second location and a
		// currentId that matches neither location.
		if(currentId == location1Id) {
			return true;
		}
		return false;
	}
}
