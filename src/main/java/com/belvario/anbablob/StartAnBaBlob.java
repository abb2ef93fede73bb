/*
 * Starts AnBaBlobService on every broadcast this receiver gets, without checking the intent's
 * action.
 */
package com.belvario.anbablob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartAnBaBlob extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, AnBaBlobService.class);
		context.startService(i);
	}

}
