package com.fennorix.CIL.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the engine's resource decryption, which is not written here: decrypt reads the
 * stream to its end, closes it and returns the bytes as stored. This project's resources are kept
 * unencrypted.
 */
public final class Decrypt {
	private static final Decrypt instance = new Decrypt();

	public static Decrypt getInstance() {
		return instance;
	}

	public byte[] decrypt(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
