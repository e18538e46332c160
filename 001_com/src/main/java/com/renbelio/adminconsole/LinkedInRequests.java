/*
 * Process-wide holder that maps a profile id to its pending LinkedIn OAuth request token, so a
 * token saved when authorization starts can be fetched by the same id later. getInstance creates
 * the single shared instance under a class lock, and the ConcurrentHashMap lets gets and puts run
 * concurrently.
 */
package com.renbelio.adminconsole;

import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LinkedInRequests {

    private static LinkedInRequests cInstance = null;

    private Map<String, LinkedInRequestToken> requestMap = null;

    public static synchronized LinkedInRequests getInstance() {
        if (cInstance == null) {
            cInstance = new LinkedInRequests();
        }
        return cInstance;
    }


    public LinkedInRequests() {
        setRequestMap(new ConcurrentHashMap<String, LinkedInRequestToken>());
    }

    public LinkedInRequestToken getToken(String profileId) {
        if (requestMap == null || profileId == null) return null;
        return requestMap.get(profileId);
    }

    /**
     * A null token is ignored; a second token for the same id replaces the first.
     */
    public void addRequest(String profileId, LinkedInRequestToken token) {
        if (requestMap == null || token == null) return;
        requestMap.put(profileId, token);
    }


    public Map<String, LinkedInRequestToken> getRequestMap() {
        return requestMap;
    }

    public void setRequestMap(Map<String, LinkedInRequestToken> requestMap) {
        this.requestMap = requestMap;
    }
}
