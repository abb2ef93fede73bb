/*
 * Background service that tracks battery level and plug type, shows toasts on connect and
 * disconnect, and plays the default alarm sound while a full battery stays on AC or USB. Battery
 * broadcasts write level and plugged. The sendUpdatesToUI runnable copies those fields into a
 * BROADCAST_ACTION intent every 10 seconds for the activities to read. noti latches the charging
 * state, so the connect and disconnect actions fire once per transition. START_STICKY asks the
 * system to recreate the service after it is killed.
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
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AnBaBlobService extends Service {

	/**
	 * Action string that the activities filter on to receive the periodic status.
	 */
	public static final String BROADCAST_ACTION = "com.belvario.anbablob.displayevent";
	private static final String TAG = "AnBaBlobService";
	/**
	 * Written by batteryInformationReceiver and read by DisplayLoggingInfo. Both run on the main
	 * thread, so no locking is needed.
	 */
	int level = 0;
	int plugged = 0;
	private final Handler handler = new Handler();
	Intent intent;
	int counter = 0;
	MediaPlayer mPlayer;
	int noti = 0;
	private InterstitialAd mInterstitialAd; 

	@Override
	public void onCreate() {
		super.onCreate();

		registerReceiver(batteryInformationReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// A single Intent is reused for every status broadcast; each send overwrites its level and
		// plug extras.
		intent = new Intent(BROADCAST_ACTION);

		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (alert == null) {
			alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		mPlayer = MediaPlayer.create(getApplicationContext(), alert);
		
		mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    
	    // Create ad request.
	    AdRequest adRequest1 = new AdRequest.Builder().build();
	    
	    // Begin loading your interstitial.
	    mInterstitialAd.loadAd(adRequest1);

	}

	/**
	 * Can run many times for one instance. Each call swaps in a fresh player and ad and restarts
	 * the update cycle.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		registerReceiver(batteryInformationReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		
		mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    
	    // Create ad request.
	    AdRequest adRequest1 = new AdRequest.Builder().build();
	    
	    // Begin loading your interstitial.
	    mInterstitialAd.loadAd(adRequest1);
	    
		try {
			Uri alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (alert == null) {
				alert = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
			// Releases the previous player before creating its replacement. The catch only covers
			// IllegalStateException from these player calls.
			mPlayer.release();
			mPlayer = MediaPlayer.create(getApplicationContext(), alert);
			

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// Start sending current status
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, 1000); // 1 second

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	BroadcastReceiver batteryInformationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0, which the branches below treat as unplugged.
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

			// 1 = plugged into AC, 2 = plugged into USB
			if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				// On a connect transition, a new interstitial starts loading so one can be ready
				// to show when the cable is pulled.
				if (noti != 1) {
					Toast.makeText(getApplicationContext(),"Your phone now Connect to Charging!!!! \n AnBaBlob Service Running!", Toast.LENGTH_SHORT).show();
					noti = 1;
					
					mInterstitialAd = new InterstitialAd(getBaseContext());
				    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				    
				    // Create ad request.
				    AdRequest adRequest1 = new AdRequest.Builder().build();
				    
				    // Begin loading your interstitial.
				    mInterstitialAd.loadAd(adRequest1);
				    
				}
			} else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
				if (noti != 1) {
					Toast.makeText(getApplicationContext(),"Your phone now Connect to Charging!!!! \n AnBaBlob Service Running!", Toast.LENGTH_SHORT).show();
					noti = 1;
					
					mInterstitialAd = new InterstitialAd(getBaseContext());
				    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				    
				    // Create ad request.
				    AdRequest adRequest1 = new AdRequest.Builder().build();
				    
				    // Begin loading your interstitial.
				    mInterstitialAd.loadAd(adRequest1);
				}
			} else {
				// On the unplug transition, shows the interstitial if it has loaded and pauses the
				// alarm if it is sounding.
				if (noti == 1) {
					noti = 0;
					Toast.makeText(getApplicationContext(),"Unplug! \nCharging  Stop!!!", Toast.LENGTH_SHORT).show();
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
					if (mPlayer.isPlaying()) {
						mPlayer.pause();
					}
				}
			}

			// Evaluated on every battery broadcast, so start is called again for each broadcast
			// while the battery is full and plugged in.
			if (level == 100 && plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				Toast.makeText(getApplicationContext(),"Charging is Full \n Please Unplug Cable!", Toast.LENGTH_SHORT).show();
				mPlayer.start();
			} else if (level == 100 && plugged == BatteryManager.BATTERY_PLUGGED_USB) {
				Toast.makeText(getApplicationContext(),"Charging is Full \n Please Unplug Cable!", Toast.LENGTH_SHORT).show();
				mPlayer.start();
			}

		}

	};

	/**
	 * Reposts itself every 10 seconds until onDestroy removes it from the handler.
	 */
	private Runnable sendUpdatesToUI = new Runnable() {
		@Override
		public void run() {
			DisplayLoggingInfo();
			handler.postDelayed(this, 10000); // 10 seconds
		}
	};

	/**
	 * Sends the fields as decimal strings. For example, level 100 on USB becomes "100" and "2",
	 * the pair the activities test for.
	 */
	private void DisplayLoggingInfo() {
		Log.d(TAG, "entered DisplayLoggingInfo");
		intent.putExtra("level", String.valueOf(level));
		intent.putExtra("plug", String.valueOf(plugged));
		sendBroadcast(intent);
	}


	/**
	 * Stops playback before releasing, then unregisters the receiver and ends the runnable chain
	 * so no broadcast follows destruction.
	 */
	@Override
	public void onDestroy() {
		mPlayer.pause();
		mPlayer.release();
		unregisterReceiver(batteryInformationReceiver);
		handler.removeCallbacks(sendUpdatesToUI);
		super.onDestroy();
	}
}
