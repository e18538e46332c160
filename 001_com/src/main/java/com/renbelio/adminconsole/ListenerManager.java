/*
 * Reads each listener whose deletionTime is 0 from listenerssupported and returns them as a JSON
 * array, attaching each one's media types from ListenerMediaManager. The finally block disconnects
 * whether or not reading rows fails, and a failed connection yields an empty array.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

/**
 * Manager class for listeners
 */
public class ListenerManager {

    public static JSONArray getAllListeners() {
        LoggerI log = Log5jImp.getInstance();
        log.debug("ListenerManager::getAllListeners");

        JSONArray lvArrayOfUsers = new JSONArray();
        ODBCAccess odbcAccess = new ODBCAccess();
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

            odbcAccess.CreatePrepareStatement("SELECT id,name,icon FROM listenerssupported WHERE deletionTime = 0");

            ResultSet r = odbcAccess.Select();
            try{
            while (r.next()) {
                Listener listener = new Listener(r.getInt("id"), r.getString("name"), r.getString("icon"));
                // One extra media lookup runs per listener row while this result set is still
                // open.
                listener.setMediatypes(ListenerMediaManager.getAllForListener(listener.getId()));
                lvArrayOfUsers.put(listener.toJSON());
            }
            }catch(SQLException e) {
                log.exception(e, "EXCEPTION:   getAllListeners");
            } finally {
                odbcAccess.Disconnect();
            }
        }
        return lvArrayOfUsers;
    }


}
