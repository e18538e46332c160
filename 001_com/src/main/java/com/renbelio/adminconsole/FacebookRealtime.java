/*
 * Receives Facebook real-time update callbacks for pages and records each changed comment in the
 * database. GET answers the subscription handshake by returning the hub.challenge value. POST
 * takes the JSON change notice and walks object, then entry[], then changes[]. For every "feed"
 * change whose value carries a comment_id, it inserts the page id, comment id and current time
 * into fbrealtimeupdates. Errors inside a single entry or change are swallowed, so one bad item
 * does not stop the rest.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class FacebookRealtime extends ServerResource
{
	public FacebookRealtime()
	{
	}
	
	@Get
	public String handleGet()
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("FacebookRealtime: HANDLE GET");
		// The hub.* keys contain dots and are read as literal query parameter names.
		Form form = getRequest().getResourceRef().getQueryAsForm();
		
		if( form == null)
		{
			log.error("FacebookRealtime: ERROR No parameters passed");
			return null; 
		}
		
		String hubMode = form.getFirstValue("hub.mode");
		String hubChallenge = form.getFirstValue("hub.challenge");
		String hubVerifiToken = form.getFirstValue("hub.verify_token");
		log.debug("FacebookRealtime: Got [%s][%s][%s]",hubMode,hubChallenge,hubVerifiToken);
		// hub.mode and hub.verify_token are only logged; the body returned is the challenge string
		// alone, or null if it is absent.
		return hubChallenge;
	}
	
	
	@Post
	public void accept(String jsonRequest)
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("FacebookRealtime: HANDLE POST Data Changed JSON POST");
		
		if( jsonRequest == null)
		{
			log.error("FacebookRealtime: No JSON request found");
			return;
		}
		log.debug("CHANGE REQUEST: %s", jsonRequest);
		handleFaceBookRealTimeChange(jsonRequest);
	}
	
	private void handleFaceBookRealTimeChange(String jsonChange)
	{
		LoggerI log = Log5jImp.getInstance();
		if( jsonChange == null)
			return;
		
		try
		{
			// Expected shape, for example
			// {"object":"page","entry":[{"id":"p1","changes":[{"field":"feed","value":{"comment_id":"c1"}}]}]},
			// which leads to one insert of p1 and c1.
			JSONObject jsonObj = new JSONObject(jsonChange);
			// getString throws when "object" is missing; that lands in the outer catch, is logged,
			// and ends processing.
			String objectChange = jsonObj.getString ("object"); 
			if( objectChange == null || ! objectChange.equalsIgnoreCase("page") )
			{
				log.debug("handleFaceBookRealTimeChange:: NOT A PAGE CHANGE IGNORE");
				return;
			}
			
			JSONArray listOfChanges = jsonObj.getJSONArray("entry");
			if( listOfChanges == null)
			{
				log.debug("handleFaceBookRealTimeChange:: List of Changes not available IGNORE");
				return;
			}
			
			int size = listOfChanges.length();
			for(int i = 0; i < size; ++i)
			{
				// Each entry has its own try, so a malformed entry is skipped and the loop goes on
				// to the next one.
				try
				{
					JSONObject objectInArray = listOfChanges.getJSONObject(i);
					if( objectInArray != null)
					{
						String facebookPageId = objectInArray.getString("id"); //this really is the pageId
						log.debug("FOUND PAGE ID: %s",facebookPageId);
						JSONArray typesOfChanges = objectInArray.getJSONArray("changes");
						if( typesOfChanges != null)
						{
							int sizeType = typesOfChanges.length();
							for( int j = 0; j < sizeType; ++j)
							{
								try
								{
									JSONObject objectTypeChanged = typesOfChanges.getJSONObject(j);
									if( objectTypeChanged != null)
									{
										String lvField = null;
										// A missing "field" leaves lvField null, so the change is
										// skipped without any log line.
										try {
											lvField = objectTypeChanged.getString("field");
										} catch (Exception e) {
										}
										if( lvField != null && lvField.equalsIgnoreCase("feed") )
										{
											JSONObject lvValue = null;
											try
											{
												lvValue = objectTypeChanged.getJSONObject("value");
											}
											catch(Exception e)
											{
											}
											if( lvValue != null )
											{
												//It can be a link a photo or a comment, we only really care about comments right now
												String lvCommentId = null;
												try {
													lvCommentId = lvValue.getString("comment_id");
												} catch (Exception e) {
												}
												if( lvCommentId != null)
												{
													log.debug("GOT CHAGNE FOR COMMNENT ID: %s",lvCommentId);
													insertFacebookCommentChange(facebookPageId,lvCommentId);
												}
											}
										}
									}
								}
								catch(Exception e)
								{
								}
							}
						}
						
					}
				}
				catch(Exception e)
				{
					
				}
			}
			
		}
		catch(Exception e)
		{
			log.exception(e,"EXCEPTION: handleFaceBookRealTimeChange");
		}
	}

	private void insertFacebookCommentChange(String pageId, String commentId)
	{
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = new ODBCAccess();
		// If the connection to RESTAPI.mODBCContext cannot be made, nothing is inserted and
		// nothing is logged.
		if(odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
			try
			{
				odbcAccess.CreatePrepareStatement("INSERT INTO fbrealtimeupdates(fbUserId,commentId,creationTime) VALUES(?,?,?)");
				odbcAccess.SetField(1,pageId);
				odbcAccess.SetField(2,commentId);
				// creationTime is stored in whole seconds; for example, 1700000000123 ms becomes
				// 1700000000.
				odbcAccess.SetField(3,System.currentTimeMillis()/1000L);
				odbcAccess.InsertUpdate();
			}
			catch (Exception e)
			{
				log.exception(e,"EXCEPTION: fbrealtimeupdates");
			}
			finally
			{
				// Disconnect runs in finally, so the connection is released even when the insert
				// throws.
				odbcAccess.Disconnect();
			}
		}
	}
}
