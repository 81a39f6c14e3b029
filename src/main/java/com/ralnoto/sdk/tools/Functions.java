package com.ralnoto.sdk.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.codec.binary.Base64;

public class Functions {

	/**
	 * Decodes a Base64 image; null where it is not an image.
	 */
	public static Bitmap decodeStringtoBitmap(String strImage) {
		// decodeBase64 skips characters outside the Base64 alphabet, so bad input shows up only as
		// a null bitmap.
		byte[] data = Base64.decodeBase64(strImage);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
