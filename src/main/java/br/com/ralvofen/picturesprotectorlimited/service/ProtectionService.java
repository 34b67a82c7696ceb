/*
 * Periodically encrypts the album files found in the configured protection origins, smallest
 * first, optionally notifying for each. The alarm receiver takes the static wake lock and starts
 * the service, and onHandleIntent runs doWork on a new thread that releases the lock when it
 * returns. doWork proceeds only while the service is enabled, loadKey returns a key, and the
 * configured interval has passed since the stored last run. Its finally block stamps the last run
 * and re-arms the alarm by the protection interval.
 */
package br.com.ralvofen.picturesprotectorlimited.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.PowerManager;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.SharedActivity;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnAlarmReceiverProtection;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.EncryptationType;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortOrder;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortType;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.DateFormatUtil;
import unnamed.PhotoCryptUtils;
import unnamed.StorageItem;

public class ProtectionService extends WakefulIntentService {
	public ProtectionService() {
		super("ProtectionService");
	}

	/**
	 * This lock is static and reference counted and is shared with the receiver that acquires it;
	 * the name passed to getWakeLock matters only when the lock is first created.
	 */
	private static PowerManager.WakeLock wakeLock = null;

	public static void acquireWakeLock(Context context) {
		getWakeLock(context, "br.com.ralvofen.picturesprotectorlimited.service.ProtectionService.Static").acquire();
	}

	private final static void scheduleAlarm(Context context, long delay) {
		// Nothing is scheduled while protection is disabled, including the reschedule in doWork's
		// finally block.
		if (AppPrefs.isServiceEnabledProtection(context)) {
			scheduleAlarm(context, delay, 4, OnAlarmReceiverProtection.class);
		}
	}

	synchronized static PowerManager.WakeLock getWakeLock(Context context, String name) {
		if (wakeLock == null) {
			final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
			wakeLock.setReferenceCounted(true);
		}

		return (wakeLock);
	}

	public static void scheduleStart(Context context) {
		if (!AppPrefs.isServiceEnabledProtection(context)) {
			return;
		}
		if (!PhotoCryptUtils.isServiceRunning(context, ProtectionService.class)) {
			ProtectionService.scheduleAlarm(context, 0L);
		}
	}

	private Handler handler = new Handler();

	@Override
	final protected void onHandleIntent(Intent intent) {
		new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				try {
					doWork();
				} finally {
					ProtectionService.getWakeLock(ProtectionService.this,
							"br.com.ralvofen.picturesprotectorlimited.service.ProtectionService.Static").release();
				}
			}
		}).start();
	}

	@Override
	final public void doWork() {
		try {
			if (!AppPrefs.isServiceEnabledProtection(this)) {
				return;
			}

			// Without a key nothing can be encrypted, so the run stops here; the finally block
			// still reschedules.
			if (PhotoCryptUtils.loadKey(this) == null) {
				return;
			}

			// A one-hour fallback alarm is armed before the work, so an alarm is set even if the
			// run never reaches the finally block.
			ProtectionService.scheduleAlarm(this, 3600000);

			if (PhotoCryptUtils.loadKey(this) == null) {
				return;
			}

			Date lastRunDate = new Date(AppPrefs.getLastRunProtectService(this));
			Date nowDate = new Date();
			// A result of 1 resets the last run to the epoch, so the elapsed-minutes check below
			// passes.
			if (DateFormatUtil.compareDates(lastRunDate, nowDate) == 1) {
				lastRunDate = new Date(0);
			}

			long elapsedMinutes = DateFormatUtil.elapsedTime(lastRunDate, nowDate);
			boolean shouldRun = false;

			// Example: with a 120-minute interval and a last run 90 minutes ago, shouldRun stays
			// false and the method returns.
			if (elapsedMinutes >= AppPrefs.getProtectionInterval(this).getRunInterval()) {
				shouldRun = true;
				AppPrefs.setLastRunProtectService(this, nowDate.getTime());
			}

			if (!shouldRun) {
				return;
			}

			List<StorageItem> locations = AppPrefs.getProtectionOrigins(ProtectionService.this);
			List<AlbumFile> albumFiles = new ArrayList<AlbumFile>();

			for (StorageItem location : locations) {
				boolean inPublicDir = false;
				if (location.equals(StorageItem.getSdCardStorage(ProtectionService.this))) {
					inPublicDir = true;
					AlbumFile.listFiles(ProtectionService.this, albumFiles, true, EncryptationType.NORMAL);
				} else {
					// The protected folder origin holds no file: it is the app's root, as the album lists it.
					AlbumFile.listFiles(location.file == null ? PhotoCryptUtils.getRootDir() : location.file, albumFiles, inPublicDir, EncryptationType.NORMAL);
				}
			}

			if (albumFiles.isEmpty()) {
				return;
			}

			// Sorting by ascending size encrypts small files first, so many quick encryptions
			// finish before any large one.
			AlbumFile.sort(albumFiles, SortType.SIZE, SortOrder.ASC);

			int scanMediaCounter = 0;
			for (AlbumFile file : albumFiles) {
				// Both checks repeat for each file, so disabling the service or losing the key
				// stops the run between files.
				if (!AppPrefs.isServiceEnabledProtection(ProtectionService.this)) {
					return;
				}

				if (PhotoCryptUtils.loadKey(this) == null) {
					return;
				}
				try {
					// The preference is in megabytes, and 0 means no limit. For example, 5 gives
					// 5242880 bytes, so a 6 MB file is skipped but still counted below.
					long sizeLimit = (1024 * 1024) * AppPrefs.getSizeLimitProtection(this);
					if (sizeLimit == 0 || file.getFile().length() <= sizeLimit) {
						AlbumFile protectedFile = file.crypt(Action.ENCRYPT, AppPrefs.getNamesakeAction(this), null);

						if (AppPrefs.isNotifyProtection(ProtectionService.this)) {
							String title = getString(R.string.protectPictureNotificationTitle);
							String subtitle = getString(R.string.protectPicture, file.getName());
							String text = title + " " + subtitle;

							Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.unlocked);

							Integer id = file.hashCode();

							Intent intent = new Intent(ProtectionService.this, SharedActivity.class);
							// The notification opens the encrypted result, while its id comes from
							// the source file's hash.
							intent.putExtra("PARAM_FILE", protectedFile.getFile().getAbsolutePath());
							intent.setAction(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);

							PhotoCryptUtils.showNotification(ProtectionService.this, id, title, subtitle, text,
									largeIcon, intent);
						}

						PhotoCryptUtils.scanFolderAsync(ProtectionService.this, handler, file.getFile());
					}
				} catch (Exception error) {
					try {
						LogUtil.error(error);
					} catch (Exception error2) {
						LogUtil.error("Error on Protect album file", error2);
					}
				}

				scanMediaCounter++;
				AppPrefs.setLastRunProtectService(ProtectionService.this, new Date().getTime());

				// Storage is rescanned every 20 files, plus once after the loop for the remainder.
				if (scanMediaCounter == 20) {
					PhotoCryptUtils.scanStorageAsync(ProtectionService.this, handler);
					scanMediaCounter = 0;
				}
			}

			PhotoCryptUtils.scanStorageAsync(ProtectionService.this, handler);
		} catch (Exception error) {
			LogUtil.error(error);
		} finally {
			AppPrefs.setLastRunProtectService(ProtectionService.this, new Date().getTime());

			ProtectionService.scheduleAlarm(ProtectionService.this, AppPrefs.getProtectionInterval(this).toMillis());
		}
	}
}
