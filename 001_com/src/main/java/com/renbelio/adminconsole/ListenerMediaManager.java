/*
 * Reads rows of the listenersmedia table through ODBCAccess and returns them as a JSONArray of
 * ListenerMedia JSON objects, either for all listeners or for one. Both methods follow the same
 * order: connect with RESTAPI.mODBCContext, prepare the statement, bind any parameter, select,
 * walk the rows, then disconnect in a finally block. If the connection cannot be made, the array
 * comes back empty.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

public class ListenerMediaManager {

    public static JSONArray getAll(){
        LoggerI log = Log5jImp.getInstance();
        
        log.debug("ListenerMediaManager::getAll");

        JSONArray lvArrayOfUsers = new JSONArray();

        ODBCAccess odbcAccess = new ODBCAccess();
		
        // When ConnectToContext returns false, no query runs and the empty array is returned.
        if(odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
        {
            odbcAccess.CreatePrepareStatement("SELECT listenerId,mediaTypeId FROM listenersmedia");

            ResultSet r=  odbcAccess.Select();

            // An SQLException stops the loop, but the rows already added stay in the array, which
            // is still returned.
            try{
                while(r.next())
                {
                    ListenerMedia listener = new ListenerMedia(r.getInt("listenerId"),r.getInt("mediaTypeId"));
                     
                    lvArrayOfUsers.put(listener.toJSON());
                }
            }
            catch(SQLException e)
            {
                log.exception(e,"EXCEPTION:   ListenerMediaManager::getAll");
            }
            finally
            {
                // Disconnect sits in finally so the connection is released whether or not reading
                // the rows throws.
                odbcAccess.Disconnect();
            }
        }

        return lvArrayOfUsers;
    }
    
    public static JSONArray getAllForListener( int listenerId){
        LoggerI log = Log5jImp.getInstance();
        
        log.debug("ListenerMediaManager::getAll");

        JSONArray lvArrayOfUsers = new JSONArray();

        ODBCAccess odbcAccess = new ODBCAccess();
		
        if(odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
        {
            odbcAccess.CreatePrepareStatement("SELECT mediaTypeId FROM listenersmedia WHERE listenerId = ?");

            // Binds listenerId to the first placeholder; parameter positions start at 1.
            odbcAccess.SetField(1,listenerId);
            
            ResultSet r=  odbcAccess.Select();

            try{
                while(r.next())
                {
                    // The listener id comes from the argument because this query selects only
                    // mediaTypeId.
                    ListenerMedia listener = new ListenerMedia(listenerId,r.getInt("mediaTypeId"));
                    
                    lvArrayOfUsers.put(listener.toJSON());
                }
            }
            catch(SQLException e)
            {
                log.exception(e,"EXCEPTION:   getAllForListener::getAll");
            }
            finally
            {
                odbcAccess.Disconnect();
            }
        }

        return lvArrayOfUsers;
    }
}
