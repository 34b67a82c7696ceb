/*
 * Covers the boot receiver, the three alarm receivers and the wakeful services they start. run()
 * goes through the same steps every time. The receiver handles its own intent, and the service's
 * static wake lock must then be held. The started service intent is built and run, the test waits
 * until the lock is released, and the main looper is idled so that posted notifications and alarms
 * take effect. Each test sets AppPrefs and files beforehand to decide whether a run does its work.
 * Afterwards it reads the scheduled alarms, the notifications and the files.
 */
package br.com.ralvofen.picturesprotectorlimited.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.CameraActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.MainActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.SharedActivity;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnAlarmReceiverInvisible;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnAlarmReceiverMain;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnAlarmReceiverProtection;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnBootReceiver;

import unnamed.AesCipher;
import unnamed.AppPrefs;
import unnamed.FileExtensions;
import unnamed.PhotoCryptUtils;
import unnamed.StorageItem;

/** Jobs 52-57: boot, the service alarms, housekeeping, upgrade and the automatic runs. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000L;
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Job 52: boot schedules the main service in 3 s, once, and the automatic ones only when enabled. */
    @Test
    public void bootSchedulesTheServices() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new OnBootReceiver().onReceive(app, boot);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The main service's alarm uses request code 2 and fires about 3 seconds after boot.
        assertAlarm(OnAlarmReceiverMain.class, 2, 3000L);
        AppPrefs.setServiceEnabledProtection(app, true);
        AppPrefs.setServiceEnabledInvisible(app, true);
        new OnBootReceiver().onReceive(app, boot);
        // The main alarm is pending: not set again.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        // With both switches on, the protection alarm (code 4) and the invisible alarm (code 3)
        // are set to fire right away.
        assertAlarm(OnAlarmReceiverProtection.class, 4, 0L);
        assertAlarm(OnAlarmReceiverInvisible.class, 3, 0L);
    }

    /** Jobs 53-54: the alarm wakes the housekeeping under the wake lock; it cleans up and comes back in 30 minutes. */
    @Test
    public void housekeepingRunsUnderItsAlarm() throws Exception {
        // A DCIM/Camera folder is created so the housekeeping finds it and saves its path.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        File oldTmp = write(PhotoCryptUtils.getTmpDir(), "old.jpg");
        // 72 hours old, so the cleanup deletes it while the fresh temporary file stays.
        oldTmp.setLastModified(System.currentTimeMillis() - 72 * HOUR);
        File newTmp = write(PhotoCryptUtils.getTmpDir(), "new.jpg");
        AlbumFile kept = new AlbumFile(write(PhotoCryptUtils.getRootDir(), "a.jpg"));
        // This thumbnail belongs to an existing album file, so it must survive.
        File keptThumbnail = write(PhotoCryptUtils.getThumbsDir(), kept.getThumbnailFile().getName());
        // These thumbnail, screen and orientation files have no album file behind them, so each
        // must be removed.
        List<File> orphans = Arrays.asList(write(PhotoCryptUtils.getThumbsDir(), "0a.jpg"),
                write(PhotoCryptUtils.getScnDir(), "0b.jpg"), write(PhotoCryptUtils.getOrientationDir(), "0c"));

        run(new OnAlarmReceiverMain(), MainService.class);

        assertEquals(camera.getAbsolutePath(), AppPrefs.getCameraPath(app));
        assertFalse(oldTmp.exists());
        assertTrue(newTmp.exists() && keptThumbnail.exists());
        for (File orphan : orphans) {
            assertFalse(orphan.getName(), orphan.exists());
        }
        // The housekeeping reschedules itself with the same request code, 30 minutes ahead.
        assertAlarm(OnAlarmReceiverMain.class, 2, 30 * 60000L);
    }

    /** Job 55: a first run writes the version; an older one is migrated and, when asked for, notified. */
    @Test
    public void upgradeWritesTheVersionAndMigrates() throws Exception {
        File version = new File(PhotoCryptUtils.getOrientationDir(), ".version");
        launch();
        // On a first launch, the version file is written with the app's current version code and
        // no notification is shown.
        assertEquals(String.valueOf(PhotoCryptUtils.getVersionCode(app)), FileExtensions.readText(version));
        assertTrue(notifications().isEmpty());

        File notes = write(PhotoCryptUtils.getRootDir(), "notes.txt");
        // A stored version that differs from the current one makes the next launch migrate.
        FileExtensions.writeText(version, "56");
        AppPrefs.setNotifyVersionApp(app, true);
        launch();
        String current = String.valueOf(PhotoCryptUtils.getVersionCode(app));
        // The migration runs in the background, so the test waits until the version file holds the
        // current code.
        AppState.waitFor(() -> current.equals(FileExtensions.readText(version)));
        // The migration removes the unsupported file from the root folder and creates a .nomedia
        // file.
        assertFalse(notes.exists());
        assertTrue(new File(PhotoCryptUtils.getOrientationDir(), ".nomedia").exists());
        assertEquals(app.getString(R.string.information_new_version), text(notifications().get(0), Notification.EXTRA_TEXT));
    }

    /** Job 56: the configured folders' files are protected, smallest first within the size limit, and notified. */
    @Test
    public void protectionRunProtectsTheConfiguredFolders() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        File small = write(folder, "small.jpg");
        // At 2 MiB this file is over the size limit of 1 set below, so it must stay unprotected.
        File big = FileExtensions.writeFile(folder.getAbsolutePath(), "big.jpg", new byte[2 * 1024 * 1024]);
        File inRoot = write(PhotoCryptUtils.getRootDir(), "root.jpg");
        // The origins are the Pictures folder and the external storage root; the app's root folder
        // file is also expected to be protected.
        AppPrefs.setProtectionOrigins(app, origins(new StorageItem(app, folder), StorageItem.getExternalStorage(app)));
        AppPrefs.setSizeLimitProtection(app, 1);
        AppPrefs.setNotifyProtection(app, true);
        // Not enabled, then no password, then the interval not passed: nothing is protected.
        AppPrefs.setLastRunProtectService(app, System.currentTimeMillis() - 25 * HOUR);
        run(new OnAlarmReceiverProtection(), ProtectionService.class);
        AppPrefs.setServiceEnabledProtection(app, true);
        // The last run is set again before the second attempt, so it too starts 25 hours after the
        // last run.
        AppPrefs.setLastRunProtectService(app, System.currentTimeMillis() - 25 * HOUR);
        run(new OnAlarmReceiverProtection(), ProtectionService.class);
        AppState.storePassword("secret");
        // Only an hour since the last run, short of the 24-hour interval, so this run does nothing
        // even with a password.
        AppPrefs.setLastRunProtectService(app, System.currentTimeMillis() - HOUR);
        run(new OnAlarmReceiverProtection(), ProtectionService.class);
        assertTrue(small.exists() && inRoot.exists());

        // 25 hours is past the 24-hour interval, so this run does the work.
        AppPrefs.setLastRunProtectService(app, System.currentTimeMillis() - 25 * HOUR);
        long start = System.currentTimeMillis();
        run(new OnAlarmReceiverProtection(), ProtectionService.class);
        // Protection keeps the file in its own folder and appends .ptc to its name.
        File protectedSmall = new File(folder, "small.jpg.ptc");
        assertFalse(small.exists() || inRoot.exists());
        assertEquals("small", new String(AesCipher.instance.decryptBytes(FileExtensions.readBytes(protectedSmall))));
        assertTrue(new File(inRoot.getPath() + ".ptc").exists() && big.exists());
        List<Notification> shown = notifications();
        // Two notifications are expected, and one of them must open the protected small file in
        // SharedActivity.
        assertEquals(2, shown.size());
        assertEquals(app.getString(R.string.protectPictureNotificationTitle), text(shown.get(0), Notification.EXTRA_TITLE));
        Intent open = findNotificationIntent(shown, protectedSmall);
        assertEquals(SharedActivity.class.getName(), open.getComponent().getClassName());
        // The last-run time is updated to a moment at or after this run started.
        assertTrue(AppPrefs.getLastRunProtectService(app) >= start);
        assertAlarm(OnAlarmReceiverProtection.class, 4, 24 * HOUR);
    }

    /** Job 57: the configured folders' files are made invisible and notified, with no password. */
    @Test
    public void invisibleRunHidesTheConfiguredFolders() throws Exception {
        File picture = write(PhotoCryptUtils.getRootDir(), "a.jpg");
        AppPrefs.setInvisibleOrigins(app, origins(StorageItem.getExternalStorage(app)));
        AppPrefs.setNotifyInvisible(app, true);
        // Not enabled, then the interval not passed: nothing changes.
        run(new OnAlarmReceiverInvisible(), InvisibleService.class);
        AppPrefs.setServiceEnabledInvisible(app, true);
        // An hour ago is within the interval, so the file stays visible.
        AppPrefs.setLastRunInvisibleService(app, System.currentTimeMillis() - HOUR);
        run(new OnAlarmReceiverInvisible(), InvisibleService.class);
        assertTrue(picture.exists());

        // A last run of 0 puts the previous run far in the past, so the interval has passed.
        AppPrefs.setLastRunInvisibleService(app, 0);
        run(new OnAlarmReceiverInvisible(), InvisibleService.class);
        // Hiding keeps the file in place and adds a leading dot to its name.
        File hidden = new File(PhotoCryptUtils.getRootDir(), ".a.jpg");
        assertTrue(hidden.exists() && !picture.exists());
        Notification shown = notifications().get(0);
        assertEquals(app.getString(R.string.inAlbum, "a.jpg"), text(shown, Notification.EXTRA_TEXT));
        // The notification's tap intent carries the hidden file's path in PARAM_FILE.
        assertEquals(hidden.getAbsolutePath(), shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("PARAM_FILE"));
        assertTrue(AppPrefs.getLastRunInvisibleService(app) > 0);
        assertAlarm(OnAlarmReceiverInvisible.class, 3, 24 * HOUR);
    }

    /** The alarm's receiver takes the wake lock and starts the service; the service's work releases it. */
    private void run(BroadcastReceiver receiver, Class<? extends WakefulIntentService> serviceClass) throws Exception {
        // The receiver is handed an intent aimed at itself, as its alarm would deliver.
        receiver.onReceive(app, new Intent(app, receiver.getClass()));
        // The lock is the service class's static wakeLock field, read by reflection because the
        // test cannot reach it otherwise.
        PowerManager.WakeLock lock = ReflectionHelpers.getStaticField(serviceClass, "wakeLock");
        // The receiver must take the lock before the service runs, or the device could sleep
        // between the alarm and the work.
        assertTrue(lock.isHeld());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(serviceClass.getName(), started.getComponent().getClassName());
        Robolectric.buildService(serviceClass, started).create().startCommand(0, 1);
        // The service releases the lock when its work ends, so this wait marks the end of the run.
        AppState.waitFor(() -> !lock.isHeld());
        // Runs the tasks the service posted to the main thread, such as notifications and
        // rescheduled alarms, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher; the upgrade's report opens the camera. */
    private void launch() {
        // setup() moves the activity through create, start and resume; starting the camera can
        // come later from background work, hence the wait.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppState.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The origins checked on the automatic screens. */
    private static List<StorageItem> origins(StorageItem... items) {
        for (StorageItem item : items) {
            // A checked item is one the user selected on the automatic screens.
            item.checked = true;
        }
        return Arrays.asList(items);
    }

    /**
     * Uses the first alarm whose pending intent targets the receiver, checks its request code, and
     * allows the trigger time to differ from now plus delay by up to 60 seconds; for example,
     * delay 3000 accepts anything from about 57 s early to 63 s late.
     */
    private void assertAlarm(Class<?> receiver, int requestCode, long delay) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) {
                assertEquals(requestCode, shadowOf(alarm.operation).getRequestCode());
                assertEquals(System.currentTimeMillis() + delay, alarm.triggerAtTime, 60000L);
                return;
            }
        }
        // No alarm for the receiver at all fails the test.
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent findNotificationIntent(List<Notification> shown, File file) {
        for (Notification notification : shown) {
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            // Matches on the absolute path stored in the intent's PARAM_FILE extra.
            if (file.getAbsolutePath().equals(intent.getStringExtra("PARAM_FILE"))) {
                return intent;
            }
        }
        throw new AssertionError("no notification opens " + file);
    }

    private static String text(Notification notification, String key) {
        // String.valueOf gives "null" when the key is missing, so a missing text fails the
        // comparison instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    /** A file holding its own base name. */
    private static File write(File dir, String name) throws Exception {
        dir.mkdirs();
        // The content is the name up to its first dot: "small.jpg" holds "small" and "0a.jpg"
        // holds "0a", which lets the protection test check a decrypted file by its name.
        FileExtensions.writeFile(dir.getAbsolutePath(), name, name.replaceFirst("\\..*", "").getBytes());
        return new File(dir, name);
    }
}
