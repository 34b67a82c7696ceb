package br.com.ralvofen.picturesprotectorlimited.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.exception.CryptoException;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.EncryptationType;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.NamesakeAction;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortOrder;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortType;
import br.com.ralvofen.picturesprotectorlimited.util.FileType;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AesCipher;
import unnamed.BitmapMemoryCache;
import unnamed.BitmapRotator;
import unnamed.FileExtensions;
import unnamed.PhotoCryptUtils;
import unnamed.CryptProgressListener;

/**
 * One picture or video of the album. An encrypted file carries ".ptc" after its own name
 * ("a.jpg.ptc"), an invisible one a leading dot (".a.jpg"). Its thumbnail, screen image and
 * orientation live in side files named after its path (encrypted files' images stored encrypted),
 * and its bitmaps in one shared memory cache. Each operation sets the file's own process status.
 */
public class AlbumFile {

    public enum ProcessStatus {
        NONE,
        SUCCESS,
        FAIL,
        IGNORED,
        CANCELED
    }

    /** Status icons, by ProcessStatus ordinal. */
    private static final int[] STATUS_ICONS = {0, R.drawable.success, R.drawable.error, R.drawable.warning, R.drawable.cancel_loading};

    /** Files below this size get no screen side file: they are decoded directly. */
    private static final long SMALL_FILE_SIZE = 1024L * 1024L;

    private static final BitmapMemoryCache bitmaps = new BitmapMemoryCache();

    private File file;
    private boolean selected;
    private volatile boolean bitmapLoading;
    private boolean invalidKey;
    private ProcessStatus processStatus = ProcessStatus.NONE;

    public AlbumFile(File file) {
        this.file = file;
    }

    // ---------------------------------------------------------------- listing and sorting

    /** Adds the album files of the app folder, the known media folders and the camera folder. */
    public static void listFiles(Context context, List<AlbumFile> files, boolean recursive, EncryptationType filter) {
        List<File> dirs = new ArrayList<File>();
        dirs.add(PhotoCryptUtils.getRootDir());
        dirs.addAll(PhotoCryptUtils.getKnownFolders(context));
        dirs.add(PhotoCryptUtils.getSavedCameraDir(context));
        List<AlbumFile> found = new ArrayList<AlbumFile>();
        for (File dir : dirs) {
            listFiles(dir, found, recursive, filter);
        }
        for (AlbumFile albumFile : found) {
            if (!files.contains(albumFile)) {
                files.add(albumFile);
            }
        }
    }

    /**
     * Adds the encrypted and supported media files of dir that pass the filter, dot files
     * included; recursive enters the subfolders that are not hidden. A missing dir adds nothing.
     */
    public static void listFiles(File dir, List<AlbumFile> files, boolean recursive, EncryptationType filter) {
        File[] entries = dir == null ? null : dir.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (entry.isDirectory()) {
                if (recursive && !entry.getName().startsWith(".")) {
                    listFiles(entry, files, true, filter);
                }
            } else {
                AlbumFile albumFile = new AlbumFile(entry);
                if ((albumFile.isEncrypted() || FileType.isSupportedFile(entry.getName())) && albumFile.matches(filter)) {
                    files.add(albumFile);
                }
            }
        }
    }

    private boolean matches(EncryptationType filter) {
        return filter == EncryptationType.ALL
                || filter == EncryptationType.NORMAL && isVisible() && isDecrypted()
                || filter == EncryptationType.ENCRYPTED && isEncrypted()
                || filter == EncryptationType.INVISIBLE_DECRYPTED && isInvisible() && isDecrypted()
                || filter == EncryptationType.INVISIBLE_ENCRYPTED && isInvisible() && isEncrypted();
    }

    /** Sorts in place; equal keys are ordered by name. */
    public static void sort(List<AlbumFile> files, final SortType type, final SortOrder order) {
        Collections.sort(files, new Comparator<AlbumFile>() {
            @Override
            public int compare(AlbumFile a, AlbumFile b) {
                int result = 0;
                if (type == SortType.DATE) {
                    result = Long.valueOf(a.file.lastModified()).compareTo(b.file.lastModified());
                } else if (type == SortType.SIZE) {
                    result = Long.valueOf(a.getSize()).compareTo(b.getSize());
                } else if (type == SortType.TYPE) {
                    result = a.getType().getMimeTypeString().compareTo(b.getType().getMimeTypeString());
                }
                if (result == 0) {
                    result = a.getVisibleName().compareToIgnoreCase(b.getVisibleName());
                }
                return order == SortOrder.DESC ? -result : result;
            }
        });
    }

    /** The thumbnail side files (its one caller asks for ALL types). The side folders are flat. */
    public static List<File> listThumbnailsFiles(EncryptationType type, boolean recursive) {
        return listSideFiles(PhotoCryptUtils.getThumbsDir());
    }

    public static List<File> listScreenFiles(boolean recursive) {
        return listSideFiles(PhotoCryptUtils.getScnDir());
    }

    /** The orientation side files, without the app's own dot files kept in the same folder. */
    public static List<File> listOrientationFiles(boolean recursive) {
        return listSideFiles(PhotoCryptUtils.getOrientationDir());
    }

    private static List<File> listSideFiles(File dir) {
        List<File> result = new ArrayList<File>();
        File[] entries = dir.listFiles();
        for (File entry : entries == null ? new File[0] : entries) {
            if (entry.isFile() && !entry.getName().startsWith(".")) {
                result.add(entry);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- identity

    public File getFile() {
        return file;
    }

    /** The name on disk, leading dot and ".ptc" included. */
    public String getName() {
        return file.getName();
    }

    /** The name without leading dots. */
    public String getVisibleName() {
        return getName().replaceFirst("^\\.+", "");
    }

    /** The visible name without ".ptc": the name of the media inside. */
    private String getPlainName() {
        return isEncrypted() ? FileExtensions.removeExtension(getVisibleName()) : getVisibleName();
    }

    public String getId() {
        return file.getAbsolutePath();
    }

    public long getSize() {
        return file.length();
    }

    public FileType getType() {
        return FileType.fromFileName(getPlainName());
    }

    public boolean isEncrypted() {
        return FileExtensions.getExtension(getName()).equals("ptc");
    }

    public boolean isDecrypted() {
        return !isEncrypted();
    }

    public boolean isInvisible() {
        return getName().startsWith(".");
    }

    public boolean isVisible() {
        return !isInvisible();
    }

    public boolean isSmallFileSize() {
        return getSize() < SMALL_FILE_SIZE;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ProcessStatus getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(ProcessStatus processStatus) {
        this.processStatus = processStatus;
    }

    public int getFileStatusResourceId() {
        return STATUS_ICONS[processStatus.ordinal()];
    }

    public boolean isBitmapLoading() {
        return bitmapLoading;
    }

    /** True when the last load could not decrypt this file's images. */
    public boolean isInvalidKey() {
        return invalidKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlbumFile && ((AlbumFile) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    // ---------------------------------------------------------------- side files

    /** The hex MD5 of the path: the side files' name. */
    private String getKey() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(getId().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private File getSideFile(File dir) {
        return new File(dir, getKey() + (isEncrypted() ? ".ptc" : ".jpg"));
    }

    public File getThumbnailFile() {
        return getSideFile(PhotoCryptUtils.getThumbsDir());
    }

    public File getScreenFile() {
        return getSideFile(PhotoCryptUtils.getScnDir());
    }

    public File getOrientationFile() {
        return new File(PhotoCryptUtils.getOrientationDir(), getKey());
    }

    /** The decrypted copy for viewing; it keeps the media's extension, which tells its type. */
    public File getTempFile() {
        return new File(PhotoCryptUtils.getTmpDir(), getKey() + "." + FileExtensions.getExtension(getPlainName()));
    }

    public void deleteTempFile() {
        getTempFile().delete();
    }

    /** Deletes every decrypted copy; recordings in progress (".tmp") stay. */
    public static void deleteTempFiles() {
        File[] entries = PhotoCryptUtils.getTmpDir().listFiles();
        for (File entry : entries == null ? new File[0] : entries) {
            if (!entry.getName().endsWith(".tmp")) {
                entry.delete();
            }
        }
    }

    private void deleteSideFiles() {
        getThumbnailFile().delete();
        getScreenFile().delete();
        getOrientationFile().delete();
    }

    /** The EXIF orientation code (3, 6 or 8) saved for this file, 0 when none. */
    public int getOrientation() {
        String text = FileExtensions.readText(getOrientationFile());
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void saveOrientation(int orientation) {
        try {
            FileExtensions.writeText(getOrientationFile(), String.valueOf(orientation));
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    public Bitmap rotate(Bitmap bitmap) {
        return BitmapRotator.rotate(bitmap, getOrientation());
    }

    /** Saved unrotated; null saves nothing. */
    public void saveThumbnail(Bitmap bitmap) {
        writeSideFile(getThumbnailFile(), bitmap);
    }

    public void saveScreenFile(Bitmap bitmap) {
        writeSideFile(getScreenFile(), bitmap);
    }

    private void writeSideFile(File sideFile, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            byte[] bytes = BitmapRotator.compressToJpeg(bitmap);
            FileExtensions.writeFile(sideFile.getParent(), sideFile.getName(), isEncrypted() ? getCipher().encryptBytes(bytes) : bytes);
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    private Bitmap readSideFile(File sideFile) {
        byte[] bytes = sideFile.exists() ? FileExtensions.readBytes(sideFile) : null;
        if (bytes != null && isEncrypted()) {
            bytes = getCipher().decryptBytes(bytes);
        }
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The user's cipher; without a loaded key an encrypted file cannot be read. */
    private static AesCipher getCipher() {
        if (AesCipher.instance == null) {
            throw new CryptoException(new IllegalStateException("No key loaded"));
        }
        return AesCipher.instance;
    }

    // ---------------------------------------------------------------- bitmaps

    public static void clearBitmaps() {
        bitmaps.cache.clear();
        bitmaps.currentSize = 0L;
    }

    public Bitmap getBitmapThumbnail() {
        return bitmaps.getBitmap(getId() + "#thumb");
    }

    public void setBitmapThumbnail(Bitmap bitmap) {
        bitmaps.putBitmap(getId() + "#thumb", bitmap);
    }

    public Bitmap getBitmapScreen() {
        return bitmaps.getBitmap(getId() + "#screen");
    }

    public void setBitmapScreen(Bitmap bitmap) {
        bitmaps.putBitmap(getId() + "#screen", bitmap);
    }

    public Bitmap loadBitmapThumbnail(boolean cache, boolean create, boolean orient) {
        return loadBitmap(false, cache, create, orient);
    }

    public Bitmap loadBitmapScreen(boolean cache, boolean create, boolean orient) {
        return loadBitmap(true, cache, create, orient);
    }

    /**
     * cache: look up and keep the result in the memory cache; create: build a missing side file
     * from the file itself; orient: apply the saved orientation. A key that cannot decrypt sets
     * invalidKey; any failure gives null.
     */
    private Bitmap loadBitmap(boolean screen, boolean cache, boolean create, boolean orient) {
        String key = getId() + (screen ? "#screen" : "#thumb");
        Bitmap bitmap = cache ? bitmaps.getBitmap(key) : null;
        if (bitmap != null) {
            return bitmap;
        }
        bitmapLoading = true;
        invalidKey = false;
        try {
            File sideFile = screen ? getScreenFile() : getThumbnailFile();
            bitmap = readSideFile(sideFile);
            if (bitmap == null && create) {
                bitmap = screen ? decodeMedia() : BitmapRotator.createThumbnail(decodeMedia());
                if (!screen || !isSmallFileSize()) {
                    writeSideFile(sideFile, bitmap);
                }
            }
            if (orient) {
                bitmap = rotate(bitmap);
            }
            if (cache) {
                bitmaps.putBitmap(key, bitmap);
            }
            return bitmap;
        } catch (CryptoException e) {
            invalidKey = true;
        } catch (Exception e) {
            LogUtil.error(e);
        } finally {
            bitmapLoading = false;
        }
        return null;
    }

    /** The picture, or a frame of the video, at screen size; decrypted first when needed. */
    private Bitmap decodeMedia() throws IOException {
        if (!getType().isVideo()) {
            return isEncrypted() ? BitmapRotator.decodeForScreen(getCipher().decryptBytes(FileExtensions.readBytes(file)))
                    : BitmapRotator.decodeForScreen(file.getAbsolutePath());
        }
        if (isDecrypted()) {
            return BitmapRotator.createVideoThumbnail(file.getAbsolutePath());
        }
        // A copy of its own: the temporary copy for viewing may be open in a player meanwhile.
        File copy = File.createTempFile("frame", "." + FileExtensions.getExtension(getPlainName()), PhotoCryptUtils.getTmpDir());
        try {
            getCipher().decryptFile(file, copy);
            return BitmapRotator.createVideoThumbnail(copy.getAbsolutePath());
        } finally {
            copy.delete();
        }
    }

    // ---------------------------------------------------------------- operations

    /**
     * The target of an encryption ("name.ptc") or a restore (the name without ".ptc") beside the
     * file, or the temporary copy. Null means skip: the target exists and the namesake action is
     * IGNORE.
     */
    public File getNamesakeRenamed(Action action, NamesakeAction namesakeAction) {
        if (action == Action.DECRYPT_TEMPORARY) {
            return getTempFile();
        }
        String name = action == Action.ENCRYPT ? getName() + ".ptc" : FileExtensions.removeExtension(getName());
        return resolveNamesake(new File(file.getParentFile(), name), namesakeAction);
    }

    /** RENAME picks the first free "base (n).ext", keeping a ".ptc" last: "a (1).jpg.ptc". */
    private File resolveNamesake(File target, NamesakeAction namesakeAction) {
        if (!target.exists() || namesakeAction == NamesakeAction.OVERWRITE) {
            return target;
        }
        if (namesakeAction == NamesakeAction.IGNORE) {
            processStatus = ProcessStatus.IGNORED;
            return null;
        }
        String suffix = target.getName().endsWith(".ptc") ? ".ptc" : "";
        String inner = target.getName().substring(0, target.getName().length() - suffix.length());
        String extension = FileExtensions.getExtension(inner);
        String base = extension.length() == 0 ? inner : inner.substring(0, inner.length() - extension.length() - 1);
        extension = extension.length() == 0 ? "" : "." + extension;
        File renamed = target;
        for (int n = 1; renamed.exists(); n++) {
            renamed = new File(target.getParentFile(), base + " (" + n + ")" + extension + suffix);
        }
        return renamed;
    }

    public AlbumFile crypt(Action action, NamesakeAction namesakeAction, CryptProgressListener listener) {
        File target = getNamesakeRenamed(action, namesakeAction);
        return target == null ? null : crypt(action, target, listener);
    }

    /**
     * Encrypts (ENCRYPT) or restores (DECRYPT, DECRYPT_TEMPORARY) the file into target, with the
     * listener's progress when there is one. Returns the new file, or null when cancelled. ENCRYPT
     * and DECRYPT then move the side files to the new file and delete this one; the temporary
     * copy keeps it. A wrong key throws CryptoException.
     */
    public AlbumFile crypt(Action action, File target, CryptProgressListener listener) {
        boolean done;
        try {
            if (action == Action.ENCRYPT) {
                done = listener == null ? getCipher().encryptFile(file, target) : getCipher().encryptFileWithProgress(file, target, listener);
            } else {
                done = listener == null ? getCipher().decryptFile(file, target) : getCipher().decryptFileWithProgress(file, target, listener);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (!done) {
            return null;
        }
        AlbumFile result = new AlbumFile(target);
        if (action != Action.DECRYPT_TEMPORARY) {
            result.writeSideFile(result.getThumbnailFile(), readSideFile(getThumbnailFile()));
            result.writeSideFile(result.getScreenFile(), readSideFile(getScreenFile()));
            int orientation = getOrientation();
            if (orientation != 0) {
                result.saveOrientation(orientation);
            }
            file.delete();
            deleteSideFiles();
        }
        processStatus = ProcessStatus.SUCCESS;
        result.processStatus = ProcessStatus.SUCCESS;
        return result;
    }

    /**
     * Makes the file visible (drops the leading dots) or invisible (adds one) by renaming it and its
     * side files; this object then stands for the renamed file. True only when it was renamed.
     */
    public boolean markAsVisible(boolean visible, NamesakeAction namesakeAction) {
        processStatus = ProcessStatus.FAIL;
        if (visible == isVisible()) {
            processStatus = ProcessStatus.IGNORED;
            return false;
        }
        File target = resolveNamesake(new File(file.getParentFile(), visible ? getVisibleName() : "." + getName()), namesakeAction);
        if (target == null) {
            return false;
        }
        AlbumFile renamed = new AlbumFile(target);
        target.delete();
        if (!file.renameTo(target)) {
            return false;
        }
        getThumbnailFile().renameTo(renamed.getThumbnailFile());
        getScreenFile().renameTo(renamed.getScreenFile());
        getOrientationFile().renameTo(renamed.getOrientationFile());
        file = target;
        processStatus = ProcessStatus.SUCCESS;
        return true;
    }

    /** Deletes the file, its side files and its temporary copy, and has the media library forget it. */
    public boolean delete(Context context, Handler handler) {
        boolean deleted = file.delete();
        if (deleted) {
            deleteSideFiles();
            deleteTempFile();
            PhotoCryptUtils.scanFolderAsync(context, handler, file);
        }
        processStatus = deleted ? ProcessStatus.SUCCESS : ProcessStatus.FAIL;
        return deleted;
    }
}
