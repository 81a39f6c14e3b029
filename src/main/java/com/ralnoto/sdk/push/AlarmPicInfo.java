/*
 * Carries the inputs that AlarmMessageUtil reads to build its requests: device id, credentials,
 * and either a refresh time, a time range, or a saved alarm id with position details. Each
 * constructor fills one of these sets. Every field it leaves out keeps 0, null or false until a
 * setter changes it.
 */
package com.ralnoto.sdk.push;

public class AlarmPicInfo {
    /**
     * No constructor sets this field, only the setter does. While it is null, the picture request
     * goes straight to the fallback servers.
     */
    private String strImageIP = null;
    private int deviceID;
    private int saveID;
    private long startTime;
    private long endTime;
    private int maxCount;
    private String strUserName;
    private String strPassword;
    /**
     * Sent as "ftime" by the newest-list request.
     */
    private long lLastFreshTime;
    /**
     * When true, the picture request also sends "ai" and AlarmTime as "itime".
     */
    private boolean HasPosition;
    private long AlarmTime;

    /**
     * Used for a single alarm picture. Here nSaveID identifies the alarm.
     */
    public AlarmPicInfo(int nDeviceID, int nSaveID, String mStrUserName, String mStrPWD, boolean hasPosition, long alarmTime) {
        this.deviceID = nDeviceID;
        this.saveID = nSaveID;
        this.strUserName = mStrUserName;
        this.strPassword = mStrPWD;
        HasPosition = hasPosition;
        AlarmTime = alarmTime;
    }

    // ecryptType is not stored
    public AlarmPicInfo(long lLastFreshTime, int nDeviceID, int maxCount,
                        int ecryptType, String mStrUserName, String mStrPWD) {
        // Used for the newest-alarms list. The start and end times stay 0.
        this.lLastFreshTime = lLastFreshTime;
        this.deviceID = nDeviceID;
        this.maxCount = maxCount;
        this.strUserName = mStrUserName;
        this.strPassword = mStrPWD;
    }

    /**
     * Used for the time-range list. lLastFreshTime stays 0, and ecryptType is ignored here too.
     */
    public AlarmPicInfo(long startTime, long endTime, int nDeviceID, int maxCount,
                        int ecryptType, String mStrUserName, String mStrPWD) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.deviceID = nDeviceID;
        this.maxCount = maxCount;
        this.strUserName = mStrUserName;
        this.strPassword = mStrPWD;
    }

    public String getStrImageIP() {
        return strImageIP;
    }

    public void setStrImageIP(String strImageIP) {
        this.strImageIP = strImageIP;
    }

    public int getSaveID() {
        return saveID;
    }

    public void setSaveID(int saveID) {
        this.saveID = saveID;
    }

    public boolean isHasPosition() {
        return HasPosition;
    }

    public void setHasPosition(boolean hasPosition) {
        HasPosition = hasPosition;
    }

    public long getAlarmTime() {
        return AlarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        AlarmTime = alarmTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getStrUserName() {
        return strUserName;
    }

    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public String getStrPassword() {
        return strPassword;
    }

    public void setStrPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    public long getlLastFreshTime() {
        return lLastFreshTime;
    }

    public void setlLastFreshTime(long lLastFreshTime) {
        this.lLastFreshTime = lLastFreshTime;
    }
}
