package com.ralnoto.sdk.tools;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of the alarm server's parameters and answers: the UTF-8 bytes, each XORed with
 * the repeating KEY, in Base64. Decode(Encode(s)) == s.
 */
public class NVCryptor {
	private static final byte[] KEY = "NVCryptor".getBytes(StandardCharsets.US_ASCII);

	public static String Encode(String strText) {
		// Base64 output is ASCII only, so US_ASCII loses nothing.
		return new String(Base64.encodeBase64(xor(strText.getBytes(StandardCharsets.UTF_8))),
				StandardCharsets.US_ASCII);
	}

	public static String Decode(String strText) {
		return new String(xor(Base64.decodeBase64(strText)), StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			// The array is changed in place; both callers pass one they just made. KEY is 9 bytes
			// long, so byte 9 uses KEY[0] again.
			data[i] ^= KEY[i % KEY.length];
		}
		return data;
	}
}
