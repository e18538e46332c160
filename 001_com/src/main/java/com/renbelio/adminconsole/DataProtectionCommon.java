/*
 * Base Restlet resource for per-tenant redaction rules, each a regular expression plus a masking
 * character, and their links to profiles in profiles_x_redaction_rules. The SQL text is exposed
 * through instance getters. The instance helpers open a fresh ODBCAccess connection per call, bind
 * values in list order and disconnect in finally. The static helpers turn a posted form into a
 * DataProtectionRuleInfo and read profile-rule links. Most errors are logged and turned into
 * empty, null, 0 or -1 results rather than thrown.
 */
package com.renbelio.adminconsole;

import com.renbelio.adminconsole.utils.QueryHelper;
import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.representation.Representation;
import org.restlet.resource.ServerResource;

public class DataProtectionCommon extends ServerResource {

    /**
     * The left join returns one row per rule-profile link, plus a row with a null profileId for a
     * rule that has no profiles. The same rule can therefore appear on several rows.
     */
    private static final String SELECT_DATA_PROTECTION_RULES = "select r.ruleId, r.maskingChar, r.regEx, r.ruleName, p.profileId from redaction_rules r left join profiles_x_redaction_rules p on r.tenantId = p.tenantId and r.ruleId = p.ruleId where r.tenantId = ?";
    private static final String SELECT_DATA_PROTECTION_RULE = "select r.ruleId, r.maskingChar, r.regEx, r.ruleName, p.profileId from redaction_rules r left join profiles_x_redaction_rules p on r.tenantId = p.tenantId and r.ruleId = p.ruleId where r.tenantId = ? and r.ruleId = ?";
    private static final String INSERT_DATA_PROTECTION_RULE = "insert into redaction_rules (tenantId, ruleName, regEx, maskingChar) values (?, ?, ?, ?)";
    /**
     * Values bound to this statement must come in this order: ruleName, regEx, maskingChar,
     * tenantId, ruleId.
     */
    private static final String UPDATE_DATA_PROTECTION_RULE = "update redaction_rules set ruleName=?, regEx=?, maskingChar=?where tenantId = ? and ruleId = ?";
    private static final String DELETE_DATA_PROTECTION_RULE = "delete from redaction_rules where tenantId = ? and ruleId = ?";

    /**
     * NAME, REGEX, MASKING_CHAR, PROFILE_ID and RULE_ID double as ResultSet column labels in the
     * queries of this class.
     */
    public static final String RULE_ID = "ruleId";
    public static final String TENANT_ID = "tenantId";
    public static final String NAME = "ruleName";
    public static final String REGEX = "regEx";
    public static final String MASKING_CHAR = "maskingChar";
    public static final String PROFILE_ID = "profileId";
    public static final String PROFILE_IDS = "profileIds";


    public String getSelectDataProtectionRules() {
        return SELECT_DATA_PROTECTION_RULES;
    }

    public String getSelectDataProtectionRule() {
        return SELECT_DATA_PROTECTION_RULE;
    }

    public String getInsertDataProtectionRule() {
        return INSERT_DATA_PROTECTION_RULE;
    }

    public String getUpdateDataProtectionRule() {
        return UPDATE_DATA_PROTECTION_RULE;
    }

    public String getDeleteDataProtectionRule() {
        return DELETE_DATA_PROTECTION_RULE;
    }

    /**
     * Returns an empty list when the connection fails; the early return still runs the finally
     * Disconnect. If reading fails partway, the list holds the rules read before the exception.
     * Profile links are not queried, so each rule's profile list stays empty.
     */
    public ArrayList<DataProtectionRuleInfo> getSystemRules() {
        LoggerI log = Log5jImp.getInstance();
        log.debug(" GetSystemRules ");
        ArrayList<DataProtectionRuleInfo> lvRes = new ArrayList<>();
        ODBCAccess odbcAccess = new ODBCAccess();
        try {
            // connect to DB
            if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
                return lvRes;
            }
            DataProtectionRuleInfo rule = null;
            // system rules are stored under tenant id -1
            odbcAccess.CreatePrepareStatement ("SELECT * FROM redaction_rules WHERE tenantid = -1");
            ResultSet r = odbcAccess.Select();
            while (r.next()) {
                rule = new DataProtectionRuleInfo(r.getLong("ruleId"), -1L, r.getString(NAME), r.getString(REGEX), r.getString(MASKING_CHAR) );
                lvRes.add(rule);
            }
        } catch (Exception e) {
            log.exception(e, "Exception ");
        } finally {
            odbcAccess.Disconnect();
        }
        return lvRes;
    }

    /**
     * Collapses the joined rows into one rule. The first row creates it, and each row with
     * profileId > 0 adds that profile. getLong returns 0 for SQL NULL, so the null profileId of an
     * unlinked rule adds nothing. For example, rule 7 linked to profiles 3 and 5 gives two rows
     * and one rule with profileIds [3, 5]. The result is null when no row matches or the
     * connection fails.
     */
    public DataProtectionRuleInfo getDataProtectionRuleInfo(Long tenantId, Long ruleId) {
        LoggerI log = Log5jImp.getInstance();
        DataProtectionRuleInfo rule = null;
        ODBCAccess odbcAccess = new ODBCAccess();
        if(odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
            try {
                odbcAccess.CreatePrepareStatement(getSelectDataProtectionRule());
                odbcAccess.SetField(1, tenantId);
                odbcAccess.SetField(2, ruleId);
                ResultSet r = odbcAccess.Select();
                while (r.next()) {
                    if (rule == null) {
                        rule = new DataProtectionRuleInfo(ruleId, tenantId, r.getString(NAME), r.getString(REGEX), r.getString(MASKING_CHAR));
                    }
                    Long profileId = r.getLong(PROFILE_ID);
                    if (profileId > 0) {
                        rule.addProfileId(profileId);
                    }
                }
            } catch (SQLException e) {
                log.exception(e, "EXCEPTION: getDataProtectionRuleInfo");
            } finally {
                odbcAccess.Disconnect();
            }
        }
        return rule;
    }


    /**
     * getInt returns 0 for SQL NULL, so wasNull separates a stored 0 from a missing value. A
     * SQLException also yields null.
     */
    public Integer getIntOrNull(ResultSet rs, String key) {
        LoggerI log = Log5jImp.getInstance();
        try {
            int nValue = rs.getInt(key);
            return rs.wasNull() ? null : nValue;
        } catch (SQLException e) {
            log.exception(e, "EXCEPTION: getIntOrNull");
            return null;
        }
    }

    /**
     * Deletes a file from the disk given it's name.
     * @param filename
     * @return True - file is successfully deleted. False - errors occurred during delete.
     */
    public Boolean deleteFile(String filename) {
        LoggerI log = Log5jImp.getInstance();
        try {
            File file = new File(filename);
            // File.delete also returns false when the file does not exist, so a false result does
            // not always mean an error.
            return file.delete();
        } catch (Exception e) {
            log.exception(e, "EXCEPTION: deleteFile");
            return false;
        }
    }

    /**
     * Checks if a file exists on disk.
     * @param filename
     * @return True - the file exists. False - no such file.
     */
    public Boolean fileExists(String filename) {
        LoggerI log = Log5jImp.getInstance();
        try {
            return new File(filename).exists();
        } catch (Exception e) {
            log.exception(e, "EXCEPTION: fileExists");
            return false;
        }
    }

    /**
     * Binds every value as a String through toString, at positions 1 to n in list order. For
     * example, [name, regex, mask, 12, 7] fills UPDATE_DATA_PROTECTION_RULE. It returns the
     * changed-row count, or 0 when the connection fails or the inner try throws, including a
     * NullPointerException from a null element. It returns -1 only when something outside the
     * inner try throws.
     */
    public int executeQuery(String query, List values) {
        LoggerI log = Log5jImp.getInstance();
        try {
            ODBCAccess odbcAccess = new ODBCAccess();
            int result = 0;
            if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
                try {
                    odbcAccess.CreatePrepareStatement(query);
                    for (int x = 0; x < values.size(); x++) {
                        odbcAccess.SetField((x + 1), values.get(x).toString());
                    }
                    result = odbcAccess.InsertUpdate();

                } catch (Exception e) {
                    log.exception(e, "EXCEPTION: executeQuery");

                } finally {
                    odbcAccess.Disconnect();
                }
            }
            return result;
        } catch (Exception e) {
            log.exception(e, "EXCEPTION: executeQuery");
            return -1;
        }
    }

    /**
     * Runs an insert and returns the generated key, or -1 when the connection fails or any step
     * throws.
     */
    public Long executeQueryGetId(String query, List values) {
        LoggerI log = Log5jImp.getInstance();
        try {
            ODBCAccess odbcAccess = new ODBCAccess();
            Long result = -1L;
            if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
                try {
                    odbcAccess.CreatePrepareStatement(query);
                    for (int x = 0; x < values.size(); x++) {
                        odbcAccess.SetField((x + 1), values.get(x).toString());
                    }
                    odbcAccess.InsertUpdate();
                    // MySQL's last_insert_id() is per connection, so it must run on the same
                    // connection as the insert. The alias ruleId lets the RULE_ID label read it.
                    ResultSet r = odbcAccess.Select("select last_insert_id() as ruleId");
                    while (r.next()) {
                        result = r.getLong(RULE_ID);
                    }

                } catch (Exception e) {
                    log.exception(e, "EXCEPTION: executeQuery");

                } finally {
                    odbcAccess.Disconnect();
                }
            }
            return result;
        } catch (Exception e) {
            log.exception(e, "EXCEPTION: executeQuery");
            return -1L;
        }
    }

    /**
     * Builds a rule from a URL-encoded form body. It recognises rule_id, name, reg_ex and
     * masking_char in any letter case. Missing fields stay 0 or empty, and the new rule has an
     * empty profile list. getFirstValue is used, so a repeated field keeps its first value. reg_ex
     * and masking_char are URL-decoded once more after form parsing; for example, a body value
     * %255Cd becomes %5Cd and then \d. A non-numeric rule_id makes Long.parseLong throw out of
     * this method.
     */
    public static DataProtectionRuleInfo getDataProtectionRuleInfo(Representation entity, Long tenantId) {
        LoggerI log = Log5jImp.getInstance();
        Form postForm = new Form(entity);
        JSONObject attributeJSON = null;
        DataProtectionRuleInfo dataProtectionRuleInfo = null;

        log.debug("%s", postForm);

        Long ruleId = 0L;
        String name = "";
        String reg = "";
        String mask = "";

        if (postForm != null) {
            for (Parameter parameter : postForm) {
                log.debug("Param Name: %s", parameter.getName().toString());
                //Get the data from post.
                if (parameter.getName().compareToIgnoreCase("rule_id") == 0){
                    ruleId = Long.parseLong(postForm.getFirstValue("rule_id", true));
                }
                if (parameter.getName().compareToIgnoreCase("name") == 0){
                    name = postForm.getFirstValue("name", true);
                }
                if (parameter.getName().compareToIgnoreCase("reg_ex") == 0){
                    try {
                        reg = URLDecoder.decode(postForm.getFirstValue("reg_ex", true), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        log.exception(e, "Exception parsing REG_EX");
                    }
                }
                if (parameter.getName().compareToIgnoreCase("masking_char") == 0){
                    try {
                        mask = URLDecoder.decode(postForm.getFirstValue("masking_char", true), "UTF-8");
                        log.debug("MAS CHAR IS %s", mask);
                    } catch (UnsupportedEncodingException e) {
                        log.exception(e, "Exception parsing REG_EX");
                    }
                }
            }
            dataProtectionRuleInfo = new DataProtectionRuleInfo(ruleId,tenantId,name,reg,mask);
        }
        return dataProtectionRuleInfo;
    }

    /**
     * Returns the rule ids linked to one profile, as strings. The array is empty when none are
     * linked, and the result is null when the connection fails or reading throws.
     */
    public static JSONArray getProfilesRules (Long tenantId, Long profileId) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("Tenants::getProfilesRuless [%s]", profileId.toString());
        ODBCAccess odbcAccess = new ODBCAccess();

        // connect to DB
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
            odbcAccess.CreatePrepareStatement("SELECT ruleId FROM profiles_x_redaction_rules WHERE tenantId = ? AND profileId = ?");
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, profileId);
            ResultSet r = odbcAccess.Select();
            try {
                JSONArray listOfAllAttributeJSON = new JSONArray();
                while (r.next()) {
                    listOfAllAttributeJSON.put(r.getString("ruleId"));
                }
                return listOfAllAttributeJSON;
            } catch (Exception e) {
                log.exception(e, "EXCEPTION: getProfilesRuless");

            } finally {
                odbcAccess.Disconnect();
            }
        }
        return null;
    }

    public static Map<Long, JSONArray> getTenantProfilesRules (Long tenantId) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("Tenants::getTenantProfilesRules [%s]", tenantId.toString());
        // Delegates to QueryHelper.getRelatedObjectsMap, passing the profileId column label, the
        // tenant id and a row mapper that returns ruleId as a string.
        return QueryHelper.getRelatedObjectsMap("SELECT profileId, ruleId FROM profiles_x_redaction_rules WHERE tenantId = ?", PROFILE_ID, tenantId, rs -> rs.getString("ruleId"));
    }

    /**
     * These three readers return "", 0 or 0L when the key is missing or has the wrong type.
     * Callers cannot tell such a fallback from a stored empty or zero value.
     */
    private static String getJSONstring(JSONObject attribute, String key) {
        LoggerI log = Log5jImp.getInstance();
        try {
            return attribute.getString(key);
        } catch (Exception e) {
            log.exception(e, "EXCEPTION: getJSONstring");
            return "";
        }
    }
    private static Integer getJSONint(JSONObject attribute, String key) {
        LoggerI log = Log5jImp.getInstance();
        try {
            return attribute.getInt(key);
        } catch (Exception e) {
            log.exception(e, "EXCEPTION: getJSONint");
            return 0;
        }
    }

    private static Long getJSONlong(JSONObject attribute, String key) {
        LoggerI log = Log5jImp.getInstance();
        try {
            return attribute.getLong(key);
        } catch (Exception e) {
            log.exception(e, "EXCEPTION: getJSONlong");
            return 0L;
        }
    }

}
