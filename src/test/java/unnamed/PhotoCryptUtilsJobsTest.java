/*
 * Covers notifications, media scans, the camera folder lookup and the storage list. Notifications
 * are read from the notification manager shadow. Scans are checked in two places: the scan-file
 * broadcasts the app sent and the paths recorded by ShadowMediaScannerConnection. AppState.Media
 * is registered as the MediaStore provider, and its image and video lists act as the media library
 * rows that findCameraDir and listRoots read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.MainActivity;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;

/** Jobs 60-62: notifications, the media scans, and the storages and folders the app lists. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCryptUtilsJobsTest {

    private Context context;

    @Before
    public void setUp() {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void job60ANotificationShowsItsTextsAndOpensTheAppWhenGivenNoIntent() {
        Bitmap large = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A null intent is passed, so the notification must fall back to opening the app's
        // launcher screen.
        PhotoCryptUtils.showNotification(context, 7, "Protected", "3 files", "Ticker", large, null);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Protected", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("3 files", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Ticker", shown.tickerText.toString());
        assertEquals(R.drawable.ic_stat_icon, shown.getSmallIcon().getResId());
        assertTrue(shown.extras.containsKey(Notification.EXTRA_LARGE_ICON));
        // The flags must be exactly auto-cancel plus insistent, with no other bit set.
        assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT, shown.flags);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void job61AChangedFileAndTheFoldersAroundItAreScanned() throws Exception {
        File folder = new File(PhotoCryptUtils.getRootDir(), "Trip");
        File picture = touch(new File(folder, "a.jpg"));
        File deeper = touch(new File(folder, "inner/b.jpg"));
        // A handler on the main looper, so the scans it posts run when the looper is idled.
        Handler handler = new Handler(Looper.getMainLooper());

        // A deleted picture: the media library is told of the file.
        assertTrue(new AlbumFile(picture).delete(context, handler));
        // The deletion's scans are posted to the handler, so the looper must run before they can
        // be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcastScans(Uri.fromFile(picture)));
        // A deleted file is reported both by broadcast and through the media scanner connection.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getAbsolutePath()));

        // A folder: itself and its direct children, not deeper.
        PhotoCryptUtils.scanFolderAsync(context, handler, folder);
        PhotoCryptUtils.scanStorageAsync(context, handler);
        shadowOf(Looper.getMainLooper()).idle();
        // The inner folder is a direct child of Trip, so it is scanned, while b.jpg inside it is
        // not.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(deeper.getParent()));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(deeper.getAbsolutePath()));
        // The whole storage, after a batch or a service run.
        assertTrue(broadcastScans(Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        // And each storage under /mnt, by its full path.
        for (String name : new File("/mnt").list()) {
            // Each entry of /mnt must get a scan broadcast with its full path as a file URI.
            assertTrue(broadcastScans(Uri.fromFile(new File("/mnt", name))));
        }
    }

    @Test
    public void job62TheAlbumListsTheStoragesKnownFoldersAndTheCameraFolder() throws Exception {
        // No pictures yet: DCIM/Camera when there is one, else DCIM/100ANDRO, made on the way.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // With no Camera folder and no media rows, the lookup falls back to DCIM/100ANDRO and
        // creates it.
        assertEquals(new File(dcim, "100ANDRO"), PhotoCryptUtils.findCameraDir(context));
        assertTrue(new File(dcim, "100ANDRO").isDirectory());
        // Once DCIM/Camera exists it is preferred over 100ANDRO.
        new File(dcim, "Camera").mkdirs();
        assertEquals(new File(dcim, "Camera"), PhotoCryptUtils.findCameraDir(context));

        // The folder of the newest DCIM picture or video.
        AppState.Media library = Robolectric.setupContentProvider(AppState.Media.class, MediaStore.AUTHORITY);
        File shot = add(library.images, new File(dcim, "Snaps/a.jpg"));
        File clip = add(library.videos, new File(dcim, "Clips/b.mp4"));
        // The picture is made a minute older, so the newer video's folder, Clips, wins; the next
        // step reverses this and Snaps wins.
        shot.setLastModified(clip.lastModified() - 60000);
        assertEquals(clip.getParentFile(), PhotoCryptUtils.findCameraDir(context));
        clip.setLastModified(shot.lastModified() - 60000);
        assertEquals(shot.getParentFile(), PhotoCryptUtils.findCameraDir(context));
        AppState.reset();

        // Known folders: those of the media library, and the remembered ones while they hold
        // protected or supported files.
        File trip = add(library.videos, new File(Environment.getExternalStorageDirectory(), "Trip/c.mp4")).getParentFile();
        File kept = touch(new File(Environment.getExternalStorageDirectory(), "Kept/x.jpg.ptc")).getParentFile();
        File empty = new File(Environment.getExternalStorageDirectory(), "Empty");
        empty.mkdirs();
        PhotoCryptUtils.addLocalFolder(kept.getAbsolutePath());
        // Kept holds a protected file and stays listed, while Empty holds nothing and is expected
        // to be dropped.
        PhotoCryptUtils.addLocalFolder(empty.getAbsolutePath());

        // The album's list, in a later run: the storages, the saved camera folder as the media
        // storage, then the other known folders by name.
        List<File> folders = new ArrayList<File>();
        for (Object item : StorageItem.listRoots(context)) {
            folders.add(((StorageItem) item).file);
        }
        // After the three storages come Snaps, the saved camera folder, and then Clips, Kept and
        // Trip in name order; Empty is absent, which makes seven entries in all.
        assertEquals(Arrays.asList(shot.getParentFile(), clip.getParentFile(), kept, trip), folders.subList(3, 7));
        assertEquals(7, folders.size());
    }

    private boolean broadcastScans(Uri uri) {
        // Searches every broadcast the app sent for a scan-file action whose data equals the URI
        // exactly.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && uri.equals(sent.getData())) {
                return true;
            }
        }
        return false;
    }

    private static File touch(File file) throws Exception {
        // Creates a zero-length file; writeFile is also relied on to create the missing parent
        // folders.
        return FileExtensions.writeFile(file.getParent(), file.getName(), new byte[0]);
    }

    private static File add(List<String> rows, File file) throws Exception {
        // Creates the file and records its absolute path as a media library row, so the provider
        // returns it.
        rows.add(touch(file).getAbsolutePath());
        return file;
    }
}
