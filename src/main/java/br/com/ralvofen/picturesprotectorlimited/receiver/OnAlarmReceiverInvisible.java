/*
 * Handles the Invisible service's alarm by taking the shared wake lock and then starting
 * InvisibleService, whose worker thread releases that lock when its run ends.
 */
package br.com.ralvofen.picturesprotectorlimited.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.ralvofen.picturesprotectorlimited.service.InvisibleService;

public class OnAlarmReceiverInvisible extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The lock is taken before startService so the device stays awake until the service's
		// thread finishes and releases it.
		InvisibleService.acquireWakeLock(context);

		Intent serviceIntent = new Intent(context, InvisibleService.class);
		context.startService(serviceIntent);
	}
}
