/*
 * Runs AlarmMessageUtil's new-message, more-message and alarm-picture calls against
 * AlarmServerStandIn on loopback, which serves the accounts and alarms of its data file at
 * AlarmMessageUtil's port. The assertions check the save IDs in list order, one message field by
 * field, the decoded pictures, and the codes returned for bad accounts, unheld devices and an
 * absent server. start() gives each test a fresh server, and stop() closes it so the port is free
 * for the next test.
 */
package com.ralnoto.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnoto.sdk.tools.Functions;
import com.ralnoto.stubs.AlarmServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.ArrayList;

/**
 * Against the stand-in alarm server and its data (stubs/alarm-server/alarms.txt). The settings
 * list 127.0.0.2, where nothing answers, before 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessageUtilTest {
	private static final int DOOR = 123456;
	private static final int GATE = 654321;
	private static final long SECOND_ALARM = 1760000600L;
	private final Context context = RuntimeEnvironment.getApplication();
	private AlarmServerStandIn server;

	@Before
	public void start() throws Exception {
		server = new AlarmServerStandIn(Path.of("stubs/alarm-server/alarms.txt"), AlarmMessageUtil._nAlarmPort);
	}

	@After
	public void stop() {
		server.close();
	}

	/**
	 * Joins the save IDs with single spaces in list order, so "3 2" means save ID 3 came first.
	 */
	private static String saveIDs(ArrayList<AlarmPicReturnInfo> list) {
		StringBuilder ids = new StringBuilder();
		for (AlarmPicReturnInfo info : list) {
			ids.append(info.getSaveID()).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void newestMessagesSinceTheLastRefreshAtMostCount() {
		ArrayList<AlarmPicReturnInfo> list = AlarmMessageUtil.AlarmMessageGetting(
				new AlarmPicInfo(1760000000L, DOOR, 10, 0, "admin", "secret"), context);
		// The server lists only alarms with itime from ftime + 1 upward, newest first and at most
		// count of them, so an alarm stamped exactly at the given refresh time is left out.
		assertEquals("3 2", saveIDs(list));
		AlarmPicReturnInfo second = list.get(1);
		assertEquals(AlarmMessageUtil.RESULT_GET_ALARM_CODE_SUCCESSFUL, second.getDescCode());
		assertEquals(9002, second.getAlarmID());
		assertEquals(DOOR, second.getDeviceID());
		assertEquals("Sound in the hall", second.getAlarmContent());
		assertEquals("2025-10-09 09:03:20", second.getAlarmTime());
		assertEquals(SECOND_ALARM, (long) second.getLastFreshTime());
		assertEquals("127.0.0.1", second.getImageIp());

		assertEquals("3", saveIDs(AlarmMessageUtil.AlarmMessageGetting(
				new AlarmPicInfo(0L, DOOR, 1, 0, "admin", "secret"), context)));
		assertEquals("a password whose Base64 holds /", "5 4", saveIDs(AlarmMessageUtil.AlarmMessageGetting(
				new AlarmPicInfo(0L, GATE, 10, 0, "other", "other?"), context)));
	}

	@Test
	public void moreMessagesFromTheStartUpToTheEndTime() {
		// Here the server's lower bound is stime itself and the upper bound etime is excluded, so
		// the same start can let in one alarm that the new-message query above skipped.
		assertEquals("2 1", saveIDs(AlarmMessageUtil.AlarmMessageGetMore(
				new AlarmPicInfo(1760000000L, 1760001200L, DOOR, 10, 0, "admin", "secret"), context)));
		assertEquals("2", saveIDs(AlarmMessageUtil.AlarmMessageGetMore(
				new AlarmPicInfo(1760000000L, 1760001200L, DOOR, 1, 0, "admin", "secret"), context)));
	}

	@Test
	public void theAlarmPictureDecodesToABitmapFromTheNextServerThatAnswers() {
		AlarmLargePicInfo picture = AlarmMessageUtil.AlarmMessageGetAlarmImage(
				new AlarmPicInfo(DOOR, 2, "admin", "secret", false, 0), context);
		assertEquals(1, picture.getnResult());
		assertEquals(2, picture.getnSaveID());
		assertNotNull(Functions.decodeStringtoBitmap(picture.getStrImage()));

		// For a picture held by path, the picture-by-ID answer carries result 0 with a server
		// address and a file name. A final result of 1 therefore means AlarmMessageUtil made the
		// second, picture-by-path request.
		picture = AlarmMessageUtil.AlarmMessageGetAlarmImage(
				new AlarmPicInfo(GATE, 5, "admin", "secret", false, 0), context);
		assertEquals("held by path", 1, picture.getnResult());
		Bitmap gate = Functions.decodeStringtoBitmap(picture.getStrImage());
		assertEquals(24, gate.getWidth());
		assertEquals(12, gate.getHeight());
	}

	@Test
	public void badAccountsAndDevicesWithoutAlarmsReturnTheirCodes() {
		// The server answers desc -101 for an unknown user and -102 for a wrong password, and
		// AlarmMessageUtil hands back its own error codes in the first list element.
		assertEquals(AlarmMessageUtil.RESULT_GET_ALARM_CODE_USERNAME_ERROR, AlarmMessageUtil.AlarmMessageGetting(
				new AlarmPicInfo(0L, DOOR, 10, 0, "nobody", "secret"), context).get(0).getDescCode());
		assertEquals(AlarmMessageUtil.RESULT_GET_ALARM_CODE_PASSWORD_ERROR, AlarmMessageUtil.AlarmMessageGetMore(
				new AlarmPicInfo(0L, SECOND_ALARM, DOOR, 10, 0, "admin", "wrong"), context).get(0).getDescCode());
		// The server answers desc 0 both when the account does not hold the device and when no
		// alarm matches. Either way the list carries NO_PIC.
		assertEquals(AlarmMessageUtil.RESULT_GET_ALARM_CODE_NO_PIC, AlarmMessageUtil.AlarmMessageGetting(
				new AlarmPicInfo(0L, 777777, 10, 0, "guest", "guest"), context).get(0).getDescCode());
		// For pictures the server puts a negative check code straight into result, and -1 when the
		// account does not hold the device; both come back as PUSH_RESULT_FAIL.
		assertEquals(AlarmMessageUtil.PUSH_RESULT_FAIL, AlarmMessageUtil.AlarmMessageGetAlarmImage(
				new AlarmPicInfo(DOOR, 2, "admin", "wrong", false, 0), context).getnResult());
		assertEquals("another account's device", AlarmMessageUtil.RESULT_GET_ALARM_CODE_NO_PIC,
				AlarmMessageUtil.AlarmMessageGetting(new AlarmPicInfo(0L, DOOR, 10, 0, "guest", "guest"), context)
						.get(0).getDescCode());
		assertEquals(AlarmMessageUtil.PUSH_RESULT_FAIL, AlarmMessageUtil.AlarmMessageGetAlarmImage(
				new AlarmPicInfo(DOOR, 2, "guest", "guest", false, 0), context).getnResult());
	}

	@Test
	public void noServerAnsweringFails() {
		// With the server closed, neither configured address answers, yet the call still returns a
		// one-element list rather than an empty one.
		server.close();
		ArrayList<AlarmPicReturnInfo> list = AlarmMessageUtil.AlarmMessageGetting(
				new AlarmPicInfo(0L, DOOR, 10, 0, "admin", "secret"), context);
		assertEquals(1, list.size());
		assertEquals(AlarmMessageUtil.PUSH_RESULT_FAIL, list.get(0).getDescCode());
	}
}
