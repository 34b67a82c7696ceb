package br.com.ralvofen.picturesprotectorlimited.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the services that an alarm wakes: the alarm's receiver takes the service's wake lock and
 * starts it, and the service releases the lock once doWork ends.
 */
public abstract class WakefulIntentService extends IntentService {

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWork();

	/**
	 * Sets the alarm that broadcasts to receiverClass after delay ms, replacing the one set before
	 * under the same request code. PhotoCryptUtils.hasPendingBroadcast finds it by that code.
	 */
	static void scheduleAlarm(Context context, long delay, int requestCode, Class<?> receiverClass) {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, receiverClass), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
	}
}
