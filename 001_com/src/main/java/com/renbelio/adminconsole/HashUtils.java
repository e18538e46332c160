package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.mindrot.jbcrypt.BCrypt;

/**
 * Checks a password against the bcrypt hash that Five9App.user_main keeps.
 */
public class HashUtils {

	public static boolean verifyPassword(String storedHash, String plain) {
		LoggerI log = Log5jImp.getInstance();
		try {
			return plain != null && BCrypt.checkpw(plain, storedHash);
		} catch (IllegalArgumentException e) {
			log.debug("HashUtils::verifyPassword: the stored hash is not a bcrypt hash");
			return false;
		}
	}
}
