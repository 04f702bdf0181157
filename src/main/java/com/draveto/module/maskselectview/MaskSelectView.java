/*
 * Lets the user paint freehand strokes over a zoomable image and export them as an alpha mask the
 * size of the image. Touch handling records each stroke as points in source (image) coordinates
 * with a width in image pixels, so strokes stay fixed to the image while it pans and zooms. onDraw
 * maps those points back to view coordinates and strokes them, clipped to the image. getMaskBitmap
 * replays the same points unmapped onto a bitmap of the source size. Finished strokes sit on a
 * stack and the stroke being drawn sits in its own field; both drawing paths share one Paint and
 * one Path.
 */
package com.draveto.module.maskselectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.gallery.path.PointPath;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.Stack;

public class MaskSelectView extends SubsamplingScaleImageView implements View.OnTouchListener {
    public final Paint paint = new Paint();

    /**
     * In view pixels. At touch-down it is divided by the current scale to give a width in image
     * pixels, so 50 at scale 2 becomes 25.
     */
    public float brushSize = 50;

    public PointPath currentPath = null;
    /**
     * Strokes in the order they were finished. A stroke is pushed only when its lift point maps
     * into the image.
     */
    public final Stack<PointPath> selectedPaths = new Stack<>();
    
    /**
     * Emptied at every new touch-down.
     */
    public final Stack<PointPath> redoPaths = new Stack<>();
    
    /**
     * Reused by every drawSelection call and reset at its start, so it only ever holds one stroke.
     */
    public final Path maskPath = new Path();
    /**
     * Previous point of the stroke being traced. It serves as the control point of the next curve
     * segment.
     */
    public PointF lastPoint = new PointF();
    
    /**
     * View position of the last point added to the stroke. Moves are measured from here, not from
     * the touch-down.
     */
    public Float lastX = 0f;
    public Float lastY = 0f;

    public MaskSelectView(Context context, AttributeSet attr) {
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
        // The save/restore pair confines the clip to the selection drawing.
        canvas.save();

        // Keeps wide strokes near the border from spilling outside the image.
        canvas.clipRect(getValidRect());
        for (PointPath path : selectedPaths) {
            drawSelection(canvas, path, 0);
        }

        // The stroke still in progress is drawn last, on top of the finished ones.
        if (currentPath != null) {
            drawSelection(canvas, currentPath, 0);
        }

        canvas.restore();
    }

    // type 0 maps the stored source points to view coordinates, type 1 draws them unchanged
    public final void drawSelection(Canvas canvas, PointPath path, int type) {
        maskPath.reset();
        // Smoothing: each later point closes a quadratic curve that ends halfway between it and
        // the previous point, with the previous point as control. Points (0,0),(10,0),(10,10) give
        // moveTo(0,0), quadTo(0,0,5,0), quadTo(10,0,10,5). The curve stops halfway to the final
        // point.
        for (int i = 0; i < path.points.size(); i++) {
            PointF point = null;
            switch (type) {
                case 0:
                    point = sourceToViewCoord(path.points.get(i));
                    break;
                case 1:
                    point = path.points.get(i);
                    break;
                default:
                    break;
            }
            // sourceToViewCoord can return null; such points are skipped.
            if (point == null) {
                continue;
            }
            if (i == 0) {
                maskPath.moveTo(point.x, point.y);
            } else {
                maskPath.quadTo(lastPoint.x, lastPoint.y, (point.x + lastPoint.x) / 2, (point.y + lastPoint.y) / 2);
            }
            lastPoint = point;
        }

        // path.width is in image pixels: on screen it follows the current zoom (a path.width of 25
        // at scale 2 strokes 50 pixels wide), in the image-sized mask it is taken as it is.
        paint.setStrokeWidth(type == 0 ? getScale() * path.width : path.width);
        canvas.drawPath(maskPath, paint);
    }

    public final void initPaint() {
        setPanLimit(3);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.RED);

        // The listener's onTouch returns false, so every event still reaches onTouchEvent below.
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
        // ALPHA_8 keeps only coverage, so the red colour is reduced to alpha. Painted pixels
        // become opaque and the rest stay at zero. Because the bitmap has the source size, points
        // drawn unmapped land on their image pixels.
        Bitmap bitmap = Bitmap.createBitmap(getSWidth(), getSHeight(), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        for (PointPath path : selectedPaths) {
            drawSelection(canvas, path, 1);
        }

        // A stroke still being drawn is included in the mask as well.
        if (currentPath != null) {
            drawSelection(canvas, currentPath, 1);
        }
        return bitmap;
    }

    public void setBrushSize(float size) {
        this.brushSize = size;
    }

    /**
     * Returns the live stack, so changes made by the caller change what is drawn and exported.
     */
    public Stack<PointPath> getSelectedPaths() {
        return selectedPaths;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pointer count decides between brushing (one finger) and the base class's pinch or
        // pan (more fingers).
        int pointer = event.getPointerCount();
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                redoPaths.clear();
                lastX = event.getX();
                lastY = event.getY();
                // A touch-down that maps outside the image starts no stroke, and the moves that
                // follow add nothing.
                PointF point = viewToSourceCoord(lastX, lastY);
                if (point != null) {
                    currentPath = new PointPath(brushSize / getScale());
                    currentPath.points.add(point);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointer == 1) {
                    if (currentPath != null) {
                        float dx = Math.abs(event.getX() - lastX);
                        float dy = Math.abs(event.getY() - lastY);
                        // A move of 3 px on both axes is dropped. A move of 4 px on either axis
                        // adds a point.
                        if (dx >= 4 || dy >= 4) {
                            point = viewToSourceCoord(event.getX(), event.getY());
                            if (point != null) {
                                currentPath.points.add(point);
                                // lastX and lastY are updated only when a point is added, so small
                                // moves build up until they cross the threshold.
                                lastX = event.getX();
                                lastY = event.getY();
                                invalidate();
                            }
                        }
                    }
                    // single-finger moves are consumed by the brush
                    return true;
                } else {
                    // A second finger cancels the unfinished stroke; it is discarded, not pushed.
                    currentPath = null;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (currentPath != null) {
                    // The lift point is appended so the stroke reaches the place where the finger
                    // left. If that point maps to null, the whole stroke is dropped.
                    point = viewToSourceCoord(event.getX(), event.getY());
                    if (point != null) {
                        currentPath.points.add(point);
                        selectedPaths.push(currentPath);
                        invalidate();
                    }
                    currentPath = null;
                }
                break;
            default:
                break;
        }

        // Every event except single-finger moves also reaches the base class, which handles
        // zooming and panning.
        return super.onTouchEvent(event);
    }
}
