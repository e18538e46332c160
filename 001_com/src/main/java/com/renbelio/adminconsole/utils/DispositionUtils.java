package com.renbelio.adminconsole.utils;

import com.renbelio.adminconsole.DispositionCloseType;
import com.renbelio.adminconsole.DispositionSystemType;

import org.restlet.data.Form;

/**
 * Disposition types posted as their int codes; a missing, non-numeric or
 * unknown code gives the type of code 0.
 */
public class DispositionUtils {

	public static DispositionCloseType getCloseType(Form form, String field) {
		DispositionCloseType type = DispositionCloseType.get(code(form, field));
		return type == null ? DispositionCloseType.OPEN_ITEM : type;
	}

	public static DispositionSystemType getSystemType(Form form, String field) {
		DispositionSystemType type = DispositionSystemType.get(code(form, field));
		return type == null ? DispositionSystemType.NOT_SYSTEM : type;
	}

	private static int code(Form form, String field) {
		try {
			return Integer.parseInt(form.getFirstValue(field, true).trim());
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}
}
