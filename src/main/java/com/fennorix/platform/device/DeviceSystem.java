/*
 * Keeps the vibrator service obtained in init and uses it to vibrate for a given number of
 * milliseconds.
 */
package com.fennorix.platform.device;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.fennorix.platform.entry.Application;

public final class DeviceSystem
{
	private static Vibrator vibrator;
	
	public static void init(Application app)
	{
		vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public static void vibrator(int mseconds)
	{
		//API 19、20 (Android 4.4) 上不震动
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT_WATCH)
		{
			// init must run first; otherwise vibrator is null here.
			vibrator.vibrate(mseconds);
		}
	}
}
