package com.syratec.db.vault;

/**
 * A credential kept in a value column and a vault id column of the same name
 * plus "VaultId" (the key version that encrypted it, NULL for plain text).
 */
public interface EncryptedAttribute {

	String getColumnName();

	default String getVaultIdColumnName() {
		return getColumnName() + "VaultId";
	}
}
