/*
 * Pairs a listener id with a media id and serializes the pair to JSON, returning null if building
 * the object throws.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class ListenerMedia {

    private int listenerId;
    private int mediaId;

    public ListenerMedia(final int pListenerId, final int pMediaId) {
        listenerId = pListenerId;
        mediaId = pMediaId;
    }

    public JSONObject toJSON() {

        try {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("listenerId", listenerId);
            jsonobj.put("mediaId", mediaId);
            return jsonobj;
        } catch (Exception e) {
            return null;
        }
    }

    public int getListenerId() {
        return listenerId;
    }

    public int getMediaId() {
        return mediaId;
    }
}
