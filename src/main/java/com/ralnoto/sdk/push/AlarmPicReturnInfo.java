/*
 * Holds one alarm-picture result as a mutable bean: a status code, saved-record, alarm and device
 * identifiers, the alarm's type, top level, content text and time, a refresh timestamp, an image
 * address, an ossId, and a circle given by cType, centre cX/cY and radius cR, flagged by
 * hasPosition. A one-argument constructor builds a status-only result, and a long constructor
 * fills the record in one call. Every field has a plain getter and setter, so callers may change
 * any of it afterwards.
 */
package com.ralnoto.sdk.push;

public class AlarmPicReturnInfo {
    private int saveID;
    private int alarmID;
    private int deviceID;
    private int descCode = -1;  // 返回码
    private int alarmType;	  // 报警类型
    private int alarmLevel;  // 报警最高等级
    private String alarmContent;	// 报警内容
    private String alarmTime;	// 报警时间
    /**
     * Boxed, unlike the other numeric fields: the status-only constructor leaves it null, so
     * unboxing getLastFreshTime() into a long then throws NullPointerException.
     */
    private Long lastFreshTime; // 最后刷新时间
    private String imageIp;
    /**
     * Nothing in this class ties cType, cX, cY or cR to this flag; each is stored and returned on
     * its own.
     */
    private boolean hasPosition;
    private int ossId;
    private int cType;
    private int cX; // center x position
    private int cY; // center y position
    private int cR; // radius
	/**
	 * Status-only form: every field except descCode keeps its Java default, so the ints read 0,
	 * the Strings and lastFreshTime are null, and hasPosition is false.
	 */
	public AlarmPicReturnInfo (int descCode)
	{
		super ();
		this.descCode = descCode;
	}
	public AlarmPicReturnInfo (
            int resultCode,
            int descCode, 		// 返回码
            String strValue,
            int saveID,
            int alarmID,
            int deviceID, 		// 设备编号
            int alarmType, 		// 报警类型
            int alarmLevel, 	// 报警最高等级
            String strTempAlarmContent, // 报警内容
            String strTempAlarmTime, // 报警时间
            long lTempLastFreshTime, // 最后刷新时间
            String strImageIp,
            boolean hasPosition,// 图片是否有位置信息
            int ossId, 			// ossId
            int cType,
            int cX, 			// center x position
            int cY, 			// center y position
            int cR) 			// radius
		{
			super ();
			this.descCode = descCode;
			this.saveID = saveID;
			this.alarmID = alarmID;
			this.deviceID = deviceID;
			this.alarmType = alarmType;
			this.alarmLevel = alarmLevel;
			this.alarmContent = strTempAlarmContent;
			this.alarmTime = strTempAlarmTime;
			// The primitive long is autoboxed here, so a record built by this constructor never
			// has a null lastFreshTime until setLastFreshTime(null) is called.
			this.lastFreshTime = lTempLastFreshTime;
			this.imageIp = strImageIp;
			this.hasPosition = hasPosition;
			this.ossId = ossId;
			this.cType = cType;
			this.cX = cX;
			this.cY = cY;
			this.cR = cR;
		}

    public int getDescCode () {
        return descCode;
    }

    public void setDescCode (int descCode) {
        this.descCode = descCode;
    }

    public int getSaveID () {
        return saveID;
    }

    public void setSaveID (int saveID) {
        this.saveID = saveID;
    }

    public int getAlarmID () {
        return alarmID;
    }

    public void setAlarmID (int alarmID) {
        this.alarmID = alarmID;
    }

    public int getDeviceID () {
        return deviceID;
    }

    public void setDeviceID (int deviceID) {
        this.deviceID = deviceID;
    }

    public int getAlarmType () {
        return alarmType;
    }

    public void setAlarmType (int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmLevel () {
        return alarmLevel;
    }

    public void setAlarmLevel (int alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public String getAlarmContent () {
        return alarmContent;
    }

    public void setAlarmContent (String alarmContent) {
        this.alarmContent = alarmContent;
    }

    public String getAlarmTime () {
        return alarmTime;
    }

    public void setAlarmTime (String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public Long getLastFreshTime () {
        return lastFreshTime;
    }

    /**
     * Accepts null, which leaves this field as the status-only constructor leaves it.
     */
    public void setLastFreshTime (Long lastFreshTime) {
        this.lastFreshTime = lastFreshTime;
    }

    public String getImageIp () {
        return imageIp;
    }

    public void setImageIp (String imageIp) {
        this.imageIp = imageIp;
    }

    public boolean isHasPosition () {
        return hasPosition;
    }

    public void setHasPosition (boolean hasPosition) {
        this.hasPosition = hasPosition;
    }

    public int getOssId () {
        return ossId;
    }

    public void setOssId (int ossId) {
        this.ossId = ossId;
    }

    public int getcType () {
        return cType;
    }

    public void setcType (int cType) {
        this.cType = cType;
    }

    public int getcX () {
        return cX;
    }

    public void setcX (int cX) {
        this.cX = cX;
    }

    public int getcY () {
        return cY;
    }

    public void setcY (int cY) {
        this.cY = cY;
    }

    public int getcR () {
        return cR;
    }

    public void setcR (int cR) {
        this.cR = cR;
    }

}
