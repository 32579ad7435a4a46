package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * Listens to the accelerometer from its creation (and after start(), until stop()) and reports a
 * shake: a change of acceleration at 3000 or more (|delta| / interval ms * 10000), checked at
 * most every 80 ms. The phone vibrates 100 ms on a shake. (The same detector as
 * CMShakeCourseFragment's inner ShakeListener.)
 */
public class ShakeListener implements SensorEventListener {
	private static final int UPTATE_INTERVAL_TIME = 80;
	private static final int SPEED_SHRESHOLD = 3000;

	public interface OnShakeListener {
		void onShake();
	}

	private final Context mContext;
	private SensorManager sensorManager;
	private Sensor sensor;
	private Vibrator vibrator;
	private OnShakeListener onShakeListener;
	private long lastUpdateTime;
	private float lastX;
	private float lastY;
	private float lastZ;

	public ShakeListener(Context c) {
		mContext = c;
		start();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.unregisterListener(this);
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
				/ timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
			if (vibrator != null) {
				vibrator.vibrate(100);
			}
		}
	}
}
