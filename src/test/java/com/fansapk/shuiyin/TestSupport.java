/*
 * Shared helpers for the tests. Robolectric's main looper runs posted work only when idled, so
 * each helper that acts on the screen idles afterwards, and waitFor keeps idling while real
 * background threads finish. The other helpers start the server, launch the app, build touch
 * events, and make, write and render bitmaps.
 */
package com.fansapk.shuiyin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/** Helpers of the tests: the stand-in server, the app's start, waiting, pictures. */
final class TestSupport {

    /** Starts the stand-in on a free port of this machine and points the app's setting at it. */
    static StandInServer startServer(int newestVersion, boolean checkPass) throws IOException {
        // Port 0 lets the system pick a free port; the property is then built from the port the
        // server reports.
        StandInServer server = new StandInServer(0, newestVersion, "Sharper tiles", checkPass);
        System.setProperty("shuiyin.service.url", "http://127.0.0.1:" + server.port());
        return server;
    }

    static MainActivity launch() {
        // setup takes the activity through create, start and resume; idling runs what those steps
        // posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and runs what the click posted. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    static int destination(FragmentActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** Runs the main looper until the condition holds, while background work goes on; 10 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, not the looper's clock, because background threads run
        // in real time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles before each check, so results posted back from background work are applied
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** A touch event of time now, with one pointer per x, y pair. */
    static MotionEvent event(long downTime, int action, float... xy) {
        // Pointer i takes xy[2i] and xy[2i+1]; with an odd count the last value is left out.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids run 0, 1, and so on, so a second pair becomes pointer 1, the index a
            // pointer-down action names.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event time is now and the down time is the caller's; the remaining arguments give
        // meta state 0, button state 0, precision 1 and 1, device 0, edge flags 0, source 0 and
        // flags 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static Uri writeImage(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return Uri.fromFile(file);
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static Bitmap render(View view) {
        // The view must already have a size; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
