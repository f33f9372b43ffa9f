/*
 * Stand-in for the Umeng SDK's log switch, which no registry serves. Nothing here reads it.
 */
package com.umeng.common;

public class Log {

	public static boolean LOG = false;

	private Log() {
	}
}
