/*
 * Decodes, rotates, downsamples and JPEG-encodes bitmaps for screen display, thumbnails and
 * storage. File and byte-array decodes run in two passes. A bounds-only decode fills outWidth and
 * outHeight, calculateSampleOptions turns them into a power-of-two inSampleSize with RGB_565
 * pixels, and the real decode uses those new options. rotate applies an EXIF orientation,
 * createThumbnail and decodeThumbnail center-crop to 100 by 100 pixels, and saveJpeg and
 * compressToJpeg encode at quality 100. The only shared state is the options object that
 * decodeBytes creates once and reuses.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import br.com.ralvofen.picturesprotectorlimited.exception.BusinessException;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.DialogType;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapRotator {
    /**
     * Created on the first decodeBytes call and reused afterwards; it sets no inSampleSize, so
     * decodeBytes decodes at full size.
     */
    private static BitmapFactory.Options decodeOptions;

    public static Bitmap rotate(Bitmap bitmap, int imageOrientation) {
        if (bitmap != null) {
            // Undefined and normal orientations return the input as is; the mirror orientations
            // reach createBitmap with an unrotated matrix.
            if (imageOrientation != ExifInterface.ORIENTATION_UNDEFINED && imageOrientation != ExifInterface.ORIENTATION_NORMAL) {
                Matrix matrix = new Matrix();
                if (imageOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90.0F);
                } else if (imageOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180.0F);
                } else if (imageOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270.0F);
                }

                // filter true smooths the resampled pixels; for 90 and 270 degrees the result has
                // its width and height swapped.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            return bitmap;
        } else {
            return bitmap;
        }
    }

    public static Bitmap decodeForScreen(String filePath) {
        Bitmap bitmap;
        if (filePath == null) {
            bitmap = null;
        } else {
            int size = PhotoCryptUtils.getCachedScreenSize();
            bitmap = BitmapFactory.decodeFile(filePath, getSampleOptionsForFile(filePath, size, size));
        }

        return bitmap;
    }

    public static Bitmap decodeBytes(byte[] data) {
        Bitmap bitmap;
        if (data == null) {
            bitmap = null;
        } else {
            if (decodeOptions == null) {
                decodeOptions = new BitmapFactory.Options();
                decodeOptions.inPurgeable = true;
                decodeOptions.inInputShareable = true;
                decodeOptions.inDither = false;
            }

            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        }

        return bitmap;
    }

    private static BitmapFactory.Options calculateSampleOptions(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        // After a successful bounds decode, the caller's limits are replaced by the image's own
        // size capped at 640 and 480. A negative outWidth or outHeight, as left by a failed bounds
        // decode, keeps the passed limit, so the screen size and the thumbnail's 100 only matter
        // then.
        maxWidth = options.outWidth >= 0 ? Math.min(options.outWidth, 640) : maxWidth;
        maxHeight = options.outHeight >= 0 ? Math.min(options.outHeight, 480) : maxHeight;

        int inSampleSize;
        // Doubles the factor while halving once more still leaves both sides at or above the
        // target. For 4000x3000 the targets are 640 and 480: 2000/1500 and then 1000/750 pass,
        // while 500 fails, giving 4. Any image from 1 to 640 pixels wide stays at 1.
        for (inSampleSize = 1; options.outWidth / inSampleSize / 2 >= maxWidth &&
                options.outHeight / inSampleSize / 2 >= maxHeight; inSampleSize *= 2) {
        }

        // A fresh object drops inJustDecodeBounds from the bounds pass, which would otherwise make
        // the real decode return no bitmap.
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        // RGB_565 stores two bytes per pixel and no alpha, half of what ARGB_8888 needs.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        return options;
    }

    private static BitmapFactory.Options getSampleOptionsForFile(String filePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return calculateSampleOptions(options, maxWidth, maxHeight);
    }

    public static BitmapFactory.Options getSampleOptions(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // data must not be null, since its length is read before any check.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return calculateSampleOptions(options, maxWidth, maxHeight);
    }

    public static Drawable getRotatedDrawable(Context context, int resourceId, int rotateAngle) {
        // The resource must decode to a bitmap, because a null result makes getWidth below throw;
        // rotateAngle is in degrees.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateAngle);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void saveJpeg(File outputFile, Bitmap bitmap) {
        // outputFile needs a parent directory, and this call runs outside the try, so a missing
        // parent throws. A write error is logged and thrown on, so the caller learns that the
        // save failed.
        outputFile.getParentFile().mkdirs();
        FileOutputStream stream = null;

        try {
            outputFile.getParentFile().mkdirs();
            // The stream is closed in finally on every path, including the early return and a
            // failed compress; a close error is only logged.
            stream = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return;
        } catch (Exception ex) {
            LogUtil.error(ex);
            throw new BusinessException(DialogType.ERROR, ex);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    LogUtil.error(ex);
                }
            }
        }

    }

    public static byte[] compressToJpeg(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = null;

            try {
                stream = new ByteArrayOutputStream();
                // Null in gives null out.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                // Closing a ByteArrayOutputStream has no effect, so the copy taken here stays
                // valid.
                bytes = stream.toByteArray();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        LogUtil.error(ex);
                    }
                }

            }
        }

        return bytes;
    }

    public static Bitmap createThumbnail(Bitmap bitmap) {
        Bitmap thumbnail;
        if (bitmap == null) {
            thumbnail = null;
        } else {
            // Scales and center-crops to exactly 100 by 100 pixels, so non-square images lose
            // their edges.
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
        }

        return thumbnail;
    }

    public static Bitmap decodeThumbnail(String filePath) {
        Bitmap thumbnail;
        if (filePath == null) {
            thumbnail = null;
        } else {
            // The file is sampled toward 640 by 480 before the crop; a decode that fails gives
            // null, which createThumbnail passes through.
            thumbnail = BitmapFactory.decodeFile(filePath, getSampleOptionsForFile(filePath, 100, 100));
            thumbnail = createThumbnail(thumbnail);
        }

        return thumbnail;
    }

    public static Bitmap decodeForScreen(byte[] data) {
        Bitmap bitmap;
        if (data == null) {
            bitmap = null;
        } else {
            // The bytes are decoded twice, once for bounds and once for pixels.
            int size = PhotoCryptUtils.getCachedScreenSize();
            // Returns the sampled bitmap itself, not cropped to 100x100 as decodeThumbnail does.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, getSampleOptions(data, size, size));
        }

        return bitmap;
    }

    /**
     * A frame of the video at path (512 x 384 at most), or null when none can be read.
     */
    public static Bitmap createVideoThumbnail(String path) {
        return path == null ? null : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
