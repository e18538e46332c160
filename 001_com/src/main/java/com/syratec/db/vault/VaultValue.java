package com.syratec.db.vault;

import java.sql.Types;

import com.re.common.ODBCAccess;

/**
 * One credential as its two columns hold it: plain text with no vault id, or
 * cipher text with the version of the tenant key that encrypted it. A value
 * set by setUpdatedValue is taken on by updateEncrypted or updatePlainText.
 */
public class VaultValue {

	private final EncryptedAttribute attribute;
	private String value;
	private Long vaultId;
	private boolean updated = false;
	private String updatedValue;

	VaultValue(EncryptedAttribute attribute, String value, Long vaultId) {
		this.attribute = attribute;
		this.value = value;
		this.vaultId = vaultId;
	}

	public EncryptedAttribute getAttribute() {
		return attribute;
	}

	public void setUpdatedValue(String updatedValue) {
		this.updatedValue = updatedValue;
		this.updated = true;
	}

	/** Whether the column holds a value (plain or encrypted). */
	public boolean hasValue() {
		return value != null && !value.isEmpty();
	}

	/** The plain text, decrypted with the tenant's key when it is encrypted. */
	public String getValue(CustomerVault vault) {
		return vaultId == null ? value : vault.decrypt(value);
	}

	/**
	 * Encrypts the updated value, or a stored plain value; a value already
	 * encrypted is kept unless reencrypt is set. Empty values stay plain.
	 */
	public void updateEncrypted(CustomerVault vault, boolean reencrypt) {
		if (!updated && vaultId != null && !reencrypt) {
			return;
		}
		String plain = updated ? updatedValue : getValue(vault);
		if (plain == null || plain.isEmpty()) {
			value = plain;
			vaultId = null;
		} else {
			value = vault.encrypt(plain);
			vaultId = vault.getKeyVersion();
		}
		updated = false;
	}

	/** Stores the updated value, or the decrypted stored value, as plain text. */
	public void updatePlainText(CustomerVault vault) {
		value = updated ? updatedValue : getValue(vault);
		vaultId = null;
		updated = false;
	}

	public void addValue(int index, ODBCAccess odbcAccess) {
		if (value == null) {
			odbcAccess.SetNull(index, Types.VARCHAR);
		} else {
			odbcAccess.SetField(index, value);
		}
	}

	public void addVaultId(int index, ODBCAccess odbcAccess) {
		if (vaultId == null) {
			odbcAccess.SetNull(index, Types.BIGINT);
		} else {
			odbcAccess.SetField(index, vaultId);
		}
	}
}
