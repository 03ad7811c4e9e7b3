/*
 * Listens to the default accelerometer and forwards readings to one DeviceSensorEventListener,
 * filtered by the mode chosen in setSensorEventListener. Shake mode passes on only readings where
 * some axis exceeds the threshold; gravity mode forwards every reading. register and unregister
 * start and stop delivery.
 */
package com.fennorix.platform.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.fennorix.CIL.device.DeviceSensorEventListener;
import com.fennorix.CIL.system.IDisposable;
import com.fennorix.platform.entry.Application;

public class DeviceSensor implements SensorEventListener, IDisposable
{
	private static final int TYPE_SHAKE = 0;
	private static final int TYPE_GRAVITY = 1;
	private DeviceSensorEventListener listener;
	private SensorManager sensorManager;
	private Sensor sensor;
	private int type;
	
	public DeviceSensor(Application app)
	{
		sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	public void unregister()
	{
		sensorManager.unregisterListener(this);
	}
	
	public void register()
	{
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void setSensorEventListener(int type, DeviceSensorEventListener listener)
	{
		this.type = type;
		this.listener = listener;
	}

	public void onSensorChanged(SensorEvent sensorEvent)
	{
		if (listener != null)
		{
			float[] values = sensorEvent.values;
			
			// Type values other than 0 or 1 forward nothing.
			switch(type)
			{
				// Example: values 3, 20.5, 9 pass because the second axis exceeds 19; values 18,
				// 18, 18 pass nothing.
				case TYPE_SHAKE:
					float x = values[0];
					float y = values[1];
					float z = values[2];
					
					//任一方向加速度超过阈值视为摇动
					if (Math.abs(x) > 19 || Math.abs(y) > 19 || Math.abs(z) > 19)
					{
						listener.onSensorChanged(type, values);
					}
				break;
				case TYPE_GRAVITY:
					listener.onSensorChanged(type, values);
					break;
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	public void dispose()
	{
		// Unregistering before the references are dropped stops further callbacks to this disposed
		// object.
		unregister();
		sensor = null;
		listener = null;
		sensorManager = null;
	}
}
