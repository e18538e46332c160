/*
 * Checks how the customer vault stores a tenant's rnPassword, using the same write and read
 * sequence as Tenants. With a master key set, the password is encrypted with the key of its own
 * tenant's vault row. Another tenant's key cannot read it. With the master key cleared, it is
 * stored as plain text with no vault id. Because the master key lives on the Utilities singleton,
 * each test resets it afterwards.
 */
package com.syratec.db.vault;

import static org.junit.Assert.*;

import java.sql.ResultSet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.re.common.ODBCAccess;
import com.re.common.ODBCContext;
import com.re.common.TestDB;
import com.renbelio.adminconsole.Utilities;

/**
 * The vault's rules on the tenants' rnPassword, written and read the way
 * Tenants does, on MariaDB with the scc schema.
 */
public class CustomerVaultTest {

	private static final String DB = "t_vault_customervault";
	private static ODBCContext context;

	@BeforeClass
	public static void createDatabase() throws Exception {
		// Builds the database from the scc schema once for the whole class; both tenants are
		// inserted before any test stores a password.
		TestDB.create(DB, "001_com/src/main/resources/sql/scc.sql");
		TestDB.exec(DB, "INSERT INTO tenants (id, name) VALUES (1, 'one'), (2, 'two')");
		context = TestDB.context(DB);
	}

	@After
	public void clearMasterKey() {
		// Clears the master key on the shared Utilities singleton so one test's key cannot change
		// how the next test stores values.
		Utilities.getInstance().setMasterKey("");
	}

	private static ODBCAccess connect() {
		ODBCAccess odbcAccess = new ODBCAccess();
		assertTrue(odbcAccess.ConnectToContext(context));
		return odbcAccess;
	}

	private static void storePassword(long tenantId, String password) {
		ODBCAccess odbcAccess = connect();
		// Turns auto-commit off so the vault row created by ensureKeyExists and the tenants update
		// are committed together.
		odbcAccess.setAutoCommit(false);
		CustomerVault vault = new CustomerVault(tenantId, odbcAccess);
		vault.ensureKeyExists(Utilities.getInstance().getMasterKey());
		VaultValues values = VaultValues.create(TenantAttribute.class);
		values.get(TenantAttribute.TENANT_RN_PASSWORD).setUpdatedValue(password);
		// Each attribute value is either encrypted through this tenant's vault or kept as plain
		// text, depending on whether encryption is enabled for it.
		for (VaultValue value : values) {
			if (Utilities.getInstance().isEncryptionEnabled(value))
				value.updateEncrypted(vault, false);
			else
				value.updatePlainText(vault);
		}
		odbcAccess.CreatePrepareStatement("UPDATE tenants SET " + AttributeHelper.allAttributesUpdateString(TenantAttribute.class) + " WHERE id = ?");
		// Each value binds two parameters, its value and then its vault id, so with N attributes
		// the tenant id in the WHERE clause lands at 2N+1.
		int index = 0;
		for (VaultValue value : values) {
			value.addValue(++index, odbcAccess);
			value.addVaultId(++index, odbcAccess);
		}
		odbcAccess.SetField(++index, tenantId);
		assertEquals(1, odbcAccess.InsertUpdate());
		assertTrue(odbcAccess.commit());
		odbcAccess.setAutoCommit(true);
		odbcAccess.Disconnect();
	}

	private static VaultValue readPassword(long tenantId, ODBCAccess odbcAccess) throws Exception {
		odbcAccess.CreatePrepareStatement("SELECT " + AttributeHelper.allAttributesString(TenantAttribute.class) + " FROM tenants WHERE id = ?");
		odbcAccess.SetField(1, tenantId);
		ResultSet r = odbcAccess.Select();
		assertTrue(r.next());
		return VaultValues.create(TenantAttribute.class, r).get(TenantAttribute.TENANT_RN_PASSWORD);
	}

	@Test
	public void encryptsWithTheTenantKeyOnlyWhenAMasterKeyIsSet() throws Exception {
		Utilities.getInstance().setMasterKey("master key");
		storePassword(1, "s3cret");
		storePassword(2, "other");
		assertNotEquals("s3cret", TestDB.value(DB, "SELECT rnPassword FROM tenants WHERE id = 1"));
		assertNotNull(TestDB.value(DB, "SELECT rnPasswordVaultId FROM tenants WHERE id = 1"));
		// One vault row is expected per tenant that stored a password, which gives 2 here.
		assertEquals("2", TestDB.value(DB, "SELECT count(*) FROM customervault"));

		ODBCAccess odbcAccess = connect();
		VaultValue stored = readPassword(1, odbcAccess);
		assertTrue(stored.hasValue());
		assertEquals("s3cret", stored.getValue(new CustomerVault(1, odbcAccess)));
		try {
			// Tenant 2's key must not decrypt tenant 1's value; the vault reports this with
			// IllegalStateException.
			stored.getValue(new CustomerVault(2, odbcAccess));
			fail("tenant 2's key decrypted tenant 1's password");
		} catch (IllegalStateException expected) {
		}
		odbcAccess.Disconnect();

		// Once the key is cleared, the same write path stores the text unchanged and leaves the
		// vault id null.
		Utilities.getInstance().setMasterKey("");
		storePassword(1, "plain");
		assertEquals("plain", TestDB.value(DB, "SELECT rnPassword FROM tenants WHERE id = 1"));
		assertNull(TestDB.value(DB, "SELECT rnPasswordVaultId FROM tenants WHERE id = 1"));
	}
}
