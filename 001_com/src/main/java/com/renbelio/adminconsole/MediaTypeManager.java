/*
 * Loads every row of the mediatypes table as MediaType JSON objects. It connects through
 * RESTAPI.mODBCContext and selects. It always disconnects in finally and returns an empty array
 * when no connection can be made.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

public class MediaTypeManager {

    public static JSONArray getAllMediaTypes(){
        LoggerI log = Log5jImp.getInstance();
        
        log.debug("MediaTypeManager::getAllMediaTypes");

        JSONArray lvArrayOfUsers = new JSONArray();

        ODBCAccess odbcAccess = new ODBCAccess();
		
        if(odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
        {
            odbcAccess.CreatePrepareStatement("SELECT id,type,icon,url FROM mediatypes");

            ResultSet r=  odbcAccess.Select();

            try{
                // An SQLException ends the loop early, and the rows read before it are still
                // returned.
                while(r.next())
                {
                    MediaType mediatype = new MediaType(r.getInt("id"),r.getString("type"), r.getString("icon"), r.getString("url"));
					lvArrayOfUsers.put(mediatype.toJSON());
                }
            }
            catch(SQLException e)
            {
                log.exception(e,"EXCEPTION: getAll  statuses");
            }
            finally
            {
                // Runs whether or not the loop threw, so the connection is always released once it
                // was opened.
                odbcAccess.Disconnect();
            }
        }

        return lvArrayOfUsers;
    }
}
