/*
 * Reads and renames rows of the detectedclusters table for one tenant through ODBCAccess. Each
 * call opens its own connection on RESTAPI.mODBCContext and disconnects in a finally block. The
 * read methods turn each row into a ConversationCloud, have createCloud parse its topPhrases
 * column, and collect each cloud's toJSON result in a JSONArray. Failures are logged and come back
 * as false or an empty array, never as an exception.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;

public class ConversationTopicManager
{
  /**
   * Renames one cluster and returns true only when the UPDATE reports at least one changed row. It
   * returns false when the connection fails, when no row matches both tenantId and id, or when a
   * statement throws. The finally block disconnects even after the return inside the try.
   */
  public static boolean updateConversationTopic(Long aTenantId, long detectedClusterId,String clusterName)
  {
      LoggerI log = Log5jImp.getInstance();
     log.debug("updateConversationTopic[%s]: id[%s] name[%s]  ", aTenantId.toString(),detectedClusterId,clusterName);
    ODBCAccess odbcAccess = new ODBCAccess();
    if(odbcAccess.ConnectToContext(RESTAPI.mODBCContext)){
      try  {
        String lvQuery = "UPDATE detectedclusters set clusterName = ? WHERE tenantId = ? AND id = ?";
        log.debug("updateConversationTopic[%s]:  query [%s] ", aTenantId.toString(),lvQuery);
        // SetField positions 1 to 3 follow the order of the ? marks: clusterName, tenantId, id.
        odbcAccess.CreatePrepareStatement(lvQuery);
        odbcAccess.SetField(1,clusterName);
        odbcAccess.SetField(2, aTenantId);
        odbcAccess.SetField(3, detectedClusterId); 
        if(odbcAccess.InsertUpdate() >= 1){
            return true;
        }
        else{
            return false;
        }
        
      } catch (Exception e) {
        log.exception(e, "LoadConversationTopics[%s]: - EXCEPTION select", aTenantId.toString());
      } finally {
        odbcAccess.Disconnect();
      }
    }
    return false;
  }

  // Load the most recent conversation topics of a tenant from the database.
  public static JSONArray loadConversationTopics(Long aTenantId)
  {
    // Returns at most the 100 newest clusters by topicDate. When the connection fails the array is
    // empty, never null. If reading fails partway, the array holds the rows read before the
    // exception.
    LoggerI log = Log5jImp.getInstance();
    log.debug("LoadConversationTopics[%s]: Load all conversation topics for tenant  ", aTenantId.toString());
    JSONArray mapOfClusters = new JSONArray();

    ODBCAccess odbcAccess = new ODBCAccess();
    if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
      try  {
          //only few recent clouds
        String lvQuery = "SELECT id,topPhrases,clusterName,topicDate FROM detectedclusters WHERE tenantId = ? order by topicDate DESC limit 100 ";
        log.debug("LoadConversationTopics[%s]:  query [%s] ", aTenantId.toString(),lvQuery);
        odbcAccess.CreatePrepareStatement(lvQuery);
        odbcAccess.SetField(1, aTenantId);
        ResultSet r = odbcAccess.Select();
        ConversationCloud lvTmpCloud = null;
        while (r.next()) {
            // A new cloud is built for each row, so no state carries over between rows. The tenant
            // id is set from the argument, not read from the row.
            lvTmpCloud = new ConversationCloud();
            lvTmpCloud.setTenantId(aTenantId);
            lvTmpCloud.setId(r.getLong("id"));
            lvTmpCloud.setName(r.getString("clusterName"));
            lvTmpCloud.createCloud(r.getString("topPhrases"));
            mapOfClusters.put(lvTmpCloud.toJSON());
           
        }
      } catch (Exception e) {
        log.exception(e, "LoadConversationTopics[%s]: - EXCEPTION select", aTenantId.toString());
      } finally {
        odbcAccess.Disconnect();
      }
    }
    return mapOfClusters;
  }
    /**
     * Returns an array with at most one element, because the query matches a single id and only
     * the first row is read. When no row matches, or the connection fails, the array is empty.
     */
    public static JSONArray getConversationTopics(Long aTenantId, Long aDetectedClusterId)
  {
    LoggerI log = Log5jImp.getInstance();
    log.debug("getConversationTopics[%s]: get conversation topics id[%s]  ", aTenantId.toString(),aDetectedClusterId.toString());
    JSONArray mapOfClusters = new JSONArray();

    ODBCAccess odbcAccess = new ODBCAccess();
    if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
      try  {
        String lvQuery = "SELECT id,topPhrases,clusterName FROM detectedclusters WHERE tenantId = ? AND id = ?";
        log.debug("getConversationTopics[%s]:  query [%s] ", aTenantId.toString(),lvQuery);
        odbcAccess.CreatePrepareStatement(lvQuery);
        odbcAccess.SetField(1, aTenantId);
        odbcAccess.SetField(2, aDetectedClusterId);
        ResultSet r = odbcAccess.Select();
        ConversationCloud lvTmpCloud = null;
        if (r.next()) {
            lvTmpCloud = new ConversationCloud();
            lvTmpCloud.setId(r.getLong("id"));
            lvTmpCloud.setName(r.getString("clusterName"));
            lvTmpCloud.createCloud(r.getString("topPhrases"));
            mapOfClusters.put(lvTmpCloud.toJSON());
           
        }
      } catch (Exception e) {
        log.exception(e, "getConversationTopics[%s]: - EXCEPTION select", aTenantId.toString());
      } finally {
        odbcAccess.Disconnect();
      }
    }
    return mapOfClusters;
  }
  
}
