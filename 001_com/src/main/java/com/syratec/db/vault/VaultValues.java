package com.syratec.db.vault;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The values of all attributes of one enum, in ordinal order.
 */
public class VaultValues implements Iterable<VaultValue> {

	private final List<VaultValue> values = new ArrayList<>();

	/** Empty values, for a row that does not exist yet. */
	public static <E extends Enum<E> & EncryptedAttribute> VaultValues create(Class<E> type) {
		VaultValues lvValues = new VaultValues();
		for (E attribute : type.getEnumConstants()) {
			lvValues.values.add(new VaultValue(attribute, null, null));
		}
		return lvValues;
	}

	/** The values as stored in the current row (value and vault id columns). */
	public static <E extends Enum<E> & EncryptedAttribute> VaultValues create(Class<E> type, ResultSet resultSet) throws SQLException {
		VaultValues lvValues = new VaultValues();
		for (E attribute : type.getEnumConstants()) {
			String value = resultSet.getString(attribute.getColumnName());
			long vaultId = resultSet.getLong(attribute.getVaultIdColumnName());
			lvValues.values.add(new VaultValue(attribute, value, resultSet.wasNull() ? null : vaultId));
		}
		return lvValues;
	}

	public VaultValue get(EncryptedAttribute attribute) {
		for (VaultValue value : values) {
			if (value.getAttribute() == attribute) {
				return value;
			}
		}
		return null;
	}

	@Override
	public Iterator<VaultValue> iterator() {
		return values.iterator();
	}
}
