/*
 * Carries a camera's login answer, made of the result code, cam type and device ID, as a
 * Parcelable that stays unchanged after construction, so it can be passed in Intent extras such as
 * the player's device_param.
 */
package com.ralnoto.sdk.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of a camera to a login: the result code (256 on success), its cam type and its
 * device ID.
 */
public class LoginHandle implements Parcelable {
	private int nResult;
	private int camType;
	private int nDeviceID;

	public LoginHandle(int nResult, int camType, int nDeviceID) {
		this.nResult = nResult;
		this.camType = camType;
		this.nDeviceID = nDeviceID;
	}

	protected LoginHandle(Parcel in) {
		// Java evaluates arguments left to right, so the three reads match the write order of
		// nResult, camType and nDeviceID.
		this(in.readInt(), in.readInt(), in.readInt());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nResult);
		dest.writeInt(camType);
		dest.writeInt(nDeviceID);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LoginHandle> CREATOR = new Creator<LoginHandle>() {
		@Override
		public LoginHandle createFromParcel(Parcel in) {
			return new LoginHandle(in);
		}

		@Override
		public LoginHandle[] newArray(int size) {
			return new LoginHandle[size];
		}
	};

	public int getnResult() {
		return nResult;
	}

	public int getCamType() {
		return camType;
	}

	public int getnDeviceID() {
		return nDeviceID;
	}
}
