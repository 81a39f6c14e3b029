/*
 * Exercises AcousticEchoCancellation on 16-bit little-endian mono PCM at 8 kHz. After Set, Run
 * cleans the near-end block in place using the far-end block, Get reports the measured delay, and
 * Release ends the instance. The tests feed seconds of synthetic audio and judge only the last
 * second, after the canceller has had time to adapt.
 */
package jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AcousticEchoCancellationTest {
	private static final int RATE = 8000;
	private static final int DELAY = 16; // samples: 2 ms
	/**
	 * Bytes per Run call: 640 samples, or 80 ms at 8 kHz.
	 */
	private static final int BLOCK = 1280;

	private static short sample(byte[] pcm, int i) {
		// Rebuilds a signed sample from its low byte, masked to 0..255, and its high byte, whose
		// sign extension supplies the sign.
		return (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
	}

	private static double energy(byte[] pcm) {
		double sum = 0;
		for (int i = 0; i < pcm.length / 2; i++) {
			sum += (double) sample(pcm, i) * sample(pcm, i);
		}
		return sum;
	}

	@Test
	public void runTakesTheEchoOfTheFarEndOutOfTheNearEnd() {
		AcousticEchoCancellation aec = new AcousticEchoCancellation();
		assertEquals(0, aec.Set(RATE, 1, 2));
		int[] median = new int[1], std = new int[1], ms = new int[1];
		assertEquals("nothing known before Run", -3, aec.Get(median, std, ms));

		Random random = new Random(1);
		short[] far = new short[RATE * 6];
		for (int i = 0; i < far.length; i++) {
			far[i] = (short) (random.nextGaussian() * 3000);
		}
		double echoIn = 0, echoOut = 0;
		// Steps by 640 samples and never runs a partial block; 48000 samples make exactly 75
		// blocks.
		for (int start = 0; start + BLOCK / 2 <= far.length; start += BLOCK / 2) {
			byte[] farBlock = new byte[BLOCK];
			byte[] nearBlock = new byte[BLOCK];
			for (int i = 0; i < BLOCK / 2; i++) {
				int t = start + i;
				// The near end holds only the far signal, delayed by DELAY samples at half level,
				// so whatever Run leaves in it is residual echo.
				short echo = (short) (t >= DELAY ? far[t - DELAY] / 2 : 0);
				farBlock[2 * i] = (byte) far[t];
				farBlock[2 * i + 1] = (byte) (far[t] >> 8);
				nearBlock[2 * i] = (byte) echo;
				nearBlock[2 * i + 1] = (byte) (echo >> 8);
			}
			// Blocks starting at sample 40000 or later, which are the last 12 blocks, from 40320
			// on.
			boolean lastSecond = start >= far.length - RATE;
			if (lastSecond) {
				echoIn += energy(nearBlock);
			}
			// Run overwrites nearBlock, which is why its energy is taken both before and after the
			// call.
			assertEquals(0, aec.Run(nearBlock, 0, farBlock, 0, BLOCK));
			if (lastSecond) {
				echoOut += energy(nearBlock);
			}
		}
		// Requires at least a tenfold drop in echo energy, about 10 dB.
		assertTrue("echo left: " + echoOut / echoIn, echoOut < echoIn / 10);

		assertEquals(0, aec.Get(median, std, ms));
		// 16 samples at 8000 per second gives 2 ms in integer division.
		assertEquals(DELAY * 1000 / RATE, median[0]);
		assertEquals(0, aec.Release());
	}

	@Test
	public void runLeavesANearEndHumWithNoEchoAtItsLevel() {
		AcousticEchoCancellation aec = new AcousticEchoCancellation();
		assertEquals(0, aec.Set(RATE, 1, 1));
		byte[] silence = new byte[BLOCK];
		double humIn = 0, humOut = 0;
		for (int start = 0; start < RATE * 3; start += BLOCK / 2) {
			byte[] nearBlock = new byte[BLOCK];
			for (int i = 0; i < BLOCK / 2; i++) {
				// A 1 kHz tone at 8 kHz has 8 samples per cycle and peak 3000; with a silent far
				// end there is no echo to remove.
				short hum = (short) (3000 * Math.sin(2 * Math.PI * 1000 * (start + i) / RATE));
				nearBlock[2 * i] = (byte) hum;
				nearBlock[2 * i + 1] = (byte) (hum >> 8);
			}
			boolean lastSecond = start >= RATE * 2;
			if (lastSecond) {
				humIn += energy(nearBlock);
			}
			assertEquals(0, aec.Run(nearBlock, 0, silence, 0, BLOCK));
			if (lastSecond) {
				humOut += energy(nearBlock);
			}
		}
		// The canceller may take away at most 20% of the hum's energy.
		assertTrue("hum kept: " + humOut / humIn, humOut > humIn * 0.8);
		assertEquals(0, aec.Release());
	}

	@Test
	public void blockLengthsAndErrorCodes() {
		int min = AcousticEchoCancellation.GetOnceRunMinByteLen();
		assertTrue(min > 0);
		assertTrue(AcousticEchoCancellation.GetOnceRunMaxByteLen() >= min);

		AcousticEchoCancellation aec = new AcousticEchoCancellation();
		byte[] block = new byte[min];
		assertEquals("Run before Set", -3, aec.Run(block, 0, block, 0, min));
		assertEquals("three channels", -2, aec.Set(RATE, 3, 2));
		assertEquals(0, aec.Set(RATE, 1, 2));
		// A length that is not a whole frame, or an offset plus length that overruns the array, is
		// rejected with -2.
		assertEquals("not a whole frame", -2, aec.Run(block, 0, block, 0, min - 2));
		assertEquals("past the array", -2, aec.Run(block, 2, block, 0, min));
		assertEquals(-2, aec.Get(null, new int[1], new int[1]));
		assertEquals(0, aec.Release());
		assertEquals("released", -1, aec.Run(block, 0, block, 0, min));
		assertEquals(-1, aec.Release());
	}
}
