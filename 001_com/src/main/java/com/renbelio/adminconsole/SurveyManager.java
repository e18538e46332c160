/*
 * Records one survey answer: handleSurveyRequest parses the JSON request into its fields, and
 * saveSurveyResult resolves the tenant and profile names to ids, then inserts a row into
 * surveyresults. Any failure ends as false: a missing or mistyped key, an unknown tenant or
 * profile, a connection error or a failed insert. Callers learn only whether the row was stored.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.UUID;

import org.json.JSONObject;

public class SurveyManager {
    public static boolean handleSurveyRequest(String jsonRequest) {
        LoggerI log = Log5jImp.getInstance();

        try {

            // getString and getInt throw JSONException when a key is absent or cannot be read as
            // that type, such as "score":"high". The catch below turns that into false.
            JSONObject lvMsgJSON = new JSONObject(jsonRequest);
            String tenantName = lvMsgJSON.getString("tenantName");
            String profileName = lvMsgJSON.getString("profileName");
            int fromMedia = lvMsgJSON.getInt("fromMedia");
            int score = lvMsgJSON.getInt("score");
            int templateId = lvMsgJSON.getInt("templateId");
            String itemId = lvMsgJSON.getString("itemId");
            String templateQuestion = lvMsgJSON.getString("templateQuestion");
            String templateAnswer = lvMsgJSON.getString("templateAnswer");

            return(saveSurveyResult(tenantName,profileName, fromMedia,itemId,score,templateId,templateQuestion,templateAnswer));

        } catch (Exception e) {
            log.exception(e, "EXCEPTION::handleSurveyRequest");
            return false;
        }
    }

    private static boolean saveSurveyResult(String tenantName, String profileName, int fromMedia, String itemId, int score, int templateId, String templateQuestion, String templateAnswer) {
        LoggerI log = Log5jImp.getInstance();

        try {
            ODBCAccess odbcAccess = new ODBCAccess();

            if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
                log.error("SurveyManager::saveSurveyResult Error connecting to the Database");
                return false;
            }
            try {
                Long tenantId = Tenants.getTenantId(tenantName);
                // A null and -1 both count as an unknown tenant. The same rule applies to the
                // profile, which is looked up within that tenant.
                if ((tenantId == null)|| (tenantId ==-1))
                    return false;

                Long profileId = Profiles.getProfileId(profileName,tenantId);

                if ((profileId == null)|| (profileId ==-1))
                    return false;


                String lvQuery = "INSERT into surveyresults(id,tenantId,profileId,fromMedia,itemId,score,templateId,templateQuestion,templateAnswer,creationTime)  values (?,?,?,?,?,?,?,?,?,?)";

                odbcAccess.CreatePrepareStatement(lvQuery);
                // Each result gets a fresh random UUID as its key, so repeated submissions of the
                // same answer are stored as separate rows.
                odbcAccess.SetField(1, UUID.randomUUID().toString());
                odbcAccess.SetField(2, tenantId);
                odbcAccess.SetField(3, profileId);
                odbcAccess.SetField(4, fromMedia);
                odbcAccess.SetField(5, itemId);
                odbcAccess.SetField(6, score);
                odbcAccess.SetField(7, templateId);
                odbcAccess.SetField(8, templateQuestion);
                odbcAccess.SetField(9, templateAnswer);
                // Creation time is stored in whole seconds, as in the statuses table.
                odbcAccess.SetField(10, Long.valueOf(System.currentTimeMillis() / 1000));

                int lvResult = odbcAccess.InsertUpdate();

                if (lvResult <= 0)
                    return false;
                else
                    return true;

            } catch (Exception e) {
                // The exception is logged without its details, and control falls through to the
                // final return false. The finally block disconnects on every path once a
                // connection was made.
                log.error("SurveyManager::saveSurveyResult EXCEPTION insert query");

            } finally {
                odbcAccess.Disconnect();
            }
        } catch (Exception e) {
            log.exception(e, "EXCEPTION::saveSurveyResult");
            return false;
        }
        return false;
    }
}
