package br.com.ralvofen.picturesprotectorlimited.util;

import java.util.Locale;

import unnamed.FileExtensions;

/**
 * The media types the album handles, told by the file extension.
 */
public enum FileType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/bmp", "bmp"),
    WEBP("image/webp", "webp"),
    MP4("video/mp4", "mp4", "m4v"),
    THREE_GP("video/3gpp", "3gp", "3gpp"),
    WEBM("video/webm", "webm"),
    MKV("video/x-matroska", "mkv"),
    UNKNOWN("application/octet-stream");

    private final String mimeType;
    private final String[] extensions;

    FileType(String mimeType, String... extensions) {
        this.mimeType = mimeType;
        this.extensions = extensions;
    }

    /** The type of a plain file name (a leading dot does not start an extension). */
    public static FileType fromFileName(String fileName) {
        String extension = FileExtensions.getExtension(fileName).toLowerCase(Locale.US);
        for (FileType type : values()) {
            for (String known : type.extensions) {
                if (known.equals(extension)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    public static boolean isSupportedFile(String fileName) {
        return fromFileName(fileName).isMedia();
    }

    public String getMimeTypeString() {
        return mimeType;
    }

    public boolean isImage() {
        return mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType.startsWith("video/");
    }

    public boolean isMedia() {
        return isImage() || isVideo();
    }

    /** The album grid marks playable files with a type badge. */
    public boolean hasTypeIcon() {
        return isVideo();
    }
}
