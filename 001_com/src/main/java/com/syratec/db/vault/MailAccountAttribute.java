/*
 * Names the four encrypted mailaccounts columns. Each vault id column adds VaultId to the name,
 * for example smtppassword and smtppasswordVaultId.
 */
package com.syratec.db.vault;

/**
 * Encrypted columns of the table mailaccounts.
 */
public enum MailAccountAttribute implements EncryptedAttribute {
	/**
	 * Declaration order fixes the column order in the generated SQL.
	 */
	USERNAME("username"),
	PASSWORD("password"),
	SMTP_USERNAME("smtpusername"),
	SMTP_PASSWORD("smtppassword");

	private final String columnName;

	MailAccountAttribute(String columnName) {
		this.columnName = columnName;
	}

	@Override
	public String getColumnName() {
		return columnName;
	}
}
