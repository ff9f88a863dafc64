/*
 * Provides a null-or-empty check and conversion of bytes to uppercase hex, two characters per
 * byte, with null returned for null or empty input.
 */
package com.aldavio.sdk.core.internal.util;

public class StringUtility {

	public static boolean isEmpty(String s) {
		return (s == null || s.length() == 0);
	}

	public static String hexBytesToString(byte[] digest) {
		if (digest != null && digest.length > 0) {
			String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
					"9", "A", "B", "C", "D", "E", "F" };
			byte b, b0, b1;
			StringBuffer sb = new StringBuffer(digest.length * 2);
			for (int i = 0; i < digest.length; i++) {
				b = digest[i];

				// Masking after the shift clears the sign bits: for 0xAB the shifted byte is -6,
				// and & 0x0f yields 10, giving "A", then the low nibble gives "B".
				b0 = (byte) (b & 0xf0);
				b0 = (byte) (b0 >>> 4);
				b0 &= 0x0f;
				b1 = (byte) (b & 0x0f);

				sb.append(hexDigits[b0]).append(hexDigits[b1]);
			}
			return new String(sb);
		} else {
			return null;
		}
	}

}
