/*
 * Keeps one process-wide registry of tenants, keyed by partition id, plus the database and
 * cloud-service handles used to refresh it. The constructor sets up the Five9DBAccessSvc pool from
 * startup properties, and the "five9" and "scc" data sources are created lazily on first use.
 * loadTenants runs one query through the "five9" data source and filters each row by its enabled
 * flag, the freedom setting and the location. It then adds or replaces Tenant objects in the
 * registry, and moves the ids it drops into a second map. updateMessageConfigService reads a cloud
 * URL through the same data source and rebuilds both service clients only when that URL changes.
 */
package com.dalvetec.utils;

import com.syratec.api.CloudServicesFactory;
import com.syratec.api.MessageConfigService;
import com.syratec.api.OrderService;
import com.syratec.db.DBCredential;
import com.syratec.db.DBHostInfo;
import com.syratec.db.Five9DBAccessSvc;
import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.dalvetec.data.Tenant;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Five9Sync {
	
	/**
	 * Keyed by partition id and written only by loadTenants; getTenants hands out this same map,
	 * so changes made by callers are seen here and the reverse.
	 */
	private ConcurrentMap<Long, Tenant> tenants = new ConcurrentHashMap<Long, Tenant>();
	
	/**
	 * Partition ids that loadTenants removed from tenants because the tenant was disabled,
	 * belonged to the other freedom setting or was at another location; key and value are the same
	 * id.
	 */
	private ConcurrentMap<Long, Long> tenantsIshouldNotHandle = new ConcurrentHashMap<Long, Long>();
	
	private Five9DBAccessSvc five9DBSvc = Five9DBAccessSvc.getInstance();
	
	/**
	 * Each is built at most once, inside its lock, by getDBDataSource or getDB_SCC_DataSource, and
	 * is then reused for every later access object.
	 */
	private DBConnection VCC_dbConnection = null;
	private DBConnection SCC_dbConnection = null;
	
	private final Object VCC_DB_LOCK        = new Object();
	private final Object SCC_DB_LOCK        = new Object();

    /**
     * Last URL that updateMessageConfigService applied; it starts null, so a first call that also
     * reads null changes nothing and leaves both services null.
     */
    private String currentCloudServiceUrl;
    /**
     * Volatile so that threads calling the getters see clients replaced by
     * updateMessageConfigService.
     */
    private volatile MessageConfigService messageConfigService;
    private volatile OrderService orderService;

	/**
	 * Runs once, when SingletonHolder is first loaded.
	 */
	private Five9Sync(){		
		final StartupProperties startupProperties = StartupProperties.getInstance();
		
		final DBCredential credential = new DBCredential( startupProperties.getPrimary_user(),
														  startupProperties.getPrimary_password());
		final DBHostInfo serverInfo = new DBHostInfo(startupProperties.getPrimary_connection());
		
		serverInfo.setCredential(credential);
		
		final int poolsize = startupProperties.getPoolSize();
		
		// The first size is twice the pool size capped at 100 and the second is the pool size
		// itself; for example poolsize 30 gives 60 and 30, and poolsize 60 gives 100 and 60.
		five9DBSvc.init(serverInfo, Math.min(poolsize * 2, 100), poolsize );				
	}
	
	/**
	 * The JVM initializes this nested class on the first getInstance call, which makes
	 * construction lazy and happen only once without explicit locking.
	 */
	private static class SingletonHolder {

        public static final Five9Sync INSTANCE = new Five9Sync();
    }

    public static Five9Sync getInstance() {
        return SingletonHolder.INSTANCE;
    }		
	
	/**
	 * Delegates to the pool service so it can resolve the access object for the given host's
	 * schema.
	 */
	public ODBCAccess getCustOdbcAccess(DBHostInfo pServerInfo){
	
		return five9DBSvc.getVccODBCAccessBySchema(pServerInfo);
	}

	public final ConcurrentMap<Long, Tenant> getTenants() { return tenants; }
	
	public final ConcurrentMap<Long, Long> getTenantsIShouldNotHandle() { return tenantsIshouldNotHandle; }
	
	private Long lastUserSync = 0L;
	public final Long getLastUserSync() { return lastUserSync; }
	/**
	 * Only moves the timestamp forward; with 100 stored, setting 90 keeps 100 and setting 120
	 * stores 120. A null argument throws when it is unboxed for the comparison.
	 */
	public final void setLastUserSync(Long pLastUserSync) { if (pLastUserSync > lastUserSync) lastUserSync = pLastUserSync; }
	
	/**
	 * Every call returns a new, unconnected access object, and the caller must connect and
	 * disconnect it.
	 */
	public ODBCAccess getODBCAccess() { return newODBCAccess(); }
		
	public final ODBCDataSource getDBDataSource() {
		
		// Double-checked lazy creation: the second null test inside the lock stops two threads
		// that both passed the first test from each creating a connection.
		if (VCC_dbConnection == null) {
			// lazy initialization of the data source
			synchronized(VCC_DB_LOCK) {
				if (VCC_dbConnection == null){
					VCC_dbConnection = new DBConnection();							
					VCC_dbConnection.createODBCAccessOne("five9");
				}
			}						
		}
		
		return VCC_dbConnection.getDataSource();		
	}		
	
	/**
	 * Same lazy pattern as getDBDataSource, but for the "scc" source with its own lock; only
	 * getSccOdbcAccess uses it.
	 */
	private final ODBCDataSource getDB_SCC_DataSource() {
		
		if (SCC_dbConnection == null) {
			// lazy initialization of the data source
			synchronized(SCC_DB_LOCK) {
				if (SCC_dbConnection == null){
					SCC_dbConnection = new DBConnection();							
					SCC_dbConnection.createODBCAccessOne("scc");					
				}
			}
		}
		return SCC_dbConnection.getDataSource();		
	}
		
	private final ODBCAccess newODBCAccess() { return new ODBCAccess(); }
	
	/**
	 * Returns null when there is no data source, otherwise a new access object attached to it; the
	 * caller owns it and must disconnect it.
	 */
	public final ODBCAccess getSccOdbcAccess(){
		
		ODBCAccess odbcAccess = null;
		final ODBCDataSource odbcDataSource = getDB_SCC_DataSource();
		if (odbcDataSource != null) {
			odbcAccess = newODBCAccess();
			odbcAccess.ConnectToDataSource(odbcDataSource);	
		}	
		return odbcAccess;
	}
	
	public void printTenants() {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("List of current domains loaded");
		log.debug("----------------------------------------------------------------------------------------------------");
		for (Map.Entry<Long, Tenant> value : tenants.entrySet()) {
			// Errors are swallowed per entry, so one bad tenant does not stop the rest of the
			// listing.
			try { Tenant lvTenant = value.getValue();
                log.debug("| %s   - db %s   partition %s domain %s",
                                        lvTenant.getName(), lvTenant.getDb_name(), lvTenant.getPartition_id(), lvTenant.getDomain_id());
            } catch (Exception e) { }
		}
		log.debug("----------------------------------------------------------------------------------------------------");
		log.debug("");
	}
	
	/**
	 * Returns one row per tenant/domain pair. isTenantEnabled is true when bit 0 of the tenant
	 * flags is clear. The active host is the primary domain host unless a backup exists and the
	 * newest HA operation for the domain is neither a TO_PRIMARY type nor missing its timestamp.
	 * The WHERE clause keeps rows that have any of extent flag bits 41 to 43 set (7 << 41) or the
	 * EXTERNAL_ROUTING feature.
	 */
	private static final String VCC_TENANT_QUERY =
		"SELECT   dbs.host as host,    dbs.port as port,      p.db_name,         p.id as partition_fk, p.account_fk,      d.id as domain_fk, d.name as domain_name,   c.email,               primary_host.name AS primary_host_name, h.name  AS 'active_host_name', pr.name AS 'active provider name', (p.flags & (1 << 0) = 0) as isTenantEnabled, if(e.flags & ( 1 << 46 ) > 0, 1, 0)    as isFreedom, if(e.flags & ( 1 << 63 ) > 0, 1, 0)    as webOnly, (e.flags & ( 1 << 42 ) > 0)            as emailEnabled, (e.flags & ( 1 << 41 ) > 0)            as chatEnabled, if(exists(     select tenant_feature_fk     from partition_tenant_features inner join tenant_feature on tenant_feature.id=partition_tenant_features.tenant_feature_fk   where tenant_feature.name='EXTERNAL_ROUTING' and partition_tenant_features.partition_fk=p.id), 1,0) as externalRoutingEnabled, if(exists(     select tenant_feature_fk     from partition_tenant_features inner join tenant_feature on tenant_feature.id=partition_tenant_features.tenant_feature_fk   where tenant_feature.name='CHAT_BOT' and partition_tenant_features.partition_fk=p.id), 1,0) as chatBotEnabled FROM tenant as p inner join account as a on a.id = p.account_fk  inner join extents as e on e.account_fk = a.id   inner join partition_domains as pd on pd.partition_fk = p.id   inner join domain as d on d.id = pd.domain_fk   left join contact as c on c.id = a.contact_fk   left join domain_host primary_domain_host on primary_domain_host.id=d.domain_host_fk  left join host as primary_host on primary_domain_host.host_fk=primary_host.id  left join domain_host as dh on dh.id =   case when d.bkp_domain_host_fk is null  then d.domain_host_fk when coalesce(( select case when ot.name like '%TO_PRIMARY%' then 1   when o.timestamp_ms is null then 1    else -1  end from ha_operations as o    inner join ha_operation_domains as od on od.operation_fk = o.id    inner join ha_operation_types as ot on ot.ordinal = o.ha_operation_type_fk  where od.domain_fk = d.id order by o.timestamp_ms desc limit 1   ), 1) = 1     then d.domain_host_fk else d.bkp_domain_host_fk   end   left join host as h   on h.id = dh.host_fk   left join provider as pr   on pr.id = h.provider_fk  left join data_source as ds on ds.name = p.ds_name  left join primary_db_server as pdbs   on pdbs.db_server_fk = ds.primary_db_server_fk  left join db_server as dbs   on (dbs.id = pdbs.db_server_fk  or (dbs.id = pdbs.backup_db_server_fk and pdbs.high_availability = 1)   )    and dbs.data_center_fk = pr.data_center_fk   WHERE e.flags & ( 7 << 41) > 0 OR ( exists(       select tenant_feature_fk from partition_tenant_features inner join tenant_feature on tenant_feature.id=partition_tenant_features.tenant_feature_fk where tenant_feature.name='EXTERNAL_ROUTING' and partition_tenant_features.partition_fk=p.id ))"; 

	/**
	 * Rebuilds the registry from VCC_TENANT_QUERY. Each row is skipped, removed or upserted, and
	 * rows missing from the result are never removed.
	 */
	public void loadTenants() {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("");
		log.debug("");
		log.debug("***************************");
		log.debug(" - load new tenants info -");
		log.debug("***************************");
		log.debug("");		
						 
		// 0 handles every tenant, 1 handles only rows with isFreedom 0, and 2 handles only rows
		// with isFreedom 1 (see the check below).
		final int startupFreedomConfig = StartupProperties.getInstance().loadFreedomTenants();
		log.debug(" [startupFreedomConfig %s]", startupFreedomConfig);
		log.debug("");		
		log.info(" [lvQuery -   %s   -]", VCC_TENANT_QUERY);	             
		log.debug("");		
		
		final ODBCAccess odbcAccess = getODBCAccess();
		try {
				if (odbcAccess != null && odbcAccess.ConnectToDataSource(getDBDataSource() ) ) {
					// These are declared outside the row loop, so when a column read throws, the
					// value from the previous row is kept for the current one.
					int isFreedom    	    = 0;
					int webOnly        	    = 0;
					int emailEnabled  	    = 0;
					int chatEnabled    	    = 0;
					int externalRoutingEnabled = 0;
					int chatBotEnabled		= 0;
					
					odbcAccess.CreatePrepareStatement( VCC_TENANT_QUERY );		
					
					Tenant lvTenant   = null;
					Tenant lvTenantEx = null;				
					final ResultSet r = odbcAccess.Select();	
					
					final String lvLocation = StartupProperties.getInstance().getLocation();
					
					while (r.next()) {
						
						try{
							lvTenant = new Tenant();
							final String tenantName = r.getString("domain_name");
							log.debug("");
							log.debug("domainname %s", tenantName);						
							
							// Rows with no domain name are skipped before either map is touched.
							if ( (null == tenantName) || tenantName.isEmpty() ) {
								continue;
							}  		
							final long partitionId = r.getLong("partition_fk"); 
							lvTenant.setPartition_id( partitionId );
							lvTenant.setDomain_id(  r.getLong("domain_fk") );
							
							// A disabled tenant is moved to tenantsIshouldNotHandle only if it was
							// loaded before; otherwise it is just skipped.
							if( !r.getBoolean("isTenantEnabled") ) {								
								if(tenants.remove(partitionId) != null){
									log.debug("tenant [%s] has been disabled", tenantName);
									tenantsIshouldNotHandle.put(partitionId, partitionId);
								}
								
								continue;
							}						
							
							try {								
								
								isFreedom = r.getInt("isFreedom");
								webOnly = r.getInt("webOnly");
								log.debug("   isFreedom %s", isFreedom);
								log.debug("   webOnly %s", webOnly);
								// webOnly only counts for freedom tenants; a row with isFreedom 0
								// and webOnly 1 is stored with webOnly 0.
								if (isFreedom == 0) webOnly = 0;
								
							} catch (Exception e){
								log.exception(e, "Exception getting if this tenant is freedom or not!!! by default we assume is not");
							}
							
							// flags that control Engagement Workflow feature enablement
							try {								
								
								emailEnabled = r.getInt("emailEnabled");
								
							} catch (Exception e){
							}
							try {								
								
								chatEnabled = r.getInt("chatEnabled");
								
							} catch (Exception e){
							}
							try {								
								
								externalRoutingEnabled = r.getInt("externalRoutingEnabled");
								
							} catch (Exception e){
							}
							try {
								
								chatBotEnabled = r.getInt("chatBotEnabled");
								
							} catch (Exception e){
							}
							log.debug("Enable Engagement Workflow: emailEnabled: "+emailEnabled);
							log.debug("Enable Engagement Workflow: chatEnabled: "+chatEnabled);
							log.debug("Enable Engagement Workflow: externalRoutingEnabled: "+externalRoutingEnabled);
							log.debug("Enable Engagement Workflow: chatBotEnabled: "+chatBotEnabled);
							
							log.debug("");						
							//check if the freedom configuration says this tenant belongs to the other sync
							if(startupFreedomConfig != 0){
								// With config 1 and isFreedom 1, or config 2 and isFreedom 0, the
								// row belongs to the other sync.
								if( (startupFreedomConfig == 1 && isFreedom !=0) ||
									(startupFreedomConfig == 2 && isFreedom != 1))
								{
									final long lvAuxPartitionId = partitionId;
									// A tenant that was never loaded is skipped silently and not
									// marked; only a loaded one is evicted and recorded.
									if(tenants.get(lvAuxPartitionId) == null) continue;
									
									tenants.remove(lvAuxPartitionId);
									tenantsIshouldNotHandle.put(lvAuxPartitionId, lvAuxPartitionId);
									
									log.debug(" handled by the other sync. ignore");
									continue;					
								} 						
							}
							
							if( !lvLocation.equalsIgnoreCase("ALL")){
								// With location "US" the host name must contain ".us.", so
								// "node.us.example" matches and "node.eu.example" does not. A null
								// host name throws here, and the per-row catch logs it and skips
								// the row.
								if( !r.getString("active_host_name").contains("." + lvLocation.toLowerCase() +".")){
									if(tenants.get(partitionId) == null) continue;
									
									tenants.remove(partitionId);
									tenantsIshouldNotHandle.put(partitionId, partitionId);
																		
									log.debug("");
									log.debug("Invalid location for domain %s", tenantName);
									log.debug("  Sync location %s domain location %s", lvLocation, r.getString("active_host_name"));
									log.debug("  --> ignoring");
									log.debug("");									
									continue;
								}else {
									log.debug("location is valid");
								}
							} else {
								log.debug(" Global. All locations");
							}	

							log.debug("");
							log.debug("Syncing this domain %s", tenantName);
							log.debug("");
							
							lvTenant.enableSocial();
							
							lvTenant.setIsFreedom(isFreedom);
							lvTenant.setWebOnly(webOnly);
							lvTenant.setEmailEnabled(emailEnabled);
							lvTenant.setChatEnabled(chatEnabled);
							lvTenant.setExternalRoutingEnabled(externalRoutingEnabled);
							lvTenant.setChatBotEnabled(chatBotEnabled);
							lvTenant.setName(tenantName);
							lvTenant.setDomain_id(  r.getLong("domain_fk") );
							lvTenant.setPartition_id( partitionId );
							lvTenant.setAccount_id( r.getLong("account_fk") );

							String host  = "";
							String port  = "";
							String dbname  = "";

							try {
								host = r.getString("host");
								port = r.getString("port");
								dbname = r.getString("db_name");

							} catch(Exception e){
								log.info("Main Connection");
							}

							// If host, port or db name is missing or empty, including when reading
							// them threw, the tenant uses the main connection instead of its own
							// database.
							if (host == null || host.isEmpty() 
								|| port == null || port.isEmpty()
								|| dbname == null || dbname.isEmpty()){

								lvTenant.setUse_main(true);

							} else {

								lvTenant.setDb_host(host);
								lvTenant.setDb_name(dbname);
								lvTenant.setDb_port(port);								
								lvTenant.setUse_main(false);
							}															
						
							try {
								lvTenant.setLocation(r.getString("active_host_name"));
							}catch (Exception e){ log.info(" NO LOCATION FOUND"); }												
							
							// An existing entry is replaced and addToMinoNix is called when
							// checkDomain returns true. If only checkDb returns true, the entry is
							// replaced without that call. Otherwise the existing object stays.
							lvTenantEx = tenants.get(lvTenant.getPartition_id());														
							if( lvTenantEx != null){
								if(lvTenant.checkDomain(lvTenantEx)){									
									//if the domain information changed, the tenant has to be resynced
									log.debug("domain information for tenant[%s] changed. resync", lvTenant.getName());
									
									tenants.put(lvTenant.getPartition_id(), lvTenant );																				
									lvTenant.addToMinoNix();	
									
									continue;	
								} else {
									if(lvTenant.checkDb(lvTenantEx)){
										tenants.put(lvTenant.getPartition_id(), lvTenant );
									}																				 						
								}
							} else {
								//if tenant is not in the list, just add to the hashmap and get the info to cache.
								tenants.put(lvTenant.getPartition_id(), lvTenant );
								log.debug("");
								log.debug("  * TENANT LOADED name [%s] partitionid [%s] domainid [%s]", lvTenant.getName(), lvTenant.getPartition_id(),  lvTenant.getDomain_id());
								log.debug("");	
								// A tenant seen for the first time is stored and also gets
								// addToMinoNix.
								lvTenant.addToMinoNix();						
							}
							
						} catch (Exception e){
							// The per-row catch keeps one malformed row from ending the whole
							// load.
							log.exception(e, " Exception parsing F9 Partition tenant");	
						}																																																												
					}					
				}
				
		} catch (Exception e) {
			log.exception(e, "Exception in loadF9_SocialEnabled_tenants()");
		} finally {
			// Always runs; getODBCAccess never returns null, so the disconnect is reached even
			// when connecting failed.
			odbcAccess.Disconnect();
			log.debug("  Total number of tenants to be processed: %s ", tenants.size());
		}
	}
	
	/**
	 * The long is autoboxed to Long to match the map keys; an absent id is ignored.
	 */
	public void removeTenantIshouldNotHandle(long tenantId) {
		try {
			if (tenantsIshouldNotHandle != null && !tenantsIshouldNotHandle.isEmpty()) {
				tenantsIshouldNotHandle.remove(tenantId);
			}			
		} catch (Exception e){}
	}
	
	public void clearTenantsIshouldNotHandle() {
		try {
			if (tenantsIshouldNotHandle != null && !tenantsIshouldNotHandle.isEmpty()) {
				tenantsIshouldNotHandle.clear();
			}
		} catch (Exception e){}
	}

    public MessageConfigService getMessageConfigService() {
        return messageConfigService;
    }

    public OrderService getOrderService() {
        return orderService;
    }

    /**
     * Rebuilds both cloud clients only when the stored URL differs from the currently applied one.
     * A null URL clears both. Any Throwable is logged, and the previous clients and URL are kept.
     */
    public void updateMessageConfigService() {
        final LoggerI log = Log5jImp.getInstance();
        try {
            String cloudUrl = readCloudUrl();
            if (!Objects.equals(cloudUrl, currentCloudServiceUrl)) {
                if (cloudUrl != null) {
                    messageConfigService = CloudServicesFactory.createCloudService(cloudUrl, MessageConfigService.class,
                            StartupProperties.getInstance().getCloudServicesConfiguration());
                    // Both clients are built from the same URL and the same configuration.
                    orderService = CloudServicesFactory.createCloudService(cloudUrl, OrderService.class,
                            StartupProperties.getInstance().getCloudServicesConfiguration());
                } else {
                    log.warn("URL for accessing cloud services is not configured.");
                    messageConfigService = null;
                    orderService = null;
                }
                // The URL is recorded only after both clients are built; if creation throws, it
                // stays unchanged and the next call tries again.
                currentCloudServiceUrl = cloudUrl;
            }
        } catch (Throwable e) {
            log.exception(e, e.getMessage());
        }
    }

    /**
     * Returns the value of the first matching company_property row with company_fk 0. It returns
     * null when the connection fails, no row matches or an SQLException occurs, and the connection
     * is always released.
     */
    private String readCloudUrl() {
        final LoggerI log = Log5jImp.getInstance();
        final ODBCAccess odbcAccess = getODBCAccess();
        if (odbcAccess == null) {
            return null;
        }
        try {
            if (!odbcAccess.ConnectToDataSource(getDBDataSource())) {
                return null;
            }
            odbcAccess.CreatePrepareStatement("SELECT cp.value as value FROM company_property cp WHERE cp.company_fk = 0 and cp.name='cloud.web.client_URL'");
            final ResultSet resultSet = odbcAccess.Select();
            // first() returns false on an empty result, which leads to the null return below.
            if (resultSet.first()) {
                return resultSet.getString("value");
            }
        } catch (SQLException e) {
            log.exception(e, e.getMessage());
        } finally {
            odbcAccess.Disconnect();
        }
        return null;
    }
}
