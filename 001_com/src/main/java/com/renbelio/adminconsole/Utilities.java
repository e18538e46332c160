/*
 * Holds process-wide settings in one lazily created shared instance and offers static helpers for
 * password hashing, URL decoding, appending lines to a file and building parameterised inserts.
 * The encryption checks read the master key from the shared instance, so the key must be set there
 * before they are asked. `insertIntoTable` and `getLastInsertId` both work through a
 * caller-supplied `ODBCAccess`, and the second reads the id produced by an insert on that same
 * connection.
 */
package com.renbelio.adminconsole;

import com.syratec.db.vault.EncryptedAttribute;
import com.syratec.db.vault.ProfileAttribute;
import com.syratec.db.vault.TenantAttribute;
import com.syratec.db.vault.VaultValue;
import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Utilities {
	static LoggerI log = Log5jImp.getInstance();
	private String FTP_PATH = "";
	/**
	 * Both URL fields start with the same default and are replaced through their setters.
	 */
	private String ACCESS_URL  = "https://social.vendor.example";
	private String TOKEN_ACCESS_URL  = "https://social.vendor.example";
	private String MESSAGING_PATH = "";
	private int VCC_DB_POOLSIZE = 10;
	/**
	 * An empty or null key means encryption is treated as unavailable by
	 * `isEncryptionKeyAvailable`.
	 */
	private String masterKey = "";
	private String syncUser = "";
	private String syncPassword = "";
	private boolean useEWSForExchangeInbound = false;
	private boolean useEWSForExchangeOutbound = false;
	/**
	 * Only affects the two password attributes checked in `isEncryptionEnabled`; it has a setter
	 * but no getter.
	 */
	private boolean rightNowCredentialsEncryptionDisabled = false;

	private static Utilities instance = null;

	/**
	 * Synchronized so two first callers cannot each build a separate instance.
	 */
	public static synchronized Utilities getInstance() {
		if (instance == null) {
			instance = new Utilities();
		}
		return instance;
	}

	public final String getSYSTEM_URL() {
		return ACCESS_URL;
	}

	public final void setSYSTEM_URL(String aCCESS_URL) {
		ACCESS_URL = aCCESS_URL;
	}
	
	public final String getTOKEN_ACCESS_URL() {
		return TOKEN_ACCESS_URL;
	}

	public final void setTOKEN_ACCESS_URL(String tOKEN_ACCESS_URL) {
		TOKEN_ACCESS_URL = tOKEN_ACCESS_URL;
	}

	public final String getFTP_PATH() {
		return FTP_PATH;
	}

	public final void setFTP_PATH(String fTP_PATH) {
		FTP_PATH = fTP_PATH;
	}

	public String getMESSAGING_PATH() {
		return MESSAGING_PATH;
	}

	public void setMESSAGING_PATH(String mESSAGING_PATH) {
		MESSAGING_PATH = mESSAGING_PATH;
	}

	public int getVCC_DB_POOLSIZE() {
		return VCC_DB_POOLSIZE;
	}

	public void setVCC_DB_POOLSIZE(int vCC_DB_POOLSIZE) {
		VCC_DB_POOLSIZE = vCC_DB_POOLSIZE;
	}

	public String getMasterKey() {
		return masterKey;
	}

	public void setMasterKey(String masterKey) {
		this.masterKey = masterKey;
	}

	public String getSyncUser() {
		return syncUser;
	}

	public void setSyncUser(String syncUser) {
		this.syncUser = syncUser;
	}

	public String getSyncPassword() {
		return syncPassword;
	}

	public void setSyncPassword(String syncPassword) {
		this.syncPassword = syncPassword;
	}

	/**
	 * Opens the file in append mode, so each call adds `entry` plus a line separator at the end.
	 * Errors while opening or writing are caught and dropped, so the caller gets no signal of
	 * failure.
	 */
	public static void saveInFile(String filename,String entry) {
		PrintWriter out = null;
		try{
			out = new PrintWriter(new BufferedWriter(new FileWriter(filename, true)));
		    out.println(entry);			
		}catch (Exception e) {

		}finally{
			try{
				if (out != null) {
				    out.close();
				}

			}catch (Exception eOut) {}
		}
		return;
	}

	/**
	 * Hashes only the password bytes, so the username has no effect on the result. The output is
	 * the Base64 text of the raw digest; for example, SHA-256 gives 32 bytes, which become 44
	 * characters. It returns null if the algorithm name is unknown to `MessageDigest`.
	 */
	public static String createPasswordHash(String hashAlgorithm,
			String hashCharset, String username, String passwd) {
		String passwdHash = null;
		byte[] passwordBytes;
		try {
			// A null or unsupported charset falls back to the platform default encoding.
			if (hashCharset != null)
				passwordBytes = passwd.getBytes(hashCharset);
			else
				passwordBytes = passwd.getBytes();
		} catch (UnsupportedEncodingException uee) {
			passwordBytes = passwd.getBytes();
		}
		try {
			MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
			md.update(passwordBytes);
			org.apache.commons.codec.binary.Base64 bs64 = new org.apache.commons.codec.binary.Base64();
			passwdHash = new String(bs64.encode(md.digest()));
		} catch (Exception ex) {
			return null;
		}
		return passwdHash;
	}

	/**
	 * Checks the shared instance's key rather than this object's, which is the same thing when
	 * callers go through `getInstance`.
	 */
	public boolean isEncryptionKeyAvailable() {
		String masterKey = getInstance().getMasterKey();
		return masterKey != null && !masterKey.isEmpty();
	}

	/**
	 * Without a key, nothing is encrypted. With a key, only the two password attributes can be
	 * excluded, through the flag; every other attribute is encrypted.
	 */
	public boolean isEncryptionEnabled(VaultValue value) {
		if (!isEncryptionKeyAvailable()) {
			return false;
		}
		EncryptedAttribute attribute = value.getAttribute();
		if (attribute == ProfileAttribute.PROFILE_RN_CHAT_PASSWORD
				|| attribute == TenantAttribute.TENANT_RN_PASSWORD) {
			return !rightNowCredentialsEncryptionDisabled;
		} else {
			return true;
		}
	}

	/**
	 * Decodes as UTF-8, so "a%20b+c" becomes "a b c". On any failure, including a malformed escape
	 * or a null input, the original argument is returned unchanged.
	 */
	public static String decode(String pParam) {
		LoggerI log = Log5jImp.getInstance();
		String lvRes = pParam;
		
		log.debug("Utilities.decode [%s]",pParam);
		
		try {
			lvRes = java.net.URLDecoder.decode(pParam, "UTF-8");
			log.debug("Utilities.decoded param [%s]",lvRes);
		} catch (Exception e) {
		}

		return (lvRes);
	}

	/**
	 * Same as the UTF-8 variant but with a caller-named charset; an unknown charset name also
	 * yields the input unchanged.
	 */
	public static String decode(String pParam,String pFormat) {
		LoggerI log = Log5jImp.getInstance();
		String lvRes = pParam;

		log.debug("Utilities.decode [%s]",pParam);

		try {
			lvRes = java.net.URLDecoder.decode(pParam,pFormat);
			log.debug("Utilities.decoded param [%s]",lvRes);
		} catch (Exception e) {
		}

		return (lvRes);
	}

	static int insertIntoTable(ODBCAccess odbcAccess, String table, Map<String, Object> values) throws SQLException {
		// The entries are copied into one list so the column list and the bound parameters use the
		// same order. For example, {name="a", id=5} gives "insert into t (name,id) values (?,?)",
		// with "a" bound at index 1 and 5 at index 2.
		List<Map.Entry<String, Object>> orderedValues = new ArrayList<>(values.entrySet());
		String query = "insert into " + table
				+ " (" + orderedValues.stream().map(Map.Entry::getKey).collect(Collectors.joining(",")) + ")"
				+ " values (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
		log.debug("Executing the query: %s", query);
		odbcAccess.CreatePrepareStatement(query);

		for (int i = 0; i < values.size(); i++) {
			Object value = orderedValues.get(i).getValue();
			// Prepared-statement parameters are numbered from 1.
			int index = i + 1;
			if (value instanceof String) {
				odbcAccess.SetField(index, (String)value);
			} else if (value instanceof Integer) {
				odbcAccess.SetField(index, ((Integer)value).intValue());
			} else if (value instanceof Long) {
				odbcAccess.SetField(index, (Long)value);
			} else if (value instanceof Double) {
				odbcAccess.SetField(index, (Double)value);
			} else {
				// Only String, Integer, Long and Double are accepted; a null value or any other
				// type aborts before the insert runs.
				throw new SQLException("Parameter #" + index + "(" + value + ") of a query has invalid type: "
						+ (value == null ? "null" : value.getClass().getCanonicalName()));
			}
		}

		return odbcAccess.InsertUpdate();
	}

	/**
	 * Returns -1 when the query yields no row; if several rows came back, the last one would win.
	 * `last_insert_id()` is scoped to the connection, so it must run on the same `odbcAccess`
	 * right after the insert.
	 */
	static int getLastInsertId(ODBCAccess odbcAccess) throws SQLException {
		int id = -1;
		ResultSet lastInsertId = odbcAccess.Select("select last_insert_id() as id");
		while (lastInsertId.next()) {
			id = lastInsertId.getInt("id");
		}
		return id;
	}

	public boolean isUseEWSForExchangeInbound() {
		return useEWSForExchangeInbound;
	}

	public void setUseEWSForExchangeInbound(boolean useEWSForExchange) {
		this.useEWSForExchangeInbound = useEWSForExchange;
	}

	public boolean isUseEWSForExchangeOutbound() {
		return useEWSForExchangeOutbound;
	}

	public void setUseEWSForExchangeOutbound(boolean useEWSForExchangeOutbound) {
		this.useEWSForExchangeOutbound = useEWSForExchangeOutbound;
	}

	public void setRightNowCredentialsEncryptionDisabled(boolean rightNowCredentialsEncryptionDisabled) {
		this.rightNowCredentialsEncryptionDisabled = rightNowCredentialsEncryptionDisabled;
	}

}
