/*
 * Holds the target size and flags that items read while drawing, plus paints and handle bitmaps
 * that are created once in the constructor and shared by every item drawn with this state.
 */
package app.edit.kit.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;

import com.fansapk.shuiyin.R;

/**
 * Target size, flags and shared paints of one drawing. Flags: 2 shows handles, 4 shows the frame,
 * 8 is a full-resolution export.
 */
public class RenderState {
    /**
     * A bit set: EditView sets 2 | 4 = 6, so hasFlag(2) and hasFlag(4) are true and hasFlag(8) is
     * false.
     */
    public int flags = 0;
    /**
     * In view pixels, set by the view before every draw; Layout fits the page into this size.
     */
    public int width;
    public int height;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also filters bitmaps, so scaled pictures are smoothed.
     */
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Bitmap topLeftHandle;
    public final Bitmap topRightHandle;
    public final Bitmap bottomRightHandle;
    public final Bitmap optionsHandle;
    public final Bitmap imageOptionsHandle;

    private final Context context;

    public RenderState(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        // Decoded once here and reused on every draw rather than loaded per frame.
        topLeftHandle = BitmapFactory.decodeResource(resources, R.drawable.handle_delete);
        topRightHandle = BitmapFactory.decodeResource(resources, R.drawable.handle_duplicate);
        bottomRightHandle = BitmapFactory.decodeResource(resources, R.drawable.handle_scale);
        optionsHandle = BitmapFactory.decodeResource(resources, R.drawable.handle_options);
        imageOptionsHandle = BitmapFactory.decodeResource(resources, R.drawable.handle_flip);
        // A 2-pixel white outline, stroked rather than filled.
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.WHITE);
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public Context getContext() {
        return context;
    }
}
