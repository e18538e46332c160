/*
 * Caches Profile records in two concurrent maps. One holds live streams looked up by streamhash;
 * the other holds historic jobs looked up by historicsid. The public getters check the map first.
 * On a miss they call a private loader, which queries the database over a TenantAccessManager
 * connection, builds a Profile from the first row, stores it and returns it. When no row is found
 * or any error occurs, the result is null and nothing is cached, so the same hash is queried again
 * on the next call. A shutdown flag is kept alongside in an AtomicInteger.
 */
package com.minonix.datasiftHanler;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ItemsQueue {
	/**
	 * Live profiles keyed by stream hash; entries are added on database hits and never removed by
	 * this class.
	 */
	Map <String, Profile> mapOfProfiles =null;
	/**
	 * Historic profiles keyed by the historicsid value, filled the same way as the live map.
	 */
	Map <String, Profile> mapOfHistoryProfiles =null;
	/**
	 * Stores whatever int setInShutdownMode is given; this class attaches no meaning to the value.
	 */
	private final AtomicInteger inShutdownMode = new AtomicInteger(0);
	
	private static ItemsQueue instance = null;
    /**
     * Lazily creates one shared instance under the class lock; the public constructor can still
     * create separate instances with their own empty maps.
     */
    public static synchronized  ItemsQueue getInstance(){
    	if (instance == null){
    		instance = new ItemsQueue();
    	}
    	return instance;
    }
      
    
    public ItemsQueue(){
    	mapOfProfiles = new ConcurrentHashMap<String, Profile>();
    	mapOfHistoryProfiles = new ConcurrentHashMap<String, Profile>();
    }
    
    
    public void setInShutdownMode(int value ){
    	inShutdownMode.getAndSet(value);
    }
    
    public int getInShutdownMode( ){
    	return inShutdownMode.get();
    }
    
    /**
     * Example: the first call for a hash queries the database and caches the result; a second call
     * for that hash returns the cached Profile without a query.
     */
    public Profile getProfileFromHash(String datasiftHash) {
		Profile lvProfile = null;
		lvProfile = mapOfProfiles.get(  datasiftHash);
		if (lvProfile != null)
			return lvProfile;
		
		// Passes -1 as the tenant id, so the lookup is keyed by the hash alone.
		lvProfile = 	getProfileFromDatabase(-1L, datasiftHash);
		return lvProfile;
	}
    
    public Profile getProfileFromHistoryHash(String datasiftHash) {
		Profile lvProfile = null;
		lvProfile = mapOfHistoryProfiles.get(  datasiftHash);
		if (lvProfile != null)
			return lvProfile;
		
		lvProfile = 	getHistoryProfileFromDatabase(-1L, datasiftHash );
		return lvProfile;
	}
    
    
    
    
    /**
     * Two threads that miss on the same hash can both query the database; the later put replaces
     * the earlier entry.
     */
    private Profile getProfileFromDatabase(Long tenantId, String datasiftHash) {
		LoggerI log = Log5jImp.getInstance();
		if (datasiftHash == null || datasiftHash.isEmpty()){
			log.error("getProfileFromDatabase:: datasfitHash is null or empty");
			return null;
		}
		
		 try {
			// Loads the MySQL driver class before a connection is requested; if the class is
			// absent, the method returns null.
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {
			log.error("getProfileFromDatabase:: No JDBC driver found");
			return null;
		}
		
		 ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, 1);
		 if (odbcAccess == null){
			 log.error("getProfileFromDatabase:: error connecting to the database");
			 return null;
		 }
		try {
			// With inner joins, a hash only matches when its profiles and tenants rows exist; if
			// several rows match, only the first is read.
			String lvQuery = " SELECT datasiftprofiles.id,datasiftprofiles.tenantId,profiles.ASenable, profiles.AShistoricalAgeForAgentMatchInDays,tenants.five9domainid FROM datasiftprofiles "+
									" join profiles on profiles.id = datasiftprofiles.id "+
									" join tenants  on profiles.tenantId = tenants.id "+
									" WHERE streamhash = ? ";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, datasiftHash);
			ResultSet r = odbcAccess.Select();
			if (!r.next())
				return null;
			try {
				Profile lvProfile = new Profile();
				lvProfile.setProfileId( r.getString("id"));
				lvProfile.setFive9domainId(r.getString("five9domainid"));
				lvProfile.setTenantId(r.getString("tenantId"));
				lvProfile.setDatasiftHash(datasiftHash);
				// getInt yields 0 for SQL NULL, so a null ASenable column reads as 0.
				lvProfile.setASenable(r.getInt("ASenable"));
				lvProfile.setAShistoricalAgeForAgentMatchInDays(r.getInt("AShistoricalAgeForAgentMatchInDays"));
				
				mapOfProfiles.put(datasiftHash, lvProfile);
				return lvProfile;
			}
			catch (Exception e) {
				log.exception(e,"EXCEPTION: GetProfile");
				return null;
			}
			
		}
		catch (Exception e) {
			log.exception(e,"EXCEPTION: GetProfile:: Select");
			return null;
		}
		finally {
			// Runs on every path once a connection was obtained, including the early return when
			// no row matches.
			odbcAccess.Disconnect();
		}
	}
		
	
		
	private Profile getHistoryProfileFromDatabase( Long tenantId, String datasiftHash) {
		LoggerI log = Log5jImp.getInstance();
		if (datasiftHash == null || datasiftHash.isEmpty()){
			log.error("getHistoryProfileFromDatabase:: datasfitHash is null or empty");
			return null;
		}
		
		 try {
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {
			log.error("getHistoryProfileFromDatabase:: No JDBC driver found");
			return null;
		}
		
		 ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, 1);
		 if (odbcAccess == null){
			 log.error("getHistoryProfileFromDatabase:: error connecting to the database");
			 return null;
		 }
		try {
			// Unlike the live query, this one matches historicsid, takes dispositionId and
			// workedById from datasiftprofiles and does not join profiles.
			String lvQuery = "SELECT datasiftprofiles.id,datasiftprofiles.tenantId,datasiftprofiles.dispositionId,datasiftprofiles.workedById,tenants.five9domainid FROM datasiftprofiles "+
										" join tenants  on datasiftprofiles.tenantId = tenants.id "+
										"WHERE historicsid = ?";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, datasiftHash);
			ResultSet r = odbcAccess.Select();
			if (!r.next())
				return null;
			try {
				Profile lvProfile = new Profile();
				lvProfile.setProfileId( r.getString("id"));
				lvProfile.setTenantId(r.getString("tenantId"));
				lvProfile.setFive9domainId(r.getString("five9domainid"));
				// getLong yields 0 for SQL NULL, which replaces Profile's -1 default for these two
				// ids.
				lvProfile.setDispositionId(r.getLong("dispositionId"));
				lvProfile.setWorkedById(r.getLong("workedById"));
				
				lvProfile.setDatasiftHash(datasiftHash);
				mapOfHistoryProfiles.put(datasiftHash, lvProfile);  
			
				return lvProfile;
			}
			catch (Exception e) {
				log.exception(e,"EXCEPTION: getHistoryProfileFromDatabase");
				return null;
			}
			
		}
		catch (Exception e) {
			log.exception(e,"EXCEPTION: getHistoryProfileFromDatabase:: Select");
			return null;
		}
		finally {
			odbcAccess.Disconnect();
		}
	}
	
	
}
