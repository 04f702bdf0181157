/*
 * Permission callback for BitmapSaver: when the write-storage request is granted it runs
 * saveToGallery on a background thread, and a denial does nothing.
 */
package app.gallery.capture;

import android.os.AsyncTask;

import androidx.activity.result.ActivityResultCallback;

public final class SaveOnGrantListener implements ActivityResultCallback<Boolean> {
    public final BitmapSaver saver;

    @Override
    public final void onActivityResult(Boolean granted) {
        if (granted) {
            AsyncTask.execute(() -> saver.saveToGallery());
        }
    }

    public SaveOnGrantListener(BitmapSaver saver) {
        this.saver = saver;
    }
}
