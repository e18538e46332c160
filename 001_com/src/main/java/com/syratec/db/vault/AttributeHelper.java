package com.syratec.db.vault;

import java.util.EnumSet;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * SQL fragments for the value and vault id columns of an attribute enum, in
 * ordinal order (the order VaultValues iterates in).
 */
public class AttributeHelper {

	/** "username,usernameVaultId,password,passwordVaultId" */
	public static <E extends Enum<E> & EncryptedAttribute> String allAttributesString(Class<E> type) {
		return join(type, a -> a.getColumnName() + "," + a.getVaultIdColumnName(), ",");
	}

	/** "?,?,?,?" */
	public static <E extends Enum<E> & EncryptedAttribute> String allAttributeParamsString(Class<E> type) {
		return join(type, a -> "?,?", ",");
	}

	/** "username = ?, usernameVaultId = ?, password = ?, passwordVaultId = ?" */
	public static <E extends Enum<E> & EncryptedAttribute> String allAttributesUpdateString(Class<E> type) {
		return join(type, a -> a.getColumnName() + " = ?, " + a.getVaultIdColumnName() + " = ?", ", ");
	}

	private static <E extends Enum<E> & EncryptedAttribute> String join(Class<E> type, Function<E, String> part, String separator) {
		return EnumSet.allOf(type).stream().map(part).collect(Collectors.joining(separator));
	}
}
