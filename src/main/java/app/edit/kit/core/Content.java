/*
 * An abstract picture that an item places and transforms. It offers a fixed size, a flagged draw
 * whose return code says whether a sharper pass is still owed, a copy, and overlay work as
 * Components.
 */
package app.edit.kit.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

/**
 * What an item shows, in its own coordinates from (0,0) to (getWidth, getHeight).
 */
public abstract class Content {
    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Flag 2 allows a sharper picture to be loaded on the spot. Returns 2 when nothing was drawn, 1
     * when drawn below the needed resolution, 0 otherwise.
     */
    public abstract int draw(Canvas canvas, Paint paint, int flags, Context context);

    /**
     * EditorFragment builds a tiling from what this returns for the selected sticker's content.
     */
    public abstract Content copy();

    public abstract List<Component> getOverlays();

    /**
     * Opacity in percent, for content that paints with its own paint; other content takes it from
     * the paint passed to draw.
     */
    public void setAlpha(int alpha) {
    }
}
