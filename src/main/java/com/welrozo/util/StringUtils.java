/*
 * String helpers: hashing a text into a stable file-name key, telling CJK characters from others,
 * and checking e-mail syntax against one precompiled pattern.
 */
package com.welrozo.util;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * The MD5 of name as 32 lower-case hex digits, safe as a file name.
	 */
	public static String computeHashedName(String name) {
		try {
			byte[] md5 = MD5.digest(name.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// The mask makes each byte 0 to 255, so it always prints as exactly two digits,
				// such as 0x0a as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True for CJK ideographs and the full-width CJK punctuation and forms.
	 */
	public static boolean isChinese(char c) {
		// '中' is in CJK_UNIFIED_IDEOGRAPHS and the full-width comma is in
		// HALFWIDTH_AND_FULLWIDTH_FORMS, so both count; 'A' does not.
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	public static boolean validateEmailAddr(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
