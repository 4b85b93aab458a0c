package com.landicorp.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JbigRoundTripTest {
	@Test
	public void encodedBitmapDecodesToTheSameBits() {
		byte[] bmp = new byte[8 * 40];
		for (int i = 0; i < bmp.length; i++) {
			bmp[i] = (byte) (i % 13 == 0 ? 0x0f : 0xff);
		}
		jbigUtils jbig = new jbigUtils();
		byte[] jbg = new byte[1000];
		int size = jbig.jEncoder(64, 40, 1, bmp, jbg);
		assertTrue(size > 20 && size < bmp.length);

		byte[] back = new byte[bmp.length];
		assertEquals(bmp.length, jbig.jDecoder(size, jbg, back));
		assertArrayEquals(bmp, back);
	}
}
