/*
 * Holds one phone client's push settings as a mutable bean: client and device identifiers, login
 * name and password, phone number, two separate groups of app keys and client ids, a channel id, a
 * user id, and notification choices for vibrate, sound, sound file, language and message receipt.
 * Three constructors each fill a different subset, and whatever a constructor skips keeps its Java
 * default (0, false or null) until a setter writes it. nID is set by no constructor, only through
 * setnID.
 */
package com.ralnoto.sdk.push;

public class PhoneClientInfo {
	private int nID = 0;
	/**
	 * Distinct from strAliClientID: the four-argument and eleven-argument constructors set this
	 * one, while only the nine-argument constructor sets strAliClientID.
	 */
	private String strClientID;
	private int nDeviceID;
	private String strUsername;
	private String strPassword;
	private String strPhoneNum;
	/**
	 * A boxed Long, read through getStrAliAPPKey and setStrAliAPPKey, not a getter named after the
	 * field.
	 */
	private Long lAPPKey;
	private String strAPPSecretKey;
	private String strAliClientID;
	private boolean isVibrate;
	private boolean isSound;
	private String strSoundFile;
	private String strlan;
	private String strAPIKey;
	private String strSecretKey;
	/**
	 * Boxed; the default, four-argument and nine-argument constructors leave it null.
	 */
	private Long lChannelID;
	private String strUserID;
	/**
	 * Only the eleven-argument constructor and setRecvMsg write this flag; the other constructors
	 * leave it false.
	 */
	private boolean isRecvMsg;

	public PhoneClientInfo() {

	}

	/**
	 * Login form: the booleans stay false, the phone number, keys, channel, sound file and
	 * language stay null, and nID stays 0.
	 */
	public PhoneClientInfo(String strClientID, int nDeviceID, String strUsername, String strPassword) {
		this.strClientID = strClientID;
		this.nDeviceID = nDeviceID;
		this.strUsername = strUsername;
		this.strPassword = strPassword;
	}

	/**
	 * Fills the second key group (lAPPKey, strAPPSecretKey, strAliClientID) together with the
	 * notification choices; strClientID, strAPIKey, strSecretKey, lChannelID and strUserID stay
	 * null and isRecvMsg stays false.
	 */
	public PhoneClientInfo(String strPhoneNum, Long lAliyunApiKey, String strAPPSecretKey, String strAliClientID,
	                       boolean isVibrate, boolean isSound, String strSoundFile, String strlan, int isLogin) {
		this.strPhoneNum = strPhoneNum;
		this.lAPPKey = lAliyunApiKey;
		this.strAPPSecretKey = strAPPSecretKey;
		this.strAliClientID = strAliClientID;
		this.isVibrate = isVibrate;
		this.isSound = isSound;
		setVibrate(isVibrate);
		setSound(isSound);
		this.strSoundFile = strSoundFile;
		this.strlan = strlan;
	}

	/**
	 * This form leaves lAPPKey, strAPPSecretKey, strAliClientID, nDeviceID, strUsername and
	 * strPassword unset. lChannelID is a boxed Long and is stored as passed, null included.
	 */
	public PhoneClientInfo(String strClientID, String strPhoneNum, String strAPIKey, String strSecretKey,
	                       Long lChannelID, String strUserID, boolean isRecvMsg ,boolean isVibrate, boolean isSound,
	                       String strSoundFile , String strlan) {
		this.strClientID = strClientID;
		this.strPhoneNum = strPhoneNum;
		this.strAPIKey = strAPIKey;
		this.strSecretKey = strSecretKey;
		this.lChannelID = lChannelID;
		this.strUserID = strUserID;
		// setVibrate and setSound assign the field directly, so calling them here gives the same
		// result as plain assignment.
		setVibrate(isVibrate);
		setSound(isSound);
		this.strSoundFile = strSoundFile;
		this.isRecvMsg = isRecvMsg;
		this.strlan = strlan;
	}

    public int getnID () {
        return nID;
    }

    public void setnID (int nID) {
        this.nID = nID;
    }

    public String getStrlan () {
        return strlan;
    }

    public void setStrlan (String strlan) {
        this.strlan = strlan;
    }

    public boolean isRecvMsg () {
        return isRecvMsg;
    }

    public void setRecvMsg (boolean isRecvMsg) {
        this.isRecvMsg = isRecvMsg;
    }

    public String getStrSoundFile () {
        return strSoundFile;
    }

    public void setStrSoundFile (String strSoundFile) {
        this.strSoundFile = strSoundFile;
    }

    public String getStrPhoneNum () {
        return strPhoneNum;
    }

    public void setStrPhoneNum (String strPhoneNum) {
        this.strPhoneNum = strPhoneNum;
    }

    public String getStrClientID () {
        return strClientID;
    }

    public void setStrClientID (String strClientID) {
        this.strClientID = strClientID;
    }

    public String getStrAPIKey () {
        return strAPIKey;
    }

    public void setStrAPIKey (String strAPIKey) {
        this.strAPIKey = strAPIKey;
    }

    public String getStrSecretKey () {
        return strSecretKey;
    }

    public void setStrSecretKey (String strSecretKey) {
        this.strSecretKey = strSecretKey;
    }

    /**
     * Returns null for objects built by the default, four-argument or nine-argument constructor
     * unless setlChannelID was called.
     */
    public Long getlChannelID () {
        return lChannelID;
    }

    public void setlChannelID (Long lChannelID) {
        this.lChannelID = lChannelID;
    }

    public String getStrUserID () {
        return strUserID;
    }

    public void setStrUserID (String strUserID) {
        this.strUserID = strUserID;
    }

    public boolean isVibrate () {
        return isVibrate;
    }

    public void setVibrate (boolean isVibrate) {
        this.isVibrate = isVibrate;
    }

    public boolean isSound () {
        return isSound;
    }

    public void setSound (boolean isSound) {
        this.isSound = isSound;
    }

    /**
     * Returns null unless the nine-argument constructor or setStrAliAPPKey supplied a value, since
     * no other constructor touches lAPPKey.
     */
    public Long getStrAliAPPKey () {
        return lAPPKey;
    }

    public void setStrAliAPPKey (Long lAPPKey) {
        this.lAPPKey = lAPPKey;
    }

    public String getStrAliAPPSecretKey () {
        return strAPPSecretKey;
    }

    public void setStrAliAPPSecretKey (String strAPPSecretKey) {
        this.strAPPSecretKey = strAPPSecretKey;
    }

    public String getStrAliClientID () {
        return strAliClientID;
    }

    public void setStrAliClientID (String strAliClientID) {
        this.strAliClientID = strAliClientID;
    }

    /**
     * Returns 0 unless the four-argument constructor or setnDeviceID supplied a value.
     */
    public int getnDeviceID () {
        return nDeviceID;
    }

    public void setnDeviceID (int nDeviceID) {
        this.nDeviceID = nDeviceID;
    }

    public String getStrPassword () {
        return strPassword;
    }

    public void setStrPassword (String strPassword) {
        this.strPassword = strPassword;
    }

    public String getStrUsername () {
        return strUsername;
    }

    public void setStrUsername (String strUsername) {
        this.strUsername = strUsername;
    }

}
