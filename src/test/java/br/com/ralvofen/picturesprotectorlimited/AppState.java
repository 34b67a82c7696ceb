/*
 * Test support that puts the app's static state back to defaults through reflection and offers the
 * helpers the tests share. reset() is meant to run first in each test's setup, before anything
 * reads those statics. The other helpers cover waiting on worker threads while draining the main
 * looper, reading toast and view text, declaring a back camera, raising a camera surface, writing
 * plain or encrypted files and JPEG pictures, and a content provider that serves a media library
 * from two path lists.
 */
package br.com.ralvofen.picturesprotectorlimited;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import br.com.ralvofen.picturesprotectorlimited.activity.AbstractActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.AbstractAlbumActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.ProcessActivity;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.model.CameraConfiguration;
import br.com.ralvofen.picturesprotectorlimited.service.WidgetService;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.EncryptationType;
import unnamed.AesCipher;
import unnamed.AppPrefs;
import unnamed.FileExtensions;
import unnamed.PhotoCryptUtils;
import unnamed.StorageItem;

/**
 * The app keeps preferences, folders, the key and screen state in static fields, which outlive a
 * Robolectric test (each test has its own application and storage). Tests call reset() first.
 * Also the helpers the tests share.
 */
public final class AppState {

    private AppState() {
    }

    /**
     * The encryption filter and the busy and running flags get explicit values instead of null.
     * The camera statuses map is emptied in place, so the same map instance is kept.
     */
    public static void reset() {
        clear(AppPrefs.class, "prefs");
        clear(PhotoCryptUtils.class, "rootDir", "tmpDir", "cameraDir", "thumbsDir", "scnDir", "orientationDir",
                "localFoldersFile", "cachedScreenSize", "knownFolders", "cachedKey");
        clear(StorageItem.class, "internalStorage", "externalStorage", "sdCardStorage", "mediaStorage");
        clear(AesCipher.class, "instance");
        clear(AbstractAlbumActivity.class, "storageRoots", "allFiles", "currentFile", "sortType", "sortOrder");
        clear(ProcessActivity.class, "fileList");
        ReflectionHelpers.setStaticField(AbstractAlbumActivity.class, "encryptationFilter", EncryptationType.ALL);
        ReflectionHelpers.setStaticField(AbstractActivity.class, "busy", false);
        ReflectionHelpers.setStaticField(ProcessActivity.class, "running", false);
        ReflectionHelpers.<Map<?, ?>>getStaticField(CameraConfiguration.class, "statuses").clear();
        AlbumFile.clearBitmaps();
    }

    /**
     * Fields are found by name at run time, so a renamed field makes reset fail when the tests
     * run, not when they compile.
     */
    private static void clear(Class<?> type, String... fields) {
        for (String field : fields) {
            ReflectionHelpers.setStaticField(type, field, null);
        }
    }

    /** Idles the main looper while the app's worker threads run, until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier done) {
        // The condition is checked before each round. Each round sleeps 10 ms so worker threads
        // can progress, then drains whatever they posted to the main looper.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
        // A last idle after success runs the main-thread work that the finishing worker posted.
        ShadowLooper.idleMainLooper();
    }

    /** The text of the latest message toast, or null. */
    public static String toast() {
        // The text comes from the app's message layout inside the toast, so only toasts built on
        // that layout can be read here.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.activity_dialog_message_text)).getText().toString();
    }

    /** A device with a back camera. */
    public static void backCamera() {
        // Declares the camera feature and registers one camera at id 0. A default CameraInfo has
        // facing 0, which is the back camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The surface of the view appears, which starts a camera preview. */
    public static void showSurface(View surface, int width, int height) {
        // Calls surfaceCreated on every registered callback, then sends a surface change with the
        // given size, then idles so main-thread work posted by the callbacks runs.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, width, height);
        ShadowLooper.idleMainLooper();
    }

    /** The temporary file that the background capture's recording goes to, or null before it starts. */
    public static File videoFile(ServiceController<WidgetService> service) {
        // Reads the service's private recorder field, then that recorder's videoFile field, both
        // by reflection.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "recorder"), "videoFile");
    }

    /** The password file as the password screen writes it. */
    public static void storePassword(String password) {
        // The password is encrypted with the default cipher before being written under the fixed
        // file name.
        PhotoCryptUtils.writeFile(RuntimeEnvironment.getApplication(), "uskltda", AesCipher.getDefault().encryptString(password));
    }

    /** Writes content to dir/name, its folders made; a ".ptc" name holds it encrypted with the current key. */
    public static File write(File dir, String name, byte[] content) throws Exception {
        // Only the name decides encryption. A ".ptc" name goes through the current cipher
        // instance, so a key must be loaded first; any other name is written as given.
        return FileExtensions.writeFile(dir.getPath(), name, name.endsWith(".ptc") ? AesCipher.instance.encryptBytes(content) : content);
    }

    /** A JPEG picture of this size. */
    public static byte[] jpeg(int width, int height) {
        // Compresses a freshly created bitmap of that size, so the bytes decode as a real picture
        // of those dimensions.
        return unnamed.BitmapRotator.compressToJpeg(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /** The device's media library: the pictures and videos the test adds, by path. */
    public static class Media extends ContentProvider {
        public final List<String> images = new ArrayList<String>();
        public final List<String> videos = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Without a projection, each row has only the data column. With one, the data column
            // gets the path and every other column the string "0". For example, the projection
            // {DATA, _ID} and the path "/x.jpg" give the row {"/x.jpg", "0"}.
            String[] columns = projection == null ? new String[] {MediaStore.MediaColumns.DATA} : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            // A URI whose path contains "video" reads the videos list; any other URI reads the
            // images list.
            for (String path : uri.getPath().contains("video") ? videos : images) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = MediaStore.MediaColumns.DATA.equals(columns[i]) ? path : "0";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a JPEG type, videos included.
            return "image/jpeg";
        }

        /**
         * Writes change nothing: insert gives no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
