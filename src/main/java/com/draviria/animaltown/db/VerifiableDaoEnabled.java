/*
 * Gives subclasses a shared MD5 helper. Each subclass supplies the string of its key fields, and
 * md5 turns any string into a fixed-length hex digest.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.misc.BaseDaoEnabled;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A row whose key fields can be hashed to check that its data has not been tampered with:
 * getMD5HashString gives the fields as one string, md5 its hex digest.
 */
public abstract class VerifiableDaoEnabled<T, ID> extends BaseDaoEnabled<T, ID> {

	public abstract String getMD5HashString();

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, 32 characters long.
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(s.getBytes("UTF-8"));
			// Signum 1 keeps the number non-negative, but toString drops leading zeros, so a
			// digest whose first byte is 0x0a yields only 31 digits.
			String hex = new BigInteger(1, hash).toString(16);
			while (hex.length() < 32) {
				hex = "0" + hex;
			}
			return hex;
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so these are wrapped as unchecked
			// exceptions rather than declared.
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
