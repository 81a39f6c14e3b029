/*
 * Tests the ByteString ring by writing and reading 3000-byte chunks until more than 1 MiB has
 * passed through it. Also checks the Stdlibc helpers that mirror C's memcpy, memset, byte-order
 * swaps and abs.
 */
package jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteStringTest {

	@Test
	public void readsGiveBackWritesInOrderAcrossTheWrap() {
		ByteString ring = new ByteString();
		int size = 1 << 20;
		byte[] chunk = new byte[3000];
		byte[] out = new byte[3000];
		assertEquals("nothing written yet", -2, ring.read(out, 0, 1));
		for (int done = 0; done < size + 3000; done += chunk.length) {
			for (int i = 0; i < chunk.length; i++) {
				// Values mod 251 shift from chunk to chunk because 3000 is not a multiple of 251,
				// so data misplaced by a whole chunk would not match.
				chunk[i] = (byte) ((done + i) % 251);
			}
			assertEquals(chunk.length, ring.write(chunk, 0, chunk.length));
			assertEquals(chunk.length, ring.read(out, 0, out.length));
			assertArrayEquals("at " + done, chunk, out);
		}
		assertEquals("more than written", -2, ring.read(out, 0, 1));
	}

	@Test
	public void stdlibcCopiesAndSwapsBytes() {
		byte[] dest = new byte[4];
		Stdlibc.memcpy(dest, 1, new byte[] {9, 8, 7}, 1, 2);
		assertArrayEquals(new byte[] {0, 8, 7, 0}, dest);
		Stdlibc.memset(dest, 0, 5, 4);
		assertArrayEquals(new byte[] {5, 5, 5, 5}, dest);
		Stdlibc.memset(dest, 1, 6, 2);
		assertArrayEquals(new byte[] {5, 6, 6, 5}, dest);
		assertEquals((short) 0x3412, Stdlibc.htons((short) 0x1234));
		assertEquals(0x78563412, Stdlibc.htonl(0x12345678));
		// A set sign bit must move to the low byte without sign extension.
		assertEquals(0x01000080, Stdlibc.htonl(0x80000001));
		assertEquals(3, Stdlibc.abs(-3));
	}
}
