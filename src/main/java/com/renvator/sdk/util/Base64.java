package com.renvator.sdk.util;

import java.io.IOException;

/**
 * Decodes the base64 images that adverts carry.
 */
public class Base64 {

	/**
	 * Rethrows the decoder's IllegalArgumentException as an IOException, so callers handle
	 * malformed base64 as a checked failure.
	 */
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
