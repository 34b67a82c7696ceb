/*
 * Runs housekeeping every 30 minutes: it locates the camera folder, runs AppUpgrader, deletes temp
 * files older than a day, and deletes thumbnail, screen and orientation files that no album file
 * owns. scheduleStart arms the first alarm three seconds out. Each run then re-arms a 1800000 ms
 * alarm in doWork's finally block, whether it finished or stopped early. The static wake lock is
 * acquired by the alarm receiver and released by the worker thread in onHandleIntent.
 */
package br.com.ralvofen.picturesprotectorlimited.service;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnAlarmReceiverMain;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.EncryptationType;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.AppUpgrader;
import unnamed.DateFormatUtil;
import unnamed.PhotoCryptUtils;

public class MainService extends WakefulIntentService {
	public MainService() {
		super("MainService");
	}

	private static PowerManager.WakeLock wakeLock = null;

	public static void acquireWakeLock(Context context) {
		getWakeLock(context, "br.com.ralvofen.picturesprotectorlimited.service.MainService.Static").acquire();
	}

	private final static void scheduleAlarm(Context context, long delay) {
		scheduleAlarm(context, delay, 2, OnAlarmReceiverMain.class);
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
		// Scheduling is skipped when the service is running or when an alarm with the same code 2
		// that scheduleAlarm uses is still pending, so a start already underway or queued is not
		// requested again.
		if (PhotoCryptUtils.isServiceRunning(context, MainService.class)) {
			return;
		} else if (PhotoCryptUtils.hasPendingBroadcast(context, OnAlarmReceiverMain.class, 2)) {
			return;
		}

		MainService.scheduleAlarm(context, 3000L);
	}

	@Override
	final protected void onHandleIntent(Intent intent) {
		new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				try {
					doWork();
				} finally {
					MainService.getWakeLock(MainService.this,
							"br.com.ralvofen.picturesprotectorlimited.service.MainService.Static").release();
				}
			}
		}).start();
	}

	@Override
	final synchronized protected void doWork() {
		try {
			// A failure locating the camera folder or upgrading ends the run early, but the
			// finally block still re-arms the alarm.
			try {
				PhotoCryptUtils.findCameraDir(this);
			} catch (Exception error) {
				LogUtil.error("Error on loadAlbumPath", error);
				return;
			}

			try {
				AppUpgrader appUpdater = new AppUpgrader(this);
				appUpdater.startUpgrade();
			} catch (Exception error) {
				LogUtil.error("Error on check update", error);
				return;
			}

			try {
				// listFiles returns null when the directory is missing or unreadable; the loop
				// then throws, and the catch below logs it.
				File[] tmpFiles = PhotoCryptUtils.getTmpDir().listFiles();

				// The cutoff is now minus one day, so a temp file modified 30 hours ago is deleted
				// and one modified 2 hours ago is kept.
				Calendar firstAllowedDate = Calendar.getInstance();
				firstAllowedDate.setTime(new Date());
				firstAllowedDate.add(Calendar.DAY_OF_MONTH, -1);

				for (File tmpFile : tmpFiles) {
					Date modifiedDate = new Date(tmpFile.lastModified());
					if (!DateFormatUtil.isBefore(modifiedDate, firstAllowedDate.getTime())) {
						continue;
					}

					tmpFile.delete();
				}
			} catch (Exception error) {
				LogUtil.error("Error on delete temp files", error);
			}

			try {
				deleteOrphanFiles();
			} catch (Exception error) {
				LogUtil.error("Error on delete internal files", error);
			}
		} finally {
			MainService.scheduleAlarm(MainService.this, 1800000L);
		}
	}

	/**
	 * Lists album files of all encryption types, then deletes each thumbnail, screen or
	 * orientation file whose absolute path matches no album file's corresponding path. Each
	 * candidate is matched by a nested scan over the album files. An empty album list means every
	 * listed file is deleted.
	 */
	private void deleteOrphanFiles() {
		List<AlbumFile> albumFiles = new ArrayList<AlbumFile>();
		AlbumFile.listFiles(this, albumFiles, true, EncryptationType.ALL);

		List<File> thumbnailFiles =
				AlbumFile.listThumbnailsFiles(EncryptationType.ALL,
						true);
		for (File thumbnail : thumbnailFiles) {
			boolean find = false;
			for (AlbumFile entry : albumFiles) {
				String absolutePath = entry.getThumbnailFile().getAbsolutePath();
				if (absolutePath.equals(thumbnail.getAbsolutePath())) {
					find = true;
					break;
				}
			}

			if (!find) {
				thumbnail.delete();
			}
		}

		List<File> screenFiles = AlbumFile.listScreenFiles(true);
		for (File screen : screenFiles) {
			boolean find = false;
			for (AlbumFile entry : albumFiles) {
				String absolutePath = entry.getScreenFile().getAbsolutePath();
				if (absolutePath.equals(screen.getAbsolutePath())) {
					find = true;
					break;
				}
			}

			if (!find) {
				screen.delete();
			}
		}

		List<File> orientationFiles = AlbumFile.listOrientationFiles(true);
		for (File orientation : orientationFiles) {
			boolean find = false;
			for (AlbumFile entry : albumFiles) {
				String absolutePath = entry.getOrientationFile().getAbsolutePath();
				if (absolutePath.equals(orientation.getAbsolutePath())) {
					find = true;
					break;
				}
			}

			if (!find) {
				orientation.delete();
			}
		}
	}
}
