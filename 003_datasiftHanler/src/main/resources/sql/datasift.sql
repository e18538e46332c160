-- Tables of scc used only by 003_datasiftHanler; load after 001_com/src/main/resources/sql/scc.sql
-- (tenants, profiles, socialitems).

-- The DataSift streams of a profile: pushes carry streamhash, history posts historicsid.
-- dispositionId and workedById -1: history items are left new.
CREATE TABLE datasiftprofiles (
	id BIGINT NOT NULL PRIMARY KEY,
	tenantId BIGINT NOT NULL DEFAULT 0,
	streamhash VARCHAR(255) DEFAULT NULL,
	historicsid VARCHAR(255) DEFAULT NULL,
	dispositionId BIGINT DEFAULT -1,
	workedById BIGINT DEFAULT -1,
	KEY (streamhash),
	KEY (historicsid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The full text of each socialitems row (same id).
CREATE TABLE socialitemsdata (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	tenantId BIGINT NOT NULL DEFAULT 0,
	socialitemid VARCHAR(255) DEFAULT '',
	profileid BIGINT NOT NULL DEFAULT 0,
	creationtime BIGINT DEFAULT 0,
	fulldata MEDIUMTEXT,
	replydata TEXT,
	telligentKnowledged CHAR(1) DEFAULT 'N',
	telligentContainerId VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- One row per running receiver (serverId of datasift.properties); inShutdownMode = 1 refuses pushes.
CREATE TABLE socialwebservers (
	serverId INT NOT NULL PRIMARY KEY,
	inShutdownMode INT NOT NULL DEFAULT 0,
	lastStartupTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The author of each stored item (socialitems.personId) and its accounts, written by com.minonix.authorManager.AuthorManager.
CREATE TABLE authors (
	personId VARCHAR(36) NOT NULL PRIMARY KEY,
	tenantId BIGINT NOT NULL DEFAULT 0,
	five9domainId BIGINT DEFAULT 0,
	fname VARCHAR(255) DEFAULT '',
	locationName VARCHAR(255) DEFAULT '',
	locale VARCHAR(64) DEFAULT '',
	gender VARCHAR(32) DEFAULT '',
	influenceScore VARCHAR(32) DEFAULT '',
	creationTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE authoraccounts (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	personId VARCHAR(36) NOT NULL,
	tenantId BIGINT NOT NULL DEFAULT 0,
	handle_id VARCHAR(255) DEFAULT '',
	handle_name VARCHAR(255) DEFAULT '',
	type VARCHAR(32) DEFAULT '',
	profile_url VARCHAR(1024) DEFAULT '',
	image_url VARCHAR(1024) DEFAULT '',
	KEY (personId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
