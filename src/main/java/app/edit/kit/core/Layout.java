/*
 * Holds the page's items and size, and fits the page into the view by a matrix rebuilt on every
 * call. Selection is a plain reference that getSelectedItem checks against items, and resize lets
 * items adapt before the size changes.
 */
package app.edit.kit.core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.bitmap.RenderHints;

import java.util.ArrayList;
import java.util.List;

/**
 * The page: items drawn in order, the last on top, in a space of width x height.
 */
public class Layout {
    public final List<EditItem> items = new ArrayList<>();
    public float width;
    public float height;
    private EditItem selectedItem = null;

    public Layout(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public RectF getBounds() {
        return new RectF(0, 0, width, height);
    }

    /**
     * Layout space fitted, centred and with its aspect ratio kept, into state.width x state.height.
     */
    public Matrix getMatrix(RenderState state) {
        Matrix matrix = new Matrix();
        // With a 1000 x 500 page in a 400 x 400 view the scale is min(0.4, 0.8) = 0.4, giving a
        // 400 x 200 page moved down 100 pixels to centre it.
        matrix.setRectToRect(getBounds(), new RectF(0, 0, state.width, state.height), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    public void select(EditItem item) {
        selectedItem = item;
    }

    /** The selected item while it is still on the page, else null. */
    public EditItem getSelectedItem() {
        // Removing the selected item from items leaves this reference set, so the contains check
        // keeps handles from being drawn for an item that is gone.
        return items.contains(selectedItem) ? selectedItem : null;
    }

    /** Items in order, clipped to the page, then the selected item's frame and handles. */
    public void draw(Canvas canvas, RenderState state, RenderHints hints) {
        RectF page = new RectF();
        getMatrix(state).mapRect(page, getBounds());
        canvas.save();
        // Only the items are clipped; handles are drawn after restore so they can reach past the
        // page edge.
        canvas.clipRect(page);
        for (EditItem item : items) {
            item.draw(canvas, this, state, hints);
        }
        canvas.restore();
        EditItem selected = getSelectedItem();
        if (selected != null) {
            selected.drawHandles(canvas, this, state, hints);
        }
    }

    public void resize(float toWidth, float toHeight) {
        for (EditItem item : items) {
            // Items are told before width and height change, so onResize receives the old size
            // from these fields.
            item.onResize(width, height, toWidth, toHeight);
        }
        width = toWidth;
        height = toHeight;
    }
}
