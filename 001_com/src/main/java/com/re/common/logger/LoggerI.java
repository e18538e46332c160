package com.re.common.logger;

/**
 * The logger every class of the three parts writes through: printf-style
 * formats with their arguments.
 */
public interface LoggerI {

	public void debug(String format, Object... args);

	public void info(String format, Object... args);

	public void warn(String format, Object... args);

	public void error(String format, Object... args);

	public void exception(Throwable e, String format, Object... args);
}
