/*
 * Holds one camera's identity, address, MR server and login account as a Parcelable value, so it
 * can travel in Intent extras between activities. No setters exist, so the fields are set only by
 * the two constructors, and the Parcel constructor rebuilds exactly what writeToParcel wrote.
 */
package com.ralnoto.sdk.custom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One camera: its device ID and name, where it is reached (IP and port, or its MR server and
 * domain) and the account to log in with.
 */
public class DeviceInfo implements Parcelable {
	/**
	 * nID is kept apart from nDevID; DeviceScanner fills -1 here for cameras found on the LAN.
	 */
	private int nID;
	private int nDevID;
	private String strName;
	private String strIP;
	private int nPort;
	private String strUsername;
	private String strPassword;
	private String strMRServer;
	private int nMRPort;
	private String strDomain;
	private int nSaveType;

	public DeviceInfo(int nID, int nDevID, String strName, String strIP, int nPort,
			String strUsername, String strPassword, String strMRServer, String strDomain,
			int nSaveType) {
		this.nID = nID;
		this.nDevID = nDevID;
		this.strName = strName;
		this.strIP = strIP;
		this.nPort = nPort;
		this.strUsername = strUsername;
		this.strPassword = strPassword;
		this.strMRServer = strMRServer;
		// the MR server forwards on the device's port
		this.nMRPort = nPort;
		this.strDomain = strDomain;
		this.nSaveType = nSaveType;
	}

	/**
	 * Reads the fields in the same order and with the same types that writeToParcel writes them; a
	 * field added to one side without the same position on the other shifts every later value.
	 */
	protected DeviceInfo(Parcel in) {
		nID = in.readInt();
		nDevID = in.readInt();
		strName = in.readString();
		strIP = in.readString();
		nPort = in.readInt();
		strUsername = in.readString();
		strPassword = in.readString();
		strMRServer = in.readString();
		nMRPort = in.readInt();
		strDomain = in.readString();
		nSaveType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nID);
		dest.writeInt(nDevID);
		dest.writeString(strName);
		dest.writeString(strIP);
		dest.writeInt(nPort);
		dest.writeString(strUsername);
		dest.writeString(strPassword);
		dest.writeString(strMRServer);
		dest.writeInt(nMRPort);
		dest.writeString(strDomain);
		dest.writeInt(nSaveType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
		@Override
		public DeviceInfo createFromParcel(Parcel in) {
			return new DeviceInfo(in);
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};

	public int getnID() {
		return nID;
	}

	public int getnDevID() {
		return nDevID;
	}

	public String getStrName() {
		return strName;
	}

	public String getStrIP() {
		return strIP;
	}

	public int getnPort() {
		return nPort;
	}

	public String getStrUsername() {
		return strUsername;
	}

	public String getStrPassword() {
		return strPassword;
	}

	public String getStrMRServer() {
		return strMRServer;
	}

	public int getnMRPort() {
		return nMRPort;
	}

	public int getnSaveType() {
		return nSaveType;
	}

	@Override
	public String toString() {
		// Leaves out the user name, password and MR server, giving only the device ID, name, IP
		// and port.
		return "DeviceInfo[" + nDevID + " " + strName + " " + strIP + ":" + nPort + "]";
	}
}
