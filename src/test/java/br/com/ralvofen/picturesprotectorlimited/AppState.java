package br.com.ralvofen.picturesprotectorlimited;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import br.com.ralvofen.picturesprotectorlimited.activity.AbstractActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.AbstractAlbumActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.ProcessActivity;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.model.CameraConfiguration;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.EncryptationType;
import unnamed.AesCipher;
import unnamed.AppPrefs;
import unnamed.PhotoCryptUtils;
import unnamed.StorageItem;

/**
 * The app keeps preferences, folders, the key and screen state in static fields, which outlive a
 * Robolectric test (each test has its own application and storage). Tests call reset() first.
 */
public final class AppState {

    private AppState() {
    }

    public static void reset() {
        clear(AppPrefs.class, "prefs");
        clear(PhotoCryptUtils.class, "rootDir", "tmpDir", "cameraDir", "thumbsDir", "scnDir", "orientationDir",
                "localFoldersFile", "cachedScreenSize", "knownFolders", "cachedKey");
        clear(StorageItem.class, "internalStorage", "externalStorage", "sdCardStorage", "mediaStorage");
        clear(AesCipher.class, "instance");
        clear(AbstractAlbumActivity.class, "filteredFiles", "allFiles", "currentFile", "sortType", "sortOrder");
        clear(ProcessActivity.class, "fileList");
        ReflectionHelpers.setStaticField(AbstractAlbumActivity.class, "encryptationFilter", EncryptationType.ALL);
        ReflectionHelpers.setStaticField(AbstractActivity.class, "busy", false);
        ReflectionHelpers.setStaticField(ProcessActivity.class, "running", false);
        ReflectionHelpers.<Map<?, ?>>getStaticField(CameraConfiguration.class, "statuses").clear();
        AlbumFile.clearBitmaps();
    }

    private static void clear(Class<?> type, String... fields) {
        for (String field : fields) {
            ReflectionHelpers.setStaticField(type, field, null);
        }
    }
}
