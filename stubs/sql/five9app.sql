-- Stand-in for Five9's VCC main database Five9App (an outside server; DESIGN.md "stubs/"): the tables and columns
-- that 001 (Five9Users, Five9TenantData) and 002 (Five9Sync, Tenant, User) read, and dnis.flags, which 002 writes.
-- Load it into the database named by 001's five9.maindb.url and 002's f9_db_url / f9_db_name (Five9App):
-- mariadb Five9App < five9app.sql. A run or test inserts the partitions, domains, hosts and users itself.
-- A tenant whose db_name, db_server host or port is empty is read wholly from this database ("use_main"):
-- then five9cust.sql is loaded into it as well.

-- ---------------------------------------------------------------- partitions (tenants) and their accounts

CREATE TABLE tenant (
	id BIGINT PRIMARY KEY,
	account_fk BIGINT DEFAULT 0,
	db_name VARCHAR(255) DEFAULT '',
	ds_name VARCHAR(255) DEFAULT '',
	flags BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE account (
	id BIGINT PRIMARY KEY,
	contact_fk BIGINT DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contact (
	id BIGINT PRIMARY KEY,
	email VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the account's features: bit 41 chat, 42 email, 46 Freedom (web), 63 web only
CREATE TABLE extents (
	account_fk BIGINT DEFAULT 0,
	flags BIGINT UNSIGNED DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE partition_domains (
	partition_fk BIGINT DEFAULT 0,
	domain_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE tenant_feature (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO tenant_feature (id, name) VALUES (1, 'EXTERNAL_ROUTING'), (2, 'CHAT_BOT');

CREATE TABLE partition_tenant_features (
	partition_fk BIGINT DEFAULT 0,
	tenant_feature_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- domains and where they run

-- name = the scc tenant's name
CREATE TABLE domain (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255) DEFAULT '',
	domain_host_fk BIGINT DEFAULT NULL,
	bkp_domain_host_fk BIGINT DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE domain_host (
	id BIGINT PRIMARY KEY,
	host_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the name tells the location: it holds .scl., .atl., .lnd., .ams. or .nn.
CREATE TABLE host (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255) DEFAULT '',
	provider_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE provider (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255) DEFAULT '',
	data_center_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- fail-overs of domains to their backup host and back (an operation named '%TO_PRIMARY%' returns to the primary)
CREATE TABLE ha_operation_types (
	ordinal INT PRIMARY KEY,
	name VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE ha_operations (
	id BIGINT PRIMARY KEY,
	timestamp_ms BIGINT DEFAULT NULL,
	ha_operation_type_fk INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE ha_operation_domains (
	operation_fk BIGINT DEFAULT 0,
	domain_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- the database server of each partition's customer schema

CREATE TABLE data_source (
	name VARCHAR(255) PRIMARY KEY,
	primary_db_server_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE primary_db_server (
	db_server_fk BIGINT DEFAULT 0,
	backup_db_server_fk BIGINT DEFAULT NULL,
	high_availability TINYINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE db_server (
	id BIGINT PRIMARY KEY,
	host VARCHAR(255) DEFAULT '',
	port INT DEFAULT 3306,
	data_center_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- settings, users, numbers

-- company_fk 0, name 'cloud.web.client_URL': base URL of the cloud message-config and order services
CREATE TABLE company_property (
	company_fk BIGINT DEFAULT 0,
	name VARCHAR(255) DEFAULT '',
	value VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- id = user_cust.id of the customer schema; password is a hash (HashUtils.verifyPassword)
CREATE TABLE user_main (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255) DEFAULT '',
	password VARCHAR(255) DEFAULT '',
	partition_fk BIGINT DEFAULT 0,
	first_name VARCHAR(255) DEFAULT '',
	last_name VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE role (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO role (id, name) VALUES (1, 'DomainAdmin'), (2, 'DomainSupervisor');

-- phone numbers (name); flags bit 21 = SMS setting changed, cleared by 002. The customer schemas read this
-- table as their own dnis (see five9cust.sql).
CREATE TABLE dnis (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255) DEFAULT '',
	sms TINYINT DEFAULT 0,
	flags BIGINT DEFAULT 0,
	partition_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
