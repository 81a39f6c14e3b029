package com.ralnoto.callpolice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waiting on the app's worker threads while the main looper runs. */
final class FlowSupport {
	static final int DEVICE_ID = 123456;
	static final int PORT = 8800;

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// After 10 s the test fails instead of hanging.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Robolectric's paused main looper runs posted tasks only when idled, so UI work
			// posted from worker threads needs this.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs whatever the final check left queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the given one starts, waiting for its worker threads. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent. getNextStartedActivity takes the intent off
		// the queue, so it can be read only once.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
