/*
 * Base for everything a Layout holds. Each item must draw itself and list its pending Components,
 * while hit tests, drag, turn, scale, tap and resize hooks have no effect by default, so an item
 * takes part only in the gestures it overrides. Layout draws every item in order and then calls
 * drawHandles on the selected one. EditView calls onStart, onRotate and onEnd around a two-finger
 * turn.
 */
package app.edit.kit.core;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.bitmap.RenderHints;

import java.util.List;

/**
 * An item of a Layout. Touch coordinates are view pixels; the layout's matrix maps layout space to
 * them.
 */
public abstract class EditItem {
    /** Percent, 0-100. */
    public int opacity = 100;
    public boolean locked = false;

    public abstract void draw(Canvas canvas, Layout layout, RenderState state, RenderHints hints);

    /** Frame and handles of the selected item. */
    public void drawHandles(Canvas canvas, Layout layout, RenderState state, RenderHints hints) {
    }

    /**
     * The default claims no handle, so an item that does not override this never takes a handle
     * touch.
     */
    public boolean hitHandle(float x, float y, Layout layout, RenderState state) {
        return false;
    }

    /** By default an item covers the whole page. */
    public boolean hitTest(float x, float y, Layout layout, RenderState state) {
        // Maps the layout bounds through the layout matrix into view pixels, so a touch in the
        // margin around the fitted page misses.
        RectF page = new RectF();
        layout.getMatrix(state).mapRect(page, layout.getBounds());
        return page.contains(x, y);
    }

    public boolean onMove(MotionEvent previous, MotionEvent current, float dx, float dy, Layout layout, RenderState state) {
        return false;
    }

    /** A two-finger turn begins; onRotate then gets the degrees turned since this call. */
    public void onStart(Layout layout, RenderState state) {
    }

    public void onRotate(float px, float py, float degrees, Layout layout, RenderState state) {
    }

    public void onScale(float px, float py, float factor, Layout layout, RenderState state) {
    }

    public void onEnd(Layout layout, RenderState state) {
    }

    /** A tap on the item or on the handle that hitHandle recorded. */
    public void onButtonClick(Layout layout, RenderState state) {
    }

    /** The layout changes size from (fromWidth, fromHeight) to (toWidth, toHeight). */
    public void onResize(float fromWidth, float fromHeight, float toWidth, float toHeight) {
    }

    /**
     * EditView totals these lists over all items before and after running them, and redraws only
     * if the total fell.
     */
    public abstract List<Component> getChildren();
}
