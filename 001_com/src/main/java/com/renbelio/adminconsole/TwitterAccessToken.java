/*
 * Starts a Twitter OAuth sign-in for a profile identified by the `tenantId` and `profileId` path
 * attributes. The app key and secret come from `SocialAppsKeys`, and a twitter4j client fetches a
 * request token. The token is taken from the authorization URL, the client is stored under it in
 * `TwitterFactoryInstance`, and the token is written to the profile row by `saveCode`. The browser
 * is then redirected to the authorization URL with its scheme forced to https. Exceptions redirect
 * to `URL_ERROR`. `saveAccessToken` writes the final token pair to the same profile row.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URLDecoder;

import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterAccessToken extends ServerResource {

	/**
	 * Computed once at class load from the configured token access URL.
	 */
	static String URL_ERROR = Utilities.getInstance().getTOKEN_ACCESS_URL() + "/SCIMDATA/tokenthankspage_error.html";
	

	@Get
    public void handleGet() 
    {
		LoggerI log=Log5jImp.getInstance();
		log.debug("");
		log.debug("******************************************");
		log.debug("*          -TwitterAccessToken-          *");
		log.debug("******************************************");
		log.debug("");
		
		String tenantId        = null;
		String profileId        = null;
		
        	try {
        		
        		// A missing attribute makes `decode` throw and leads to the error redirect.
        		// `tenantId` is only logged.
        		tenantId         = URLDecoder.decode((String) getRequest().getAttributes().get("tenantId"), "UTF-8");
        		profileId        = URLDecoder.decode((String) getRequest().getAttributes().get("profileId"), "UTF-8");

        		
       			log.debug("* TwitterAccessToken:  TenantId  [%s]  ProfileId [%s]", tenantId,profileId);
        		log.debug("");

        		SocialAppsKeys lvSocialAppsKeys = new SocialAppsKeys();
        		
        		lvSocialAppsKeys.getKeys();
        		
    			String minonix_tw_key = lvSocialAppsKeys.getTWITTER_API_KEY(); 
    			String minonix_tw_secret = lvSocialAppsKeys.getTWITTER_API_SECRET();
    			
    			// If either value is empty, the method returns without a redirect or explicit
    			// status. A null value would throw in `isEmpty` and go to the error redirect
    			// instead.
    			if (minonix_tw_key.isEmpty() || minonix_tw_secret.isEmpty()) {
    				return;
    			}

    			ConfigurationBuilder lvConfig = new ConfigurationBuilder();
    			
    			lvConfig.setOAuthConsumerKey(minonix_tw_key);
    			lvConfig.setOAuthConsumerSecret(minonix_tw_secret);
    			 
    			TwitterFactory lvTwitterFactory = new TwitterFactory(lvConfig.build());
    			   
    			Twitter twitter = lvTwitterFactory.getInstance();
    			
    			// Calls out to Twitter. A network or credential failure throws and ends in the
    			// error redirect.
    			RequestToken requestToken = twitter.getOAuthRequestToken();
    			
    			String lvURL = requestToken.getAuthorizationURL();
    			
       			int init = lvURL.indexOf("//");
       			   			
       			String lvAux = "https:" + lvURL.substring(init);
    			
     			log.debug("* TwitterAccessToken:  getAuthorizationURL   [%s]",lvURL);
     			log.debug("* TwitterAccessToken:  getAuthorizationURL S [%s]",lvAux);
     			log.debug("");

       			String code = getCodeFromUrl(lvURL);
  			
    			if (code!=null) {
   			
    			// The client must be registered and the token saved before the redirect, because
    			// the redirect ends this request.
    			TwitterFactoryInstance.getInstance().setTwitter(code, twitter);
    			
    			saveCode (profileId, code);
    			
    			getResponse().redirectTemporary(lvAux);
    			log.debug("redirectTemporary " + lvAux);
    			return;
    			}
    			else
    				log.debug("* !! oauth_ver code is null");
    			       			

        	}
  
        	
        	catch (Exception e) {
      			log.exception(e,"EXCEPTION: TwitterAccessToken invalid URL");
        		getResponse().redirectTemporary(URL_ERROR);
        		return;
        	}
    
     		
    }
	
	/**
	 * Returns everything after the last "token=", e.g. "...?oauth_token=abc" gives "abc". If
	 * "token=" is absent, `lastIndexOf` is -1 and the result is the URL from its sixth character.
	 */
	private String getCodeFromUrl(String lvURL) {
		
		if (lvURL==null || lvURL.isEmpty())
			return null;
		
		try {

			int index = lvURL.lastIndexOf("token=");
			
			return lvURL.substring(index+6);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Same approach with the 19-character "oauth_verification=" marker. If the marker is absent,
	 * the result starts at index 18.
	 */
	private String getVerificationCodeFromUrl(String lvURL) {
		
		if (lvURL==null || lvURL.isEmpty())
			return null;
		
		try {

			int index = lvURL.lastIndexOf("oauth_verification=");
			
			return lvURL.substring(index+"oauth_verification=".length());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the `InsertUpdate` result, or -1 if the connection fails or any step throws.
	 * `Disconnect` runs whenever the connection was opened.
	 */
	public int saveCode(String profileId, String code) {
	    int lvResult = -1;
	    
	    try {

	    ODBCAccess odbcAccess = new ODBCAccess();
	    if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

	    	try {
	    		odbcAccess.CreatePrepareStatement("UPDATE profiles SET twitterOauthAuxToken = ? "
	    				+ " WHERE id = ?");
				
	    		odbcAccess.SetField(1, code);
	    		odbcAccess.SetField(2, profileId);
	    		lvResult = odbcAccess.InsertUpdate();
	  
	                 } catch (Exception e) {
	                	   return lvResult;
	   
	                 } finally {
	                	 odbcAccess.Disconnect();
	                 }
	              }
	    } catch (Exception e) {
	            	   return lvResult;
	              }
	              

	    return lvResult;
	}
	
	/**
	 * Writes both token columns in a single UPDATE keyed by profile id. Uses the same -1
	 * convention and disconnect handling as `saveCode`.
	 */
	public int saveAccessToken(String accessToken, String accessTokenSecrect, String profileId) {
		int lvResult = -1;
		
		try {

		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

		try {
			odbcAccess.CreatePrepareStatement("UPDATE profiles set twitterAccessToken = ?,"
						+ "twitterAccessTokenSecrect = ? "
					+ " WHERE id = ?");

			odbcAccess.SetField(1, accessToken);
			odbcAccess.SetField(2, accessTokenSecrect);
			odbcAccess.SetField(3, profileId);

			lvResult = odbcAccess.InsertUpdate();
		  
		  } catch (Exception e) {
		        	   return lvResult;
		 
		         } finally {
		        	 odbcAccess.Disconnect();
		         }
		      }
		} catch (Exception e) {
		    	   return lvResult;
		      }
		      

		return lvResult;
	}
}
