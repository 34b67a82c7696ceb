/*
 * Periodically lists album files from the configured origins and calls markAsVisible on each,
 * notifying and rescanning media when a file's name changes. An alarm wakes
 * OnAlarmReceiverInvisible, which takes the static wake lock and starts the service.
 * onHandleIntent then runs doWork on a new thread and releases the lock when it ends, so each
 * acquire is paired with one release. doWork runs only after enough minutes have passed since the
 * stored last run, and it re-arms the alarm in its finally block while the service is enabled.
 */
package br.com.ralvofen.picturesprotectorlimited.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.SharedActivity;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnAlarmReceiverInvisible;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.EncryptationType;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.DateFormatUtil;
import unnamed.PhotoCryptUtils;
import unnamed.StorageItem;

public class InvisibleService extends WakefulIntentService {
	public InvisibleService() {
		super("InvisibleService");
	}

	/**
	 * This lock is shared by every instance and by the receiver. It is created once and is
	 * reference counted, so each acquire needs a matching release.
	 */
	private static PowerManager.WakeLock wakeLock = null;

	public static void acquireWakeLock(Context context) {
		getWakeLock(context, "br.com.ralvofen.picturesprotectorlimited.service.InvisibleService.Static").acquire();
	}

	private final static void scheduleAlarm(Context context, long delay) {
		// A disabled service schedules nothing, which also makes the reschedule in doWork's
		// finally block a no-op once it is turned off.
		if (AppPrefs.isServiceEnabledInvisible(context)) {
			scheduleAlarm(context, delay, 3, OnAlarmReceiverInvisible.class);
		}
	}

	/**
	 * The name is used only when the lock is first created; later calls return the same lock
	 * whatever name they pass.
	 */
	synchronized static PowerManager.WakeLock getWakeLock(Context context, String name) {
		if (wakeLock == null) {
			final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
			wakeLock.setReferenceCounted(true);
		}

		return (wakeLock);
	}

	public static void scheduleStart(Context context) {
		if (!AppPrefs.isServiceEnabledInvisible(context)) {
			return;
		}

		if (!PhotoCryptUtils.isServiceRunning(context, InvisibleService.class)) {
			InvisibleService.scheduleAlarm(context, 0L);
		}
	}

	private Handler handler = new Handler();

	@Override
	final protected void onHandleIntent(Intent intent) {
		// Work runs on its own thread so onHandleIntent returns at once; the receiver's wake lock
		// keeps the device awake until the finally releases it.
		new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				try {
					doWork();
				} finally {
					InvisibleService.getWakeLock(InvisibleService.this,
							"br.com.ralvofen.picturesprotectorlimited.service.InvisibleService.Static").release();
				}
			}
		}).start();
	}

	@Override
	final public void doWork() {
		try {
			if (!AppPrefs.isServiceEnabledInvisible(this)) {
				return;
			}

			// A one-hour (3600000 ms) alarm is armed before any work, so an alarm is already set
			// even if the run never reaches the finally block.
			InvisibleService.scheduleAlarm(this, 3600000);

			Date lastRunDate = new Date(AppPrefs.getLastRunInvisibleService(this));
			Date nowDate = new Date();
			// When compareDates returns 1, the last run is reset to the epoch, making the elapsed
			// time large enough to pass the interval check.
			if (DateFormatUtil.compareDates(lastRunDate, nowDate) == 1) {
				lastRunDate = new Date(0);
			}

			long elapsedMinutes = DateFormatUtil.elapsedTime(lastRunDate, nowDate);
			boolean shouldRun = false;

			// Example: with a 60-minute interval, a last run 45 minutes ago leaves shouldRun
			// false, while one 61 minutes ago runs and stamps now as the last run.
			if (elapsedMinutes >= AppPrefs.getInvisibleInterval(this).getRunInterval()) {
				shouldRun = true;
				AppPrefs.setLastRunInvisibleService(this, nowDate.getTime());
			}

			if (!shouldRun) {
				return;
			}

			List<StorageItem> locations = AppPrefs.getInvisibleOrigins(InvisibleService.this);
			List<AlbumFile> albumFiles = new ArrayList<AlbumFile>();

			for (StorageItem location : locations) {
				boolean inPublicDir = false;
				// The SD card origin lists the album through the context-based overload; other
				// origins list their own folder, or the root dir when they hold no file.
				if (location.equals(StorageItem.getSdCardStorage(InvisibleService.this))) {
					inPublicDir = true;
					AlbumFile.listFiles(InvisibleService.this, albumFiles, true, EncryptationType.NORMAL);
				} else {
					// The protected folder origin holds no file: it is the app's root, as the album lists it.
					AlbumFile.listFiles(location.file == null ? PhotoCryptUtils.getRootDir() : location.file, albumFiles, inPublicDir, EncryptationType.NORMAL);
				}
			}

			if (albumFiles.isEmpty()) {
				return;
			}

			int scanMediaCounter = 0;
			for (AlbumFile file : albumFiles) {
				// This is re-read before each file, so turning the service off stops a run between
				// files.
				if (!AppPrefs.isServiceEnabledInvisible(InvisibleService.this)) {
					return;
				}

				try {
					// Only a true result, meaning the name changed, leads to the notification and
					// the folder rescan.
					boolean changedName = file.markAsVisible(false, AppPrefs.getNamesakeAction(InvisibleService.this));

					if (changedName) {
						if (AppPrefs.isNotifyInvisible(InvisibleService.this)) {
							String title = getString(R.string.showInAlbumNotificationTitle);
							String subtitle = getString(R.string.inAlbum, file.getVisibleName());
							String text = title + " " + subtitle;
							Bitmap largeIcon = file.loadBitmapThumbnail(false, true, true);
							Integer id = file.hashCode();
							Intent intent = new Intent(InvisibleService.this, SharedActivity.class);
							intent.putExtra("PARAM_FILE", file.getFile().getAbsolutePath());
							intent.setAction(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							PhotoCryptUtils.showNotification(InvisibleService.this, id, title, subtitle, text,
									largeIcon, intent);
						}

						PhotoCryptUtils.scanFolderAsync(InvisibleService.this, handler, file.getFile());
					}
				} catch (Exception error) {
					try {
						LogUtil.error(error);
					} catch (Exception error2) {
						LogUtil.error(error2);
					}
				}

				scanMediaCounter++;
				AppPrefs.setLastRunInvisibleService(InvisibleService.this, new Date().getTime());

				// Storage is rescanned every 20 files. For example, 45 files trigger rescans after
				// the 20th and 40th files, and once more after the loop.
				if (scanMediaCounter == 20) {
					PhotoCryptUtils.scanStorageAsync(InvisibleService.this, handler);
					scanMediaCounter = 0;
				}
			}

			PhotoCryptUtils.scanStorageAsync(InvisibleService.this, handler);
		} catch (Exception error) {
			LogUtil.error(error);
		} finally {
			AppPrefs.setLastRunInvisibleService(InvisibleService.this, new Date().getTime());

			InvisibleService.scheduleAlarm(InvisibleService.this, AppPrefs.getInvisibleInterval(this).toMillis());
		}
	}
}
