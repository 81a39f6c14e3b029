package com.ralnoto.sdk.push;

/**
 * The alarm servers, from the setting ralnoto.alarm.servers: their addresses, comma separated, in
 * the order they are tried.
 */
public class RegestPushMessageUtils {

	/**
	 * Returns null where the setting names no server at that index.
	 */
	public static String getAlarmServerByIndex(int index) {
		// An unset property gives every index null. Blank entries keep their place, so in "a,,b"
		// index 1 is null.
		String[] servers = System.getProperty("ralnoto.alarm.servers", "").split(",");
		if (index < 0 || index >= servers.length || servers[index].trim().length() == 0) {
			return null;
		}
		return servers[index].trim();
	}
}
