/*
 * Returns the 16-byte MD5 hash of a byte array using MessageDigest.
 */
package com.welrozo.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static byte[] digest(byte[] content)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(content);
		return md.digest();
	}
}
