/*
 * Keeps an in-memory registry of Five9 users with tokens, grouped by tenant, and checks VCC
 * administrator logins against database details looked up per domain. One shared instance is built
 * by createInstance and read back by getInstance, which returns null until createInstance has run.
 * addUser stores users by tenant and then by username. authorizeUser finds a stored user, drops it
 * if its token is older than EXPIRATION_TIME, and otherwise defers to Five9User.authorize.
 * authorizeVCCUser goes through verifyVCCUserOnMainDB, which caches one Five9TenantData per domain
 * name, loads it from the main datasource with loadFive9TenantDatasourceInformation, and defers to
 * Five9TenantData.authorizeAdmin.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.ODBCContext;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Five9Users {

    /**
     * authorizeUser treats a token older than this many seconds as expired.
     */
    private static final long EXPIRATION_TIME = 60; // in seconds
    /**
     * Only createInstance assigns this field.
     */
    private static Five9Users cInstance = null;
    
    // Map tenant -> map(username, user)
    private final Map<String, Map<String, Five9User>>  usersMap;
    /**
     * Caches database details keyed by domain name. verifyVCCUserOnMainDB adds the entries, and
     * nothing in this class removes them.
     */
    private Map<String, Five9TenantData> mMapOfConnections    = null;
    private ODBCContext              mainDBFive9Datasource           = null;
    private String custDBUsername;
    private String custDBPassword;

    /**
     * Crea la instancia si no existe y la devuelve
     */
    public static synchronized Five9Users createInstance()
    {
        // The method is synchronized, so concurrent first calls create only one instance.
        if (cInstance == null)
        {
            cInstance = new Five9Users();
        }
        return cInstance;
    }

    /**
     * Devuelvo una instancia de DATA si ya fue creado
     */
    public static Five9Users getInstance()
    {
        return cInstance;
    }
    
    public Five9Users()
    {
        usersMap = new ConcurrentHashMap<>();
        mMapOfConnections    = new ConcurrentHashMap<>();
        // The datasource is captured once, at construction. RESTAPI.mODBCContextVCC therefore has
        // to be set before createInstance runs; if it is null at that moment, every datasource
        // lookup returns null.
        mainDBFive9Datasource = RESTAPI.mODBCContextVCC;
    }

    public String getCustDBUsername() {
        return custDBUsername;
    }

    public void setCustDBUsername(String custDBUsername) {
        this.custDBUsername = custDBUsername;
    }

    public String getCustDBPassword() {
        return custDBPassword;
    }

    public void setCustDBPassword(String custDBPassword) {
        this.custDBPassword = custDBPassword;
    }

    /**
     * Carga un datasource por tenant para las consultas a customer.
     * 
     * @param tenantName
     *            name of tenant
     */
    private Five9TenantData loadFive9TenantDatasourceInformation(String tenantName)
    {
        LoggerI         log = Log5jImp.getInstance();

        log.debug("");
        log.debug("");
        log.debug("Five9Users::loadFive9TenantDatasourceInformation  tenantName[%s]", tenantName);
        log.debug("");
        log.debug("");

        try {
            // Loads the MySQL JDBC driver class. If the class is missing, this method returns null
            // and verifyVCCUserOnMainDB answers -1.
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException e) {
            log.exception(e, "Five9Users::loadFive9TenantDatasourceInformation - EXCEPTION drive name");;
            return null;
        }
        
        
        if (mainDBFive9Datasource == null)
        {
            log.debug("Five9Users::loadFive9TenantDatasourceInformation tenantId[%s] No Datasource found",tenantName);
            return null;
        }
        // A new connection is opened for each lookup and closed in the finally block, including
        // when a row is returned.
        ODBCAccess      odbcAccess = new ODBCAccess();
    
        if (!odbcAccess.ConnectToContext(mainDBFive9Datasource))
        {
            return null;
        }
        try
        {
            // Resolves a domain name to a database server host, port and database name. The domain
            // host is the primary one when no backup host is set, or when the domain's latest HA
            // operation has a type name containing TO_PRIMARY, has no timestamp, or does not
            // exist; otherwise it is the backup. The db server may be the primary or, when
            // high_availability is 1, the backup, and it must be in the same data center as the
            // host's provider. Only rows with any of bits 41 to 43 of e.flags set are kept.
            String   lvQuery = " SELECT   dbs.host as db_server_host,  dbs.port as db_server_port," + 
                    " p.db_name,  p.id as partition_fk,  p.account_fk,  d.id as domain_fk," +
                    "  d.name as domain_name, " + 
                    " c.email " +
                    " FROM tenant as p " +
                    " inner join account as a on a.id = p.account_fk " +
                    " inner join extents as e on e.account_fk = a.id " +
                    " inner join partition_domains as pd on pd.partition_fk = p.id " +
                    " inner join domain as d on d.id = pd.domain_fk " +
                    " left join contact as c on c.id = a.contact_fk " + 
                    "  left join domain_host as dh on dh.id =   case  when d.bkp_domain_host_fk is null  " + 
                    " then d.domain_host_fk  when coalesce((  select case when ot.name like '%TO_PRIMARY%' " +
                    " then 1  when o.timestamp_ms is null then 1  else -1  end  " + 
                    " from ha_operations as o  inner join ha_operation_domains as od  on od.operation_fk = o.id  " +
                    " inner join ha_operation_types as ot  on ot.ordinal = o.ha_operation_type_fk  " +
                    " where od.domain_fk = d.id  order by o.timestamp_ms desc  limit 1  ), 1) = 1  " +
                    " then d.domain_host_fk  " +
                    " else d.bkp_domain_host_fk  end  " +
                    " left join host as h  on h.id = dh.host_fk  " +
                    " left join provider as pr  on pr.id = h.provider_fk  " +
                    " left join data_source as ds on ds.name = p.ds_name  " +
                    " left join primary_db_server as pdbs  on pdbs.db_server_fk = ds.primary_db_server_fk  " +
                    " left join db_server as dbs   on (dbs.id = pdbs.db_server_fk  " + 
                    " or (dbs.id = pdbs.backup_db_server_fk and pdbs.high_availability = 1)  )  " + 
                    " and dbs.data_center_fk = pr.data_center_fk  " +
                    " WHERE e.flags & ( 7 << 41) > 0 AND d.name = ? ";
            
            
            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, tenantName);

            ResultSet r = odbcAccess.Select();
            // A domain with no matching row gives null, and when several rows match only the first
            // is used.
            if (!r.next())
            {
                return null; 
            }
            else
            {
                return new Five9TenantData( r.getString("db_server_host"),
                                            r.getInt("db_server_port"),
                                            r.getString("db_name"));
            }
        }
        catch (Exception  e)
        {
            log.exception(e,"Five9Users::loadFive9TenantDatasourceInformation EXCEPTION select");
        }
        finally
        {
            odbcAccess.Disconnect();
        }
        // Exception
        return null;
    }

    /**
     * @param tenantName
     * @param username
     * @param token
     */
    public void addUser (String tenantName, String username, String token) {

        LoggerI log = Log5jImp.getInstance();
        try
        {
            // A null argument makes the call a silent no-op.
            if (tenantName == null || username == null || token == null)
                return;

            Map<String, Five9User> tenantUsersMap;

            // computeIfAbsent creates the inner map atomically, so two threads adding the first
            // users of the same tenant share one map.
            tenantUsersMap = usersMap.computeIfAbsent(tenantName, unused -> new ConcurrentHashMap<>());

            Five9User lvUser = new Five9User(tenantName, username, token);
            // A second addUser with the same tenant and username replaces the earlier entry.
            tenantUsersMap.put(username, lvUser);
        }
        catch (Exception e)
        {
            log.exception(e, "EXCEPTION adding user");
        }
    }
        
    /**
     * @param tenantName
     * @param username
     * @param token
     * @return boolean
     */
    public boolean authorizeUser(String tenantName, String username, String token) {
        LoggerI log = Log5jImp.getInstance();
        try {
            
            if (tenantName == null || username == null || token == null) {
               
                return false;
            }
    
            log.debug("Five9Users::Verify if user is already authorized tenantName[%s] username[%s]",tenantName,username);
            
            Five9User lvFive9User = null;
            Map<String, Five9User> tenantUsersMap = usersMap.get(tenantName);
    
            // saca el usr asociado al tenantnmae y al username
            if (tenantUsersMap != null) {
                lvFive9User = tenantUsersMap.get(username);
            }

            // el user no existe
            if (lvFive9User == null) {
                return false;
            }
    
            // controla el token
            long lvNow = System.currentTimeMillis()/1000;
            // Example: with a token time of 1000, at 1060 the check is 1000 > 1000, so the token
            // is still valid. At 1061 it is 1001 > 1000, so the user is removed. The comparison
            // treats getTokenTime() as epoch seconds.
            if (lvNow - EXPIRATION_TIME > lvFive9User.getTokenTime()) {
    
                // After removal the user fails every check until addUser stores it again.
                log.debug(" Token Expired");
    
                // token expired -> remove user
                tenantUsersMap.remove(username);
    
                return false;
            }
    
            // get user autorization and return
            return lvFive9User.authorize(token);
        }
        catch (Exception e)
        {
            log.exception(e, "EXCEPTION:: Five9Users::authorizeUser");
        }
        return false;
        
    }
    
    /**
     * @param domainName
     * @param userName
     * @param password
     * @return int, -1 if not authorized
     */
    public int authorizeVCCUser(String domainName, String userName, String password) {
        LoggerI log = Log5jImp.getInstance();
        try {
            
            if (domainName == null || userName == null || password == null) {
               
                return -1;
            }
    
            
            // The role passed here is always "DomainAdmin", and the domain name is the cache key
            // for the lookup.
            return verifyVCCUserOnMainDB(userName, password, domainName, "DomainAdmin");

        }
        catch (Exception e)
        {
            log.exception(e, "EXCEPTION:: Five9Users::authorizeVCCUser");
        }
        return -1;
    }

    /**
    * @param user        - email of the user
    * @param password    - user password to checkout
    * @param domainName  - http domain name
    * @param role        - admin, supervisor, etc
    *
    * @return int, -1 if not authorized
    */
    public int verifyVCCUserOnMainDB(String user, String password, String domainName, String role) {

        LoggerI log = Log5jImp.getInstance();

        log.debug("");
        log.debug("");
        log.debug("Five9Users::verifyVCCUserOnMainDB  domainName[%s] role[%s]", domainName, role);
        log.debug("");
        log.debug("");

        try {

            // ConcurrentHashMap.computeIfAbsent stores nothing when the loader returns null. A
            // failed lookup is therefore retried on the next call, while a found domain stays
            // cached for the life of the instance.
            Five9TenantData lvTenantData = mMapOfConnections.computeIfAbsent(domainName, this::loadFive9TenantDatasourceInformation);

            if (lvTenantData == null) {
                return -1;
            }

            // The result is whatever authorizeAdmin returns. This method itself returns -1 only
            // when no tenant data is found or an exception is caught.
            return lvTenantData.authorizeAdmin(user, password);
          
        }
        catch (Exception e) {
            log.exception(e, "Five9Users::verifyVCCUserOnMainDB EXCEPTION select");
        }
        // Exception
        log.debug("INVALID USER! returning false");
        return -1;
    }

}
