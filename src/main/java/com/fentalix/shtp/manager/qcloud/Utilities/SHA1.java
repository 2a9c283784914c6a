/*
 * Hashes a file's whole contents with SHA-1, reading it in 8 KB chunks, and returns the 20-byte
 * digest as 40 lowercase hex characters.
 */
package com.fentalix.shtp.manager.qcloud.Utilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件的 SHA-1（小写十六进制）
 */
public class SHA1 {

	public static String fileNameToSHA(String fileName) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		InputStream in = new FileInputStream(fileName);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// "%02x" pads each byte to two digits, so a byte of 5 gives "05" and the result always
			// has 40 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
