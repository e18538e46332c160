/*
 * Holds a social item's id, publish time and source, set through setters, and renders them as a
 * JSON object under the keys id, datePublished and source.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class SocialItem {
    String id;
    Long datePublished;
    String source;

    public void setId(String pId) {
        this.id = pId;
    }
    public void setDatePublished(Long pDatePublished) {
        this.datePublished = pDatePublished;
    }
    public void setSource(String pSource) {
        this.source = pSource;
    }

    public JSONObject toJSON() {
        try {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("id", id);
            jsonobj.put("datePublished", datePublished);
            jsonobj.put("source", source);
            return jsonobj;
        } catch (Exception e) {
            return null;
        }
    }

}
