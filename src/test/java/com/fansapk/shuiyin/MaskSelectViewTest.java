/*
 * Shows an 800 x 400 white bitmap in a 400 x 200 view, a scale of 0.5, and feeds it made touch
 * events, so every view coordinate becomes twice its value in image space. The brush test checks
 * that one drag becomes one stored path in image coordinates and an alpha-only mask of image size,
 * that a new touch empties the redo stack, and that a stroke joined by a second finger is not
 * kept. The rectangle test checks that a drag fills its image rectangle in the mask.
 */
package com.fansapk.shuiyin;

import static com.fansapk.shuiyin.TestSupport.event;
import static com.fansapk.shuiyin.TestSupport.render;
import static com.fansapk.shuiyin.TestSupport.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.gallery.path.PointPath;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.draveto.module.maskselectview.MaskSelectView;
import com.draveto.module.maskselectview.RectSelectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Brush and rectangle selection over an 800 x 400 image shown at half size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskSelectViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sets the image, attaches the view at 400 x 200, lets layout run and draws once, then checks
     * the image is ready before any touch is sent.
     */
    private <T extends SubsamplingScaleImageView> T show(T view) {
        view.setImage(ImageSource.bitmap(solid(800, 400, Color.WHITE)));
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(400, 200));
        activity.setContentView(root);
        TestSupport.idle();
        render(view);
        assertTrue(view.isReady());
        return view;
    }

    /** A one-finger drag along y = 100 from x0 to x1, in steps of 10. */
    private static void drag(View view, float x0, float x1) {
        // All events of one drag share this down time, as one gesture needs.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x0, 100));
        // Moves go in 10-pixel steps and reach x1 only when x1 - x0 is a multiple of 10; the up is
        // always at x1.
        for (float x = x0 + 10; x <= x1; x += 10) {
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x, 100));
        }
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x1, 100));
    }

    @Test
    public void aBrushStrokeBecomesAMaskAndASecondFingerCancelsIt() {
        MaskSelectView view = show(new MaskSelectView(activity, null));
        drag(view, 50, 350);
        assertEquals(1, view.getSelectedPaths().size());
        for (PointF point : view.getSelectedPaths().peek().points) {
            // View y 100 becomes image y 200 for every point, and the first point's view x 50
            // becomes image x 100.
            assertEquals(200, point.y, 0.5);
        }
        assertEquals(100, view.getSelectedPaths().peek().points.get(0).x, 0.5);
        Bitmap mask = view.getMaskBitmap();
        assertEquals(Bitmap.Config.ALPHA_8, mask.getConfig());
        // The mask is at image size, 800 wide, not the view's 400.
        assertEquals(800, mask.getWidth());
        // a 50 px brush at scale 0.5 is 100 image px wide
        assertEquals(255, Color.alpha(mask.getPixel(400, 160)));
        // The stroke runs along image y 200: y 160 is 40 px off the line, inside half the 100 px
        // width, and y 140 is 60 px off, outside.
        assertEquals(0, Color.alpha(mask.getPixel(400, 140)));

        // A path pushed on the redo stack shows that the next touch down clears it.
        view.redoPaths.push(new PointPath(10));
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 50, 150));
        assertTrue(view.redoPaths.isEmpty());
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 80, 150));
        // The second pointer joins with index 1 shifted into the action; the stroke begun by the
        // first finger is then not kept, so only the earlier path remains.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 150, 200, 150));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 90, 150, 210, 150));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 150, 210, 150));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 90, 150));
        assertEquals(1, view.getSelectedPaths().size());
    }

    @Test
    public void aDraggedRectangleBecomesAFilledMask() {
        RectSelectView view = show(new RectSelectView(activity, null));
        view.dispatchTouchEvent(event(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 50));
        view.dispatchTouchEvent(event(SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 200, 150));
        // The drag end at view x 200 is stored as image x 400.
        assertEquals(400, view.currentRect.end.x, 0.5);
        view.dispatchTouchEvent(event(SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 150));
        assertEquals(1, view.getSelectedPaths().size());
        Bitmap mask = view.getMaskBitmap();
        // The rectangle spans image (200, 100) to (400, 300): (300, 200) lies inside and is
        // filled, while (300, 50) above it and (600, 350) beyond it stay clear.
        assertEquals(255, Color.alpha(mask.getPixel(300, 200)));
        assertEquals(0, Color.alpha(mask.getPixel(300, 50)));
        assertEquals(0, Color.alpha(mask.getPixel(600, 350)));
    }
}
