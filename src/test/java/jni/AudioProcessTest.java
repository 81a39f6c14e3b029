/*
 * Checks AudioProcess against Robolectric's AudioRecord and AudioTrack shadows. A scripted
 * microphone source feeds read(), and a listener gathers every byte the tracks play. The tests
 * cover capture and playback, the return codes for calls out of order or with bad arguments, the
 * static speaker and mute switches acting on the AudioManager, and a toast made from a worker
 * thread. tearDown clears the shadows' static listener and source so they do not leak into the
 * next test.
 */
package jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Toast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioProcessTest {
	private static final int BLOCK = 1280;
	private final Context context = RuntimeEnvironment.getApplication();
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * May be called on another thread while the test polls, hence the lock it shares with
	 * playedBlock.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
			(track, audio, format) -> {
				synchronized (played) {
					played.write(audio, 0, audio.length);
				}
			};

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(listener);
		ShadowAudioRecord.clearSource();
	}

	/** The microphone: block k of the recording holds the byte k + 1, at the pace of 8 kHz mono. */
	private static void recordNumberedBlocks() {
		int[] count = new int[1];
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				Arrays.fill(data, offset, offset + size, (byte) ++count[0]);
				try {
					// At 8 kHz mono 16-bit, 16 bytes last 1 ms, so a 1280-byte read sleeps 80 ms,
					// as long as a real microphone would take.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					// An interrupted read reports no bytes read.
					return 0;
				}
				return size;
			}
		});
	}

	private boolean playedBlock(byte[] block) {
		synchronized (played) {
			byte[] all = played.toByteArray();
			// Compares only at multiples of the block length, so it finds a block only if it was
			// played aligned to that boundary.
			for (int i = 0; i + block.length <= all.length; i += block.length) {
				if (Arrays.equals(block, Arrays.copyOfRange(all, i, i + block.length))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void recordedAudioIsReadAndWrittenAudioIsPlayed() throws Exception {
		recordNumberedBlocks();
		ShadowAudioTrack.addAudioDataListener(listener);
		AudioProcess audio = new AudioProcess();
		assertEquals(0, audio.init(8000, 1, 0, context, 0));
		assertEquals(0, audio.start());

		byte[] near = new byte[BLOCK];
		assertEquals(BLOCK, audio.read(near, 0, BLOCK));
		byte[] first = new byte[BLOCK];
		Arrays.fill(first, (byte) 1);
		assertArrayEquals(first, near);

		byte[] far = new byte[BLOCK];
		for (int i = 0; i < BLOCK; i++) {
			// This pattern differs from every recorded block, whose bytes are all equal, so
			// finding it among the played bytes shows it came from write.
			far[i] = (byte) (i * 7);
		}
		assertEquals(BLOCK, audio.write(far, 0, BLOCK));
		// Playback happens asynchronously, so the test polls for up to 5 s before failing.
		long end = System.currentTimeMillis() + 5000;
		while (!playedBlock(far)) {
			assertTrue("not played", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		assertEquals(BLOCK, audio.read(near, 0, BLOCK));
		assertEquals(0, audio.close());
		assertEquals(-1, audio.close());
	}

	@Test
	public void callsOutOfOrderOrWithBadParametersReturnTheirCodes() {
		recordNumberedBlocks();
		AudioProcess audio = new AudioProcess();
		byte[] buf = new byte[BLOCK];
		assertEquals(-1, audio.read(buf, 0, BLOCK));
		assertEquals(-1, audio.write(buf, 0, BLOCK));
		assertEquals(-1, audio.start());
		assertEquals(-1, audio.close());
		assertEquals("channels", -2, audio.init(8000, 3, 0, context, 0));

		assertEquals(0, audio.init(8000, 2, 0, context, 0));
		// A second init on an already initialised instance is refused with -1.
		assertEquals(-1, audio.init(8000, 2, 0, context, 0));
		// Offset 1 with a full block length runs past the array, and a null buffer is refused;
		// both give -2.
		assertEquals(-2, audio.write(buf, 1, BLOCK));
		assertEquals(-2, audio.read(null, 0, BLOCK));
		assertEquals(0, audio.start());
		// Starting an instance that is already started gives -4, distinct from -1 for one never
		// initialised.
		assertEquals(-4, audio.start());
		assertEquals(0, audio.close());
		assertEquals(0, audio.init(8000, 2, 0, context, 0));
		assertEquals("starts again after close", 0, audio.start());
		assertEquals(0, audio.close());
	}

	@Test
	public void speakerAndMuteChangeTheAudioManager() {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		assertEquals("no context yet", -1, AudioProcess.setMicrophoneMute(true));
		new AudioProcess().init(8000, 1, 0, context, 0);
		assertEquals(0, AudioProcess.setSpeakerphoneOn(true));
		assertEquals(0, AudioProcess.setMicrophoneMute(true));
		assertTrue(manager.isSpeakerphoneOn());
		assertTrue(manager.isMicrophoneMute());
		AudioProcess.setSpeakerphoneOn(false);
		assertFalse(manager.isSpeakerphoneOn());
	}

	@Test
	public void aToastPostedFromAWorkerThreadIsShown() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Thread worker = new Thread(() -> ToastMakeText.ToastMakeText(activity, "talking", Toast.LENGTH_LONG));
		worker.start();
		worker.join();
		// The worker's toast is posted to the main looper; idling the looper runs that task so
		// ShadowToast can see the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("talking", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
