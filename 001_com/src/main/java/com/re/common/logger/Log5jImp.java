/*
 * Formats printf-style messages with String.format and writes them to the log4j logger named
 * com.re through one shared instance. exception logs at ERROR with the throwable attached.
 */
package com.re.common.logger;

import java.util.IllegalFormatException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * LoggerI over log4j 1.2. A format that does not fit its arguments is
 * written as it stands: logging never throws.
 */
public class Log5jImp implements LoggerI {

	/**
	 * Passed to Logger.log so that log4j reports the caller's class and line, not this wrapper's.
	 */
	private static final String FQCN = Log5jImp.class.getName();
	private static final Log5jImp instance = new Log5jImp();

	private final Logger logger = Logger.getLogger("com.re");

	public static LoggerI getInstance() {
		return instance;
	}

	private static String format(String format, Object... args) {
		// A null format logs the text "null" rather than throwing.
		if (format == null)
			return "null";
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			return format;
		}
	}

	private void write(Level level, Throwable e, String format, Object... args) {
		// The level is checked first so that a disabled level costs no formatting.
		if (logger.isEnabledFor(level))
			logger.log(FQCN, level, format(format, args), e);
	}

	public void debug(String format, Object... args) {
		write(Level.DEBUG, null, format, args);
	}

	public void info(String format, Object... args) {
		write(Level.INFO, null, format, args);
	}

	public void warn(String format, Object... args) {
		write(Level.WARN, null, format, args);
	}

	public void error(String format, Object... args) {
		write(Level.ERROR, null, format, args);
	}

	public void exception(Throwable e, String format, Object... args) {
		write(Level.ERROR, e, format, args);
	}
}
