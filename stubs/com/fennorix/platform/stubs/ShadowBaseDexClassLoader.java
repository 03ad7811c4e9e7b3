package com.fennorix.platform.stubs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import dalvik.system.BaseDexClassLoader;

/**
 * Stand-in for the Android runtime's dex loading, which no JVM here has: a DexClassLoader finds the
 * classes of the APK it is given as JVM classes stored in that APK, beside the framework classes
 * as the phone's boot class loader holds them. Registered in robolectric.properties.
 */
@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
	private ClassLoader apkClasses;

	@Implementation
	protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent)
			throws MalformedURLException {
		apkClasses = new URLClassLoader(new URL[] { new File(dexPath).toURI().toURL() }, Activity.class.getClassLoader());
	}

	@Implementation
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		return apkClasses.loadClass(name);
	}
}
