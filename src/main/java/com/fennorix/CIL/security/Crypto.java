package com.fennorix.CIL.security;

public final class Crypto {
	/** Set by Application at launch; names the resource structure file. */
	public static String KEY;
}
