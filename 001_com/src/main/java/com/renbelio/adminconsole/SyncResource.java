/*
 * Holds one of two kinds of record, each filled by its own constructor: a tenant placement
 * (tenant, partition, domain, current server, resource type) or a server load entry (server id,
 * consumer count, host). tenantResourceToJSON writes only the placement fields and
 * allResourcesToJSON only the load fields. A caller should pair the serializer with the
 * constructor it used, since the other group's fields stay null or zero.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class SyncResource {
	Long		tenantId;
	Long		partitionId; 
	Long		domainId;
	int		currentServer;
	int		resourceType;
	
	/**
	 * This second group of fields is set only by the load constructor or its setters, and is read
	 * by allResourcesToJSON.
	 */
	Long		serverId;
	int		numberOfconsumers;
	String 	host;
		
	public SyncResource(Long tenantId, Long partitionId, Long domainId, int currentServer, int resourceType) {
		super();
		this.tenantId = tenantId;
		this.partitionId = partitionId;
		this.domainId = domainId;
		this.currentServer = currentServer;
		this.resourceType = resourceType;
	}	

	public SyncResource(Long serverid, int numberofconsumers, String host) {
		super();
		this.serverId = serverid;
		this.numberOfconsumers = numberofconsumers;	
		this.host = host;
	}	

	public SyncResource() {
		super();
	}	
	
	/**
	 * A null Long field leaves its key out, because org.json's put with a null value removes the
	 * key. Any exception makes the method return null rather than a partly built object.
	 */
	public JSONObject tenantResourceToJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("tenantId", this.tenantId );
			jsonobj.put("partitionId", this.partitionId );
			jsonobj.put("domainId", this.domainId );
			jsonobj.put("currentServer", this.currentServer );
			jsonobj.put("resourceType", this.resourceType );
			
			return jsonobj;
		}
		catch( Exception exp) {
		}
		return null;
	}
	
	public JSONObject allResourcesToJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("resource_id", this.serverId );
			// This key string is part of the output format, so readers of this JSON must ask for
			// it exactly as written.
			jsonobj.put("tenants_assinged", this.numberOfconsumers );
			jsonobj.put("host", this.host );
			
			return jsonobj;
		}
		catch( Exception exp) {
		}
		return null;
	}
	
	
	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenant_id) {
		this.tenantId = tenant_id;
	}

	public Long getPartitionId() {
		return partitionId;
	}

	public void setPartitionId(Long partitionId) {
		this.partitionId = partitionId;
	}

	public Long getDomainId() {
		return domainId;
	}

	public void setDomainId(Long domainId) {
		this.domainId = domainId;
	}

	public int getCurrentServer() {
		return currentServer;
	}

	public void setCurrentServer(int currentServer) {
		this.currentServer = currentServer;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}
	
	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public int getNumberOfconsumers() {
		return numberOfconsumers;
	}

	public void setNumberOfconsumers(int numberofconsumers) {
		this.numberOfconsumers = numberofconsumers;
	}
	
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		// A null host is ignored and the current value kept, unlike the constructor, which stores
		// whatever host it is given.
		if (host != null) this.host = host;
	}

}
