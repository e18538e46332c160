/*
 * Models a named conversation topic cloud for a tenant, holding a list of weighted words parsed
 * from a packed string and rendered as JSON. createCloud fills the list and toJSON reads it, so
 * words appear in the output only after createCloud has run.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationCloud {
	   String 				 	  name;
	   Long 				 	  id;
	   Long 				 	  tenantId;
	   List<ConversationTopicWord>  listOfWords = new LinkedList<ConversationTopicWord>();
	
	    public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * Construct the word list.
	 * Format is word:weight|word:weight
	 */
	public void  createCloud( String cluster) {
		// Parsing "sale:0.8|refund:1.5" adds two words with weights 0.8 and 1.5, and a null input
		// adds nothing. Each call appends to the existing list without clearing it, so parsing the
		// same string twice duplicates its words.
		if (cluster == null)
			return;
		
		LoggerI log = Log5jImp.getInstance();
		try {	
			log.debug("createCloud [%s]",cluster);
			
	    	// The bar is escaped because String.split takes a regular expression, where an
	    	// unescaped bar would split at every character.
	    	String[] lvWords = cluster.split("\\|");
	    	
	    	if (lvWords == null)
	    		return;
	    	
	    	log.debug("createCloud found [%d] words",lvWords.length);
	    	
	    	for (int i = 0; i < lvWords.length; i++) {
	    		String[] lvClusterItem = lvWords[i].split(":");
	    		
	    		// Items without exactly one colon, such as "alone" or "a:b:c", are skipped
	    		// silently.
	    		if (lvClusterItem == null || lvClusterItem.length != 2)
	    			continue;
	    		
	    		ConversationTopicWord lvCloudWord = new ConversationTopicWord();
	    		
	    		// A weight that is not a float throws NumberFormatException, which is caught below
	    		// and stops the loop; words added before it remain in the list.
	    		lvCloudWord.setText(lvClusterItem[0]);
	    		
	    		// Decode weight
	    		lvCloudWord.setWeight(Float.parseFloat(lvClusterItem[1]));
	    		
	  
	    		listOfWords.add(lvCloudWord);
	    	}
	    	
		}catch(Exception e) {
			log.exception(e, "EXCEPTION: createCloud");
		}
		return;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	
	public JSONObject  toJSON() {
		try {
			JSONArray  lvCloud = new JSONArray();
			for (ConversationTopicWord lvElement : listOfWords) {
				lvCloud.put(lvElement.toJSON());
			}
			
			JSONObject  lvJSON = new JSONObject();
			lvJSON.put("id", id);
			lvJSON.put("tenantId", tenantId);
			lvJSON.put("name", name);
			lvJSON.put("cloud", lvCloud);
			
			return lvJSON;
			
		}catch (Exception e) {
			return null;
		}
	}
}
