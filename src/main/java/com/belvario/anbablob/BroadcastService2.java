/*
 * Records battery level and plug type from battery broadcasts and re-broadcasts them as strings
 * under BROADCAST_ACTION, first after 1 second and then every 10 seconds. onStartCommand delegates
 * to onStart, so each start resets the update chain instead of adding another one.
 */
package com.belvario.anbablob;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class BroadcastService2 extends Service {

	public static final String BROADCAST_ACTION = "com.belvario.anbablob.displayevent";
	private static final String TAG = "AnBaBlobService";
	int level = 0;
	int plugged = 0;
	private final Handler handler = new Handler();
	Intent intent;
	int counter = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		registerReceiver(batteryInformationReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// One Intent is reused for every status broadcast, with its extras overwritten each time.
		intent = new Intent(BROADCAST_ACTION);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Start sending current status
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Only stores the values, and missing extras default to 0.
	 */
	BroadcastReceiver batteryInformationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

		}

	};

	private Runnable sendUpdatesToUI = new Runnable() {
		@Override
		public void run() {
			DisplayLoggingInfo();
			handler.postDelayed(this, 10000); // 10 seconds
		}
	};

	/**
	 * For example, level 42 on AC is sent as "42" and "1".
	 */
	private void DisplayLoggingInfo() {
		Log.d(TAG, "entered DisplayLoggingInfo");
		intent.putExtra("level", String.valueOf(level));
		intent.putExtra("plug", String.valueOf(plugged));
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// The chain is removed before unregistering, so no further broadcast is sent.
		handler.removeCallbacks(sendUpdatesToUI);
		unregisterReceiver(batteryInformationReceiver);
		super.onDestroy();
	}
}
