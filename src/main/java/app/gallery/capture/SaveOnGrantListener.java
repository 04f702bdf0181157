package app.gallery.capture;

import android.os.AsyncTask;

import androidx.activity.result.ActivityResultCallback;

import java.util.Objects;

/**
 * Starts the save only when the result is true; the save runs off the calling thread.
 */
public final class SaveOnGrantListener implements ActivityResultCallback<Boolean> {
    public final BitmapSaver saver;

    @Override
    public final void onActivityResult(Boolean o) {
        BitmapSaver bitmapSaver = saver;
        boolean booleanValue = (Boolean) o;
        Objects.requireNonNull(bitmapSaver);
        if (booleanValue) {
            AsyncTask.execute(() -> bitmapSaver.saveToGallery());
        }
    }

    public SaveOnGrantListener(BitmapSaver saver) {
        this.saver = saver;
    }
}
