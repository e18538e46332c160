/*
 * Returns every row of the `time_zones` table as JSON wrapped in a `JSONResponse` of type
 * `MSG_GET_TIMEZONES`, and answers OPTIONS preflight with CORS headers. `getTimezones` opens a
 * fresh ODBC connection on each request, maps each row through `SCIMTimezone`, and returns null
 * when the query could not run. `handleGet` turns that null into `RESULT_EMPTY` and a non-null
 * array into `RESULT_SUCCESS`. The HTTP status is 200 either way.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.ServerResource;

public class TimezoneResource extends ServerResource {
    
 
	/**
	 * Preflight answer: any origin, GET/POST/OPTIONS, `Content-Type` and `Authorization` headers,
	 * credentials allowed, and the result may be cached for 60 seconds.
	 */
	@Options
	public void doOptions(Representation entity) {
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Methods", "GET,POST,OPTIONS");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Headers", "Content-Type,Authorization");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Credentials", "true");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Max-Age", "60");
		return;
	}

	@Get
    public void handleGet() 
    {
			LoggerI log=Log5jImp.getInstance();
			log.debug("TimezoneResource:  HandleGet Returning all timezones");
			 
			JSONArray lvArrayOfTimezones = getTimezones();
			JSONResponse lvResponse = new JSONResponse();
       		lvResponse.setMsgType(JSONResponse.MSG_GET_TIMEZONES);
       
        	// Null means a connection or query failure, not zero rows. An empty table yields an
        	// empty array and still reports `RESULT_SUCCESS`.
        	if (lvArrayOfTimezones == null) {
				lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
        	}
        	else  {
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
        		lvResponse.setmJSArray(lvArrayOfTimezones);
        	}
			Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
     		// Also sent for `RESULT_EMPTY`, so clients must read the status inside the JSON body
     		// to detect a failure.
     		getResponse().setStatus(Status.SUCCESS_OK);
			Representation rep = new JsonRepresentation(lvResponse.toJSON());
				
			// Set the response's entity.
			getResponse().setEntity(rep);

     		return;
    }
    

	
	 
    /**
     * Builds one JSON object per row from `id`, `time_zone` and `zone_data`. Returns null if the
     * connection cannot be opened, if an `SQLException` occurs while reading, or if any other
     * exception escapes.
     */
    private JSONArray getTimezones() {
    		LoggerI log=Log5jImp.getInstance();
    		try {
		 
       		ODBCAccess odbcAccess = new ODBCAccess();
       		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
       			
       			// With no WHERE or ORDER BY, all rows come back in whatever order the database
       			// returns them.
       			odbcAccess.CreatePrepareStatement("SELECT id, time_zone, zone_data FROM time_zones ");
        		
       			ResultSet r = odbcAccess.Select();
        		   try {
            			JSONArray lvArrayOfUsers = new JSONArray();
            			while (r.next()) {

            				SCIMTimezone timezone = new SCIMTimezone(r.getInt("id"), r.getString("time_zone"), r.getString("zone_data"));  
            				lvArrayOfUsers.put(timezone.toJSON());
            			}
            			// The finally block below still runs `Disconnect` before this value is
            			// returned.
            			return lvArrayOfUsers;
        		    }
           		    catch (SQLException e) {
           		    		 log.exception(e,"EXCEPTION: getTimezones DB");
           		    		
           		    }
           		    finally {
           	       	     // Runs both after a successful read and after an `SQLException`. In the
           	       	     // second case control then falls through to the null return.
           	       	     odbcAccess.Disconnect();            
           		    }
       		}
       		// Reached when `ConnectToContext` fails or after a caught `SQLException`.
       		return null;   		
    		} catch (Exception e) {
    	    	 log.exception(e,"EXCEPTION::getTimezones ");
    	    	 return null;
    		}
    		
    		
    }
}
