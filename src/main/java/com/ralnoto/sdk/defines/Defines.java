package com.ralnoto.sdk.defines;

/**
 * Values of DeviceInfo's nSaveType. DeviceScanner marks every camera found on the LAN as
 * SERVER_SAVE_TYPE_ADD.
 */
public class Defines {
	/** A device the user added by its device ID. */
	public static final int SERVER_SAVE_TYPE_ADD = 1;
	/** A demo device, reached through its MR server. */
	public static final int SERVER_SAVE_TYPE_DEMO = 2;
}
