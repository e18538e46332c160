/*
 * The one encrypted profiles column, rn_chat_password, kept beside rn_chat_passwordVaultId.
 * LogUtils masks this key too.
 */
package com.syratec.db.vault;

/**
 * Encrypted columns of the table profiles.
 */
public enum ProfileAttribute implements EncryptedAttribute {
	PROFILE_RN_CHAT_PASSWORD("rn_chat_password");

	private final String columnName;

	ProfileAttribute(String columnName) {
		this.columnName = columnName;
	}

	@Override
	public String getColumnName() {
		return columnName;
	}
}
