/*
 * The one encrypted tenants column, rnPassword, whose vault id lives in rnPasswordVaultId.
 */
package com.syratec.db.vault;

/**
 * Encrypted columns of the table tenants.
 */
public enum TenantAttribute implements EncryptedAttribute {
	TENANT_RN_PASSWORD("rnPassword");

	private final String columnName;

	TenantAttribute(String columnName) {
		this.columnName = columnName;
	}

	@Override
	public String getColumnName() {
		return columnName;
	}
}
