/*
 * Lets the user drag filled rectangles over a zoomable image and export them as an alpha mask the
 * size of the image. Each rectangle is a start/end pair in source coordinates. The start is set at
 * touch-down, the end is updated on moves and fixed where the finger lifts. onDraw maps both
 * corners to the view and fills them, clipped to the image. getMaskBitmap fills the unmapped
 * corners on a bitmap of the source size. Finished rectangles sit on a stack and the one being
 * dragged sits in its own field.
 */
package com.draveto.module.maskselectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.gallery.path.PointPair;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.Stack;

public class RectSelectView extends SubsamplingScaleImageView implements View.OnTouchListener {
    public final Paint paint = new Paint();

    /**
     * Holds only a start until the first qualifying move or the lift sets its end.
     */
    public PointPair currentRect = null;
    /**
     * Rectangles in the order they were finished. A rectangle is pushed only if the lift point
     * maps into the image.
     */
    public final Stack<PointPair> selectedRects = new Stack<>();

    /**
     * Emptied at every new touch-down.
     */
    public final Stack<PointPair> redoRects = new Stack<>();

    /**
     * Despite the names, these hold the last accepted move position. The 4 px threshold is
     * therefore measured from the previous update, not from the touch-down.
     */
    public Float startX = 0f;
    public Float startY = 0f;

    public RectSelectView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Selections wait until the image is ready, because the mapping and the clip rectangle
        // depend on the loaded image.
        if (!isReady()) {
            return;
        }
        canvas.save();

        // The clip keeps rectangles dragged past the border inside the image; save/restore limits
        // the clip to this drawing.
        canvas.clipRect(getValidRect());
        for (PointPair rect : selectedRects) {
            drawSelection(canvas, rect, 0);
        }

        if (currentRect != null) {
            drawSelection(canvas, currentRect, 0);
        }

        canvas.restore();
    }

    // type 0 maps the stored source points to view coordinates, type 1 draws them unchanged
    public final void drawSelection(Canvas canvas, PointPair rect, int type) {
        PointF startPoint = null;
        PointF endPoint = null;
        switch (type) {
            case 0:
                startPoint = sourceToViewCoord(rect.start);
                endPoint = sourceToViewCoord(rect.end);
                break;
            case 1:
                startPoint = rect.start;
                endPoint = rect.end;
                break;
            default:
                break;
        }
        // A corner that is missing or could not be mapped skips the rectangle entirely.
        if (startPoint == null || endPoint == null) {
            return;
        }
        // The two corners are passed as they are, in the order the drag produced them.
        canvas.drawRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
    }

    public final void initPaint() {
        setPanLimit(3);

        paint.setAntiAlias(true);
        // FILL paints the interior, so each rectangle marks a solid area of the mask.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.RED);

        // onTouch returns false, so events still reach onTouchEvent.
        setOnTouchListener(this);
    }

    /**
     * The image's rectangle in view coordinates: its source corners mapped to the view.
     */
    public RectF getValidRect() {
        PointF topLeft = sourceToViewCoord(0, 0);
        PointF bottomRight = sourceToViewCoord(getSWidth(), getSHeight());
        return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    public Bitmap getMaskBitmap() {
        // ALPHA_8 keeps only coverage. Filled areas become opaque and the rest stay at zero, at
        // image-pixel positions.
        Bitmap bitmap = Bitmap.createBitmap(getSWidth(), getSHeight(), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        for (PointPair rect : selectedRects) {
            drawSelection(canvas, rect, 1);
        }

        if (currentRect != null) {
            drawSelection(canvas, currentRect, 1);
        }
        return bitmap;
    }

    /**
     * Returns the live stack of finished rectangles, so changes made by the caller change what is
     * drawn.
     */
    public Stack<PointPair> getSelectedPaths() {
        return selectedRects;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int pointer = event.getPointerCount();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                redoRects.clear();
                startX = event.getX();
                startY = event.getY();
                // A touch-down outside the image starts no rectangle.
                PointF point = viewToSourceCoord(startX, startY);
                if (point != null) {
                    currentRect = new PointPair();
                    currentRect.start = point;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointer == 1) {
                    if (currentRect != null) {
                        float dx = Math.abs(event.getX() - startX);
                        float dy = Math.abs(event.getY() - startY);
                        // A move of 3 px on both axes is ignored. A move of 4 px on either axis
                        // moves the end corner.
                        if (dx >= 4 || dy >= 4) {
                            point = viewToSourceCoord(event.getX(), event.getY());
                            if (point != null) {
                                currentRect.end = point;
                                startX = event.getX();
                                startY = event.getY();
                                invalidate();
                            }
                        }
                    }
                    // single-finger moves are consumed by the selection
                    return true;
                } else {
                    // A second finger discards the unfinished rectangle and leaves pinch and pan
                    // to the base class.
                    currentRect = null;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (currentRect != null) {
                    point = viewToSourceCoord(event.getX(), event.getY());
                    if (point != null) {
                        // The end is where the finger lifts; for a tap with no qualifying move
                        // that is next to the start.
                        currentRect.end = point;
                        selectedRects.push(currentRect);
                        invalidate();
                    }
                    currentRect = null;
                }
                break;

        }

        // Every event except single-finger moves also reaches the base class for zooming and
        // panning.
        return super.onTouchEvent(event);
    }
}
