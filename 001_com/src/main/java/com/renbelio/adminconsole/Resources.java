/*
 * Reads and updates resource assignments in the database through ODBCAccess: system-wide resources
 * in system_resources, per-tenant assignments in tenant_resources, and per-partition contact sync
 * assignments in contactsync_resources. Each query method opens its own ODBCAccess on
 * RESTAPI.mODBCContext, prepares and binds a statement, reads or writes, then calls Disconnect,
 * mostly in a finally block, so no connection is shared between calls. Row-level SQLExceptions are
 * logged and the row is skipped, so a listing can come back partial instead of failing.
 * Sync-server listings lay consumer counts from contactsync_resources over the servers from
 * getDefaultResourcesMap, falling back to getSyncResources_OLD and then getDefaultResources.
 * Partition-based methods map a partition id to a tenant id through Tenants, and several treat a
 * tenant id of 0 as a VCC-only tenant.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Resources {

	/**
	 * These ids are concatenated directly into SQL text in several methods, so they have to equal
	 * the matching resources_type ids in the database.
	 */
	public static int SYNC_RESOURCE_ID = 20;
	public static int AC_RESOURCE_ID = 2;
	public static int AID_RESOURCE_ID = 1;
	public static int EMAIL_RESOURCE_ID = 7;
	public static int RNChat_RESOURCE_ID = 25;
	
	public static String PRIMARY_DATACENTER = "primary";
	public static String SECONDARY_DATACENTER = "secondary";
	
	
	/**
	 * Returns one JSON object per system_resources row, with its type name taken from
	 * resources_type; null only when the connection fails, otherwise an array that may be empty.
	 */
	public static JSONArray getResources(){
		LoggerI log = Log5jImp.getInstance();
		log.debug("getResources() From Database");
		
		JSONArray lvArrayOfResources = new JSONArray();
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return null;
		odbcAccess.CreatePrepareStatement("SELECT * FROM system_resources LEFT JOIN resources_type ON system_resources.resource_type = resources_type.id");
		ResultSet r = odbcAccess.Select();
		try {
			SystemConnectionResource resource = null;
	        while(r.next()) {
        		resource = new SystemConnectionResource();
	        	try {
	        		 // The column is qualified because the join also brings in resources_type.id.
	        		 resource.setId(r.getLong("system_resources.id"));
	        		 resource.setHost(r.getString("host"));
	        		 resource.setPort(r.getLong("port"));
	        		 // With the LEFT JOIN, a resource_type that has no resources_type row gives a
	        		 // null name here.
	        		 resource.setResource_name(r.getString("type"));
	        		 resource.setType(r.getLong("resource_type"));
	        		 // vcc_dc_id is read in its own try that swallows any exception, so a missing
	        		 // or unreadable column leaves the field unset and the row is still added.
	        		 try{
	        			 resource.setVcc_dc_id(r.getString("vcc_dc_id"));
	        		 } catch (Exception e){};
	        		 lvArrayOfResources.put(resource.toJSON());
	        		 
	        	} catch (SQLException e) {
	        		log.exception(e, "EXCEPTION: getResources");}
	        	
	        	}
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: getResources");		
		}
		finally {
    		odbcAccess.Disconnect();
		}
		return lvArrayOfResources;
	}
	
	
	/**
	 * Binds tenantId as a string and maps each tenant_resources row to its type, type name, both
	 * candidate resource ids and the current server; returns null on connection failure.
	 */
	public static ArrayList<TenantConnectionResource> getResourcesForTenant(String tenantId){
		
		LoggerI log = Log5jImp.getInstance();
		
		TenantConnectionResource resource = null;
		ArrayList<TenantConnectionResource> lvArrayOfResources = new ArrayList<TenantConnectionResource>();
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return null;
		
		odbcAccess.CreatePrepareStatement("SELECT * FROM tenant_resources LEFT JOIN resources_type ON tenant_resources.resource_type = resources_type.id WHERE tenantid = ? ");
		odbcAccess.SetField(1, tenantId);
		
		ResultSet r = odbcAccess.Select();
		try {
	        while(r.next()) {
	        	resource = new TenantConnectionResource();
	        	
	        	try {
	        		 resource.setType(r.getInt("resource_type"));
	        		 resource.setName(r.getString("type"));
	        		 resource.setResource_id_one(r.getInt("resource_id_one"));
	        		 resource.setResource_id_two(r.getInt("resource_id_two"));
	        		 resource.setCurrent_server(r.getInt("current_server"));
	        		 // A row reaches the list only if every getter above succeeded; a failing row
	        		 // is logged and dropped.
	        		 lvArrayOfResources.add(resource);
	        		 
	        	} catch (SQLException e) {
	        		log.exception(e, "EXCEPTION: getResourcesForTenant");}
	        	
	        }
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: getResourcesForTenant");		
		}
		finally {
    		odbcAccess.Disconnect();
		}
		
		return lvArrayOfResources;
	}
	
	
	/**
	 * Returns an empty map rather than null when the connection fails, so callers can always
	 * iterate the result.
	 */
	public static HashMap<String, TenantConnectionResource> getAgentConsoleResourceForTenant(long tenantId){
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = new ODBCAccess();
		
		HashMap<String, TenantConnectionResource> lvRes = new HashMap<String, TenantConnectionResource>();
		
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return lvRes;
		
		// The OR in the join yields up to two rows for each agent console assignment
		// (resource_type = 2), one per system resource matched by resource_id_one or
		// resource_id_two. Example: ids one=5 and two=8, in data centers A and B, give two rows,
		// and the map ends up as {A: current_server 5, B: current_server 8}.
		odbcAccess.CreatePrepareStatement
		("SELECT  "
				+ "tr.resource_id_one 	AS resource_one, "
				+ " tr.resource_id_two 	AS resource_two, "
				+ " sr.resource_type 	AS type, "
				+ " sr.id 				AS id, "
				+ " sr.vcc_dc_id  		AS vcc_id "
		+ "FROM tenant_resources tr LEFT JOIN system_resources sr ON (tr.resource_id_one = sr.id OR tr.resource_id_two = sr.id)  "
				+ "WHERE tr.resource_type = 2 AND tenantid = ? "
		  );
		odbcAccess.SetField(1, tenantId);
		
		ResultSet r = odbcAccess.Select();
		try {
			TenantConnectionResource resource = null;
	        while(r.next()) {
	        	resource = new TenantConnectionResource();
	        	try {
	        		 resource.setResource_id_one(r.getInt("resource_one"));
	        		 resource.setResource_id_two(r.getInt("resource_two"));
	        		 resource.setType(r.getInt("type"));
	        		 // current_server is filled with the joined system resource id, not with
	        		 // tenant_resources.current_server.
	        		 resource.setCurrent_server(r.getInt("id"));
	        		 resource.setVcc_dc_id(r.getString("vcc_id"));
	        		 
	        		 // Rows that share a vcc_id overwrite each other in the map, so the last one
	        		 // read wins; a null vcc_id becomes the null key.
	        		 log.debug("  adding %s id %s", resource.getVcc_dc_id(), resource.getCurrent_server());
	        		 
	        		 //set the key of the HashMap using the vcc_id 
	        		 lvRes.put(resource.getVcc_dc_id(), resource);
	        		 
	        	} catch (SQLException e){
	        		log.exception(e, "EXCEPTION: getResourcesForTenant");}
	        }
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: getResourcesForTenant");		
		}
		finally {
    		odbcAccess.Disconnect();
		}
		
		return lvRes;
	}
	
	
	/**
	 * Resolves the tenant id from the name through Tenants, then deletes that tenant's
	 * tenant_resources rows of every type; failures are only logged and the caller gets no result.
	 */
	public static void deleteResourcesForTenant(String pName){
		
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return;
		
		long tenantid = Tenants.getTenantId(pName);
		
		try {
			odbcAccess.CreatePrepareStatement("DELETE FROM tenant_resources WHERE tenantid = ?");
			odbcAccess.SetField(1,tenantid);
			odbcAccess.InsertUpdate();
			
		} catch (Exception e) {log.exception(e, "EXCEPTION: getResourcesForTenant");
    	} finally{odbcAccess.Disconnect();}
		
	}
	
	/**
	 * Returns false when the connection or the delete fails, and true otherwise, including when no
	 * row matched.
	 */
	public static boolean deleteResourcesForTenantById(long partitionId){
		
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("deleteResourcesForTenantById() From Database");
				
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return false;
		
		long tenantId = Tenants.getTenantIdFromFive9PartitionId(partitionId);
	    if (tenantId == 0)
	    {
	        // For VCC-only tenant we're using partition id as a tenant id.
	        tenantId = partitionId;
	    }
		
	    try {
			// Limiting the delete to SYNC_RESOURCE_ID leaves the tenant's other resource types in
			// place.
			odbcAccess.CreatePrepareStatement("DELETE FROM tenant_resources WHERE tenantid = ? AND resource_type = "+SYNC_RESOURCE_ID);
			odbcAccess.SetField(1,tenantId);
			odbcAccess.InsertUpdate();
				
	    } catch (Exception e) {
	    	log.exception(e, "EXCEPTION: getResourcesForTenant");
	    	return false;
	    } finally{odbcAccess.Disconnect();}   			
		
	    return true;
	}
	
	
	// RETURNS THE LIST OF THE AVAILABLE CONTACT SYNC SERVERS WITH THEIR NUMBER OF CONSUMERS
	// IF THERE IS TENANTS CONSUMING THE RESOURCES, IT WILL RETURN THE INFO OF USED RESOURCES
	// OTHERWISE, IT RETURNS ALL THE AVAILABLE RESOURCES
	public static JSONArray getSyncResources(){
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("getSyncResources() From Database");
		log.debug("");
		
		JSONArray lvArrayOfResources = new JSONArray();
		
		ODBCAccess odbcAccess = new ODBCAccess();
		// Returns null on connection failure, unlike the empty-map return of
		// getDefaultResourcesMap.
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return null;
		
		
		// The server map is built over its own connection; an empty map (no sync servers, or a
		// failed connection) sends the call to the older count-only query.
		HashMap<Long, SyncResource> lvResourcesList =  Resources.getDefaultResourcesMap();
		if(lvResourcesList == null || lvResourcesList.isEmpty()){
			// Disconnects before the fallback because getSyncResources_OLD opens its own
			// connection.
			odbcAccess.Disconnect();
			return getSyncResources_OLD();
		}
		
		// Counts contactsync_resources rows per current_server across all partitions; servers with
		// no rows do not appear in the result set.
		String lvQuery = "SELECT contactsync_resources.current_server AS serverId, count(*) AS number "
				+ " FROM contactsync_resources "
				+ " GROUP BY current_server";
		
		
		log.debug(" lvquery [%s]", lvQuery);
		
		odbcAccess.CreatePrepareStatement(lvQuery);
		
		ResultSet r = odbcAccess.Select();
		
		boolean emptyResponse = true;
		
		try {
			SyncResource lvResource = null;
	        while(r.next()) {
	        	try {	  
	        		long lvServerId = r.getLong("serverId");
	        		int lvNumber = r.getInt("number");
	        		
	        		// Counted server ids that are not sync servers in the map are skipped and do
	        		// not count as a response. Example: map {3, 4} and counts {3: 5, 9: 2} give 3
	        		// with 5 consumers and 4 with 0, and server 9 is dropped.
	        		lvResource = lvResourcesList.get(lvServerId);
	        		if(lvResource == null){
	        			continue;
	        		}
	        		
        			lvResource.setNumberOfconsumers(lvNumber);
        			emptyResponse = false;	        		 
	        		
	        	} catch (SQLException e) {log.exception(e, "EXCEPTION: getResources");}}
		} catch (SQLException e) {log.exception(e, "EXCEPTION: getResources");}
		finally {odbcAccess.Disconnect();}
		
		
		// Every sync server in the map is emitted, and those with no count keep the 0 set in
		// getDefaultResourcesMap; output order follows HashMap iteration, not server id.
		for (Map.Entry<Long, SyncResource> entry : lvResourcesList.entrySet()) {
			SyncResource lvRes = entry.getValue();
			lvArrayOfResources.put(lvRes.allResourcesToJSON());
        }
		
		// When no count matched any map entry, the same servers are re-read with zero consumers
		// through getDefaultResources.
		if(lvArrayOfResources.length() == 0 || emptyResponse){
			log.debug("No tenants running, get default resources");
			return Resources.getDefaultResources();
		} 
		
		return lvArrayOfResources;
	}
	
	/**
	 * Returns the contact sync servers in use with the number of consumers of each one,
	 * or the default resources when none of them is in use
	 */
	public static JSONArray getSyncResources_OLD(){
		LoggerI log = Log5jImp.getInstance();
		log.debug("getSyncResources() From Database");
		
		JSONArray lvArrayOfResources = new JSONArray();
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return null;
		
		String lvQuery = "SELECT tenant_resources.current_server as serverId, count(*) as number, host "
				+ " FROM tenant_resources "
				+ " LEFT JOIN system_resources on tenant_resources.current_server = id "
				+ " WHERE tenant_resources.resource_type = "+SYNC_RESOURCE_ID+" GROUP BY tenant_resources.current_server";
		
		// This statement counts contactsync_resources rows per current_server and takes the host
		// from the matching system_resources row, so only servers with at least one row appear.
		lvQuery = "SELECT contactsync_resources.current_server AS serverId, count(*) AS number, host "
				+ " FROM contactsync_resources "
				+ " LEFT JOIN system_resources on contactsync_resources.current_server = id "
				+ " GROUP BY contactsync_resources.current_server";
		
		log.debug(" lvquery [%s]", lvQuery);
		
		odbcAccess.CreatePrepareStatement(lvQuery);
		
		ResultSet r = odbcAccess.Select();
		
		boolean emptyResponse = true;
		
		try {
			SyncResource resource = null;
	        while(r.next()) {
        		resource = new SyncResource();
	        	try {	               		 
	        		resource.setServerId(r.getLong("serverId"));
	        		resource.setNumberOfconsumers(r.getInt("number"));
	        		resource.setHost(r.getString("host"));
	        		lvArrayOfResources.put(resource.allResourcesToJSON());
	        		emptyResponse = false;
	        		 
	        	} catch (SQLException e) {log.exception(e, "EXCEPTION: getResources");}}
		} catch (SQLException e) {log.exception(e, "EXCEPTION: getResources");}
		finally {odbcAccess.Disconnect();}
		
		// An empty result set falls back to every sync server with zero consumers.
		if(lvArrayOfResources.length() == 0 || emptyResponse){
			log.debug("No tenants running, get default resources");
			return Resources.getDefaultResources();
		} 
		
		return lvArrayOfResources;
	}
	
	
	/**
	 * Lists every system_resources row of the sync type with consumers set to 0; null on
	 * connection failure.
	 */
	public static JSONArray getDefaultResources(){
		LoggerI log = Log5jImp.getInstance();
		log.debug("getDefaultResources() From Database");
		
		JSONArray lvArrayOfResources = new JSONArray();
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return null;
		
		String lvQuery = "SELECT id AS serverId, host FROM system_resources WHERE resource_type = "+SYNC_RESOURCE_ID;
		
		log.debug(" lvquery [%s]", lvQuery);
		
		odbcAccess.CreatePrepareStatement(lvQuery);
	
		ResultSet r = odbcAccess.Select();
		try {
			SyncResource resource = null;
	        while(r.next()) {
        		resource = new SyncResource();
	        	try {	  
	        		resource.setServerId(r.getLong("serverId"));
	        		resource.setNumberOfconsumers(0);
	        		resource.setHost(r.getString("host"));
	        		lvArrayOfResources.put(resource.allResourcesToJSON());

	        	} catch (SQLException e) {log.exception(e, "EXCEPTION: getDefaultResources");}}
		} catch (SQLException e) {log.exception(e, "EXCEPTION: getDefaultResources");}
		finally {odbcAccess.Disconnect();}
		
		return lvArrayOfResources;
	}
	
	
	
 	/**
 	 * Same servers as getDefaultResources, keyed by server id so getSyncResources can attach
 	 * counts by lookup; a failed connection gives an empty map.
 	 */
 	public static HashMap<Long, SyncResource> getDefaultResourcesMap(){
 		LoggerI log = Log5jImp.getInstance();
 		log.debug("getDefaultResources() From Database");
 		
 		HashMap<Long, SyncResource> lvRes = new HashMap<Long, SyncResource>();
 		
 		ODBCAccess odbcAccess = new ODBCAccess();
 		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return lvRes;
 		
 		String lvQuery = "SELECT id AS serverId, host FROM system_resources WHERE resource_type = "+SYNC_RESOURCE_ID;
 		
 		log.debug(" lvquery [%s]", lvQuery);
 		
 		odbcAccess.CreatePrepareStatement(lvQuery);
 		
 		ResultSet r = odbcAccess.Select();
 		try {
 			SyncResource resource = null;
 			while(r.next()) {
	        		resource = new SyncResource();
 				try {	  
	        		resource.setServerId(r.getLong("serverId"));
	        		resource.setNumberOfconsumers(0);
	        		resource.setHost(r.getString("host"));
	        		
	        		// The key is read again from the same column, so it equals the id stored in
	        		// the resource.
	        		lvRes.put(r.getLong("serverId"), resource);
	        		 			
 				} catch (SQLException e) {log.exception(e, "EXCEPTION: getDefaultResources");}}
 		} catch (SQLException e) {log.exception(e, "EXCEPTION: getDefaultResources");}
 		finally {odbcAccess.Disconnect();}
 		
 		return lvRes;
 	}
	
 	
 	//This method returns, for each resource of the tenant, its dataCenterId with its resource, host and resourceId
	public static JSONArray getCurrentDataCenterForPartition(long tenantId){
		
		LoggerI log = Log5jImp.getInstance();
		
		if(tenantId <= 0 ) return null;
		
		log.debug("getJSONObjectCurrentServerForPartition() %s From Database", tenantId);
		log.debug("");
		
		ODBCAccess odbcAccess = new ODBCAccess();
		
		JSONArray lvArrayOfResources = new JSONArray();
		
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return null;
			
		long current_server = 0;
		// These defaults are overwritten on each row and only hold values across iterations;
		// nothing reads them after the loop.
		String dataCenter = "secondary";
		String resource = "";
		String host = "";
		
		try {
			
			String lvQuery = "SELECT "
					+ " tenant_resources.resource_id_one, "
					+ " tenant_resources.resource_id_two,  "
					+  " tenant_resources.current_server,   "
					+  " resources_type.type, "
					+" vcc_dc_id, "
					+ " system_resources.host "
					+ " FROM tenant_resources "
					+ " LEFT JOIN resources_type ON tenant_resources.resource_type = resources_type.id " 
					+ " LEFT JOIN system_resources ON system_resources.id = tenant_resources.current_server "
					+ " WHERE tenant_resources.tenantid = ?";
			
			log.debug("lvQuery [%s]", lvQuery);
			log.debug("");
			
			odbcAccess.CreatePrepareStatement(lvQuery);
			
			odbcAccess.SetField(1, tenantId);
			ResultSet r = odbcAccess.Select();
			while(r.next()) {
				try {
					JSONObject  jsonobj = new JSONObject () ;
					current_server 	= r.getLong("current_server");
					resource 		= r.getString("type");
					host 			= r.getString("host");
					// vcc_dc_id is unqualified, so it comes from whichever joined table holds that
					// column for the current server.
					dataCenter 		= r.getString("vcc_dc_id");
					
					jsonobj.put("resource_id", current_server);
					jsonobj.put("resource_name", resource);
					jsonobj.put("dataCenter", dataCenter);
					jsonobj.put("host", host);
					
					lvArrayOfResources.put(jsonobj);
		
				} catch (Exception e){log.exception(e, "EXCEPTION: getResources");}
			}
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: getJSONObjectCurrentServerForPartition");		
		}finally {odbcAccess.Disconnect();}
		
		return lvArrayOfResources;
	}

	
	
	/**
	 * Returns only the first contactsync_resources row for the partition; null for ids of zero or
	 * less, no row, a failed connection or an exception.
	 */
	public static JSONObject getJSONObjectCurrentSyncServerForPartition(long partitionId){		
		LoggerI log = Log5jImp.getInstance();
		
		if(partitionId <= 0 ) return null;
		
		log.debug("getJSONObjectCurrentServerForPartition() %s From Database", partitionId);
		log.debug("");
		
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return null;
			
		long current_server = 0;
		try {
			
			String lvQuery = "SELECT "
					+ " current_server, "
					+ " host, "
					+  " resource_id_one, "
					+  " resource_id_two "
					+ " FROM contactsync_resources "
					+ " LEFT JOIN system_resources ON contactsync_resources.current_server = id "
					+ " WHERE contactsync_resources.partitionid = ?";
			
			log.debug("lvQuery [%s]", lvQuery);
			log.debug("");
			
			odbcAccess.CreatePrepareStatement(lvQuery);
			
			odbcAccess.SetField(1, partitionId);
			ResultSet r = odbcAccess.Select();
			if (r.next()) {
				try {
					JSONObject  jsonobj = new JSONObject () ;
					current_server = r.getLong("current_server");
					jsonobj.put("resource_id", current_server);
					jsonobj.put("host", r.getString("host"));
					//not efficient running an extra query
					jsonobj.put("tenants_assinged", getTenantsAssignedToServer(current_server));
					
					// Returning from inside the try still runs the finally, so the connection is
					// closed.
					return jsonobj;
		
				} catch (Exception e){log.exception(e, "EXCEPTION: getResources");}
			}
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: getJSONObjectCurrentServerForPartition");		
		}
		finally {
    		odbcAccess.Disconnect();
		}
		
		return null;
	}
	
	
	
	/**
	 * Only a partition id of exactly 0 is rejected, so negative ids still run the query.
	 */
	public static JSONArray getCurrentSyncServerForPartition(long partitionId){		
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("getCurrentSyncServerForPartition() %s From Database", partitionId);
		
		if(partitionId == 0 ) return null;
		
		log.debug("  partition = %s", partitionId);
		log.debug("");
		
		JSONArray lvArrayOfResources = new JSONArray();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return null;
			
		long current_server = 0;
		try {
			
			// The inner join keeps only assignments whose tenant, partition and domain ids all
			// match a single tenants row; rows with no such tenant are left out.
			String lvQuery = "SELECT current_server, host"
					+ " FROM contactsync_resources c"
					+ " LEFT JOIN system_resources ON c.current_server = id"
					+ " inner join tenants  t on t.id = c.tenantid and t.five9partitionid = c.partitionid and t.five9domainid = c.domainid"
					+ " WHERE c.partitionid = ?";
			
			log.debug("lvQuery [%s]", lvQuery);
			
			odbcAccess.CreatePrepareStatement(lvQuery);
			
			odbcAccess.SetField(1, partitionId);
			ResultSet r = odbcAccess.Select();
			while(r.next()) {
				try {
					JSONObject  jsonobj = new JSONObject () ;
					current_server = r.getLong("current_server");
					jsonobj.put("resource_id", current_server);
					jsonobj.put("host", r.getString("host"));
					//not efficient running an extra query
					jsonobj.put("tenants_assinged", getTenantsAssignedToServer(current_server));
					lvArrayOfResources.put(jsonobj);
		
				} catch (Exception e){log.exception(e, "EXCEPTION: getCurrentSyncServerForPartition");}
			}
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: getCurrentSyncServerForPartition");		
		}
		finally {
    		odbcAccess.Disconnect();
		}
		
		return lvArrayOfResources;
	}
	
	
	
	//OLD METHOD USING PARTITION ID + TEANT_RESOURCES TABLE
	@Deprecated
	public static JSONArray getCurrentServerForPartition_OLD(long partitionId){
		
		LoggerI log = Log5jImp.getInstance();
		log.debug("getSyncResourcesForTenant() %s From Database", partitionId);
		
		if(partitionId == 0 ) return null;
		
		long tenantId = Tenants.getTenantIdFromFive9PartitionId(partitionId);
        
		if (tenantId == 0L)
        {
            // For VCC-only tenant we're using partition id as a tenant id.
            tenantId = partitionId;
        }
		
		log.debug("tenantId = %s", tenantId);
		log.debug("");
		
		JSONArray lvArrayOfResources = new JSONArray();
		
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return null;
		
		long current_server = 0;
		try {
			
			
			odbcAccess.CreatePrepareStatement("SELECT * FROM tenant_resources LEFT JOIN system_resources ON tenant_resources.current_server = id  WHERE tenant_resources.resource_type = "+SYNC_RESOURCE_ID+" AND tenant_resources.tenantId = ?");
			odbcAccess.SetField(1, tenantId);
			ResultSet r = odbcAccess.Select();
			while(r.next()) {
				try {
					JSONObject  jsonobj = new JSONObject () ;
					current_server = r.getLong("current_server");
					jsonobj.put("resource_id", current_server);
					jsonobj.put("host", r.getString("host"));
					jsonobj.put("tenants_assinged", getTenantsAssignedToServer(current_server));
					lvArrayOfResources.put(jsonobj);
		
				} catch (Exception e){log.exception(e, "EXCEPTION: getResources");}
			}
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: getResources");		
		}
		finally {
    		odbcAccess.Disconnect();
		}
		
		return lvArrayOfResources;
	}
	
	
	/**
	 * Counts contactsync_resources rows assigned to a server; returns 0 for server 0, a failed
	 * connection or no rows.
	 */
	private static long getTenantsAssignedToServer(long current_server){
		LoggerI log = Log5jImp.getInstance();
		log.debug("getTenantsAssignedToServer() %s From server", current_server);
		
		if(current_server == 0 ) return 0;
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return 0;
		
		try {
			
			odbcAccess.CreatePrepareStatement("SELECT count(*) AS number "
					+ " FROM contactsync_resources "
					+ " LEFT JOIN system_resources on contactsync_resources.current_server = id  "
					+ " WHERE contactsync_resources.current_server = ? GROUP BY contactsync_resources.current_server" );
		
			odbcAccess.SetField(1, current_server);
			ResultSet r = odbcAccess.Select();
			// GROUP BY on the filtered server gives at most one row, so the loop returns on its
			// first pass and the finally still disconnects.
			while(r.next()) {
				try {
					return r.getLong("number");
				} catch (Exception e){log.exception(e, "EXCEPTION: getResources");}
			}
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: getResources");		
		}
		finally {
    		odbcAccess.Disconnect();
		}
		
		return 0;
	}
	
	
	
	/**
	 * Same count as getTenantsAssignedToServer, but over sync-type tenant_resources rows.
	 */
	public static long getTenantsAssignedToServer_OLD(long current_server){
		LoggerI log = Log5jImp.getInstance();
		log.debug("getTenantsAssignedToServer() %s From server", current_server);
		
		if(current_server == 0 ) return 0;
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return 0;
		
		try {
			
			odbcAccess.CreatePrepareStatement("SELECT count(*) as number "
					+ " FROM tenant_resources " 
					+ " LEFT JOIN system_resources on tenant_resources.current_server = id " 
					+ " WHERE tenant_resources.resource_type = "+SYNC_RESOURCE_ID+" AND current_server = ? GROUP BY tenant_resources.current_server" );
		
			odbcAccess.SetField(1, current_server);
			ResultSet r = odbcAccess.Select();
			while(r.next()) {
				try {
					return r.getLong("number");
				} catch (Exception e){log.exception(e, "EXCEPTION: getResources");}
			}
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: getResources");		
		}
		finally {
    		odbcAccess.Disconnect();
		}
		
		return 0;
	}
	
	
	/**
	 * This method get the data center from the request and use the correspondent zookeper url for that data center
	 */
	@SuppressWarnings("unused")
	public static boolean updateDataCenterForPartition(long partitionId, String dataCenter){
		
		LoggerI log = Log5jImp.getInstance();
		
		// dataCenter must be non-null, since isEmpty is called on it before any other check.
		if(partitionId == 0 || dataCenter.isEmpty()) {
			log.debug("");
			log.debug("  invalid partitionid or datacenter ");
			log.debug("");
			return false;
		}
		
		log.debug("");
		log.debug("updateDataCenterForPartition() partitionId [%s] going to dataCenter [%s]", partitionId, dataCenter);
		
		// Unlike the delete and setter paths, a partition with no tenant id is rejected here
		// rather than treated as VCC-only.
		long tenantId = Tenants.getTenantIdFromFive9PartitionId(partitionId);
		if(tenantId == 0){
			log.debug("");
			log.debug("ERROR! NO SCC TENANT ID FOUND");
			log.debug("");
			return false;
		}
		
		log.debug("");
		log.debug("SCC tenantId = %s", tenantId);
		log.debug("");
		
		boolean result = false;
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return false;
		
		// Both values come from Tenants; an empty string from either ends the call with false
		// before any update runs.
		String server = Tenants.getResourceFromDataCenter(tenantId, dataCenter);
		String zookeeperURL = Tenants.getZooKeeperURLFromDataCenter(dataCenter);
				
		if(server.isEmpty() || zookeeperURL.isEmpty()){
			log.debug("Invalid server [%s] or zookeeperURL [%s]", server, zookeeperURL);
			odbcAccess.Disconnect();
			return false;
		}
		
		log.debug("");
		log.debug(" Resource %s, zookeeper %s", server, zookeeperURL);
		log.debug("");
		
		try {
			//UPDATE TENANT_RESOURCES SET CURRENT_SERVER = 9 WHERE TENANTID = 2
    		String lvQuery = "UPDATE tenant_resources SET current_server = " + server + " WHERE tenantid = ?";
    		odbcAccess.CreatePrepareStatement(lvQuery);
    		odbcAccess.SetField(1, tenantId);
    		odbcAccess.InsertUpdate();
    		
    		//UPDATE SCC TENANT USING THE NEW  contact sync AS ZOOKEPER URL
    		lvQuery = "UPDATE tenants SET contactsZooKeeperHosts = ? WHERE id = ? ";
    		// The two updates run one after the other on the same connection; if the second one
    		// throws, the first has already been applied and the method returns false.
    		odbcAccess.CreatePrepareStatement(lvQuery);
    		odbcAccess.SetField(1, zookeeperURL);
    		odbcAccess.SetField(2, tenantId);
    		
    		odbcAccess.InsertUpdate();
    		
    		log.debug("");
    		log.debug(" GR DONE ");
    		log.debug("");
    		return true;
    		
		} catch (Exception e) {
			log.exception(e, "EXCEPTION updating the datacenter");
			
    	} finally {odbcAccess.Disconnect();}
		
		// Reached only after an exception, so result is still false here.
		return result;
		
	}
	
	
	/**
	 * This method sets the contact sync resource ID for the given partition
	 */
	public static JSONArray setContactSyncForPartition(long partitionId, long resourceId){
		LoggerI log = Log5jImp.getInstance();
		
		if(partitionId == 0 || resourceId == 0) {
			return null;
		}
		
		log.debug("");
		log.debug("setResourceForPartition() partitionId [%s] resourceId [%s]", partitionId, resourceId);
		
		long tenantId = Tenants.getTenantIdFromFive9PartitionId(partitionId);
		
		long domainId = 0;
		// The domain lookup runs even when tenantId is 0, and its result is then replaced by -1
		// below.
		domainId = Tenants.getFive9domainIdFromTenantId(tenantId);
		
			
		boolean isVccOnly = false;
		// VCC-only partitions are stored with -1 for both the tenant and the domain id.
		if (tenantId == 0){
            // VCC-only tenant: no SCC tenant and domain ids
			isVccOnly = true;
            tenantId = -1;
            domainId = -1;
        }
		
		log.debug("");
		log.debug("vccOnly  \t= %s", isVccOnly);
		log.debug("tenantId \t= %s", tenantId);
		log.debug("partitionId \t= %s", partitionId);
		log.debug("domainID \t= %s", domainId);
		log.debug("resource \t= %s", resourceId);	
		log.debug("");
		
		// Deleting before enabling makes the call replace the partition's existing assignment
		// instead of adding a second one.
		Tenants.deleteFromContactSync_resource(tenantId, partitionId, domainId);
		
		Tenants.enableContactSync(tenantId, partitionId, domainId, resourceId);
		
		// The social profile step only runs for tenants that have a tenant id and that Tenants
		// reports as freedom tenants.
		if(Tenants.isFreedomTenant(tenantId) && !isVccOnly){
			Profiles.enableSocial90ForAllProfiles(tenantId);
		}
		
		log.debug("");
		log.debug("");
		
		return null;
	}
	
	
	@Deprecated
	public static JSONArray setContactSyncForPartition_OLD(long partitionId, long resourceId){
		LoggerI log = Log5jImp.getInstance();
		
		if(partitionId == 0 || resourceId == 0) {
			return null;
		}
		
		log.debug("");
		log.debug("setResourceForPartition() partitionId [%s] resourceId [%s]", partitionId, resourceId);
		
		long tenantId = Tenants.getTenantIdFromFive9PartitionId(partitionId);
		
		boolean isVccOnly = false;
		if (tenantId == 0)
        {
            // For VCC-only tenant we're using partition id as a tenant id.
			isVccOnly = true;
            tenantId = partitionId;
        }
		
		log.debug("tenantId = %s", tenantId);
		log.debug("resource = %s", resourceId);
		log.debug("vccOnly  = %s", isVccOnly);
		
		// A VCC-only partition uses its partition id as the tenant id, so it is rejected if a
		// tenant already owns that same id.
		if(isVccOnly && Tenants.checkTenantIdForPartitionCollition(partitionId)){
			log.debug("");
			log.debug("ERROR! THERE IS A SCC TENANTID WITH THE SAME VCC PARTITION ID");
			log.debug("");
			return null;
		}
		
		String lvQuery = "";
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) return null;
		 
		try {
			JSONArray lvAux = null;
			
			// Opens a second connection while this one is open; a non-empty result means an
			// assignment exists and gets updated, otherwise a new row is inserted.
			lvAux = getCurrentServerForPartition_OLD(partitionId);
			
			
			
			if(lvAux != null && lvAux.length() != 0){ 
				log.debug("UPDATE EXISTING TENANT");
				//UPDATE EXISTING TENANT
				//UPDATE TENANT_RESOURCES SET CURRENT_SERVER = [RESOURCE_ID] WHERE TENANTID = ?
				lvQuery = "UPDATE tenant_resources SET current_server = ? WHERE tenantid = ? AND resource_type = "+SYNC_RESOURCE_ID;
				odbcAccess.CreatePrepareStatement(lvQuery);
				odbcAccess.SetField(1, resourceId);
				odbcAccess.SetField(2, tenantId);
			} else{
				log.debug("INSERT NEW TENANT");
				//INSERT NEW TENANT ASSIGNMENT
				//INSERT INTO TENANT_RESOURCES (TENANTID, RESOURCE_TYPE, RESOURCE_ID_ONE, RESOURCE_ID_TWO, CURRENT_SERVER) VALUES (1, 20, 4, 4, 4)
				lvQuery = "INSERT INTO tenant_resources (tenantid, resource_type, resource_id_one, resource_id_two, current_server) VALUES (?,?,?,?,?) ";
				odbcAccess.CreatePrepareStatement(lvQuery);
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, Resources.SYNC_RESOURCE_ID);
				odbcAccess.SetField(3, resourceId);
				odbcAccess.SetField(4, resourceId);
				odbcAccess.SetField(5, resourceId);
			}			
			
			odbcAccess.InsertUpdate();
    		
		} catch (Exception e) {
			log.exception(e, "EXCEPTION updating the datacenter");
			
    	} finally {odbcAccess.Disconnect();}		
		
		log.debug("");
		log.debug("");
		return null;
		
	}
	
	
	
	/**
	 * Builds a comma-separated id list in the order AC, AID, EMAIL, which with the current values
	 * is "2,1,7".
	 */
	public static String getListOfResourcesForGR(){
		LoggerI log = Log5jImp.getInstance();
		String listOfResources = AC_RESOURCE_ID+","+AID_RESOURCE_ID+","+EMAIL_RESOURCE_ID;
		log.debug("LIST OF RESOURCES [%s]", listOfResources);
		return listOfResources;
	}
	
}
