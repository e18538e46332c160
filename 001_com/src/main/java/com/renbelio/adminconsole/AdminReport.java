/*
 * Plain data holder for one admin report definition: an id, a template id, a name, a set of
 * integer filter fields, a script file name and a section name. AdminReportsManager fills one
 * instance per database row through the setters and then turns it into JSON with toJSON for the
 * client. No setter checks its argument; each stores it unchanged.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class AdminReport {
	/**
	 * Boxed, so it is null until setId is called. In that case toJSON leaves out the id key, since
	 * org.json's put removes a key that is given null.
	 */
	Long id;
	int templateId;
	String name;
	/**
	 * The filter fields are plain ints, copied from integer database columns by
	 * AdminReportsManager and sent out unchanged, with 0 as the default.
	 */
	int filterDateStart;
	int filterDateEnd;
	int filterDataIntervals;
	int filterGroupId;
	int filterProfileId;
	int filterClusterId;
	int filterAttributes;
	int filterANI;
	int filterMedia;
	int filterKeyWord;
	
	String jsFileName;
	String sectionName;
	
	int filterProfiles;
	int filterGroups;
	int filterClusters;
	
	/**
	 * Serialized under the key dashboard, not dashboardsEnabled.
	 */
	int dashboardsEnabled;
	
	/**
	 * The int fields would already be 0 without these lines. The assignments that matter are the
	 * two strings, which start out empty so that toJSON emits them even when no setter changed
	 * them. id and name stay null, and templateId stays 0.
	 */
	public AdminReport() {
		filterDateStart =0;
		filterDateEnd=0;
		filterDataIntervals=0;
		filterGroupId = 0;
		filterProfileId=0;
		filterClusterId=0;
		filterAttributes=0;
		filterANI=0;
		filterMedia=0;
		filterKeyWord=0;
		
		jsFileName="";
		sectionName="";
		
		filterProfiles=0;
		filterGroups=0;
		filterClusters=0;
		
		dashboardsEnabled=0;
	}
	
	/**
	 * Builds a fresh JSONObject on each call. The keys match the field names except
	 * dashboardsEnabled, which is written as dashboard. Any exception while building makes it
	 * return null instead of a partly filled object.
	 */
	public JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", this.id);
			jsonobj.put("name", this.name);
			jsonobj.put("templateId", this.templateId);
			jsonobj.put("filterDateStart", this.filterDateStart);
			jsonobj.put("filterDateEnd", this.filterDateEnd);
			jsonobj.put("filterDataIntervals", this.filterDataIntervals);
			jsonobj.put("filterGroupId", this.filterGroupId);
			jsonobj.put("filterProfileId", this.filterProfileId);
			jsonobj.put("filterClusterId", this.filterClusterId);
			jsonobj.put("filterAttributes", this.filterAttributes);
			jsonobj.put("filterANI", this.filterANI);
			jsonobj.put("jsFileName", this.jsFileName);
			jsonobj.put("sectionName", this.sectionName);
			jsonobj.put("filterMedia", this.filterMedia);
			jsonobj.put("filterKeyWord", this.filterKeyWord);
			
			jsonobj.put("filterProfiles", this.filterProfiles);
			jsonobj.put("filterGroups", this.filterGroups);
			jsonobj.put("filterClusters", this.filterClusters);
			jsonobj.put("dashboard", this.dashboardsEnabled);
			
			return jsonobj;
		} catch(Exception e) {
			return null;
		}
	}
	
	public int getDashboardsEnabled() {
		return this.dashboardsEnabled;
	}

	public void setDashboardsEnabled(int dashboards) {
		this.dashboardsEnabled=dashboards;
	}

	public int getFilterProfiles() {
		return this.filterProfiles;
	}

	public void setFilterProfiles(int profiles) {
		this.filterProfiles=profiles;
	}
	
	public int getFilterGroups() {
		return this.filterGroups;
	}

	public void setFilterGroups(int groups) {
		this.filterGroups=groups;
	}
	
	public int getFilterClusters() {
		return this.filterClusters;
	}

	public void setFilterClusters(int clusters) {
		this.filterClusters=clusters;
	}
	
	public int getFilterMedia() {
		return this.filterMedia;
	}

	public void setFilterMedia(int media) {
		this.filterMedia = media;
	}

	public int getFilterAttributes() {
		return this.filterAttributes;
	}

	public void setFilterAttributes(int attr) {
		this.filterAttributes = attr;
	}

	public int getFilterANI() {
		return this.filterANI;
	}

	public void setFilterANI(int ani) {
		this.filterANI = ani;
	}

	/** Getter for property sectionName.
	 * @return Value of property sectionName.
	 */
	public String getSectionName() {
		return this.sectionName;
	}
	
	/** Setter for property sectionName.
	 * @param content New value of property sectionName.
	 */
	public void setSectionName(String content) {
		this.sectionName = content;
	}
	
	/** Getter for property jsFileName.
	 * @return Value of property jsFileName.
	 */
	public String getJsFileName() {
		return this.jsFileName;
	}
	
	/** Setter for property jsFileName.
	 * @param content New value of property jsFileName.
	 */	
	public void setJsFileName(String content) {
		this.jsFileName = content;
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public int getTemplateId() {
		return templateId;
	}
	public void setTemplateId(int tmplId) {
		this.templateId = tmplId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getFilterDateStart() {
		return filterDateStart;
	}
	public void setFilterDateStart(int fltrDateStart) {
		this.filterDateStart = fltrDateStart;
	}
	public int getFilterDateEnd() {
		return filterDateEnd;
	}
	public void setFilterDateEnd(int fltrDateEnd) {
		this.filterDateEnd = fltrDateEnd;
	}
	public int getFilterDataIntervals() {
		return filterDataIntervals;
	}
	public void setFilterDataIntervals(int fltrDataIntervals) {
		this.filterDataIntervals = fltrDataIntervals;
	}
	public int getFilterGroupId() {
		return filterGroupId;
	}
	public void setFilterGroupId(int fltrGroupId) {
		this.filterGroupId = fltrGroupId;
	}
	
	public int getFilterProfileId() {
		return filterProfileId;
	}
	public void setFilterProfileId(int fltrProfileId) {
		this.filterProfileId = fltrProfileId;
	}
	public int getFilterClusterId() {
		return filterClusterId;
	}
	public void setFilterClusterId(int fltrClusterid) {
		this.filterClusterId = fltrClusterid;
	}

	/**
	 * These two accessors are final, unlike the rest, so a subclass cannot override them.
	 */
	public final int getFilterKeyWord() {
		return filterKeyWord;
	}

	public final void setFilterKeyWord(int filterKeyWord) {
		this.filterKeyWord = filterKeyWord;
	}
}
