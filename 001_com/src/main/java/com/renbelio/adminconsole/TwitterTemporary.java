package com.renbelio.adminconsole;

import twitter4j.Twitter;

/**
 * This class will save temporary twitterObject
 * 
 * It has a creationTime that is used to after 300 seconds consider it invalid
 * 
 */

public class TwitterTemporary {

	/**
	 * twitter object
	 */
	Twitter twitter;

	/**
	 * creation Time in second (System.currentTimeMillis()/1000)
	 */
	long creationTime = 0;

	
	public TwitterTemporary(Twitter twitter)
	{
		this.twitter = twitter;
		this.creationTime = System.currentTimeMillis()/1000;
	}
	/**
	 * This object must be deleted if it was created more than 300 seconds (5 minutes) ago.
	 * 
	 * @return true if the object must be deleted.
	 */
	public boolean shouldDelete()
	{
		long lvNow = System.currentTimeMillis()/1000;
		
		if ( (lvNow - this.creationTime ) > 5*60 )
		{
			return true;
		}
		
		return false;
	}
	
	
	public final Twitter getTwitter()
	{
		return this.twitter;
	}
	
	
	
}
