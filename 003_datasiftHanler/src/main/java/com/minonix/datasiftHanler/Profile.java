/*
 * Holds one profile's identifiers and settings as ItemsQueue loads them. Live lookups fill
 * ASenable and the age in days; historic lookups fill dispositionId and workedById; both set the
 * ids and the hash. Fields left unset keep their defaults: -1 for the two Long ids, 0 for ASenable
 * and 30 days for the age.
 */
package com.minonix.datasiftHanler;

public class Profile {
	String profileId;
	String tenantId;
	String datasiftHash;
	Long dispositionId = -1L; 
	Long workedById = -1L;
	int ASenable = 0;
	int  AShistoricalAgeForAgentMatchInDays = 30;
	String five9domainId = null;
	
	
	
	
	/**
	 * Falls back to tenantId when no domain id was set; for example, tenantId "7" with a null
	 * domain id returns "7".
	 */
	public String getFive9domainId() {
		if (five9domainId == null)
			return tenantId;
		
		return five9domainId;
	}
	public void setFive9domainId(String five9domainId) {
		this.five9domainId = five9domainId;
	}
	public int getASenable() {
		return ASenable;
	}
	public void setASenable(int aSenable) {
		ASenable = aSenable;
	}
	public int getAShistoricalAgeForAgentMatchInDays() {
		return AShistoricalAgeForAgentMatchInDays;
	}
	public void setAShistoricalAgeForAgentMatchInDays(int aShistoricalAgeForAgentMatchInDays) {
		AShistoricalAgeForAgentMatchInDays = aShistoricalAgeForAgentMatchInDays;
	}
	public final String getProfileId() {
		return profileId;
	}
	public final void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	public final String getTenantId() {
		return tenantId;
	}
	public final void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public final String getDatasiftHash() {
		return datasiftHash;
	}
	public final void setDatasiftHash(String datasiftHash) {
		this.datasiftHash = datasiftHash;
	}
	public Long getDispositionId() {
		return dispositionId;
	}
	public void setDispositionId(Long dispositionId) {
		this.dispositionId = dispositionId;
	}
	public Long getWorkedById() {
		return workedById;
	}
	public void setWorkedById(Long workedById) {
		this.workedById = workedById;
	}
	
	
	
	
}
