/*
 * Renders a Layout into an offscreen ARGB bitmap, saves it as a PNG in the shared image collection
 * through MediaStore, and reports the resulting Uri to a listener. start stores the page, size and
 * listener. It then either runs saveToGallery on a background thread or first asks for the legacy
 * write-storage permission. SaveOnGrantListener, registered in each constructor, resumes the save
 * once that request is granted.
 */
package app.gallery.capture;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.edit.kit.core.Layout;
import app.edit.kit.core.RenderState;
import app.bitmap.RenderHints;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BitmapSaver {
  // Depending on which constructor created this object, only one of these is set
  public FragmentActivity activity;
  public Fragment fragment;

  public int width;
  public int height;
  public Layout page;
  public OnSavedListener callback;
  /**
   * Registered in the constructor because the Activity Result API only accepts registration before
   * the owner is started, so create this object while its owner is being set up.
   */
  public final ActivityResultLauncher<String> permissionLauncher;

  /**
   * The arguments go into fields that saveToGallery reads later, so calling again before a pending
   * save runs replaces them. From API level Q no permission is needed. Below Q, a denied request
   * does nothing and the listener is not called.
   */
  public void start(Layout page, int width, int height, OnSavedListener callback) {
    this.page = page;
    this.width = width;
    this.height = height;
    this.callback = callback;
    Context context = getContext();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
      AsyncTask.execute(this::saveToGallery);
    } else {
      permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
    }
  }

  public BitmapSaver(Fragment fragment) {
    this.fragment = fragment;
    permissionLauncher = fragment.registerForActivityResult(
        new ActivityResultContracts.RequestPermission(),
        new SaveOnGrantListener(this)
    );
  }

  public BitmapSaver(FragmentActivity activity) {
    this.activity = activity;
    permissionLauncher = activity.registerForActivityResult(
        new ActivityResultContracts.RequestPermission(),
        new SaveOnGrantListener(this)
    );
  }

  private Context getContext() {
    // The activity is tried first; requireContext throws if the fragment is not attached.
    return activity != null ? activity.getApplicationContext() : (fragment != null ? fragment.requireContext() : null);
  }

  /**
   * When launched from start this runs on a worker thread, so the listener is called there too.
   * Without a page it returns without calling the listener. width and height must be positive, or
   * createBitmap throws.
   */
  public void saveToGallery() {
    if (page == null) return;
    Context context = getContext();
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    RenderState renderState = new RenderState(context);
    // PatternGestureHandler.draw checks this flag value and, when it is set, passes flag 2 to its
    // source.
    renderState.flags = 8;
    renderState.width = width;
    renderState.height = height;

    Canvas canvas = new Canvas(bitmap);
    page.draw(canvas, renderState, new RenderHints());

    ContentValues imageValues = new ContentValues();
    long now = System.currentTimeMillis();
    String imageName =
        new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis())
            + ".png";
    imageValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
    // MediaStore keeps added and modified times in seconds but the taken time in milliseconds, so
    // now = 5,250 ms is stored as 5 here.
    imageValues.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
    imageValues.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
    imageValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
    imageValues.put(MediaStore.Images.Media.DATE_TAKEN, now);

    ContentResolver resolver = context.getContentResolver();
    // Q and later name the primary external volume explicitly; older releases use the fixed
    // external content Uri.
    Uri targetUri = resolver.insert(
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);

    OutputStream stream = null;
    try {
      stream = resolver.openOutputStream(targetUri);
    } catch (Exception e) {
    }
    // If no stream opened or compress fails, the inserted entry is deleted and null is reported.
    boolean written = false;
    if (stream != null) {
      try {
        written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        try {
          stream.close();
        } catch (Exception e) {
        }
      } catch (Exception e) {
        // written stays false, so the entry is deleted below
      }
    }
    // Deleting the row keeps a failed save from leaving an empty entry in the gallery.
    if (!written && targetUri != null) {
      resolver.delete(targetUri, null, null);
      targetUri = null;
    }

    // On success this is the content Uri of the new image.
    if (callback != null) {
      callback.onSaved(targetUri);
    }
  }

  public interface OnSavedListener {
    public void onSaved(Uri uri);
  }
}
