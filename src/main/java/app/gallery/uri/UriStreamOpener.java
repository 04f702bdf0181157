/*
 * Opens an input stream for a Uri and returns null on any failure. File URIs whose first path
 * segment is android_asset are read from the app's assets, and every other Uri goes through the
 * ContentResolver.
 */
package app.gallery.uri;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public class UriStreamOpener {
  // Prefix of URIs that point into the app's assets folder
  public static final String ASSET_BASE_URL = String.format(
      "%s:///%s/",
      ContentResolver.SCHEME_FILE,
      "android_asset"
  );
  public static final int ASSET_BASE_URL_LENGTH = ASSET_BASE_URL.length();

  public final Uri uri;

  public UriStreamOpener(Uri uri) {
    this.uri = uri;
  }

  public InputStream openStream(Context context) {
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty()
        && uri.getPathSegments().get(0).equals("android_asset")) {
      try {
        return context.getAssets().open(uri.toString().substring(ASSET_BASE_URL_LENGTH));
      } catch (Exception e) {
        return null;
      }
    } else {
      try {return context.getContentResolver().openInputStream(uri);} catch (Exception e) {return null;}
    }
  }
}
