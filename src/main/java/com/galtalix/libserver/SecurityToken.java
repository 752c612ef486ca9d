package com.galtalix.libserver;

import java.security.MessageDigest;

/**
 * Token sent beside a device id or package name so the server can check the value came from this
 * library: the lowercase hex SHA-256 digest of the value.
 */
public class SecurityToken {

	public static String generate(String value) {
		try {
			// UTF-8 bytes make the digest the same on every device; a null value throws here and
			// leaves as IllegalStateException.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// "%02x" keeps leading zeros, so the token is always 64 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
