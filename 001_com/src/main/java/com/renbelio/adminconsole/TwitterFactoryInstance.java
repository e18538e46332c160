/*
 * Holds Twitter client objects under string codes in a ConcurrentHashMap, each wrapped in a
 * TwitterTemporary. Callers store one with setTwitter and fetch it with getTwitter, which returns
 * null for an unknown code. Started as a thread, run wakes every 300000 ms and drops at most one
 * entry whose shouldDelete() is true.
 */
package com.renbelio.adminconsole;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Twitter;

public class TwitterFactoryInstance extends Thread{

	private static  TwitterFactoryInstance  cInstance = null;
	private  Map<String,TwitterTemporary>		mMapOfTwitter = null;

	/**
	 * Creates the shared instance on first call and returns that same object afterwards.
	 */
	static public TwitterFactoryInstance getInstance() {
		if (cInstance == null) 
			cInstance = new  TwitterFactoryInstance();
		return(cInstance);
	}
	/**
	 * Singleton
	 */
	public TwitterFactoryInstance() {
		mMapOfTwitter = new ConcurrentHashMap<String,TwitterTemporary>();
	}
	public void setTwitter(String code,Twitter twitter)
	{
	TwitterTemporary		lvTt = new TwitterTemporary(twitter);
	
		// A second call with the same code replaces the earlier entry.
		mMapOfTwitter.put(code, lvTt);
	}
	public Twitter getTwitter(String code)
	{
	TwitterTemporary		lvTt = mMapOfTwitter.get(code);
		if (lvTt == null)
			return null;
		else
			return lvTt.getTwitter();
	}
	/*
	 * Every 5 minutes removes one expired entry from the map.
	 */
	public void run()
	{
		while (true)
		{
			try {
				sleep(300000);
				
				Iterator<Entry<String, TwitterTemporary>> iter = mMapOfTwitter.entrySet().iterator();
				while (iter.hasNext()) 
				{
					Entry<String, TwitterTemporary>  value = iter.next();
					if (value.getValue().shouldDelete())
					{
						mMapOfTwitter.remove(value.getKey());
						// Stops after one removal, so n expired entries take n passes; 3 entries,
						// for example, take 15 minutes.
						break;
					}
		        }
			} catch (Exception e) {}
		}
		
	}
	
}
