/*
 * Fetches alarm message lists and single alarm pictures from an alarm server over HTTP POST. Each
 * public method builds a JSON request with Base64 credentials, encodes it with NVCryptor, and
 * posts it as the "param" form field next to type "1". The static mStrAlarmServer keeps the last
 * fallback server that answered. When a request gets no reply, the methods try fallback indices 0
 * to 2 from RegestPushMessageUtils in order and keep the first server that answers. Replies become
 * an AlarmPicReturnInfo list or an AlarmLargePicInfo, and the status code in the result reports
 * failures, because JSON errors are caught inside.
 */
package com.ralnoto.sdk.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralnoto.sdk.tools.Functions;
import com.ralnoto.sdk.tools.HttpUtils;
import com.ralnoto.sdk.tools.NVCryptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmMessageUtil {

	/**
	 * Tag for the debug logs of the server replies.
	 */
	private final static String TAG = "NVAlarmMsgListViewActivity";
	/**
	 * All three methods share this field. The list methods try it before the fallbacks, and any
	 * successful fallback overwrites it, including one made by the image method. It stays null
	 * until the first fallback answers.
	 */
	private static String mStrAlarmServer = null;
	/**
	 * Every request uses this port, including the by-path picture request to the server named in a
	 * reply.
	 */
	public static int _nAlarmPort = 8888;
	public static final String GET_MESSAGE_LIST_V20 = "/GetAlarmMsg/NVGetAlarmNewMessageList";
	public static final String GET_MORE_MESSAGE_LIST_V20 = "/GetAlarmMsg/NVGetAlarmMessageListMore";
	public static final String GET_PICTUER_BY_ID_V20 = "/GetAlarmMsg/NVGetAlarmPictureByID";
	public static final String GET_PICTUER_BY_PATH_V20 = "/GetAlarmMsg/NVGetAlarmPictureByPath";
	/**
	 * Number of fallback indices tried, from 0 to 2.
	 */
	private static final int SERVER_INDEX_COUNT = 3;
	public static final int PUSH_RESULT_PARAM_ERR = -2;// 参数错误
	public static final int PUSH_RESULT_FAIL = -1;// 失败
	public static final int PUSH_RESULT_FAIL_CONNECT_FAIL = 0;// 连接服务器失败
	public static final int PUSH_RESULT_SUCCEED = 1;// 成功

	/**
	 * Values of the reply's "desc" field. Only 100 means "value" holds the alarm array. Each of
	 * the others becomes the only entry of the returned list.
	 */
	public static final int RESULT_GET_ALARM_CODE_CONNECT_DB_ERROR = -100;
	public static final int RESULT_GET_ALARM_CODE_USERNAME_ERROR = -101;
	public static final int RESULT_GET_ALARM_CODE_PASSWORD_ERROR = -102;
	public static final int RESULT_GET_ALARM_CODE_SUCCESSFUL = 100;
	public static final int RESULT_GET_ALARM_CODE_NO_PIC = 0;



	/************************************************************
	 * 获取报警信息列表
	 * ************************************************************/
	public static ArrayList<AlarmPicReturnInfo> AlarmMessageGetting(
			AlarmPicInfo info, Context context) {
		// Asks for up to maxCount alarms of one device, newer than lLastFreshTime (sent as
		// "ftime"). An empty server array gives an empty list. An empty "value" with desc 100
		// leaves the failure placeholder in place.
		Log.w("sdk GetAlarmMsg", "user: " + info.getStrUserName());

		String requestResult = null;
		AlarmPicReturnInfo nResult;
		ArrayList<AlarmPicReturnInfo> nResultList = new ArrayList<AlarmPicReturnInfo>();
		// The placeholder entry is what the caller gets if JSON building, every server or the
		// reply parsing fails before the list is replaced.
		nResult = new AlarmPicReturnInfo(PUSH_RESULT_FAIL);
		nResultList.add(0, nResult);
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("ftime", info.getlLastFreshTime());
			jsObject.put("did", info.getDeviceID());
			jsObject.put("count", info.getMaxCount());
			jsObject.put("type", 0);
			// A null or empty name is sent as "". Otherwise the default-charset bytes are Base64
			// encoded, so "admin" becomes "YWRtaW4=". The password below follows the same rule.
			if (info.getStrUserName() != null && info.getStrUserName().length() > 0) {
				String strUsrBase64 = new String(Base64.encodeBase64(info
						.getStrUserName().getBytes()));
				jsObject.put("usr", strUsrBase64);
			} else {
				jsObject.put("usr", "");
			}
			jsObject.put("key", "");
			if (info.getStrPassword() != null && info.getStrPassword().length() > 0) {
				String strPWDBase64 = new String(Base64.encodeBase64(info
						.getStrPassword().getBytes()));
				jsObject.put("pwd", strPWDBase64);
			} else {
				jsObject.put("pwd", "");
			}

		} catch (JSONException e1) {
			return nResultList;
		}
		String strParam = jsObject.toString();
		Log.w("sdk GetAlarmMsgMore: ", "Get List");
		// The request JSON is encoded before posting, and the reply is passed through
		// NVCryptor.Decode before it is parsed.
		strParam = NVCryptor.Encode(strParam);
		Map<String, String> params = new HashMap<String, String>();
		params.put("param", strParam);
		params.put("type", "1");

		if (mStrAlarmServer != null) {
			requestResult = HttpUtils.submitPostData(mStrAlarmServer, _nAlarmPort,
					GET_MESSAGE_LIST_V20, params);
		}
		// Example: the cached server is null, index 0 gives an empty reply and index 1 answers.
		// The index 1 server is then cached for later calls, and index 2 is never tried.
		if (requestResult == null || requestResult.length() <= 0) {
			for (int i = 0; i < SERVER_INDEX_COUNT; i++) {
				String server = RegestPushMessageUtils.getAlarmServerByIndex(i);

				requestResult = HttpUtils.submitPostData(server, _nAlarmPort,
						GET_MESSAGE_LIST_V20, params);

				if (requestResult != null && requestResult.length() > 0) {
					mStrAlarmServer = server;
					break;
				}
			}
			// No server answered, so the list holding only the placeholder is returned.
			if (requestResult == null || requestResult.length() <= 0) {
				return nResultList;
			}
		}
		requestResult = NVCryptor.Decode(requestResult);
		Log.d(TAG, "SDK AlarmMessageListGettingThread Decode  requestResult = "
				+ requestResult);


		try {
			JSONObject objStr = new JSONObject(requestResult);
			if (objStr != null) {
				// "result" is copied into every entry but is never checked. Only "desc" picks the
				// branch. If either key is missing, the outer catch returns the list as it stands.
				int result = objStr.getInt("result");
				int desc = objStr.getInt("desc");
				if (desc == RESULT_GET_ALARM_CODE_SUCCESSFUL) {
					String value = objStr.getString("value");
					System.out.println("sdk value = " + value);
					if (value != null && value.length() > 0) {
						// The placeholder is removed first so that it does not come before real
						// entries. Entries are added at index i, so they keep the server's array
						// order.
						nResultList.clear();
						JSONArray jsonArray = new JSONArray(value);
						// a malformed entry ends parsing; the entries read so far are returned
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							int nTempSaveId = obj.getInt("id");
							int nTempAlarmID = obj.getInt("aid");
							int nTempDevID = obj.getInt("did");
							int nTempAlarmType = obj.getInt("type");
							int nTempAlarmLevel = obj.getInt("ver");
							String strTempAlarmContent = obj.getString("msg");
							String strTempAlarmTime = obj.getString("atime");
							long lTempLastFreshTime = obj.getLong("itime");
							// Optional fields: each one that is missing or of the wrong type keeps
							// its default (null, false or 0) and does not stop parsing. A missing
							// required field, from "id" to "itime", throws instead.
							String strImageIp = null;
							try {
								strImageIp = obj.getString("ip");
							} catch (Exception e) {
							}
							boolean hasPosition = false;

							try {
								hasPosition = obj.getBoolean("ai");
							} catch (Exception e) {
							}

							int ossId = 0;
							try {
								ossId = obj.getInt("oss_id");
							} catch (Exception e) {
							}

							int cType = 0;
							try {
								cType = obj.getInt("ctype");
							} catch (Exception e) {
							}

							int cx = 0;
							try {
								cx = obj.getInt("cx");
							} catch (Exception e) {
							}

							int cy = 0;
							try {
								cy = obj.getInt("cy");
							} catch (Exception e) {
							}

							int cr = 0;
							try {
								cr = obj.getInt("cr");
							} catch (Exception e) {
							}

							System.out.println("dbg finish to add list");
							// Each entry also carries the top-level result and desc and the whole
							// raw "value" string.
							nResult = new AlarmPicReturnInfo(result, desc, value, nTempSaveId, nTempAlarmID, nTempDevID, nTempAlarmType, nTempAlarmLevel, strTempAlarmContent, strTempAlarmTime, lTempLastFreshTime,strImageIp,hasPosition,ossId,cType, cx, cy, cr);
							nResultList.add(i, nResult);
						}
					}

				} else {
					// nResult still holds the PUSH_RESULT_FAIL object here, because only the
					// success branch reassigns it. A desc outside these four values therefore
					// gives a single failure entry.
					if (desc == RESULT_GET_ALARM_CODE_NO_PIC) {
						nResult = new AlarmPicReturnInfo(RESULT_GET_ALARM_CODE_NO_PIC);
					} else if (desc == RESULT_GET_ALARM_CODE_CONNECT_DB_ERROR) {
						nResult = new AlarmPicReturnInfo(RESULT_GET_ALARM_CODE_CONNECT_DB_ERROR);
					} else if (desc == RESULT_GET_ALARM_CODE_USERNAME_ERROR) {
						nResult = new AlarmPicReturnInfo(RESULT_GET_ALARM_CODE_USERNAME_ERROR);
					} else if (desc == RESULT_GET_ALARM_CODE_PASSWORD_ERROR) {
						nResult = new AlarmPicReturnInfo(RESULT_GET_ALARM_CODE_PASSWORD_ERROR);
					}
					// Any non-success desc leaves a one-entry list that carries only the status
					// code.
					nResultList.clear();
					nResultList.add(0, nResult);
				}
			}
		} catch (Exception e) {

		}


		return nResultList;
	}






	/************************************************************
	 * 获取更多报警信息列表
	 * ************************************************************/
	public static ArrayList<AlarmPicReturnInfo> AlarmMessageGetMore(
			AlarmPicInfo info, Context context) {

		// Works like AlarmMessageGetting but asks for alarms between startTime and endTime (sent
		// as "stime" and "etime") through the "more" endpoint. The placeholder, empty-list and
		// error rules are the same.
		String requestResult = null;
		AlarmPicReturnInfo nResult;
		ArrayList<AlarmPicReturnInfo> nResultList = new ArrayList<AlarmPicReturnInfo>();
		nResult = new AlarmPicReturnInfo(PUSH_RESULT_FAIL);
		nResultList.add(0, nResult);
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("stime", info.getStartTime());
			jsObject.put("etime", info.getEndTime());
			jsObject.put("did", info.getDeviceID());
			jsObject.put("count", info.getMaxCount());
			jsObject.put("type", 0);
			if (info.getStrUserName() != null && info.getStrUserName().length() > 0) {
				String strUsrBase64 = new String(Base64.encodeBase64(info
						.getStrUserName().getBytes()));
				jsObject.put("usr", strUsrBase64);
			} else {
				jsObject.put("usr", "");
			}
			jsObject.put("key", "");
			if (info.getStrPassword() != null && info.getStrPassword().length() > 0) {
				String strPWDBase64 = new String(Base64.encodeBase64(info
						.getStrPassword().getBytes()));
				jsObject.put("pwd", strPWDBase64);
			} else {
				jsObject.put("pwd", "");
			}

		} catch (JSONException e1) {

			return nResultList;
		}
		String strParam = jsObject.toString();
		Log.w("sdk GetAlarmMsgMore: ", "Get More");
		strParam = NVCryptor.Encode(strParam);
		Map<String, String> params = new HashMap<String, String>();
		params.put("param", strParam);
		params.put("type", "1");
		// The cached server is tried first. The loop below falls back to indices 0 to 2 and caches
		// the first server that answers.
		if (mStrAlarmServer != null) {
			requestResult = HttpUtils.submitPostData(mStrAlarmServer, _nAlarmPort,
					GET_MORE_MESSAGE_LIST_V20, params);
		}

		if (requestResult == null || requestResult.length() <= 0) {
			for (int i = 0; i < SERVER_INDEX_COUNT; i++) {
				String server = RegestPushMessageUtils.getAlarmServerByIndex(i);

				requestResult = HttpUtils.submitPostData(server, _nAlarmPort,
						GET_MORE_MESSAGE_LIST_V20, params);

				if (requestResult != null && requestResult.length() > 0) {
					mStrAlarmServer = server;
					break;
				}
			}
			if (requestResult == null || requestResult.length() <= 0) {

				return nResultList;
			}
		}
		// The reply is decoded in the same way as in AlarmMessageGetting.
		requestResult = NVCryptor.Decode(requestResult);
		Log.d(TAG, "sdk loadmore requestResult = " + requestResult);

		try {
			JSONObject objStr = new JSONObject(requestResult);
			if (objStr != null) {
				int result = objStr.getInt("result");
				int desc = objStr.getInt("desc");

				if (desc == RESULT_GET_ALARM_CODE_SUCCESSFUL) {
					String value = objStr.getString("value");

					if (value != null && value.length() > 0) {
						nResultList.clear();
						JSONArray jsonArray = new JSONArray(value);
						for (int i = 0; i < jsonArray.length(); i++) {
							// This catch covers one entry. Through the break it has the same
							// effect as the outer catch in AlarmMessageGetting: the entries before
							// the bad one are kept and the rest are dropped.
							try {
								JSONObject obj = (JSONObject) jsonArray.get(i);

								int nTempSaveId = obj.getInt("id");
								int nTempAlarmID = obj.getInt("aid");
								int nTempDevID = obj.getInt("did");
								int nTempAlarmType = obj.getInt("type");
								int nTempAlarmLevel = obj.getInt("ver");
								String strTempAlarmContent = obj.getString("msg");
								String strTempAlarmTime = obj.getString("atime");
								long lTempLastFreshTime = obj.getLong("itime");
								String strImageIp = null;
								try {
									strImageIp = obj.getString("ip");
								} catch (Exception e) {
								}
								boolean hasPosition = false;

								try {
									hasPosition = obj.getBoolean("ai");
								} catch (Exception e) {
								}
								int ossId = 0;
								try {
									ossId = obj.getInt("oss_id");
								} catch (Exception e) {
								}

								int cType = 0;
								try {
									cType = obj.getInt("ctype");
								} catch (Exception e) {
								}

								int cx = 0;
								try {
									cx = obj.getInt("cx");
								} catch (Exception e) {
								}

								int cy = 0;
								try {
									cy = obj.getInt("cy");
								} catch (Exception e) {
								}

								int cr = 0;
								try {
									cr = obj.getInt("cr");
								} catch (Exception e) {
								}

								nResult = new AlarmPicReturnInfo(result, desc, value, nTempSaveId, nTempAlarmID, nTempDevID, nTempAlarmType, nTempAlarmLevel, strTempAlarmContent, strTempAlarmTime, lTempLastFreshTime,strImageIp,hasPosition,ossId,cType, cx, cy, cr);
								nResultList.add(i, nResult);
							} catch (Exception e) {
								break;
							}
						}
					}
				} else {
					// nResult is still the failure placeholder, so an unknown desc gives a single
					// PUSH_RESULT_FAIL entry.
					if (desc == RESULT_GET_ALARM_CODE_NO_PIC) {
						nResult = new AlarmPicReturnInfo(RESULT_GET_ALARM_CODE_NO_PIC);
					} else if (desc == RESULT_GET_ALARM_CODE_CONNECT_DB_ERROR) {
						nResult = new AlarmPicReturnInfo(RESULT_GET_ALARM_CODE_CONNECT_DB_ERROR);
					} else if (desc == RESULT_GET_ALARM_CODE_USERNAME_ERROR) {
						nResult = new AlarmPicReturnInfo(RESULT_GET_ALARM_CODE_USERNAME_ERROR);
					} else if (desc == RESULT_GET_ALARM_CODE_PASSWORD_ERROR) {
						nResult = new AlarmPicReturnInfo(RESULT_GET_ALARM_CODE_PASSWORD_ERROR);
					}
					nResultList.clear();
					nResultList.add(0, nResult);
				}
			}
		} catch (Exception e) {

		}
		return nResultList;
	}

	/************************************************************
	 * 获取图片
	 *************************************************************/
	public static AlarmLargePicInfo AlarmMessageGetAlarmImage(AlarmPicInfo info,
															  Context context) {

		// Fetches the picture of one alarm, sending saveID as "aid". It returns a PUSH_RESULT_FAIL
		// object unless a reply with result 1 holds an image that decodes.
		String requestResult = null;
		AlarmLargePicInfo nResult = new AlarmLargePicInfo(
				PUSH_RESULT_FAIL);
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("did", info.getDeviceID());
			jsObject.put("aid", info.getSaveID());
			jsObject.put("ver", 2);
			if (info.getStrUserName() != null && info.getStrUserName().length() > 0) {
				String strUsrBase64 = new String(Base64.encodeBase64(info
						.getStrUserName().getBytes()));
				jsObject.put("usr", strUsrBase64);
			} else {
				jsObject.put("usr", "");
			}
			jsObject.put("key", "");
			if (info.getStrPassword() != null && info.getStrPassword().length() > 0) {
				String strPWDBase64 = new String(Base64.encodeBase64(info
						.getStrPassword().getBytes()));
				jsObject.put("pwd", strPWDBase64);
			} else {
				jsObject.put("pwd", "");
			}
			// "ai" and "itime" are sent only for alarms that have a position. Otherwise the
			// request leaves both keys out.
			if (info.isHasPosition()) {
				jsObject.put("ai", info.isHasPosition());
				jsObject.put("itime", info.getAlarmTime());
			}
		} catch (JSONException e) {

			return nResult;
		}

		String strParam = jsObject.toString();
		Log.w("sdk GetAlarmMsgLarge: ", "Get Large");
		strParam = NVCryptor.Encode(strParam);
		Map<String, String> params = new HashMap<String, String>();
		params.put("param", strParam);
		params.put("type", "1");

		// The picture server named for this alarm is tried first, not the cached server. If it is
		// null or gives no reply, the fallback loop runs and can overwrite the cached server used
		// by the list methods.
		if (info.getStrImageIP() != null) {
			requestResult = HttpUtils.submitPostData(info.getStrImageIP(),
					_nAlarmPort, GET_PICTUER_BY_ID_V20, params);
		}

		if (requestResult == null || requestResult.length() <= 0) {
			for (int i = 0; i < SERVER_INDEX_COUNT; i++) {
				String server = RegestPushMessageUtils.getAlarmServerByIndex(i);

				requestResult = HttpUtils.submitPostData(server,
						_nAlarmPort, GET_PICTUER_BY_ID_V20, params);

				if (requestResult != null && requestResult.length() > 0) {
					mStrAlarmServer = server;
					break;
				}
			}
			Log.d(TAG, "sdk AlarmMessageListGetLargeThread Decode  requestResult = "
					+ requestResult);

			if (requestResult == null || requestResult.length() <= 0) {

				return nResult;
			}
		}

		// This reply is parsed as it arrives, without NVCryptor.Decode, while both list replies
		// are decoded first.
		JSONObject objStr = null;

		// These defaults reach the result when "p_count" is missing. "p_set" is read only when
		// p_count is above 0.
		int p_count = 0;
		String p_set = "";

		if (requestResult != null) {
			try {
				objStr = new JSONObject(requestResult);
				int result = objStr.getInt("result");

				try {
					p_count = objStr.getInt("p_count");
					if (p_count > 0) {
						p_set = objStr.getString("p_set");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// result 0: the image has to be fetched by path from the returned server
				if (result == 0) {
					String strParam1 = objStr.getString("param");
					String strServer = objStr.getString("server");
					if (strServer != null && strParam1 != null) {

						JSONObject jsPathObject = new JSONObject();
						// Clearing objStr makes the block below parse the by-path reply instead of
						// the first one.
						objStr = null;

						// The path request carries the server's "param" unchanged, together with
						// the device and alarm ids.
						jsPathObject.put("param", strParam1);
						jsPathObject.put("did", info.getDeviceID());
						jsPathObject.put("aid", info.getSaveID());

						strParam1 = jsPathObject.toString();
						strParam1 = NVCryptor.Encode(strParam1);

						params.clear();
						params.put("param", strParam1);
						params.put("type", "1");
						// If this request gets no reply, the block below is skipped and the
						// failure result is returned.
						requestResult = HttpUtils.submitPostData(strServer,
								_nAlarmPort, GET_PICTUER_BY_PATH_V20, params);

					}

				}

			} catch (JSONException e) {

			}

		}
		String strTempImage;

		if ((requestResult != null) && requestResult.length() > 0) {
			Bitmap bitmap;
			try {
				// objStr is null only after a by-path request. When the first result was not 0,
				// the first reply is checked here again.
				if (objStr == null) {
					objStr = new JSONObject(requestResult);
				}
				if (objStr != null) {
					int result = objStr.getInt("result");
					// Only PUSH_RESULT_SUCCEED with a non-empty "image" produces a picture. Any
					// other result falls through to the failure object.
					if (result == PUSH_RESULT_SUCCEED) {
						strTempImage = null;
						try {
							strTempImage = objStr.getString("image");
						} catch (Exception e1) {

							e1.printStackTrace();
						}

						if ((strTempImage != null) && (strTempImage.length() > 0)) {

							// The image string is decoded only to check that it forms a Bitmap.
							// The Bitmap is then dropped, and the result keeps the string.
							bitmap = Functions.decodeStringtoBitmap(strTempImage);
							if (bitmap == null) {
								return nResult;
							}
							// The ids come from the request, not from the reply.
							nResult = new AlarmLargePicInfo(PUSH_RESULT_SUCCEED, info.getDeviceID(),
									info.getSaveID(), strTempImage, p_count, p_set);
						}
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return nResult;
	}



}
