package com.ralnoto.sdk.push;

/**
 * One alarm's picture as the alarm server returns it: the result code, the alarm it belongs to
 * and the Base64 image.
 */
public class AlarmLargePicInfo {
	private int nResult;
	private int nDeviceID;
	private int nSaveID;
	private String strImage;
	private int pCount;
	private String pSet;

	/**
	 * For an answer with no picture: the ID fields stay 0 and the image stays null.
	 */
	public AlarmLargePicInfo(int nResult) {
		this.nResult = nResult;
	}

	public AlarmLargePicInfo(int nResult, int nDeviceID, int nSaveID, String strImage, int pCount,
			String pSet) {
		this.nResult = nResult;
		this.nDeviceID = nDeviceID;
		this.nSaveID = nSaveID;
		this.strImage = strImage;
		this.pCount = pCount;
		this.pSet = pSet;
	}

	public int getnResult() {
		return nResult;
	}

	public int getnDeviceID() {
		return nDeviceID;
	}

	public int getnSaveID() {
		return nSaveID;
	}

	public String getStrImage() {
		return strImage;
	}
}
