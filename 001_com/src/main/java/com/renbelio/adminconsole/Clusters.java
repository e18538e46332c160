/*
 * Reads and writes rows of the clusters table for the REST admin console, each call scoped to one
 * tenant. Each static method creates its own ODBCAccess, connects to RESTAPI.mODBCContext,
 * prepares one statement, binds parameters by 1-based position, runs it and disconnects, so no
 * connection or state is shared between calls. Reads join clusters to tenants by tenant name and
 * keep only rows whose deletionTime is 0, and writes stamp times in epoch seconds. Deletion is
 * soft: a row is not removed, only given a non-zero deletionTime, which then hides it from both
 * reads.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

public class Clusters 
{

	
	
	// UTILITY Functions
	
	
	/**
	 * 
	 * @param pTenantName
	 * @return JSONArray with all clusters for a tenant
	 */
	public static JSONArray getTenantsClusters(String pTenantName)
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("getTenantsClusters() From Database [%s]", pTenantName);
		
		// Created before connecting, so a failed connection returns an empty array rather than
		// null.
		JSONArray lvArrayOfUsers = new JSONArray();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
        {
			try 
			{

			    // The tenant is matched by name through the join on tenants.id =
			    // clusters.tenantId, and clusters with a non-zero deletionTime are left out.
			    odbcAccess.CreatePrepareStatement("SELECT clusters.id,clusters.name,clusters.tag,clusters.classification,clusters.creationTime,clusters.deletionTime,clusters.modificationTime,clusters.tenantId " +
			    		                          "FROM clusters,tenants where tenants.name = ? AND clusters.deletionTime = 0 AND tenants.id = clusters.tenantId");
			    odbcAccess.SetField(1, pTenantName);
			    
                ResultSet r = odbcAccess.Select();
                
                Cluster cluster = null;
                
                // Each row becomes a Cluster whose toJSON() result is appended; if an exception
                // occurs midway it is logged, and the rows already appended are still returned.
                while (r.next())
                {
                	cluster = new Cluster();
                	
                	cluster.setId(r.getLong("id"));
                	cluster.setName(r.getString("name"));
                	cluster.setTag(r.getString("tag"));
                	cluster.setClassification(r.getString("classification"));
                	cluster.setCreationTime(r.getLong("creationTime"));
                    cluster.setDeletionTime(r.getLong("deletionTime"));
                    cluster.setModificationTime(r.getLong("modificationTime"));
                	cluster.setTenantId(r.getLong("tenantId"));

                	lvArrayOfUsers.put(cluster.toJSON());
                }
             } 
			catch (Exception e) 
             {
				 log.exception(e, "EXCEPTION: getTenantsClusters");				 
			 }
			finally
			{
				// Runs on both the normal and the exception path, so the connection is released
				// either way.
				odbcAccess.Disconnect();
			}
       }
       return lvArrayOfUsers;
	}
	
	
	
	/**
	 * 
	 * @param tenantName
	 * @param name
	 * @return JSONArray with the cluster, or null if not found
	 */
	public static JSONArray getCluster(String tenantName,String name)
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("getCluster() From Database tenant [%s]  name [%s]", tenantName,name);
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
		   try 
		   {
			   odbcAccess.CreatePrepareStatement("SELECT clusters.id,clusters.name,clusters.tag,clusters.classification,clusters.creationTime,clusters.deletionTime,clusters.modificationTime,clusters.tenantId " +
			    		                          "FROM clusters,tenants where clusters.name = ? AND tenants.name = ? AND clusters.deletionTime = 0 AND tenants.id = clusters.tenantId");
			   
                odbcAccess.SetField(1, name);
                odbcAccess.SetField(2, tenantName);

                ResultSet r = odbcAccess.Select();
                
                // No matching active cluster gives null, and the finally block still disconnects
                // on this early return.
                if (!r.next())
                	return null;
                

                // Only the first row is read, so if several active clusters in the tenant share
                // the name, the array holds just one of them and the rest are ignored.
                JSONArray lvArrayOfClusters = new JSONArray();
                
                Cluster cluster = new Cluster();
 
                cluster.setId(r.getLong("id"));
            	cluster.setName(r.getString("name"));
            	cluster.setTag(r.getString("tag"));
            	cluster.setClassification(r.getString("classification"));
            	cluster.setCreationTime(r.getLong("creationTime"));
                cluster.setDeletionTime(r.getLong("deletionTime"));
                cluster.setModificationTime(r.getLong("modificationTime"));
            	cluster.setTenantId(r.getLong("tenantId"));
                
                
        		lvArrayOfClusters.put(cluster.toJSON());
        		
        		odbcAccess.Disconnect();
        		
        		
        		return lvArrayOfClusters;
             } 
           catch (SQLException e) 
           {
			   log.exception(e, "EXCEPTION: getCluster");				 
		   } 
           finally
		   {
		       odbcAccess.Disconnect();
		   }
       }
       // Reached when the connection fails or a SQLException was logged, and callers get the same
       // null as for a cluster that was not found.
       return null;
	}
	
	
	/**
	 * 
	 * @param name
	 * @param tag
	 * @param classification
	 * @param tenantId
	 * @return true if the cluster was created
	 */
	 public static boolean createCluster(String name,String tag,String classification,Long tenantId)
	 {
		 
		LoggerI log = Log5jImp.getInstance();
			
		log.debug("createCluster() Database");
		// A tenantId of -1 is treated as not set; a missing name or that value returns false
		// without touching the database.
		if (name == null ||  tenantId == -1)
		{
			log.debug("ERROR: createCluster() Name and tenantId are mandatory");
			return false;
		}
		
		// Determine which values are null so we can initialise with zero length string
		String lvTAG = null;
		String lvCLASSIFICATION = null;
		
		if(tag==null)
			lvTAG = "";
		else
			lvTAG = tag;
		
		if(classification==null)
			lvCLASSIFICATION = "";
		else
			lvCLASSIFICATION = classification;
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
                
        	// Epoch seconds, so 1700000000123 ms divided by 1000L truncates to 1700000000; the
        	// same value is bound as both creationTime and modificationTime.
        	Long lvNow = System.currentTimeMillis() / 1000L;
            

            // deletionTime is not in the column list, so its value comes from the table's
            // definition, and the reads above only return the row if that value is 0.
            odbcAccess.CreatePrepareStatement("INSERT INTO clusters (name,tag,classification,creationTime,modificationTime,tenantId) VALUES (?,?,?,?,?,?)");
            odbcAccess.SetField(1, name);
            odbcAccess.SetField(2, lvTAG);
            odbcAccess.SetField(3, lvCLASSIFICATION);
            odbcAccess.SetField(4, lvNow);
            odbcAccess.SetField(5, lvNow);
            odbcAccess.SetField(6, tenantId);
            

            int lvResult = odbcAccess.InsertUpdate();
            odbcAccess.Disconnect();
            // Fewer than one affected row reported by InsertUpdate counts as failure.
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
	  * @param tenantName
	  * @param id
	  * @param name
	  * @param tag
	  * @param classification
	  * @return true if the cluster was updated
	  */
	  public static boolean updateCluster(String tenantName,String id,String name,String tag,String classification)
	  {
		  
		LoggerI log = Log5jImp.getInstance();
			
		log.debug("updateCluster() Database");
		if (id == null ||  name == null)
		{
			log.debug("ERROR: updateCluster() id and name are mandatory");
			return false;
		}
		
		// The tenant id is looked up by name before connecting and bound into the WHERE clause, so
		// an id that belongs to another tenant matches no row and the method returns false.
		Long lvTenantId = Tenants.getTenantId(tenantName);
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
                
        	Long lvNow = System.currentTimeMillis() / 1000L;
            

            // Unlike createCluster, tag and classification are bound as given, and the WHERE has
            // no deletionTime condition, so a cluster already marked deleted can still be changed.
            odbcAccess.CreatePrepareStatement("UPDATE clusters set name = ? ,tag= ?, classification = ?, modificationTime = ? WHERE id = ? AND tenantId = ?");
            odbcAccess.SetField(1, name);
            odbcAccess.SetField(2, tag);
            odbcAccess.SetField(3, classification);
            odbcAccess.SetField(4, lvNow);
            odbcAccess.SetField(5, id);
            odbcAccess.SetField(6, lvTenantId);
            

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
	 * Marks a cluster as deleted.
	 * @return true if the cluster was marked as deleted
	 */
	public static boolean deleteCluster(String tenantName, String name)
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("deleteCluster() Database [%s] [%s]",tenantName,name);
		
		// Resolves the tenant by name the same way as updateCluster; the tenant id scopes the name
		// match below.
		Long lvTenantId = Tenants.getTenantId(tenantName);
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
			Long lvNow = System.currentTimeMillis() / 1000L;
			// The deletionTime = 0 condition means a second delete of the same name matches
			// nothing and returns false. Every active cluster in the tenant with this name is
			// marked, not just one.
			odbcAccess.CreatePrepareStatement("UPDATE clusters set deletionTime = ? WHERE name = ? AND tenantId = ? AND deletionTime = 0");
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
}
