/*
 * Reads and writes rows of the communities table and turns them into JSON for CommunitiesResource.
 * Every method opens its own ODBCAccess connection on RESTAPI.mODBCContext, runs one parameterised
 * statement and disconnects before returning. A community counts as live while its deletionTime is
 * 0. The reads filter on that, and delete stamps the current time in seconds rather than removing
 * the row. thirdParty is an int, and create treats -1 as not supplied.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

/**
 * Operations for Communitys
 * 
 * 
 * 
 * 
 *
 */
public class Communities 
{

	
	// UTILITY Functions
	
	
	/**
	 * 
	 * @param tenantName
	 * @param name
	 * @return JSONArray with the community, or null if not found
	 */
	public static JSONArray get(String tenantName,String name)
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("getCommunity() From Database tenant [%s]  name [%s]", tenantName,name );
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
        {
		    // Joins to tenants so the lookup is by tenant name and community name, skipping
		    // deleted rows.
		    odbcAccess.CreatePrepareStatement("SELECT communities.id,communities.name,communities.thirdParty,communities.creationTime,communities.deletionTime,communities.modificationTime,communities.tenantId " +
			    		                          "FROM communities,tenants where communities.name = ? AND tenants.name = ? AND communities.deletionTime = 0 AND tenants.id = communities.tenantId");
			   
		    odbcAccess.SetField(1, name);
            odbcAccess.SetField(2, tenantName);
            
            // Select runs outside the try block, so only errors while reading the result set are
            // caught below.
            ResultSet r = odbcAccess.Select();
             
            try 
	        {
			   // Only the first matching row is converted. When there is none, control falls
			   // through to disconnect and return null.
			   if (r.next())
			   {
                   Community community = new Community();
                   JSONArray lvArrayOfGroups = new JSONArray();
                   
                   community.setId(r.getLong("id"));
                   community.setName(r.getString("name"));
                   community.setThirdParty(r.getInt("thirdParty"));
	         	   community.setCreationtime(r.getLong("creationTime"));
	         	   community.setDeletionTime(r.getLong("deletionTime"));
	         	   community.setModificationTime(r.getLong("modificationTime"));
	         	   community.setTenantId(r.getLong("tenantId"));
	         	   
	         	   lvArrayOfGroups.put(community.toJSON());
	         		
	         	   // Disconnects before the early return, because the disconnect after the try
	         	   // block is not reached on this path.
	         	   odbcAccess.Disconnect();
	         		
	         	   return lvArrayOfGroups;
			   }
             } 
           catch (SQLException e) 
           {
			   // Read errors are logged and end in the same null result as not found.
			   log.exception(e, "EXCEPTION: community");				 
		   } 
           
	       odbcAccess.Disconnect();
	       
        }//if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
        
        return null;
    }//get()
	
	
	
	
	
	/**
	 * 
	 * @param tenantName
	 * @param name
	 * @return true if the community was marked as deleted
	 */
	public static boolean delete(String tenantName,String name)
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("deleteCommunity() Database [%s] [%s]",tenantName,name);
		
		// Resolves the tenant id from its name first. The update then binds it, so only that
		// tenant's community is touched.
		Long lvTenantId = Tenants.getTenantId(tenantName);
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
			Long lvNow = System.currentTimeMillis() / 1000L;
			// Limited to live rows, so a repeated delete or an unknown name updates 0 rows and
			// returns false. All live rows sharing the name get the same timestamp.
			odbcAccess.CreatePrepareStatement("UPDATE communities set deletionTime = ? WHERE name = ? AND tenantId = ? AND deletionTime = 0");
			odbcAccess.SetField(1,lvNow);
			odbcAccess.SetField(2,name);
			odbcAccess.SetField(3,lvTenantId);
			
		    int lvResult = odbcAccess.InsertUpdate();
		    odbcAccess.Disconnect();
		    if(lvResult < 1)
		    	return false;
		}
		else
		{
			return false;
		}
		
		return true;
		     
		
	}
    		
	
	/**
	 * 
	 * @param name
	 * @param thirdParty
	 * @param tenantId
	 * @return true if the community was created
	 */
	 public static boolean create(String name,int thirdParty,Long tenantId)
	 {
		 
		LoggerI log = Log5jImp.getInstance();
			
		log.debug("createCommnunity() Database");
		// A thirdParty of -1 is rejected along with a null name or a tenantId of -1, matching the
		// defaults CommunitiesResource uses when a field is absent.
		if (name == null ||  tenantId == -1 || thirdParty == -1)
		{
			log.debug("ERROR: createCommnunity() name and tenantId are mandatory");
			return false;
		}
		
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
                
        	// Whole seconds since the epoch: 1,700,000,000,999 ms / 1000L gives 1,700,000,000. The
        	// value is used for both creationTime and modificationTime.
        	Long lvNow = System.currentTimeMillis() / 1000L;
            

            // deletionTime is not listed, so its value comes from the table definition. get and
            // getAll return the row only when it is 0.
            odbcAccess.CreatePrepareStatement("INSERT INTO communities (name,thirdParty,creationTime,modificationTime,tenantId) VALUES (?,?,?,?,?)");
            odbcAccess.SetField(1, name);
            odbcAccess.SetField(2, thirdParty);
            odbcAccess.SetField(3, lvNow);
            odbcAccess.SetField(4, lvNow);
            odbcAccess.SetField(5, tenantId);
            

            int lvResult = odbcAccess.InsertUpdate();
            odbcAccess.Disconnect();
            // A result below 1 means no row was inserted, and the method reports failure.
            if(lvResult < 1)
            	return false;
            

		}
		else
		{
			return false;
		}
        

		
		return true;
	 }
	 
	 
	 
	 /**
	  * 
	  * @param id
	  * @param name
	  * @param thirdParty
	  * @return true if the community was updated
	  */
	  public static boolean update(String id,String name,int thirdParty)
	  {
		  
		LoggerI log = Log5jImp.getInstance();
			
		log.debug("updateCommunity() Database");
		// thirdParty has no check here, so -1 is written as given.
		if (id == null ||  name == null)
		{
			log.debug("ERROR: updateCommunity() id and tenantId are mandatory");
			return false;
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
                
        	Long lvNow = System.currentTimeMillis() / 1000L;
            

            // Keyed by id only, so creationTime and deletionTime keep their values. When no row
            // has that id, the result is 0 and the method returns false.
            odbcAccess.CreatePrepareStatement("UPDATE communities set name = ?, thirdParty = ? ,modificationTime = ? WHERE id = ?");
            odbcAccess.SetField(1, name);
            odbcAccess.SetField(2, thirdParty);
            odbcAccess.SetField(3, lvNow);
            odbcAccess.SetField(4, id);
            

            int lvResult = odbcAccess.InsertUpdate();
            odbcAccess.Disconnect();
            if(lvResult < 1)
            	return false;   
            

		}
		else
		{
			return false;
		}
        

		
		return true;
	  }
	  
	  
	  
	  
	  
		 
	  /**
	   * 
	   * @param pTenantName
	   * @return JSONArray with all community for a tenant
	   */
	  public static JSONArray getAll(String pTenantName)
	  {
			LoggerI log = Log5jImp.getInstance();
			
			log.debug("getAllCommunities From Database [%s]", pTenantName);
			
			// Created up front so a failed connection or read error gives an empty array, not
			// null. Rows added before an error remain.
			JSONArray lvArrayOfUsers = new JSONArray();
			ODBCAccess odbcAccess = new ODBCAccess();
			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
	        {
                odbcAccess.CreatePrepareStatement("SELECT communities.id,communities.name,communities.thirdParty,communities.creationTime,communities.deletionTime,communities.modificationTime,communities.tenantId " +
                		                          "FROM communities,tenants where tenants.name = ? AND communities.deletionTime = 0 AND tenants.id = communities.tenantId");
                odbcAccess.SetField(1, pTenantName);
                    
                // Select runs outside the try block, so only errors raised while stepping through
                // rows are caught below.
                ResultSet r = odbcAccess.Select();
                    
                try 
                {
                   Community community = null;

                   // Each row becomes one JSON object in database order, since the query has no
                   // ORDER BY.
                   while (r.next())
                   {
                      community = new Community();
                         
                      community.setId(r.getLong("id"));
                      community.setName(r.getString("name"));
                      community.setThirdParty(r.getInt("thirdParty"));
                      community.setCreationtime(r.getLong("creationTime"));
                      community.setDeletionTime(r.getLong("deletionTime"));
                      community.setModificationTime(r.getLong("modificationTime"));
                      community.setTenantId(r.getLong("tenantId"));

                   	  lvArrayOfUsers.put(community.toJSON());
                   }//while (r.next())
                 
                } 
                catch (SQLException e) 
                {
			       log.exception(e, "EXCEPTION: getAllCommunities");				 
				}
                
                // Reached both after success and after a caught SQLException, so the connection is
                // closed either way.
                odbcAccess.Disconnect();
                
            }//if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
          
			return lvArrayOfUsers;
			
		}//getAll()
		 	  

	
	
}//class Communities
