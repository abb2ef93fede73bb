/*
 * Shows battery level and charging status, and plays the default alarm sound while a full battery
 * is on AC or USB. It reacts both to the battery broadcast directly and to AnBaBlobService's
 * periodic status broadcast. On every resume, onResume loads the ads, replaces the alarm player,
 * registers both receivers and starts the service. noti latches the charging state, so connect and
 * disconnect messages appear once per transition.
 */
package com.belvario.anbablob;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class BroadcastTest2 extends Activity {
	private static final String TAG = "AnBaBlob";
	MediaPlayer mPlayer;
	int noti = 0;
	private Intent intent;
	private InterstitialAd mInterstitialAd; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
       
        Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (alert == null) {
			alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		mPlayer = MediaPlayer.create(BroadcastTest2.this, alert);
				
		// Targets AnBaBlobService, which sends the BROADCAST_ACTION status that updateUI reads.
		intent = new Intent(BroadcastTest2.this, AnBaBlobService.class);
		
    }
    
	@Override
	public void onResume() {
		super.onResume();
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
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
		// Releases the player from onCreate or an earlier resume before creating a new one.
		mPlayer.release();
		mPlayer = MediaPlayer.create(BroadcastTest2.this, alert);
			
		// ACTION_BATTERY_CHANGED is sticky, so the current state arrives immediately after
		// registering.
		registerReceiver(batteryInformationReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(broadcastReceiver, new IntentFilter(
				AnBaBlobService.BROADCAST_ACTION));
		
		// Runs on every resume. If the service is already running, this only delivers another
		// start command, and AnBaBlobService answers by rebuilding its player and restarting its
		// update chain.
		startService(intent);
	}
	
	@Override
	public void onPause() {
 		 super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops the sound before releasing the player, then unregisters both receivers registered
		// in onResume.
		mPlayer.pause();
		mPlayer.release();
		unregisterReceiver(batteryInformationReceiver);
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	BroadcastReceiver batteryInformationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			final int plugged = intent.getIntExtra(
					BatteryManager.EXTRA_PLUGGED, 0);
			final String technology = intent.getExtras().getString(
					BatteryManager.EXTRA_TECHNOLOGY);

			TextView tv = (TextView) BroadcastTest2.this.findViewById(R.id.tv);
			TextView info = (TextView) BroadcastTest2.this.findViewById(R.id.txtCounter);
			
			tv.setText("Level: " + level + "%" + "\n" + "Technology: " + technology + "\n");

			// 1 = plugged into AC, 2 = plugged into USB
			if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				// Only the first AC or USB broadcast after an unplugged state shows the toast and
				// sets noti. Switching between AC and USB does nothing.
				if (noti != 1) {
					Toast.makeText(getApplicationContext(),"Your phone now Connect to Charging!!!! \n AnBaBlob Service Running!", Toast.LENGTH_SHORT).show();
					info.setText("Charging");
					noti = 1;
				}
			} else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
				if (noti != 1) {
					Toast.makeText(getApplicationContext(),"Your phone now Connect to Charging!!!! \n AnBaBlob Service Running!", Toast.LENGTH_SHORT).show();
					info.setText("Charging");
					noti = 1;
				}
			} else {
				// Runs only on the plugged-to-unplugged transition and shows the interstitial if
				// it has loaded.
				if (noti == 1) {
					noti = 0;
					Toast.makeText(getApplicationContext(),"Unplug! \nCharging  Stop!!!", Toast.LENGTH_SHORT).show();
					info.setText("Not Charging");
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				}
			}

			// A full battery on AC or USB starts the alarm. Any other state pauses it if it is
			// playing, for example level 99 on AC.
			if (level == 100 && plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				info.setText("Charging is Full \n Please Unplug Cable!");
				mPlayer.start();
			} else if (level == 100 && plugged == BatteryManager.BATTERY_PLUGGED_USB) {
				info.setText("Charging is Full \n Please Unplug Cable!");
				mPlayer.start();
			} else if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}

		}

	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(intent);
		}
	};

	/**
	 * Applies the same rule to the service's string extras every 10 seconds. "100" with "1" or "2"
	 * starts the alarm. Otherwise, only when the alarm is playing, noti resets and playback
	 * pauses.
	 */
	private void updateUI(Intent intent) {
		String plug = intent.getStringExtra("plug");
		String level = intent.getStringExtra("level");

		Log.d(TAG, level);
		Log.d(TAG, plug);
		
		if (level.toString().equals("100") && plug.toString().equals("1")) {
			mPlayer.start();
		} else if (level.toString().equals("100")
				&& plug.toString().equals("2")) {
			mPlayer.start();
		} else {
			if (mPlayer.isPlaying()) {
				noti = 0;
				mPlayer.pause();
			}
		}

	}
    
}
