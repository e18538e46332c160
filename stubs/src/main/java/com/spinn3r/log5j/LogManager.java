/*
 * Stand-in for log5j's LogManager (com.spinn3r.log5j), which no package
 * registry serves: only the shutdown() that 002's Main calls, handed on to log4j.
 */
package com.spinn3r.log5j;

public class LogManager {

	public static void shutdown() {
		org.apache.log4j.LogManager.shutdown();
	}
}
