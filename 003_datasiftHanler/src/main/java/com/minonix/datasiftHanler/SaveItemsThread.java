/*
 * Turns batches of social-media interactions, received as JSON text, into SocialItem and Author
 * objects, saves each item and spreads new authors over five AuthorManager queues. A batch enters
 * through parseSocialItems for live data or parseHistorySocialItems for history data: the text is
 * checked, split into JSONdn objects and matched to a Profile by its hash, then handleParsedItems
 * runs. For each interaction it calls parseItem, then parseAuthor, then one network-specific
 * account method chosen by media type and source, and finally saves the item and queues its
 * author. The history flag changes the item id prefix, skips the one-day age filter and adds
 * disposition data. The shared state is the single instance and its round-robin counter.
 */
package com.minonix.datasiftHanler;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.minonix.authorManager.Author;
import com.minonix.authorManager.AuthorAccount;
import com.minonix.authorManager.AuthorManager;
import com.minonix.authorManager.SOLRAuthorAccount;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveItemsThread {
	/**
	 * Cleared by stopThread; volatile, so a write from one thread is seen by other threads without
	 * locking.
	 */
	private volatile boolean alive = true;
	/**
	 * Index of the manager handed out last: 0 before the first call, then always 1 to 5. Only
	 * getNextAuthorManager touches it, and it does so while holding the object lock.
	 */
	private int currentAuthorManager = 0;
	/**
	 * Five independent managers, created together with this object, that receive authors in turn
	 * through addAuthorRequest.
	 */
	private AuthorManager authorManager1 = new AuthorManager();
	private AuthorManager authorManager2 = new AuthorManager();
	private AuthorManager authorManager3 = new AuthorManager();
	private AuthorManager authorManager4 = new AuthorManager();
	private AuthorManager authorManager5 = new AuthorManager();
	
	/**
	 * Created lazily by getInstance, which is synchronized so two first callers cannot each create
	 * an instance.
	 */
	private static SaveItemsThread instance = null;
	
	/**
	 * Returns the single shared instance and creates it on the first call. The constructor is
	 * package-private, so code in this package could still create separate instances, each with
	 * its own counter and managers.
	 */
	public synchronized static SaveItemsThread getInstance() {
	    if(instance == null) {
	    	instance = new SaveItemsThread();
	     }
	     return instance;
	}
        
	SaveItemsThread(){		
	}
	
	//Round robin over the five author managers
	private synchronized AuthorManager getNextAuthorManager(){
		// Trace: the counter starts at 0, so calls one to five return managers 1 to 5. The sixth
		// call pushes it to 6, which wraps to 1 and returns manager 1 again. The method is
		// synchronized so two callers never act on the same counter value.
		currentAuthorManager ++;
		if (currentAuthorManager > 5) currentAuthorManager =1;
		if (currentAuthorManager == 1) return authorManager1;
		if (currentAuthorManager == 2) return authorManager2;
		if (currentAuthorManager == 3) return authorManager3;
		if (currentAuthorManager == 4) return authorManager4;
		return authorManager5;
	}   
        
	/**
	 * Picks the next manager in rotation and queues the author there, so consecutive authors land
	 * on different managers.
	 */
	private void addAuthorRequest(Author author){
		AuthorManager lvAuthorManager = getNextAuthorManager();
		lvAuthorManager.addRequest(author);
	}
	
	/**
	 * Only logs the calling thread id and clears the alive flag; it neither waits for nor
	 * interrupts any thread.
	 */
	public void stopThread(){
		LoggerI log = Log5jImp.getInstance();
		log.debug("Stop Saving items thread... "+Thread.currentThread().getId());
		alive = false; 		
	}
	
	public void run() {
	}	
	
	/**
	 * Entry point for history batches. The raw text is logged and archived, empty input is
	 * rejected, and the top-level hash and interactions array are read. Each interaction becomes a
	 * JSONdn, the Profile registered for the history hash is looked up, and everything goes to
	 * handleParsedItems with historyItems true. Each rejection reports the raw text through
	 * datasiftHistoryError and returns null.
	 */
	public ArrayList<SocialItem> parseHistorySocialItems(String itemsArray) {
		
		LoggerI log = Log5jImp.getInstance();
		
		if (itemsArray == null) return null;
		log.debug("parseHistorySocialItems:: Interaction to parse: %s ",itemsArray);
		// The raw text is archived before any validation, so input rejected below still stays on
		// disk.
		Utilities.saveAllItemInLocalFile(itemsArray);
		
		// An empty string or a bare empty object means there are no interactions; both are
		// reported and dropped.
		if (itemsArray == null || itemsArray.isEmpty() || itemsArray.equalsIgnoreCase("{}")) {
			log.error("parseHistorySocialItems:: NO ITEMS FOUND");
			Utilities.datasiftHistoryError(itemsArray);
			return null;
		}
		
		String datasiftHash = "";
		JSONArray jArray = null;
		
		ArrayList<JSONdn> jsondnArray = new ArrayList<JSONdn>();
		
		try {
			// The org.json getString and getJSONArray calls throw when the key is missing or has
			// the wrong type. A batch without a hash or an interactions array therefore ends up in
			// the outer catch below.
			JSONObject interactionJSON = new JSONObject(itemsArray);
			datasiftHash = interactionJSON.getString("hash");	
			jArray = interactionJSON.getJSONArray("interactions");
			
			if (datasiftHash == null){
				log.error("parseHistorySocialItems:: Hash is empty IGNORING data ");
				Utilities.datasiftHistoryError(itemsArray);
				return null;
			}
			
			if (jArray == null || jArray.length() <= 0) {
				log.error("parseHistorySocialItems:: interactions list is empty IGNORING data ");
				Utilities.datasiftHistoryError(itemsArray);
				return null;
			}
			
			log.debug("parseHistorySocialItems:: Hash [%s]",datasiftHash);
			log.debug("parseHistorySocialItems:: Interactions found [%d]",jArray.length());
			
			// Each element has its own try blocks, so a malformed interaction is logged and
			// skipped while the rest of the batch goes on. For example, 10 interactions with 2 bad
			// ones give 8 JSONdn objects.
			for (int iterator = 0; iterator < jArray.length(); iterator++) {
				
				try {
					JSONObject interaction = jArray.getJSONObject(iterator);
					
					if (interaction != null){
						
						try {
							// The element is turned back into text because JSONdn is built from a
							// string.
							JSONdn jsondnObj = new JSONdn(interaction.toString());							
							jsondnArray.add(jsondnObj);							
						}catch( Exception ee) {
							log.exception(ee,"EXCEPTION:: parseHistorySocialItems:: Error parsing JSONObject to JSONdn");
						}						
					}					
				}catch( Exception e) {
					log.exception(e,"EXCEPTION:: parseHistorySocialItems:: Gettign JSON Interaction");
				}
			}			
		}catch( Exception e) {
			log.exception(e,"EXCEPTION:: parseHistorySocialItems No Hash or Interactions found");
			Utilities.datasiftHistoryError(itemsArray);
			return null;
		}
		
		log.debug(" parseHistorySocialItems:: ARRAY ELEMENTS PARSED:: [%d]",jsondnArray.size());
		
		// Reached when every element failed conversion; the whole batch is then reported.
		if (jsondnArray.isEmpty()){
			log.error("parseHistorySocialItems:: NO PARSED ELEMENTS FOUND");
			Utilities.datasiftHistoryError(itemsArray);
			return null;
		}
		
		// History batches use getProfileFromHistoryHash, while live batches use
		// getProfileFromHash. The Profile supplies the tenant, profile and domain ids written into
		// every item and author.
		Profile lvProfile = ItemsQueue.getInstance().getProfileFromHistoryHash(datasiftHash);
		
		if (lvProfile == null) {
			log.error("parseHistorySocialItems:: NO PROFILE ASSOCIATED WITH HASH");
			Utilities.datasiftHistoryError(itemsArray);
			return null;
		}		
		return handleParsedItems(lvProfile,jsondnArray,true);
	}
	
	
	/**
	 * Same pipeline as parseHistorySocialItems, but for live batches. Failures go to
	 * datasiftError, the profile comes from getProfileFromHash, and handleParsedItems runs with
	 * historyItems false, which turns on the one-day age filter in parseItem.
	 */
	public ArrayList<SocialItem> parseSocialItems(String itemsArray) {
		LoggerI log = Log5jImp.getInstance();
		
		if (itemsArray == null) return null;
		log.debug("parseSocialItems:: Interaction to parse: %s ",itemsArray);
		Utilities.saveAllItemInLocalFile(itemsArray);
		
		if (itemsArray == null || itemsArray.isEmpty() || itemsArray.equalsIgnoreCase("{}")) {
			log.error("parseSocialItems:: NO ITEMS FOUND");
			Utilities.datasiftError(itemsArray);
			return null;
		}
		
		String datasiftHash = "";
		JSONArray jArray = null;
		
		ArrayList<JSONdn> jsondnArray = new ArrayList<JSONdn>();
		
		try {
			// A missing hash or interactions key throws here; the catch below handles it by
			// reporting the batch and returning null.
			JSONObject interactionJSON = new JSONObject(itemsArray);
			datasiftHash = interactionJSON.getString("hash");	
			jArray = interactionJSON.getJSONArray("interactions");
			
			if (datasiftHash == null){
				log.error("parseSocialItems:: Hash is empty IGNORING data ");
				Utilities.datasiftError(itemsArray);
				return null;
			}
			
			if (jArray == null || jArray.length() <= 0) {
				log.error("parseSocialItems:: interactions list is empty IGNORING data ");
				Utilities.datasiftError(itemsArray);
				return null;
			}
			
			log.debug("parseSocialItems:: Hash [%s]",datasiftHash);
			log.debug("parseSocialItems:: Interactions found [%d]",jArray.length());
			
			// A failure in one element is only logged, and the remaining elements are still
			// converted.
			for (int iterator = 0; iterator < jArray.length(); iterator++) {
				
				try {
					JSONObject interaction = jArray.getJSONObject(iterator);
					
					if (interaction != null){
						
						try {
							JSONdn jsondnObj = new JSONdn(interaction.toString());							
							jsondnArray.add(jsondnObj);							
						}catch( Exception ee) {
							log.exception(ee,"EXCEPTION:: parseSocialItems:: Error parsing JSONObject to JSONdn");
						}						
					}					
				}catch( Exception e) {
					log.exception(e,"EXCEPTION:: parseSocialItems:: Gettign JSON Interaction");
				}
			}			
		}catch( Exception e) {
			log.exception(e,"EXCEPTION:: parseSocialItems No Hash or Interactions found");
			Utilities.datasiftError(itemsArray);
			return null;
		}
		
		log.debug(" parseSocialItems:: ARRAY ELEMENTS PARSED:: [%d]",jsondnArray.size());
		
		if (jsondnArray.isEmpty()){
			log.error("parseSocialItems:: NO PARSED ELEMENTS FOUND");
			Utilities.datasiftError(itemsArray);
			return null;
		}
		
		// The hash decides which Profile, and so which tenant and profile ids, the batch belongs
		// to; an unknown hash drops the whole batch.
		Profile lvProfile = ItemsQueue.getInstance().getProfileFromHash(datasiftHash);
		
		if (lvProfile == null) {
			log.error("parseSocialItems:: NO PROFILE ASSOCIATED WITH HASH");
			Utilities.datasiftError(itemsArray);
			return null;
		}		
		return handleParsedItems(lvProfile,jsondnArray,false);
	}
	
	/**
	 * Returns the creation time of the interaction in Unix seconds. It tries two text layouts and
	 * otherwise falls back to the current time, so no exception leaves this method. Month names
	 * are matched against the JVM default locale because SimpleDateFormat gets no Locale.
	 */
	private long getPublishedDate(JSONdn jsonItem){
		String lvPublishedDate = null;
		
		try {
			lvPublishedDate = jsonItem.getStringVal("interaction.created_at");
			lvPublishedDate.replace("Apr", "Abr");
		}catch( Exception en) {		
		}
		
		// A missing or unreadable created_at dates the item to now, which for live items also
		// means it passes the one-day age filter.
		if (lvPublishedDate == null) {
			Long lvNow =  System.currentTimeMillis() / 1000L;
			return lvNow;
		}
				
		try {//Tue, 01 Apr 2014 11:04:10 +0000
			// Keeps everything after the first comma, which drops the weekday: text shaped like
			// "Day, DD Mon YYYY hh:mm:ss +0000" leaves " DD Mon YYYY hh:mm:ss +0000" to parse.
			// With no comma, indexOf gives -1 and the whole string is used.
			int idx1 = lvPublishedDate.indexOf(",");
	        String itemDate = lvPublishedDate.substring(idx1+1);	        
	        SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z");
	        Date d = df.parse(itemDate);
	        long date = d.getTime()/ 1000L;	        
	        return date;
			
		}catch( Exception eDateParsing ) {	
			//In this point, we have an invalid date
		}
		//Retry inserting a "+" before the last four characters as the offset
		try {
			// Second layout: the last four characters are taken as an unsigned offset and a "+" is
			// put in front of them. "... hh:mm:ss 0000" becomes "... hh:mm:ss +0000", which the Z
			// pattern accepts. Text too short for these substrings throws, which leads to the
			// current-time fallback.
			int idx1 = lvPublishedDate.indexOf(",");
	        String itemDate = lvPublishedDate.substring(idx1+1,lvPublishedDate.length() -4);
	        String offset = lvPublishedDate.substring(lvPublishedDate.length() -4);
	        String realDate = itemDate + "+" + offset;
	        
	        SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z");
	        Date d = df.parse(realDate);
	        long date = d.getTime()/ 1000L;	        
	        return date;
			
		}catch( Exception eDateParsing ) {			
		}
		
		Long lvNow =  System.currentTimeMillis() / 1000L;
		return lvNow;
	}
	
	/**
	 * Builds the SocialItem for one interaction, or returns null when a required field is missing
	 * or an exception escapes. The required fields are interaction.id, interaction.content and a
	 * non-empty interaction.type, and live items must also be at most one day old. Every other
	 * field is optional and is skipped when its lookup throws.
	 */
	private SocialItem parseItem(Profile profile, JSONdn JSONitem, boolean historyItems){
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("parseItem:: parsing JSON item");
		
		if (JSONitem == null) {
			log.error("parseItem:: Item is null");
			return null;
		}
		
		try {
			// Both ids are new random UUIDs. parseAuthor passes the person id to the Author, which
			// links the author to this item.
			String lvTmpItemId = UUID.randomUUID().toString();
			String lvPersonId = UUID.randomUUID().toString();
			Long lvNow =  System.currentTimeMillis() / 1000L;
			
			//History items get an "HS_" prefixed id
			String lvItemId = lvTmpItemId;
			// A UUID string is 36 characters long. Dropping the last three and adding the
			// three-character prefix keeps history ids at 36 characters as well.
			if (historyItems) {
				int size = lvTmpItemId.length();
				String lvNewItemId = lvTmpItemId.substring(0, size -3);
				lvItemId = "HS_"+lvNewItemId;
			}
			SocialItem lvSocialItem = new SocialItem(lvItemId,profile.getTenantId(),profile.getProfileId());
			
			//Setting Date Published
			lvSocialItem.setDatePublished(getPublishedDate(JSONitem));
			
			//setting social social item id
			try {
				// The account methods may later replace this id with a network-specific one such
				// as twitter.id or facebook.id.
				lvSocialItem.setSocialItemId(JSONitem.getStringVal("interaction.id"));
			}catch( Exception e) {
				log.exception(e,"EXCEPTION parseItem:: interaction.id");
				return null;
			}
			
			// Age filter for live items, where 86400 seconds is one day. With now 1000000 and
			// published 900000 the difference is 100000, so the item is dropped; with published
			// 950000 the difference is 50000 and the item is kept.
			if (!historyItems) {
				//Ignoring old items
				Long lvDifference = lvNow - lvSocialItem.getDatePublished();
				
				if ( lvDifference > 86400L) {
					log.error("parseItem:: ITEM [%s] IS OLD IGNORE IT. difference in seconds  [%s]",lvSocialItem.getSocialItemId(),lvDifference.toString());				
					return null;
				}
			}		
			
			//Setting person id
			lvSocialItem.setPersonId(lvPersonId);
		
			//ONLY for historical items
			if (historyItems) {
				
				//Setting disposition id
				if (profile.getDispositionId() != -1L){
					// A disposition id of -1 means the profile has none. Otherwise the item is
					// stored as already responded to.
					lvSocialItem.setDispositionId(profile.getDispositionId().toString());
					lvSocialItem.setWasResponded(1);
					//Response date is one minute after now
					lvNow +=60L;
					// lvNow was raised by 60 just above; the response date is stored as a decimal
					// string of Unix seconds.
					lvSocialItem.setResDate(lvNow.toString());
				}
				
				//Setting worked by id
				if (profile.getWorkedById() != -1L){
					// A worked-by id of -1 means none is set. The id is only copied for history
					// items.
					lvSocialItem.setWorkedById(profile.getWorkedById().toString());
				}
			}
					
			//Setting text
			try {
				lvSocialItem.setText(JSONitem.getStringVal("interaction.content"));
			}catch( Exception e) {
				log.exception(e,"EXCEPTION parseItem:: interaction.content");
				return null;
			}
			
			//setting title
			String lvTitle = lvSocialItem.getText();
			
			// The title is the text cut to its first 80 characters: a 200-character text gives an
			// 80-character title, and a shorter text is used whole.
			if (lvSocialItem.getText().length() > 80) {
				lvTitle = lvSocialItem.getText().substring(0, 80);
			}
			lvSocialItem.setTitle(lvTitle);
			
			//setting url
			try {
				lvSocialItem.setUrl(JSONitem.getStringVal("interaction.link"));
			}catch( Exception e) {
			}
			
			//setting source
			try {
				// The media type is 3 unless the source contains one of five network names, in
				// which case it is 1. For example, "twitter" gives 1 and "blog" gives 3.
				// handleParsedItems branches on this value and on the same substrings.
				String lvSource = JSONitem.getStringVal("interaction.type");
				
				// An item without a source cannot be routed later, so it is rejected here.
				if (lvSource == null || lvSource.isEmpty()) {
					log.error("EXCEPTION parseItem:: interaction.type  EMPTY source");
					return null;
				}
				
				lvSocialItem.setSource(lvSource);
				//Setting type, values from solr [1,2,3]
				//1	Tweet, 2 N/A,  3 Article
				lvSocialItem.setMediatype(3);
				
				if (lvSource.contains("twitter") || lvSource.contains("facebook") 
						|| lvSource.contains("google") || lvSource.contains("youtube")
						|| lvSource.contains("reddit")) {
					lvSocialItem.setMediatype(1);
				}
				
			}catch( Exception e) {
				log.error("EXCEPTION parseItem:: interaction.type  EMPTY source");
				return null;
			}
			
			//Setting Author
			try {
				lvSocialItem.setAuthor(JSONitem.getStringVal("interaction.author.name"));
			}catch( Exception e) {				
			}
			//Setting Author account fields
			try {
				lvSocialItem.setAuthorAccount(JSONitem.getStringVal("interaction.author.username"));
			}catch( Exception e) {				
			}
			
			//Setting language
			try {
				lvSocialItem.setLanguage(JSONitem.getStringVal("language.tag"));
			}catch( Exception e) {				
			}
	
			//Setting Media image url
			try {
				// Only the URL of the first media entry is kept.
				lvSocialItem.setPictureURL(JSONitem.getStringVal("twitter.media.0.url"));
			}catch( Exception e) {				
			}
			
			//Setting youtube video url
			try {
				lvSocialItem.setVideoURL(JSONitem.getStringVal("youtube.videolink"));
			}catch( Exception e) {				
			}
			
		
			//setting Link URL
			try {
				// Values wrapped like ["abc"] have two characters trimmed from each end, which
				// leaves abc. If the lookup throws, or returns null so that startsWith throws, the
				// first array element links.url.0 is tried with the same trimming.
				String lvLink = JSONitem.getStringVal("links.url");
				if (lvLink.startsWith("\"[") || lvLink.startsWith("[\"")) {
					lvSocialItem.setLinkURL(lvLink.substring(2, lvLink.length() -2) );	
				}else {
					lvSocialItem.setLinkURL(lvLink);
				}				
			}catch( Exception e) {	
				try {
					String lvLink = JSONitem.getStringVal("links.url.0");
					if (lvLink.startsWith("\"[") || lvLink.startsWith("[\"")) {
						lvSocialItem.setLinkURL(lvLink.substring(2, lvLink.length() -2) );	
					}else {
						lvSocialItem.setLinkURL(lvLink);
					}				
				}catch( Exception e1) {	
				}			
			}
			
			try {
				// Same trimming as for links.url, but with no fallback path; a failure leaves the
				// caption unset.
				String lvCaption = JSONitem.getStringVal("links.title");
				if (lvCaption.startsWith("\"[") || lvCaption.startsWith("[\"")) {
					lvSocialItem.setLinkCaption( lvCaption.substring(2, lvCaption.length() -2) );	
				}else {
					lvSocialItem.setLinkCaption(lvCaption);
				}			
			}catch( Exception e) {			
			}
			
			//ICON URL left empty
			try {
				lvSocialItem.setIconURL("");
			}catch( Exception e) {				
			}
						
			return lvSocialItem;
		}catch( Exception e){
			log.exception(e, "EXCEPTION: parseItem");
			return null;
		}
	}
	
	/**
	 * Builds the base Author for an item, linked to it by the item's person id and carrying the
	 * tenant and domain ids of the profile. The authorAccount methods add network accounts to it
	 * later. It returns null when something outside the inner try blocks throws.
	 */
	private Author parseAuthor(SocialItem socialItem, Profile profile, JSONdn JSONitem){
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("parseAuthor:: parsing JSON item for Author ");
		
		if (JSONitem == null) {
			log.error("parseAuthor:: Item is null");
			return null;
		}
		
		try {
			Author lvAuthor = new Author(profile.getTenantId(),socialItem.getPersonId(), profile.getFive9domainId() );
			
			//Setting Locale
			String lvGEOLoc = null;
			
			try {
				// String concatenation never yields null, so the geo lookup below runs only when
				// this one throws.
				lvGEOLoc = JSONitem.getStringVal("interaction.latitude") +","+JSONitem.getStringVal("interaction.longitude");
			}catch( Exception one) {				
			}
						
			if (lvGEOLoc == null) {
				try {
					lvGEOLoc = JSONitem.getStringVal("interaction.geo.latitude") +","+JSONitem.getStringVal("interaction.geo.longitude");
				}catch( Exception two) {				
				}
			}
			
			if (lvGEOLoc != null) {
				lvAuthor.setLocale(lvGEOLoc);
			}
			
			//setting Author name
			String displayName = "";
			// Both names default to empty, so a lookup that throws still leaves a usable value for
			// the fallback check below.
			String accountName = "";
			
			try{
				displayName = JSONitem.getStringVal("interaction.author.name");
			}catch( Exception trh) {				
			}
			try{
				accountName =  JSONitem.getStringVal("interaction.author.username");
			}catch( Exception trh) {				
			}
			
			log.debug("Author with info: %s - %s",displayName,accountName);
			
			// Falls back to the username when there is no display name: an empty name with
			// username "abc" gives the first name "abc".
			if (displayName.isEmpty() && !accountName.isEmpty()) {
				displayName = accountName;
			}
			lvAuthor.setFname(displayName);
			
			// Cleared here; the Twitter and retweet methods may later fill it from the user's
			// location.
			lvAuthor.setLocationName("");
						
			try {
				lvAuthor.setGender(JSONitem.getStringVal("demographic.gender"));
			}catch( Exception fout) {
			}
			
			//Setting Influence Score
			try {
				lvAuthor.setInfluenceScore(JSONitem.getStringVal("klout.score"));
			}catch( Exception fv) {
			}
			
			
			return lvAuthor;
		}catch( Exception e){
			log.exception(e, "EXCEPTION: parseAuthor");
			return null;
		}
	}
	
	/**
	 * Adds a blogger-type account for article items (media type 3) only, and returns false for
	 * anything else. The account is added before getPersonId runs. If parsing the tenant id then
	 * fails, the account stays on the author even though false is returned.
	 */
	private boolean authorAccountArticle(Profile profile, SocialItem socialItem , Author author, JSONdn JSONitem){		
		LoggerI log = Log5jImp.getInstance();
		
		try {

			if (socialItem.getMediatype() != 3) return false;
			
			SOLRAuthorAccount lvSmAccount = new SOLRAuthorAccount();
			
			String name = "Blog";
			// Names of three characters or fewer are replaced: "abc" becomes "Blog", while "abcd"
			// is kept. The same value is used as both handle id and handle name.
			if (author.getFname() != null && author.getFname().length() > 3) {
				name = author.getFname();			
			}
			
			//Setting fields
			lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(),name);
			lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), name);
			lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.type.name(), SOLRAuthorAccount.ACCOUNT_BLOGGER);
			
			author.addAccounts(lvSmAccount);
			
			getPersonId(profile,Long.parseLong(socialItem.getTenantId()),
					socialItem,author,AuthorAccount.ACCOUNT_BLOGGER);
		
			return true;
		}catch( Exception e){
			log.exception(e,"EXCEPTION:: authorAccountArticle");
			return false;
		}		
	}
	
	/**
	 * Adds a Reddit account when the interaction has a reddit section and replaces the social id
	 * of the item with reddit.id. It returns false when the section is absent or building the
	 * account fails.
	 */
	private boolean authorAccountReddit(Profile profile, SocialItem socialItem , Author author, JSONdn JSONitem){
		LoggerI log = Log5jImp.getInstance();
		
		try {

			// A null result means the section is absent. An exception from the lookup is caught by
			// the outer try and also gives false.
			if (JSONitem.getStringVal("reddit") == null) {
				return false;
			}
			
			try {
				SOLRAuthorAccount lvSmAccount = new SOLRAuthorAccount();
				
				//setting fields
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(), JSONitem.getStringVal("reddit.id"));
				// The handle name is a fixed label, not a value read from the interaction.
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), "Reddit Author");
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.type.name(), SOLRAuthorAccount.ACCOUNT_REDDIT);
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), JSONitem.getStringVal("reddit.author.link"));
						
				author.addAccounts(lvSmAccount);
				socialItem.setSocialItemId(JSONitem.getStringVal("reddit.id"));
						
				getPersonId(profile,Long.parseLong(socialItem.getTenantId()),
						socialItem,author,AuthorAccount.ACCOUNT_REDDIT);
				
				return true;
				
			}catch( Exception e2){
				log.exception(e2,"EXCEPTION authorAccountReddit()");
				return false;
			}
		}catch( Exception e){
			return false;
		}		
	}
	
	/**
	 * Adds a YouTube account and switches the item id to youtube.id. Unlike the other network
	 * methods, a failure while building the account is only logged and true is still returned. An
	 * account filled only in part may therefore already be on the author.
	 */
	private boolean authorAccountYoutube(Profile profile, SocialItem socialItem , Author author, JSONdn JSONitem){
		LoggerI log = Log5jImp.getInstance();
		
		try {

			if (JSONitem.getStringVal("youtube") == null) {
				return false;
			}
			
			try {
				SOLRAuthorAccount lvSmAccount = new SOLRAuthorAccount();
				
					
				//setting fields
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(), JSONitem.getStringVal("youtube.author.link"));
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), JSONitem.getStringVal("youtube.author.name"));
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.type.name(), SOLRAuthorAccount.ACCOUNT_YOUTUBE);
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), JSONitem.getStringVal("youtube.author.link"));
						
				author.addAccounts(lvSmAccount);
				socialItem.setSocialItemId(JSONitem.getStringVal("youtube.id"));
				
				//Setting url
				if (socialItem.getUrl() == null || socialItem.getUrl().isEmpty() || socialItem.getUrl().length() < 4) {
					// Only a missing or very short URL (fewer than four characters) is replaced by
					// the video link.
					socialItem.setUrl(JSONitem.getStringVal("youtube.videolink"));	
				}
				
				getPersonId(profile,Long.parseLong(socialItem.getTenantId()),
						socialItem,author,AuthorAccount.ACCOUNT_YOUTUBE);
			}catch( Exception e2){
				log.exception(e2,"EXCEPTION:: authorAccountYoutube()");
			}
			
			return true;
		}catch( Exception e){
			return false;
		}		
	}
	
	/**
	 * Adds a Facebook account keyed by the author id, which also serves as the handle name and
	 * forms the profile URL.
	 */
	private boolean authorAccountFacebook(Profile profile, SocialItem socialItem , Author author, JSONdn JSONitem){
		LoggerI log = Log5jImp.getInstance();
	
		try {

			if (JSONitem.getStringVal("facebook") == null) {
				return false;
			}
			
			try {
				SOLRAuthorAccount lvSmAccount = new SOLRAuthorAccount();
					
				//setting fields
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(), JSONitem.getStringVal("facebook.author.id"));
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), JSONitem.getStringVal("facebook.author.id"));
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.type.name(), SOLRAuthorAccount.ACCOUNT_FACEBOOK);
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), "https://www.facebook.com/" + JSONitem.getStringVal("facebook.author.id"));
					
				//Setting avatar url
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.image_url.name(), JSONitem.getStringVal("facebook.author.avatar"));
				
				author.addAccounts(lvSmAccount);
				socialItem.setSocialItemId(JSONitem.getStringVal("facebook.id"));
				// Only an empty URL is replaced; a null URL is left null.
				if (socialItem.getUrl() != null &&  socialItem.getUrl().isEmpty()) {
					socialItem.setUrl("http://www.facebook.com/" + JSONitem.getStringVal("facebook.id"));	
				}
				getPersonId(profile,Long.parseLong(socialItem.getTenantId()),
						socialItem,author,AuthorAccount.ACCOUNT_FACEBOOK);
				return true;
			}catch( Exception e2){
				log.exception(e2,"EXCEPTION:: authorAccountFacebook");
				return false;
			}
		}catch( Exception e){
			return false;
		}		
	}
	
	/**
	 * Adds a Google+ account built from the actor fields and switches the item id to
	 * googleplus.id.
	 */
	private boolean auhorAccountGoolgePlus(Profile profile, SocialItem socialItem , Author author, JSONdn JSONitem){
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("parseAuthor:: auhorAccountGoolgePlus ");
		
		try {

			if (JSONitem.getStringVal("googleplus") == null) {
				return false;
			}
			
			try {
				SOLRAuthorAccount lvSmAccount = new SOLRAuthorAccount();
				
				//setting fields
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(), JSONitem.getStringVal("googleplus.actor.id"));
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), JSONitem.getStringVal("googleplus.actor.display_name"));
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.type.name(), SOLRAuthorAccount.ACCOUNT_GOOGLEPLUS);
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), "https://plus.google.com/" + JSONitem.getStringVal("googleplus.actor.id"));
				
				//Setting avatar url
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.image_url.name(), JSONitem.getStringVal("googleplus.actor.image.url"));
				
				author.addAccounts(lvSmAccount);
				socialItem.setSocialItemId(JSONitem.getStringVal("googleplus.id"));
				
				// getUrl is used directly here, so a null URL throws. The inner catch logs it and
				// false is returned after the account and the id have already been set.
				if (socialItem.getUrl().isEmpty()) {
					socialItem.setUrl(JSONitem.getStringVal("googleplus.url"));	
				}
				
				getPersonId(profile,Long.parseLong(socialItem.getTenantId()),
						socialItem,author,AuthorAccount.ACCOUNT_GOOGLEPLUS);
				
				return true;
				
			}catch( Exception e2){
				log.exception(e2,"EXCEPTION:: parseAuthor:: auhorAccountGoolgePlus");
				return false;
			}
		}catch( Exception e){
			return false;
		}		
	}
	
	/**
	 * Tried before authorAccountTwitter for twitter sources. It returns true only when a
	 * twitter.retweet section exists and the account is built, and in that case it also marks the
	 * item as a retweet.
	 */
	private boolean authorAccountRetweet(Profile profile, SocialItem socialItem , Author author, JSONdn JSONitem){
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("parseAuthor:: authorAccountRetweet ");
		
		if (JSONitem == null) return false;
		
		try {
			if (JSONitem.getStringVal("twitter.retweet") == null) {
				return false;
			}
			
			try {
				String handleName = null;
				try {
					handleName = JSONitem.getStringVal("interaction.author.username");
				}catch( Exception ees) {	
				}
				
				SOLRAuthorAccount lvSmAccount = new SOLRAuthorAccount();
				
				//setting fields
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(), JSONitem.getStringVal("interaction.author.id"));
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.type.name(), SOLRAuthorAccount.ACCOUNT_TWITTER);
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.image_url.name(), JSONitem.getStringVal("twitter.retweet.user.profile_image_url"));
				
				// The handle name comes from the author's username, or else from the retweeted
				// user's screen name. When both are missing, the account gets neither a handle
				// name nor a profile URL.
				if (handleName != null) {
					lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), "https://www.twitter.com/" +  handleName);
					lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), handleName);
				}else {
					String screenName = null;
					try {
						screenName = JSONitem.getStringVal("twitter.retweet.user.screen_name");
					}catch( Exception ewe) {						
					}
					
					if (screenName != null) {
						lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), "https://www.twitter.com/" +  screenName);
						lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), screenName);
					}
				}
				
				//Setting location
				try {
					// The location is taken from the record of the retweeted user.
					String location = JSONitem.getStringVal("twitter.retweet.user.location");
					if (location != null && !location.isEmpty()) {
						author.setLocationName(location);
					}
				}catch( Exception ewere) {						
				}
				author.addAccounts(lvSmAccount);
				socialItem.setSocialItemId(JSONitem.getStringVal("twitter.id"));
				socialItem.setRetweet(1);
				
				getPersonId(profile,Long.parseLong(socialItem.getTenantId()),
						socialItem,author,AuthorAccount.ACCOUNT_TWITTER);
				
				return true;
				
			}catch( Exception e2){
				log.exception(e2,"EXCEPTION:: authorAccountRetweet");
				return false;
			}
		}catch( Exception e){
			return false;
		}		
	}
	
	/**
	 * Every account method calls this after adding its account. Its body only fetches the logger
	 * and reads none of its parameters.
	 */
	public void getPersonId(Profile profile,Long tenantId,SocialItem socialItem,Author author, String type){
		Log5jImp.getInstance();
	}
	
	/**
	 * Builds a Twitter account for a plain tweet; handleParsedItems calls it only when
	 * authorAccountRetweet returned false.
	 */
	private boolean authorAccountTwitter(Profile profile, SocialItem socialItem , Author author, JSONdn JSONitem){
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("parseAuthor:: authorAccountTweet ");
		
		try {

			if (JSONitem.getStringVal("twitter") == null) {
				return false;
			}
			
			try {
				SOLRAuthorAccount lvSmAccount = new SOLRAuthorAccount();
				
				//setting fields
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(), JSONitem.getStringVal("interaction.author.id"));
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), JSONitem.getStringVal("interaction.author.username"));
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.type.name(), SOLRAuthorAccount.ACCOUNT_TWITTER);
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), "https://www.twitter.com/" +  JSONitem.getStringVal("interaction.author.username"));
				
				//Setting avatar url
				lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.image_url.name(), JSONitem.getStringVal("twitter.user.profile_image_url"));
				
				
				//Setting location
				try {
					String location = JSONitem.getStringVal("twitter.user.location");
					if (location != null && !location.isEmpty()){
						author.setLocationName(location);
					}
				}catch( Exception ee) {				
				}
				
				try {
					// A non-empty screen name is put again under the handle-name key, after the
					// username already put above.
					String screenName = JSONitem.getStringVal("twitter.user.screen_name");
					if (screenName != null && !screenName.isEmpty()) {
						lvSmAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), screenName);
					}
				}catch( Exception ee1) {				
				}
				
				socialItem.setSocialItemId(JSONitem.getStringVal("twitter.id"));
				author.addAccounts(lvSmAccount);
				
				getPersonId(profile,Long.parseLong(socialItem.getTenantId()),
						socialItem,author,AuthorAccount.ACCOUNT_TWITTER);
				
				return true;
			}catch( Exception e2){
				log.exception(e2,"EXCEPTION:: parseAuthor:: authorAccountTweet ");
				return false;
			}
		}catch( Exception e){
			return false;
		}		
	}
	
	/**
	 * Turns each JSONdn into a saved SocialItem and, when needed, a queued Author. For each item
	 * it runs parseItem, parseAuthor, one account method chosen by media type and source, and then
	 * saveItemInDataBase. The author is queued only when the save returns true and the item does
	 * not already have its author set. After the loop, the update time is saved once for the
	 * profile.
	 */
	private ArrayList<SocialItem> handleParsedItems(Profile profile,
			ArrayList<JSONdn> jsondnArray, boolean historyItems) {
		ArrayList<SocialItem> resultList = new ArrayList<SocialItem >();
		
		LoggerI log = Log5jImp.getInstance();
		log.debug("handleParsedItems:: ");
		
		// Taken once before the loop, so saveTimeUpdates records when processing started, not when
		// it ended.
		long lvNow =  System.currentTimeMillis() / 1000L;
		
		for (JSONdn JSONitem : jsondnArray) 
		{	
			if (JSONitem == null) continue;
			
			try {
				//Create base item and a person ID
				SocialItem socialItem = parseItem(profile,JSONitem, historyItems);
				
				// An item that fails to parse is archived as raw JSON so it is not lost, and the
				// loop moves on.
				if (socialItem == null) {
					//WE need to save the items because an error in eh parsing.
					Utilities.saveJSONOItemInLocalFile(JSONitem.toString());
					continue;
				}					
				
				//Creating basic Author with base information
				Author author = parseAuthor(socialItem,profile,JSONitem);
				
				if (author == null) {
					//WE need to save the items because an error in eh parsing.
					Utilities.saveJSONOItemInLocalFile(JSONitem.toString());
					continue;
				}
				
				//Adding the social network user to the author. People or Business
				
				if (socialItem.getMediatype() == 3) {
					//Dealing with articles
					authorAccountArticle(profile,socialItem,author,JSONitem);
					
					// Branch order matters: the article type is checked first, then the source by
					// substring in the order twitter, google, facebook, youtube, reddit. A source
					// containing two of these names follows the first match.
					if (Utilities.saveItemInDataBase(socialItem) && !socialItem.isAuthorAlreadySet()) {
						//Getting the next author manager and inserting in its queue
						addAuthorRequest(author);		
					}
					
				}else if (socialItem.getSource().contains("twitter")){					
					// Retweet handling is tried first; a plain tweet account is built only when it
					// returns false.
					boolean lvRt = authorAccountRetweet(profile,socialItem,author,JSONitem);
					if (!lvRt) {					
						authorAccountTwitter(profile,socialItem,author,JSONitem);
					}
					if (Utilities.saveItemInDataBase(socialItem) && !socialItem.isAuthorAlreadySet()) {
						//Getting the next author manager and inserting in its queue
						addAuthorRequest(author);		
					}
				}else if (socialItem.getSource().contains("google")){					
					auhorAccountGoolgePlus(profile,socialItem,author,JSONitem);				
					if (Utilities.saveItemInDataBase(socialItem) && !socialItem.isAuthorAlreadySet()) {
						//Getting the next author manager and inserting in its queue
						addAuthorRequest(author);		
					}
				}else if (socialItem.getSource().contains("facebook")){
					authorAccountFacebook(profile,socialItem,author,JSONitem);		
					if (Utilities.saveItemInDataBase(socialItem) && !socialItem.isAuthorAlreadySet()) {
						//Getting the next author manager and inserting in its queue
						addAuthorRequest(author);		
					}
				}else if (socialItem.getSource().contains("youtube")){
					authorAccountYoutube(profile,socialItem,author,JSONitem);
					if (Utilities.saveItemInDataBase(socialItem) && !socialItem.isAuthorAlreadySet()) {
						//Getting the next author manager and inserting in its queue
						addAuthorRequest(author);		
					}
				}else if (socialItem.getSource().contains("reddit")){
					authorAccountReddit(profile,socialItem,author,JSONitem);
					if (Utilities.saveItemInDataBase(socialItem) && !socialItem.isAuthorAlreadySet()) {
						//Getting the next author manager and inserting in its queue
						addAuthorRequest(author);		
					}
				}else {
					// An item from any other source is still saved, with only the base author and
					// no network account.
					log.error("WARNING:: SAVING Item unknown source [%s] ",socialItem.getSource());
					
					if (Utilities.saveItemInDataBase(socialItem) && !socialItem.isAuthorAlreadySet()) {
						//Getting the next author manager and inserting in its queue
						addAuthorRequest(author);		
					}
				}				
				 
			}catch(Exception e){
				// An exception on one item is logged and the loop continues with the next item.
				log.exception(e,"EXCEPTION:: handleParsedItems");
			}
		}
		// The tenant and profile ids are strings on the Profile. A non-numeric value throws here,
		// after every item has already been processed.
		Utilities.saveTimeUpdates(Long.parseLong(profile.getTenantId()),lvNow,Long.parseLong(profile.getProfileId()));
		return resultList;
	}
}
