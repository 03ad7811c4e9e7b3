package com.fennorix.platform.postprocessing.utils;

import com.fennorix.platform.device.ResourceMaster;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Keeps the shader sources read so far by path, so that each file is read once.
 */
public final class ShaderResourceFactory {
	private static final HashMap<String, String> sources = new HashMap<String, String>();

	/**
	 * The source at path, read through ResourceMaster on first use; null when it cannot be read.
	 */
	public static String getSource(String path) {
		String source = sources.get(path);
		if (source == null) {
			byte[] data = ResourceMaster.getResourceAsBytes(path);
			if (data == null)
				return null;
			source = new String(data, StandardCharsets.UTF_8);
			sources.put(path, source);
		}
		return source;
	}

	public static void dispose() {
		sources.clear();
	}
}
