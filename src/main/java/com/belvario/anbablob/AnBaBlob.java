/*
 * Displays the battery level and charging state, and keeps AnBaBlobService running while a charger
 * is connected. The sticky battery-change broadcast drives the text views and starts or stops the
 * service when the plug state changes. The service's periodic status broadcast feeds updateUI.
 * noti acts as a latch, so each plug or unplug transition is handled once rather than on every
 * battery broadcast. onCreate builds the service intent and a first alarm player. onResume then
 * replaces that player, loads the ads and registers both receivers, and onDestroy releases and
 * unregisters them.
 */
package com.belvario.anbablob;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AnBaBlob extends Activity {
	
	private static final String TAG = "anbablob";
	Button btnstop;
	MediaPlayer mPlayer;
	/**
	 * noti is 1 once a charger connection has been handled and 0 otherwise. Repeated battery
	 * broadcasts in the same plug state therefore neither restart the service nor rewrite the
	 * status text.
	 */
	int noti = 0;
	private Intent intent;
	private InterstitialAd mInterstitialAd; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
       
        btnstop = (Button)findViewById(R.id.button);
        
        // Falls back to the default ringtone when no default alarm sound is set.
        // MediaPlayer.create returns null if the sound cannot be prepared.
        Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (alert == null) {
			alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		mPlayer = MediaPlayer.create(AnBaBlob.this, alert);
				
		intent = new Intent(AnBaBlob.this, AnBaBlobService.class);
		btnstop.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				TextView info = (TextView) AnBaBlob.this
						.findViewById(R.id.txtCounter);
				// Resetting noti lets the next battery broadcast that reports AC or USB start the
				// service again.
				noti = 0;
				stopService(intent);
				info.setText("Unplug to Stop Charging!");
				// mInterstitialAd is first assigned in onResume, which runs before any click can
				// arrive. isLoaded stays false until its ad request completes, and in that case
				// nothing is shown.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
				
			}
		});
    }
    
    /**
     * Walks the running-services list and matches each entry's component class name against the
     * fully qualified name of serviceClass. onResume uses it to avoid sending a second start
     * command.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceClass.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
			return false;
		}

	@Override
	public void onResume() {
		super.onResume();
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// A fresh interstitial is created on every resume, so an ad that loaded earlier but was
		// never shown is dropped.
		mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    
	    // Create ad request.
	    AdRequest adRequest1 = new AdRequest.Builder().build();
	    
	    // Begin loading your interstitial.
	    mInterstitialAd.loadAd(adRequest1);
		
		Uri alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (alert == null) {
				alert = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		// Releases the player created in onCreate or in an earlier onResume before replacing it.
		mPlayer.release();
		mPlayer = MediaPlayer.create(AnBaBlob.this, alert);
			
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
		// once and the views fill in without waiting for a change.
		registerReceiver(batteryInformationReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(broadcastReceiver, new IntentFilter(
				AnBaBlobService.BROADCAST_ACTION));
		
		// Start the service only if it is not already running
		if (!isMyServiceRunning(AnBaBlobService.class)) {
			startService(intent);
		}
	}

	@Override
	public void onDestroy() {
		mPlayer.release();
		unregisterReceiver(batteryInformationReceiver);
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	
	/**
	 * Missing level or plug extras read as 0, and plug 0 (on battery) falls through to the
	 * unplugged branch.
	 */
	BroadcastReceiver batteryInformationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			final int plugged = intent.getIntExtra(
					BatteryManager.EXTRA_PLUGGED, 0);
			final String technology = intent.getExtras().getString(
					BatteryManager.EXTRA_TECHNOLOGY);

			TextView tv = (TextView) AnBaBlob.this.findViewById(R.id.tv);
			TextView info = (TextView) AnBaBlob.this.findViewById(R.id.txtCounter);
			
			// For example, level 57 gives "Level: 57%" on the first line and the reported
			// technology on the second.
			tv.setText("Level: " + level + "%" + "\n" + "Technology: " + technology + "\n");

			// 1 = plugged into AC, 2 = plugged into USB
			if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				// Only the first AC or USB broadcast after an unplugged state starts the service.
				// Switching directly between AC and USB leaves noti at 1, so that switch does
				// nothing.
				if (noti != 1) {
					startService(AnBaBlob.this.intent);
					info.setText("Charging");
					noti = 1;
				}
			} else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
				if (noti != 1) {
					startService(AnBaBlob.this.intent);
					info.setText("Charging");
					noti = 1;
				}
			} else {
				// Runs only on the transition from plugged to unplugged, and the reset of noti
				// keeps it from repeating.
				if (noti == 1) {
					noti = 0;
					stopService(AnBaBlob.this.intent);
					info.setText("Not Charging");
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				}
			}

			// Checked after the branch above, so a full battery on AC or USB overwrites the
			// "Charging" text, even on the broadcast that just set it.
			if (level == 100 && plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				info.setText("Charging is Full \n Please Unplug Cable!");
			} else if (level == 100 && plugged == BatteryManager.BATTERY_PLUGGED_USB) {
				info.setText("Charging is Full \n Please Unplug Cable!");
			}

		}

	};

	/**
	 * Receives the service's status broadcast, whose level and plug extras are decimal strings.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(intent);
		}
	};

    /**
     * The condition holds for every state except level "100" with plug "1" or "2". For example,
     * while mPlayer is playing, level "80" with plug "2" resets noti to 0.
     */
    private void updateUI(Intent intent) {
		String plug = intent.getStringExtra("plug");
		String level = intent.getStringExtra("level");

		Log.d(TAG, level);
		Log.d(TAG, plug);
		
		if ((!level.toString().equals("100") || !plug.toString().equals("1"))
				&& (!level.toString().equals("100") || !plug.toString().equals("2"))
				&& mPlayer.isPlaying()) {
			noti = 0;
		}

	}
    
}
