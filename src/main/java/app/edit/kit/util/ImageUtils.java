/*
 * Reads a picture's pixel size without decoding its pixels, then turns it by its EXIF orientation.
 * It opens the Uri twice: once for the bounds and once for the EXIF tags.
 */
package app.edit.kit.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import app.gallery.uri.UriStreamOpener;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * The picture's size as it is shown: width and height swap when its EXIF orientation turns it
     * by 90 or 270 degrees. An unreadable picture gives -1 x -1.
     */
    public static Size getSize(Context context, Uri uri) {
        UriStreamOpener opener = new UriStreamOpener(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read; no bitmap is allocated.
        options.inJustDecodeBounds = true;
        // Preset so that a stream which can't be opened leaves -1 here and the result is -1 x -1.
        options.outWidth = -1;
        options.outHeight = -1;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try (InputStream in = opener.openStream(context)) {
            if (in != null) {
                BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException ignored) {
        }
        // A second stream is needed because the bounds decode has already read the first.
        try (InputStream in = opener.openStream(context)) {
            if (in != null) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException ignored) {
        }
        // A 4000 x 3000 photo tagged ROTATE_90 returns 3000 x 4000; transpose and transverse also
        // contain a quarter turn, so they swap too.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return new Size(options.outHeight, options.outWidth);
            default:
                return new Size(options.outWidth, options.outHeight);
        }
    }
}
