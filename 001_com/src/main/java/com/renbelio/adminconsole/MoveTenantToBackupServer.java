/*
 * Restlet resource that lists a tenant's tenant_resources rows and switches which of two servers
 * is current for that tenant; the tenant is found from a partition id in the request path. Both
 * GET and POST turn the partition id into a tenant id through Tenants. GET then reads every row
 * for that tenant, while POST reads the type 2 row to pick the direction and rewrites
 * current_server. Every response, including the OPTIONS preflight, carries an
 * Access-Control-Allow-Origin header, and failures become a 400. The static database helpers each
 * open their own ODBCAccess connection on RESTAPI.mODBCContext and close it in a finally block.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URLDecoder;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class MoveTenantToBackupServer extends ServerResource {
    /**
     * Answers CORS preflight requests by allowing any origin and the three methods this resource
     * handles, and lets the browser cache the answer for 60 seconds; no status or body is set
     * here.
     */
    @Options
    public void doOptions(final Representation entity) 
    {
        // Set the CORS headers

        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Methods", "GET,POST,OPTIONS");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Headers", "Content-Type,Authorization");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Credentials", "true");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Max-Age", "60");
    }  
    
    @Get
    public void handleGet()
    {
        LoggerI    log = Log5jImp.getInstance();
      
        try
        {
            // The decoded text is parsed with Long.parseLong below, so non-numeric text throws
            // NumberFormatException, and the catch turns that into a 400.
            String    lvPartitionId = URLDecoder.decode ((String) getRequest().getAttributes().get("partitionId"), "UTF-8");

            log.debug("MoveTenantToBackupServer::HandleGet partitionId [%s]", lvPartitionId);

            JSONArray listOfResources = getTenantResourceLocations(Long.parseLong(lvPartitionId));

            // Null means the partition maps to no tenant or the database read failed. A tenant
            // with no rows yields an empty array and still gets a 200.
            if(listOfResources == null)
            {
                Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
                getResponse().setStatus(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST);
                return;
            }

            Representation rep  = new JsonRepresentation(listOfResources);
                        
            getResponse().setEntity(rep);

            Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
            getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
            return;
        }
        catch (Exception e)
        {
            log.exception(e,"EXCEPTION::MoveTenantToBackupServer ");

            Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
            getResponse().setStatus(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST);
            return;

        }
    }

    @Post
    public void accept(Representation entity)
    {
        LoggerI    log = Log5jImp.getInstance();
        
        try 
        {
            String    lvPartitionId = URLDecoder.decode ((String) getRequest().getAttributes().get("partitionId"), "UTF-8");

            String    lvDataCenterId = URLDecoder.decode ((String) getRequest().getAttributes().get("datacenterId"), "UTF-8");

            log.debug("MoveTenantToBackupServer::HandlePOST partitionId [%s] datacenterId [%s]", lvPartitionId, lvDataCenterId);

            // Only a true result returns 200 here. A false result or any exception falls through
            // to the 400 response after the catch.
            if(moveTenantToOtherLocation(Long.parseLong(lvPartitionId)))
            {
                Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
                getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
                return;
            }
        }
        catch (Exception e)
        {
            log.exception(e,"EXCEPTION::MoveTenantToBackupServer ");
        }

        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
        getResponse().setStatus(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST);
    }

    private JSONArray   getTenantResourceLocations(Long partitionId)
    {
        LoggerI    log = Log5jImp.getInstance();

        log.debug("MoveTenantToBackupServer::getTenantResourceLocations partitionID [%s] ", partitionId.toString());

        long tenantId = Tenants.getTenantIdFromFive9PartitionId(partitionId);

        // A tenant id of zero or below means the partition has no tenant.
        if(tenantId<= 0)
        {
            log.error("MoveTenantToBackupServer::getTenantResourceLocations partitionID [%s] NOT ASSOCIATED WITH ANY TENANT ", partitionId.toString());

            return null;
        }

        return getTenantResources(tenantId);
    }

    private boolean   moveTenantToOtherLocation(Long partitionId)
    {
        LoggerI    log = Log5jImp.getInstance();

        log.debug("MoveTenantToBackupServer::moveTenantToOtherLocation partitionID [%s] ", partitionId.toString());

        long tenantId = Tenants.getTenantIdFromFive9PartitionId(partitionId);

        if(tenantId<= 0)
        {
            log.error("MoveTenantToBackupServer::moveTenantToOtherLocation partitionID [%s] NOT ASSOCIATED WITH ANY TENANT ", partitionId.toString());

            return false;
        }

        // Null here means there is no type 2 row for the tenant or the query failed, and in either
        // case the move reports failure.
        SystemResource systemResource = getSystemResource(tenantId);

        if(systemResource == null)
        {
            return false;
        }

        // Switch to whichever server is not the current one
        if(systemResource.isCurrentLocation1Id())
        {
            // For example, if the type 2 row reports location 1 as current, toServerId 2 sets
            // current_server to resource_id_two. A second POST then takes the else branch and sets
            // it back to resource_id_one.
            return   updateSystemResourceCurrentServers(tenantId, 2);
        }
        else
        {
            return   updateSystemResourceCurrentServers(tenantId, 1);
        }

    }

    /**
     * Returns the first tenant_resources row with resource_type 2 for the tenant as a
     * SystemResource. It returns null when the connection fails, when no such row exists, or when
     * the query throws. The return inside the loop still runs the finally block, so every opened
     * connection is closed.
     */
    public static SystemResource getSystemResource(Long tenantId) 
    {
        LoggerI    log = Log5jImp.getInstance();
        
        log.debug("MoveTenantToBackupServer::getSystemResource [%s] ", tenantId.toString());

        ODBCAccess odbcAccess = new ODBCAccess();
        
        if(odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
        {
            try 
            {
                        
                String lvQuery = "SELECT resource_type,resource_id_one,resource_id_two, current_server from tenant_resources WHERE tenantId = ? AND resource_type = 2";    

                odbcAccess.CreatePrepareStatement(lvQuery);

                odbcAccess.SetField(1,tenantId);
                
                ResultSet r=  odbcAccess.Select();
                
                while(r.next())
                {
                    SystemResource systemResource = new SystemResource(tenantId,
                                                    r.getInt("current_server")        ,
                                                    r.getInt("resource_id_one")        ,
                                                    r.getInt("resource_id_two"),
                                                    r.getInt("resource_type"));
                                                    
                    return systemResource; 

                }
               
            } catch (Exception e) {
                
                log.exception(e,"EXCEPTION: getProfile");
            }
            finally
            {
                odbcAccess.Disconnect();
            }
        }
        
        return null;
    }

    /**
     * Sets current_server to resource_id_one when toServerId is 1, and to resource_id_two for any
     * other value. The WHERE clause has no resource_type filter, so every tenant_resources row of
     * the tenant is switched, not only the type 2 row that getSystemResource reads.
     */
    public static boolean updateSystemResourceCurrentServers(Long tenantId, int toServerId) 
    {
        LoggerI    log = Log5jImp.getInstance();
        
        log.debug("MoveTenantToBackupServer::updateSystemResourceCurrentServers [%s] toServerId[%d] ", tenantId.toString(), toServerId);

        ODBCAccess odbcAccess = new ODBCAccess();
        
        if(odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
        {
            try 
            {
                            
                String lvQuery ;

                if(toServerId == 1)
                {
                    lvQuery = "UPDATE tenant_resources SET current_server = resource_id_one WHERE tenantId = ?";    
                }
                else
                {
                    lvQuery = "UPDATE tenant_resources SET current_server = resource_id_two WHERE tenantId = ?";    
                }


                odbcAccess.CreatePrepareStatement(lvQuery);

                odbcAccess.SetField(1,tenantId);

                int lvResult =  odbcAccess.InsertUpdate();

                // A result of zero or below gives false. A failed connection or an exception also
                // ends in false through the return at the bottom.
                if(lvResult <= 0)
                {
                    return false;
                }
                else
                {
                    return true;
                }               
            } catch (Exception e) {
                
                log.exception(e,"EXCEPTION: getProfile");
            }
            finally
            {
                odbcAccess.Disconnect();
            }
        }
        
        return false;
    }

    /**
     * Builds a JSON array with one SystemResource.toJSON() entry for each tenant_resources row of
     * the tenant, in result-set order. A tenant with no rows gives an empty array. A failed
     * connection or a thrown exception gives null, which the GET handler reports as a 400.
     */
    public static JSONArray getTenantResources(Long tenantId) {
        LoggerI    log = Log5jImp.getInstance();
        
        log.debug("MoveTenantToBackupServer::getTenantResources [%s] ", tenantId.toString());

        ODBCAccess odbcAccess = new ODBCAccess();
        
        if(odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
        {
            try 
            {
                        
                String lvQuery = "SELECT resource_type,resource_id_one,resource_id_two, current_server from tenant_resources WHERE tenantId = ?";    

                odbcAccess.CreatePrepareStatement(lvQuery);

                odbcAccess.SetField(1,tenantId);
               
                ResultSet r=  odbcAccess.Select();
                
                JSONArray lvListOfTenantResources = new JSONArray();

                while(r.next())
                {
                    SystemResource systemResource = new SystemResource(tenantId,
                                                    r.getInt("current_server")        ,
                                                    r.getInt("resource_id_one")        ,
                                                    r.getInt("resource_id_two"),
                                                    r.getInt("resource_type"));
                    
                    lvListOfTenantResources.put(systemResource.toJSON());
                                                    
                }

                return lvListOfTenantResources;
            } catch (Exception e) {
                
                log.exception(e,"EXCEPTION: getProfile");
            }
            finally
            {
                odbcAccess.Disconnect();
            }
        }
        
        return null;
    }
    
    
}
