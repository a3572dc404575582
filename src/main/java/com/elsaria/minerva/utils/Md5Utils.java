/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters, two per byte, high nibble first.
 */
package com.elsaria.minerva.utils;

import java.security.MessageDigest;

public abstract class Md5Utils {
	/**
	 * 计算给定字符串的 MD5 摘要（小写十六进制）.
	 * @param sourceStr
	 * @return 参数为null或计算失败时，则返回null
	 */
	public static final String md5Hex(String sourceStr) {
		String signStr = null;
		
		final char HEX_DIGITS[] = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f' };
		
		// Any exception, including the NullPointerException from a null input, is swallowed and
		// leaves signStr null.
		try {
			byte[] bytes = sourceStr.getBytes("UTF-8");
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(bytes);
			bytes = messageDigest.digest();
			
			int j = bytes.length;
			char[] buf = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte b = bytes[i];
				// The byte is sign-extended to int, so >>> 4 followed by & 0xf isolates the high
				// nibble: 0xAB (-85) gives 0xA, 'a', and the next line gives 'b'.
				buf[k++] = HEX_DIGITS[b >>> 4 & 0xf];
				buf[k++] = HEX_DIGITS[b & 0xf];
			}
			
			signStr = new String(buf);
		} catch (Exception ex) {}
		
		return signStr;
	}
}
