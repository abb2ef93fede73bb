/*
 * Service that records the latest battery level and plug type and broadcasts them as strings under
 * the same BROADCAST_ACTION, first after 1 second and then every 10 seconds, with no toasts, ads
 * or sound. onStartCommand re-registers the battery receiver, replaces the alarm player and calls
 * onStart, which resets the update chain. noti tracks whether a charger is connected but is not
 * read elsewhere in this class.
 */
package com.belvario.anbablob;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class AnBaBlobService3 extends Service {

	public static final String BROADCAST_ACTION = "com.belvario.anbablob.displayevent";
	private static final String TAG = "AnBaBlobService";
	int level = 0;
	int plugged = 0;
	private final Handler handler = new Handler();
	Intent intent;
	int counter = 0;
	MediaPlayer mPlayer;
	int noti = 0;
	

	@Override
	public void onCreate() {
		super.onCreate();

		registerReceiver(batteryInformationReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// One Intent is reused for every status broadcast, and DisplayLoggingInfo overwrites its
		// extras each time.
		intent = new Intent(BROADCAST_ACTION);
		
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (alert == null) {
			alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		mPlayer = MediaPlayer.create(getApplicationContext(), alert);
		
	}

	/**
	 * Removes any pending runnable before scheduling, so each start leaves exactly one update
	 * chain.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// Start sending current status
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		registerReceiver(batteryInformationReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		intent = new Intent(BROADCAST_ACTION);
		
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (alert == null) {
			alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		// Releases the player from onCreate or an earlier start command before replacing it.
		mPlayer.release();
		mPlayer = MediaPlayer.create(getApplicationContext(), alert);

		onStart(intent, startId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Missing extras read as 0. noti becomes 1 on AC or USB and 0 for any other plug value.
	 */
	BroadcastReceiver batteryInformationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

			if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				if (noti != 1) {
					noti = 1;
				}
			} else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
				if (noti != 1) {
					noti = 1;
				}
			} else {
				if (noti == 1) {
					noti = 0;
				}
			}

			if (level == 100 && plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				
			} else if (level == 100 && plugged == BatteryManager.BATTERY_PLUGGED_USB) {
			
			}

		}

	};

	/**
	 * Reposts itself every 10 seconds until onDestroy removes it.
	 */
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

	/**
	 * Stops the update chain first so no broadcast is sent after the receiver and player are gone.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacks(sendUpdatesToUI);
		unregisterReceiver(batteryInformationReceiver);
		mPlayer.release();
		super.onDestroy();
	}
}
