package app.gallery.capture;

import a.a.g.b_2;

import android.os.AsyncTask;

import java.util.Objects;

/**
 * Starts the save only when the result is true; the save runs off the calling thread.
 */
public final class SaveOnGrantListener implements b_2 {
    public final BitmapSaver saver;

    @Override
    public final void a(Object o) {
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
