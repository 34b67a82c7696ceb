/*
 * Restarts the app's three background services when its broadcast arrives by asking each to
 * schedule its own start; each service's own checks decide whether an alarm is actually set.
 */
package br.com.ralvofen.picturesprotectorlimited.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.ralvofen.picturesprotectorlimited.service.InvisibleService;
import br.com.ralvofen.picturesprotectorlimited.service.MainService;
import br.com.ralvofen.picturesprotectorlimited.service.ProtectionService;

public class OnBootReceiver extends BroadcastReceiver {
	/**
	 * Each scheduleStart returns early when its service is already running, and for Protection and
	 * Invisible also when that service is disabled.
	 */
	public static void startAllServices(Context context) {
		MainService.scheduleStart(context);
		ProtectionService.scheduleStart(context);
		InvisibleService.scheduleStart(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		OnBootReceiver.startAllServices(context);
	}
}
