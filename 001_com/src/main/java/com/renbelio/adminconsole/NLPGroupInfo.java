/*
 * Holds one training group for a tenant and turns it into a JSON object. Instances are filled
 * through the all-arguments constructor or the setters, and toJSON reads every field to build the
 * output; @XmlRootElement also marks the class for JAXB binding.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import javax.xml.bind.annotation.XmlRootElement;

import org.json.JSONArray;
import org.json.JSONObject;

@XmlRootElement
public class NLPGroupInfo {

	private String id;
    private Long  tenantId;
    private String name;
    private String description;
    private String campaignIds;
    /**
     * Ids of the file records whose group list names this group, as filled by NLPcommon.getUsedBy.
     */
    private JSONArray   usedBy;
    private Long  lastModified;
    
    public NLPGroupInfo() {
	}

	public NLPGroupInfo(String id, Long tenantId, String name, String description, String campaignIds,
			JSONArray usedBy, Long lastModified) {
		this.id = id;
		this.tenantId = tenantId;
		this.name = name;
		this.description = description;
		this.campaignIds = campaignIds;
		this.usedBy = usedBy;
		this.lastModified = lastModified;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCampaignIds() {
		return campaignIds;
	}

	public void setCampaignIds(String campaignIds) {
		this.campaignIds = campaignIds;
	}

	public JSONArray getUsedBy() {
		return usedBy;
	}

	public void setUsedBy(JSONArray usedBy) {
		this.usedBy = usedBy;
	}

	public Long getLastModified() {
		return lastModified;
	}

	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}
	
	/**
	 * Builds a flat object of the scalar fields plus "related_objects", a one-element array
	 * wrapping usedBy under type "files"; for usedBy ["f1","f2"] that gives
	 * [{"type":"files","values":["f1","f2"]}]. org.json drops a key whose value is null, so unset
	 * fields are left out rather than written as null.
	 */
	public JSONObject toJSON() {
		LoggerI log = Log5jImp.getInstance();
		
		try {
			JSONObject jsonobj 		= new JSONObject();
			JSONObject related		= new JSONObject();
			JSONArray relatedList	= new JSONArray();
			
			jsonobj.put(NLPcommon.NLP_ID,	  		id);
			jsonobj.put(NLPcommon.NAME,     	  	name);
			jsonobj.put(NLPcommon.DESCRIPTION,		description);
			jsonobj.put(NLPcommon.CAMPAIGN_IDS,		campaignIds);
			related.put("type","files");
			related.put("values",usedBy);
			relatedList.put(related);
			jsonobj.put("related_objects",	  		relatedList);
			jsonobj.put(NLPcommon.LAST_MODIFIED,	lastModified);
	
			return jsonobj;
		} catch (Exception e) {
			log.exception(e,"EXCEPTION: NLPGroupInfo.toJSON()");
		}
		
		// Reached only after a put threw and was logged, so callers must handle null.
		return null;	
	}

}
