/*
 * Robolectric tests that lay out an EditView at a set size in a plain activity with native
 * graphics and drive it with MotionEvents built by TestSupport. The helpers attach a layout, add
 * solid green stickers fitted to a rectangle, and replay one or two finger gestures in ten even
 * moves, advancing the main looper 10 ms after each event. Assertions read rendered pixels, an
 * image source's cached bitmap, or sticker and pattern matrices mapped back to view points.
 */
package com.fansapk.shuiyin;

import static com.fansapk.shuiyin.TestSupport.event;
import static com.fansapk.shuiyin.TestSupport.idle;
import static com.fansapk.shuiyin.TestSupport.render;
import static com.fansapk.shuiyin.TestSupport.solid;
import static com.fansapk.shuiyin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.bitmap.ImageSource;
import app.bitmap.RenderHints;
import app.draw.ContentDrawItem;
import app.edit.kit.core.Layout;
import app.edit.kit.core.RenderState;
import app.element.image.ImageElement;
import app.gallery.gesture.PatternGestureHandler;
import app.sticker.StickerItem;

import com.draveto.module.editview.EditView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/** Editing through an EditView laid out at a real size, with real MotionEvents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditViewTest {
    /**
     * Holds the image files the photo tests write; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Counts onDraw calls of views made by show, so a test can tell whether the view keeps
     * redrawing itself.
     */
    private int draws = 0;

    private EditView show(Layout layout, int width, int height) {
        // Subclassed only to count draws; all drawing is still EditView's own.
        EditView view = new EditView(activity, null) {
            @Override
            protected void onDraw(Canvas canvas) {
                draws++;
                super.onDraw(canvas);
            }
        };
        // Set before the view is attached, so its first layout and draw already see the items.
        view.layout = layout;
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        // Runs the main looper so layout finishes and the view has its real size before the test
        // touches it.
        idle();
        return view;
    }

    private static StickerItem sticker(Layout layout, int width, int height, float l, float t, float r, float b) {
        StickerItem sticker = new StickerItem(new ImageElement(new ImageSource(solid(width, height, Color.GREEN))));
        // l and t are cut to int, so whole numbers are used; for example sticker(layout, 100, 50,
        // 100, 50, 300, 150) fits a 100×50 image into the box from (100, 50) to (300, 150).
        sticker.fitToBounds((int) l, (int) t, r, b);
        layout.items.add(sticker);
        return sticker;
    }

    private static void step(EditView view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // Advancing the looper 10 ms after each event lets timed messages posted by the view run
        // as they would between real touches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** One finger from (x0, y0) to (x1, y1) in ten steps; a tap when both are the same. */
    private static void drag(EditView view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        step(view, event(down, MotionEvent.ACTION_DOWN, x0, y0));
        // Skipped when start and end are equal, so a tap is only a down and an up at one point;
        // for (200, 100) to (250, 120), move 5 is at (225, 110).
        for (int i = 1; i <= 10 && (x0 != x1 || y0 != y1); i++) {
            step(view, event(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10));
        }
        step(view, event(down, MotionEvent.ACTION_UP, x1, y1));
        // past the double-tap timeout, so a tap is confirmed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Two fingers from the points in from to the points in to (x0, y0, x1, y1) in ten steps. */
    private static void twoFingers(EditView view, float[] from, float[] to) {
        long down = SystemClock.uptimeMillis();
        step(view, event(down, MotionEvent.ACTION_DOWN, from[0], from[1]));
        // The pointer index 1 is shifted into the action, so this is the second finger going down
        // while the first stays.
        step(view, event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        float[] at = from.clone();
        for (int i = 1; i <= 10; i++) {
            for (int k = 0; k < 4; k++) {
                // All four coordinates move together, so both fingers travel in step; from {150,
                // 120, 350, 120} to {100, 120, 400, 120}, move 6 is at {120, 120, 380, 120}.
                at[k] = from[k] + (to[k] - from[k]) * i / 10;
            }
            step(view, event(down, MotionEvent.ACTION_MOVE, at));
        }
        // The second finger lifts first, then the first finger, the reverse of the order they went
        // down.
        step(view, event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
        step(view, event(down, MotionEvent.ACTION_UP, to[0], to[1]));
    }

    private static void tap(EditView view, float[] point) {
        drag(view, point[0], point[1], point[0], point[1]);
    }

    /**
     * Maps a point in the sticker's own content coordinates through its matrix to view
     * coordinates; (0, 0) is the top left of the image.
     */
    private static float[] corner(StickerItem sticker, float x, float y) {
        float[] point = {x, y};
        sticker.matrix.mapPoints(point);
        return point;
    }

    private static double degrees(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // With a turn θ and scale s, MSCALE_X is s·cos θ and MSKEW_Y is s·sin θ, so atan2 gives θ
        // whatever the scale; a quarter turn gives atan2(s, 0), which is 90.
        return Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    @Test
    public void thePhotoAppearsSizedToTheScreenAndSharpensWhenTheViewGrows() throws Exception {
        // The left half is red and the right half blue, so a single pixel tells which part of the
        // photo is drawn where.
        Bitmap halves = solid(2000, 1000, Color.BLUE);
        new Canvas(halves).drawBitmap(solid(1000, 1000, Color.RED), 0, 0, null);
        Uri uri = TestSupport.writeImage(folder.newFile("page.png"), halves, Bitmap.CompressFormat.PNG);
        Layout layout = new Layout(2000, 1000);
        ImageSource source = new ImageSource(activity, uri);
        layout.items.add(new ContentDrawItem(new ImageElement(source)));
        // The 2000×1000 layout in a 400×200 view is shown at one fifth of its size.
        EditView view = show(layout, 400, 200);

        // Nothing is decoded yet, so the first frame is transparent at this point.
        assertEquals(0, render(view).getPixel(100, 100));
        waitFor(() -> source.cachedBitmap != null);
        // Decoded at 500 wide, a quarter of the full width, while the view is 400 wide.
        assertEquals(500, source.cachedBitmap.getWidth());
        Bitmap shown = render(view);
        // At one fifth, x 100 falls in the red half, which covers 0 to 200 in the view, and x 300
        // in the blue half.
        assertEquals(Color.RED, shown.getPixel(100, 100));
        assertEquals(Color.BLUE, shown.getPixel(300, 100));

        view.setLayoutParams(new FrameLayout.LayoutParams(800, 400));
        idle();
        render(view);
        // After the view grows to 800×400 the source is decoded again at 1000 wide; waitFor covers
        // the decode finishing later.
        waitFor(() -> source.cachedBitmap.getWidth() == 1000);
    }

    @Test
    public void anUnreadablePhotoDrawsNothingAndIsNotRetriedInALoop() throws Exception {
        Layout layout = new Layout(100, 100);
        File file = folder.newFile("gone.png");
        ImageSource source = new ImageSource(activity, TestSupport.writeImage(file, solid(100, 100, Color.RED), Bitmap.CompressFormat.PNG));
        // Deleting the file leaves a URI that can't be read.
        assertTrue(file.delete());
        layout.items.add(new ContentDrawItem(new ImageElement(source)));
        EditView view = show(layout, 100, 100);
        render(view);
        // frames for half a second: each redraws the view when it asked for it
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idle();
            if (view.isDirty()) {
                render(view);
            }
        }
        // The failed read leaves no cached bitmap, and fewer than five draws over the half second
        // shows the view does not keep asking to be redrawn.
        assertNull(source.cachedBitmap);
        assertTrue("draws: " + draws, draws < 5);
    }

    @Test
    public void theSelectedStickerShowsFrameAndHandlesButNotInAnExport() throws Exception {
        Layout layout = new Layout(400, 200);
        StickerItem sticker = sticker(layout, 100, 50, 100, 50, 300, 150);
        // The export below checks this: opacity 50 gives an alpha near 127, half of 255, within a
        // tolerance of 2.
        sticker.opacity = 50;
        EditView view = show(layout, 400, 200);
        layout.select(sticker);
        render(view);
        // Waits until the sticker's source has a cached bitmap, so the next frame has the image as
        // well as the frame and handles.
        waitFor(() -> ((ImageElement) sticker.content).source.cachedBitmap != null);
        Bitmap shown = render(view);
        // Each corner of the selected sticker's box, (100, 50), (300, 50), (100, 150) and (300,
        // 150), shows its own color.
        assertEquals(Color.rgb(229, 57, 53), shown.getPixel(100, 50));
        assertEquals(Color.rgb(67, 160, 71), shown.getPixel(300, 50));
        assertEquals(Color.rgb(251, 140, 0), shown.getPixel(100, 150));
        assertEquals(Color.rgb(142, 36, 170), shown.getPixel(300, 150));

        RenderState export = new RenderState(activity);
        // This state, with flags 8 and the full 400×200 size, draws the layout into a plain
        // bitmap; at the center the test then finds only the sticker's green at half alpha.
        export.flags = 8;
        export.width = 400;
        export.height = 200;
        Bitmap saved = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(saved), export, new RenderHints());
        assertEquals(127, Color.alpha(saved.getPixel(200, 100)), 2);
        // Compares only the color channels, since alpha was checked on the line above.
        assertEquals(Color.GREEN & 0xFFFFFF, saved.getPixel(200, 100) & 0xFFFFFF);
    }

    @Test
    public void touchSelectsMovesPinchesAndTurnsTheSticker() {
        Layout layout = new Layout(400, 200);
        StickerItem sticker = sticker(layout, 100, 50, 100, 50, 300, 150);
        EditView view = show(layout, 400, 200);
        render(view);

        // A tap inside the box from (100, 50) to (300, 150) selects the sticker.
        tap(view, new float[]{200, 100});
        assertSame(sticker, layout.getSelectedItem());

        // Dragging by (50, 20) moves the top-left corner from (100, 50) to (150, 70).
        drag(view, 200, 100, 250, 120);
        assertEquals(150, corner(sticker, 0, 0)[0], 1);
        assertEquals(70, corner(sticker, 0, 0)[1], 1);

        // The fingers go from 200 apart to 300 apart, a factor of 1.5, which would take the 200
        // wide sticker to 300.
        twoFingers(view, new float[]{150, 120, 350, 120}, new float[]{100, 120, 400, 120});
        // the detector starts past its span slop, so a little of the spread is not counted
        float width = corner(sticker, 100, 0)[0] - corner(sticker, 0, 0)[0];
        assertTrue("width " + width, width > 240 && width < 301);

        // The finger pair turns from horizontal to vertical at the same span of 200, a quarter
        // turn.
        twoFingers(view, new float[]{150, 120, 350, 120}, new float[]{250, 20, 250, 220});
        assertEquals(90, degrees(sticker.matrix), 2);
    }

    @Test
    public void handleTapsDeleteDuplicateAndFlipAndTheCornerScalesAndTurns() {
        Layout layout = new Layout(400, 200);
        StickerItem sticker = sticker(layout, 100, 50, 100, 50, 300, 150);
        EditView view = show(layout, 400, 200);
        render(view);
        // Selects the sticker so its corner handles respond to taps.
        tap(view, new float[]{200, 100});

        // A tap on the bottom-left corner flips the image.
        tap(view, new float[]{100, 150});
        assertTrue(((ImageElement) sticker.content).flipped);

        // Dragging the bottom-right corner from (300, 150) to (400, 200) scales and turns about
        // the center, which stays at (200, 100); the distance from center to that corner grows
        // from hypot(100, 50) to hypot(200, 100), about 223.6.
        drag(view, 300, 150, 400, 200);
        float[] center = corner(sticker, 50, 25);
        assertEquals(200, center[0], 1);
        assertEquals(100, center[1], 1);
        assertEquals(Math.hypot(200, 100), Math.hypot(center[0] - corner(sticker, 100, 50)[0], center[1] - corner(sticker, 100, 50)[1]), 2);

        // The top-right corner duplicates; the copy goes after the original, takes the selection
        // and sits at a different position.
        tap(view, corner(sticker, 100, 0));
        assertEquals(2, layout.items.size());
        StickerItem copy = (StickerItem) layout.items.get(1);
        assertSame(copy, layout.getSelectedItem());
        assertNotEquals(corner(sticker, 0, 0)[0], corner(copy, 0, 0)[0]);

        // The copy took the selection, so the original is selected again before its top-left
        // corner is tapped to delete it.
        layout.select(sticker);
        tap(view, corner(sticker, 0, 0));
        assertFalse(layout.items.contains(sticker));
    }

    @Test
    public void aTouchBesideTheStickersMovesPinchesAndTurnsTheTiledPattern() {
        Layout layout = new Layout(400, 200);
        // A 10×10 red tile used as a pattern, added before the sticker.
        PatternGestureHandler pattern = new PatternGestureHandler(new ImageElement(new ImageSource(solid(10, 10, Color.RED))));
        layout.items.add(pattern);
        StickerItem sticker = sticker(layout, 100, 50, 150, 75, 250, 125);
        EditView view = show(layout, 400, 200);
        render(view);

        // The drag starts at (50, 50), outside the sticker's box from (150, 75) to (250, 125), so
        // the pattern's transform moves by (30, 10) and the sticker stays at x 150.
        drag(view, 50, 50, 80, 60);
        float[] moved = {0, 0};
        pattern.transform.mapPoints(moved);
        assertEquals(30, moved[0], 1);
        assertEquals(10, moved[1], 1);
        assertEquals(150, corner(sticker, 0, 0)[0], 0.01);

        // Two fingers turning from a horizontal to a vertical line turn the pattern by a quarter
        // turn.
        twoFingers(view, new float[]{100, 100, 300, 100}, new float[]{200, 0, 200, 200});
        assertEquals(90, degrees(pattern.transform), 2);
    }
}
