package com.fennorix.CIL.device;

/**
 * Receives the sensor readings of the type it was registered for.
 */
public interface DeviceSensorEventListener {
	void onSensorChanged(int type, float[] values);
}
