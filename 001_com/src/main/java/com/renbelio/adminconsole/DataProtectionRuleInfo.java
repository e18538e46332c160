/*
 * Bean for one redaction rule: its id, owning tenant, name, regular expression, masking character
 * and linked profile ids. @XmlRootElement lets JAXB bind it. toJSON emits snake_case keys, and
 * reg_ex and masking_char match the form fields that DataProtectionCommon reads.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

import org.json.JSONObject;

@XmlRootElement
public class DataProtectionRuleInfo{
    private Long id;
    private Long tenantId;
    private String name;
    private String regEx;
    private String maskingChar;
    private ArrayList<Long> profileIds;

    /**
     * This constructor leaves profileIds null, unlike the five-argument one, which creates an
     * empty list.
     */
    public DataProtectionRuleInfo() {
    }

    public DataProtectionRuleInfo(Long id, Long tenantId, String name, String regEx,
                              String maskingChar) {
        this.id = id;
        this.tenantId = tenantId;
        this.name = name;
        this.regEx = regEx;
        this.maskingChar = maskingChar;
        this.profileIds = new ArrayList<>();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegEx() {
        return regEx;
    }

    public void setRegEx(String regEx) {
        this.regEx = regEx;
    }

    public String getMaskingChar() {
        return maskingChar;
    }
    /**
     * Unlike the constructor, which stores the masking character as given, this setter URL-decodes
     * it. A value of %2A is stored as *, and + becomes a space. If the charset were unsupported,
     * the old value would stay.
     */
    public void setMaskingChar(String maskingChar) {
       try {
           this.maskingChar = URLDecoder.decode(maskingChar, "UTF-8");
       }
        catch (UnsupportedEncodingException e){
        }
    }

    /**
     * Appends the given id to profileIds. This requires a non-null list, which exists after the
     * five-argument constructor or after setProfileIds with a list.
     */
    public void addProfileId(Long ruleId) {
        this.profileIds.add(ruleId);
    }

    public ArrayList<Long> getProfileIds() {
        return profileIds;
    }

    public void setProfileIds(ArrayList<Long> profileIds) {
        this.profileIds = profileIds;

    }

    /**
     * Returns null instead of throwing if building the object fails. org.json wraps the profileIds
     * list as a JSON array.
     */
    public JSONObject toJSON() {
        LoggerI log = Log5jImp.getInstance();
        try {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("id", id);
            jsonobj.put("tenant_id", tenantId);
            jsonobj.put("name", name);
            jsonobj.put("reg_ex", regEx);
            jsonobj.put("masking_char", maskingChar);
            jsonobj.put("profile_ids", profileIds);
            return jsonobj;
        } catch (Exception ex) {
            log.exception(ex, "EXCEPTION: DataProtectionRuleInfo.toJSON()");
            return null;
        }
    }
}
