package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/*
 * 
 * Polls Twitter for the OAuth access token and stores it,
 * together with its secret, in the profile record.
 * 
 */
public class TwitterAccessTokenThread extends Thread {
	
	Twitter 		twitter = null;
	Long			profileId = 0L;
	
	void setTwitter(Twitter pTwitter)
	{
		twitter = pTwitter;
	}
	void setProfileId(Long profileId)
	{
		this.profileId = profileId;
	}
	/*
	 * Entry point fot the thread.
	 * 
	 * @see java.lang.Thread#run()
	 */
	public void run()
	{
	LoggerI log =  Log5jImp.getInstance();
		
		log.debug("");
		log.debug("******************************************");
		log.debug("*  TwitterAccessToken:  Starting Thread  *");
		log.debug("******************************************");
		log.debug("");
		
	AccessToken accessToken = null;
	int			lvTries = 0;
	
		
		// Try up to 30 times, 10 seconds apart, to get the twitter access token
		while (lvTries < 30)
		{
			try {
				// Called again on every pass; a TwitterException counts the same as no token yet,
				// so the loop keeps polling.
				accessToken = twitter.getOAuthAccessToken();
			} catch (TwitterException e) {
				log.exception(e,"EXCEPTION:  getOAuthAccessToken");
				accessToken = null;
			}
			
			if (accessToken == null)
			{
				try	{
					// Only failed polls are counted, so the thread gives up after 30 pauses of 10
					// seconds, about 300 seconds in all.
					lvTries++;
					Thread.sleep(10000);
				} catch (InterruptedException e) { }
			}
			else
			{
				log.debug("TwitterAccessToken: GOT TOKEN");
				if (saveAccessToken(accessToken.getToken(),accessToken.getTokenSecret()) < 0)
					log.debug("TwitterAccessToken: FAILED TO STORE TOKEN");
				// The loop ends on the first token even when storing it failed; the save is not
				// retried.
				break;
			}
		}
		log.debug("TwitterAccessToken:  End Thread");
	}
	/*
	 * Stores the access token and its secret in the profile.
	 * 
	 * @param accessToken
	 * @param accessTokenSecrect
	 * @return number of updated rows, -1 on failure
	 */
	private int saveAccessToken(String accessToken,String accessTokenSecrect)
	{
	// Stays -1 when the connection fails or the update throws.
	int  lvResult = -1;
	
		try {
			
	ODBCAccess	odbcAccess = new ODBCAccess();
	String 		lvSQLStatement = null;
			
			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			{
				try {
					lvSQLStatement = "UPDATE profiles set twitterAccessToken = ?,twitterAccessTokenSecrect = ?  WHERE id = ?";
					odbcAccess.CreatePrepareStatement(lvSQLStatement);
					odbcAccess.SetField(1,accessToken);
					odbcAccess.SetField(2,accessTokenSecrect);
					// setProfileId must be called before start, or the update targets id 0.
					odbcAccess.SetField(3,profileId);
					
					lvResult = odbcAccess.InsertUpdate();
				}
				catch (Exception e) { Log5jImp.getInstance().exception(e,"EXCEPTION:  saveAccessToken"); }
				finally   {
					odbcAccess.Disconnect();
				}
			}
		}
		catch (Exception e) { Log5jImp.getInstance().exception(e,"EXCEPTION:  saveAccessToken"); }
			
		return (lvResult);
	}
	
}
