/*
 * Value object for one supported listener with its id, name, icon and an optional media-type
 * array, serialized by toJSON; ListenerManager fills the media types from the database.
 */
package com.renbelio.adminconsole;

import org.json.JSONArray;
import org.json.JSONObject;

public class Listener {

    private int id;
    private String name;
    private String icon;
    private JSONArray mediatypes;

    public Listener(final int pListenerId, final String pName, final String pIcon) {
        id = pListenerId;
        name = pName;
        icon = pIcon;
        mediatypes = null;
    }

    public JSONObject toJSON() {

        try {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("id", id);
            jsonobj.put("name", name);
            jsonobj.put("icon", icon);
            // mediaTypes stays null until set or added, and org.json drops a key put with null, so
            // the key is then absent.
            jsonobj.put("mediaTypes", mediatypes);
            return jsonobj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates the array on first use and appends the media's JSON; a null argument is ignored.
     */
    public void addProfileActiveMedia(final ProfileActiveMedia profileActiveMedia) {
        if (profileActiveMedia == null) return;
        if (mediatypes == null) {
            mediatypes = new JSONArray();
        }
        mediatypes.put(profileActiveMedia.toJSON());
    }

    public void setMediatypes(JSONArray mediatypes) {
        this.mediatypes = mediatypes;
    }

    public int getId() {
        return id;
    }


    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
