package com.ralnoto.callpolice;

/**
 * Defaults for the alarm settings that InfosetActivity saves and hands to the player when a field
 * is left empty.
 */
public class LocalDefines {
	/**
	 * These are mutable statics, so a change here sets the default for every later use in the
	 * process.
	 */
	public static Integer number = 1;
	public static Integer pixelcount = 500;
	public static Integer warncount = 3;
	public static Integer timecount = 10;
	public static Integer warntime = 30;
	public static Integer handcount = 1;
}
