package com.renbelio.adminconsole;

import org.mindrot.jbcrypt.BCrypt;

/**
 * Checks a password against the bcrypt hash that Five9App.user_main keeps.
 */
public class HashUtils {

	public static boolean verifyPassword(String storedHash, String plain) {
		return BCrypt.checkpw(plain, storedHash);
	}
}
