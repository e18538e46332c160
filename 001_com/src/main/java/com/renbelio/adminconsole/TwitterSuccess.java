/*
 * Completes a Twitter OAuth sign-in by handling the callback GET. It reads oauth_token and
 * oauth_verifier from the query string and finds the profile whose temporary token matches. It
 * then takes the Twitter object stored for that token in TwitterFactoryInstance and exchanges the
 * verifier for an access token. Token and secret are written to that profile row. Every outcome
 * ends in a temporary redirect to either the success page or the error page. getProfileId and
 * saveAccessToken each open and close their own ODBCAccess connection in the RESTAPI context.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URLDecoder;
import java.sql.ResultSet;

import org.restlet.data.Form;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

/**
 * Handles the Twitter OAuth callback and stores the obtained access token.
 * 
 */
public class TwitterSuccess extends ServerResource {


	/**
	 * Both redirect URLs are built once, at class load, from the token access URL in Utilities.
	 */
	static String URL_ERROR = Utilities.getInstance().getTOKEN_ACCESS_URL()+ "/SCIMDATA/tokenthankspage_error.html";
	static String URL_SUCCESS = Utilities.getInstance().getTOKEN_ACCESS_URL()+ "/SCIMDATA/tokenthankspage_success.html";



	/**
	 * Obtain the twitter AccessToken
	 * Depending of the accesssToken obtained URL_SUCCESS is redirected or URL_ERROR is redirected
	 * 
	 */
	@Get
	public void handleGet() {

		LoggerI log = Log5jImp.getInstance();

		String oauth_token = null;
		String oauth_verifier = null;
		AccessToken lvAccessToken = null;

		try {
			Form form = getRequest().getResourceRef().getQueryAsForm();   
			if (form != null)
			{
				// Passing true makes the parameter-name lookup ignore case; any decoding failure
				// is caught by the outer handler and ends on the error page.
				oauth_token = URLDecoder.decode(form.getFirstValue("oauth_token", true), "UTF-8");
				oauth_verifier = URLDecoder.decode(form.getFirstValue("oauth_verifier", true), "UTF-8");


			}


			// Missing or empty values redirect to the error page before any database or Twitter
			// call is made.
			if (oauth_token == null || oauth_token.isEmpty() || 
					oauth_verifier==null || oauth_verifier.isEmpty())
			{
				log.debug(" null token or verifier ");
				getResponse().redirectTemporary(URL_ERROR);
				return;
			}

			// Yields "-1" when no row matches or the lookup fails; the value is passed on
			// unchecked.
			String profileId = getProfileId(oauth_token);

			log.debug("TwitterSuccess:  Form [%s] ProfileId [%s]  oauth_token[%s] oauth_verifier[%s]",
					form.toString(), profileId, oauth_token, oauth_verifier);


			// The Twitter object is found by the request token, so it must have been registered
			// under that same token when the sign-in started.
			Twitter twitter = TwitterFactoryInstance.getInstance().getTwitter(oauth_token);
			if (twitter==null)
			{
				log.error("TwitterFactoryInstance:: not found [%s]", oauth_token);
				getResponse().redirectTemporary(URL_ERROR);
				return;
			}
			
			log.debug("");
			log.debug(" ->    ProfileId [%s] ", profileId);
			log.debug(" ->    Oauth_token[%s] ", oauth_token);
			log.debug(" ->    Oauth_verifier[%s]", oauth_verifier);
			log.debug("");

			try
			{
				lvAccessToken = twitter.getOAuthAccessToken(oauth_verifier);
			}catch(Exception e)
			{
				log.exception(e, "EXCEPTION:  getOAuthAccessToken");
				getResponse().redirectTemporary(URL_ERROR);
				return;
			}

			if (lvAccessToken!=null)
			{
				log.debug("TwitterAccessToken: GOT TOKEN");


				// Only a return of exactly 1 leads to the success page; -1 or any other count
				// falls through to the error redirect below.
				if (saveAccessToken(profileId, lvAccessToken.getToken(), lvAccessToken.getTokenSecret())==1)
				{

					getResponse().redirectTemporary(URL_SUCCESS);
					return;
				}
			}



		} catch (Exception e) {

			// Any unexpected exception in the flow is logged here and then falls through to the
			// error redirect.
			log.exception(e, "EXCEPTION: TwitterAccessToken invalid URL");
		}

		//We get here in case of ERROR
		getResponse().redirectTemporary(URL_ERROR);

	}


	/**
	 * Get the profileId of the profiles table related to the twitter oauthId
	 *
	 * @param oauth temp token identifier
	 * @return profileId
	 */

	private String getProfileId(String oauth) {

		// "-1" is returned when the connection fails, the query throws, or no profile holds this
		// temporary token.
		String lvResult = "-1";
		try {

			ODBCAccess odbcAccess = new ODBCAccess();

			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				try {

					String lvQuery = "SELECT id FROM profiles WHERE twitterOauthAuxToken = ?";

					odbcAccess.CreatePrepareStatement(lvQuery);
					odbcAccess.SetField(1, oauth);
					ResultSet r = odbcAccess.Select();
					// If several rows share the token, only the first row's id is used.
					if (r.next()) {
						lvResult = r.getString("id");
					}


				} catch (Exception e) {
					return lvResult;
				} finally {
					// Runs even when the catch block returns, so the connection is always released
					// once it has been opened.
					odbcAccess.Disconnect();
				}
			}

		} catch (Exception e) {
			return lvResult;
		}

		return lvResult;
	}




	/**
	 * Save the twitterAcessToken and twitterAccessTokenSecrect in profiles table
	 * and clear the temporary oauth token.
	 * 
	 * @param profileId identificator in profiles table
	 * @param accessToken twitterAccessToken
	 * @param accessTokenSecrect twitterAccessTokenSecrect
	 * @return result of the update, -1 on error
	 */

	private int saveAccessToken(String profileId, String accessToken, String accessTokenSecrect) {

		// Stays -1 when the connection cannot be opened or the update throws.
		int lvResult = -1;
		try {

			ODBCAccess odbcAccess = new ODBCAccess();

			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				try {

					// Clearing twitterOauthAuxToken in the same statement means a repeated
					// callback with this token no longer finds the profile. handleGet rejects
					// empty tokens, so the cleared value cannot be matched.
					String lvQuery = "UPDATE profiles SET twitterAccessToken = ?,twitterAccessTokenSecrect = ?, twitterOauthAuxToken = ''  WHERE id = ?";
					odbcAccess.CreatePrepareStatement(lvQuery);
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
