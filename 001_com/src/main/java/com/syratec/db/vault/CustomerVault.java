package com.syratec.db.vault;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.renbelio.adminconsole.Utilities;

/**
 * A tenant's data key: AES-256, kept in the table customervault wrapped
 * (AES-GCM) by a key derived from the master key (SHA-256 of its text).
 * Values are AES-GCM encrypted as Base64 of the 12-byte IV and the cipher
 * text. Works on the caller's connection and transaction; loading or making
 * the key prepares a statement on it, so call the vault before preparing the
 * caller's own next statement. Failures throw IllegalStateException.
 */
public class CustomerVault {

	private static final int KEY_VERSION = 1;
	private static final SecureRandom random = new SecureRandom();

	private final LoggerI log = Log5jImp.getInstance();
	private final long tenantId;
	private final ODBCAccess odbcAccess;
	private SecretKey dataKey = null;
	private int keyVersion;

	public CustomerVault(long tenantId, ODBCAccess odbcAccess) {
		this.tenantId = tenantId;
		this.odbcAccess = odbcAccess;
	}

	/**
	 * Makes the tenant's data key when it has none; an empty master key means
	 * encryption is off and nothing is done.
	 */
	public void ensureKeyExists(String masterKey) {
		if (masterKey == null || masterKey.isEmpty()) {
			return;
		}
		loadKey(masterKey);
	}

	String encrypt(String plain) {
		try {
			return Base64.getEncoder().encodeToString(seal(key(), plain.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("cannot encrypt for tenant " + tenantId, e);
		}
	}

	String decrypt(String cipherText) {
		try {
			return new String(open(key(), Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalStateException("cannot decrypt for tenant " + tenantId, e);
		}
	}

	Long getKeyVersion() {
		key();
		return (long) keyVersion;
	}

	private SecretKey key() {
		if (dataKey == null) {
			loadKey(Utilities.getInstance().getMasterKey());
		}
		return dataKey;
	}

	/**
	 * Reads and unwraps the tenant's key, or makes and stores a new one.
	 */
	private void loadKey(String masterKey) {
		if (masterKey == null || masterKey.isEmpty()) {
			throw new IllegalStateException("no master key for the vault of tenant " + tenantId);
		}
		try {
			SecretKey masterSecret = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(masterKey.getBytes(StandardCharsets.UTF_8)), "AES");
			odbcAccess.CreatePrepareStatement("SELECT keyVersion, wrappedKey FROM customervault WHERE tenantId = ?");
			odbcAccess.SetField(1, tenantId);
			try (ResultSet r = odbcAccess.Select()) {
				if (r == null) {
					throw new IllegalStateException("cannot read the vault of tenant " + tenantId);
				}
				if (r.next()) {
					keyVersion = r.getInt("keyVersion");
					dataKey = new SecretKeySpec(open(masterSecret, Base64.getDecoder().decode(r.getString("wrappedKey"))), "AES");
					return;
				}
			}
			byte[] raw = new byte[32];
			random.nextBytes(raw);
			odbcAccess.CreatePrepareStatement("INSERT INTO customervault (tenantId, keyVersion, wrappedKey, creationTime) VALUES (?,?,?,?)");
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, KEY_VERSION);
			odbcAccess.SetField(3, Base64.getEncoder().encodeToString(seal(masterSecret, raw)));
			odbcAccess.SetField(4, System.currentTimeMillis() / 1000L);
			if (odbcAccess.InsertUpdate() != 1) {
				throw new IllegalStateException("cannot store the key of tenant " + tenantId);
			}
			log.debug("CustomerVault: new key for tenant [%s]", tenantId);
			keyVersion = KEY_VERSION;
			dataKey = new SecretKeySpec(raw, "AES");
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("cannot load the key of tenant " + tenantId, e);
		}
	}

	/** AES-GCM with a new IV, returned before the cipher text. */
	private static byte[] seal(SecretKey key, byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[12];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(data);
		return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
	}

	private static byte[] open(SecretKey key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
		return cipher.doFinal(data, 12, data.length - 12);
	}
}
