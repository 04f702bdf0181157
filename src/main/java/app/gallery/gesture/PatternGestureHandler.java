/*
 * Draws the source content repeated in a staggered grid that fills the parent layout. Drag, rotate
 * and pinch gestures move, turn and resize the whole grid by accumulating into transform, after
 * converting screen values into the parent's local space. draw applies the parent matrix and then
 * transform, finds the part of pattern space that covers the parent, and fits one copy of the
 * source into each cell there. setContentScale sets the cell size.
 */
package app.gallery.gesture;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.edit.kit.core.Component;
import app.edit.kit.core.Content;
import app.edit.kit.core.EditItem;
import app.edit.kit.core.Layout;
import app.edit.kit.core.RenderState;
import app.bitmap.RenderHints;
import app.element.image.ImageElement;
import app.gallery.uri.PointMapper;

import java.util.ArrayList;
import java.util.List;

public class PatternGestureHandler extends EditItem {
  public final Content source;
  public final Matrix transform = new Matrix();
  /**
   * Angle last applied in the current rotate gesture; onStart zeroes it so reported angles become
   * per-call deltas.
   */
  public float rotation = 0;

  public float tileWidth = 100;
  public float tileHeight = 100;

  public float contentWidth = 200;
  public float contentHeight = 50;

  @Override
  public void onStart(Layout parent, RenderState state) {
    this.rotation = 0;
  }

  @Override
  public boolean onMove(
      MotionEvent e1,
      MotionEvent e2,
      float dx,
      float dy,
      Layout parent,
      RenderState state) {
    Matrix matrix = parent.getMatrix(state);
    float[] values = new float[9];
    matrix.getValues(values);
    // Dividing by the length of the parent matrix's x column turns screen pixels into local units,
    // so a parent scale of 2 turns dx 10 into 5.
    float dxp = (float) (dx / Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]));
    float dyp = (float) (dy / Math.sqrt(values[Matrix.MSCALE_Y] * values[Matrix.MSCALE_Y] + values[Matrix.MSKEW_X] * values[Matrix.MSKEW_X]));
    this.transform.postTranslate(dxp, dyp);
    return true;
  }

  @Override
  public void onEnd(Layout parent, RenderState state) {
  }

  @Override
  public void onRotate(
      float px,
      float py,
      float rotation,
      Layout parent,
      RenderState state) {
    Matrix matrix = parent.getMatrix(state);
    Matrix inverse = new Matrix();
    matrix.invert(inverse);
    float[] point = new float[2];
    inverse.mapPoints(point, new float[] {
        px, py
    });
    PointF localPoint = new PointF(point[0], point[1]);
    // Only the change since the last call is applied, negated: reported angles 10 then 15 post -10
    // and then -5. Changes of 0.01 or less leave rotation unchanged, so they add up until they
    // pass the threshold.
    float difference = rotation - this.rotation;
    if (Math.abs(difference) > 0.01) {
      this.transform.postRotate(-difference, localPoint.x, localPoint.y);
      this.rotation = rotation;
    }
  }

  @Override
  public void onScale(
      float px,
      float py,
      float scale,
      Layout parent,
      RenderState state) {
    Matrix matrix = parent.getMatrix(state);
    Matrix inverse = new Matrix();
    matrix.invert(inverse);
    float[] point = new float[2];
    inverse.mapPoints(point, new float[] {
        px, py
    });
    PointF localPoint = new PointF(point[0], point[1]);
    // Each call's factor multiplies into transform, so successive factors compound.
    this.transform.postScale(scale, scale, localPoint.x, localPoint.y);
  }

  @Override
  public List<Component> getChildren() {
    return new ArrayList<>(this.source.getOverlays());
  }

  public void resetRotation(int degrees, Layout parent) {
    this.transform.reset();
    this.transform.postRotate(-degrees, parent.width / 2.0f, parent.height / 2.0f);
  }

  public void setContentScale(float scaleFactor, Layout parent) {
    Matrix transform = new Matrix();
    // Fits the source into the parent bounds keeping its aspect, then scales about the centre. A
    // 400x200 source in 200x200 bounds fits to 200x100, and scaleFactor 0.5 gives a 100x50 cell.
    transform.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()), parent.getBounds(), Matrix.ScaleToFit.CENTER);
    transform.postScale(scaleFactor, scaleFactor, parent.width / 2.0f, parent.height / 2.0f);
    RectF originalRect = new RectF(0, 0, source.getWidth(), source.getHeight());
    RectF transformedRect = new RectF();
    transform.mapRect(transformedRect, originalRect);
    contentWidth = transformedRect.right - transformedRect.left;
    contentHeight = transformedRect.bottom - transformedRect.top;

  }

  public PatternGestureHandler(
      Content source) {
    this.source = source;
  }

  public final float minOf(float e1, float e2, float e3, float e4) {
    if (e2 < e1) {
      e1 = e2;
    }
    if (e3 < e1) {
      e1 = e3;
    }
    if (e4 < e1) {
      e1 = e4;
    }
    return e1;
  }

  public final float maxOf(float e1, float e2, float e3, float e4) {
    if (e2 > e1) {
      e1 = e2;
    }
    if (e3 > e1) {
      e1 = e3;
    }
    if (e4 > e1) {
      e1 = e4;
    }
    return e1;
  }

  public void setOpacity(int alpha) {
    this.opacity = alpha;
    this.source.setAlpha(alpha);
  }

  @Override
  public void draw(
      Canvas canvas,
      Layout parent,
      RenderState state,
      RenderHints hints) {
    canvas.save();
    canvas.concat(parent.getMatrix(state));
    canvas.concat(this.transform);
    int flags = state.hasFlag(8) ? 2 : 0;
    Paint paint = (source instanceof ImageElement) ? state.bitmapPaint : state.paint;
    // opacity is read as a percent: 50 gives 50*255/100 = 127. The paint belongs to the shared
    // render state, so its alpha is set back to 255 at the end.
    paint.setAlpha(this.opacity * 255 / 100);

    // Mapping through the inverse of transform puts the parent's corners in pattern space; their
    // bounding box is the area the grid must cover.
    PointMapper transformer = new PointMapper(this.transform);
    PointF tlp = transformer.mapPoint(0.0f, 0.0f);
    PointF trp = transformer.mapPoint(parent.width, 0.0f);
    PointF blp = transformer.mapPoint(0.0f, parent.height);
    PointF brp = transformer.mapPoint(parent.width, parent.height);

    float minx = minOf(tlp.x, trp.x, blp.x, brp.x);
    float maxx = maxOf(tlp.x, trp.x, blp.x, brp.x);
    float miny = minOf(tlp.y, trp.y, blp.y, brp.y);
    float maxy = maxOf(tlp.y, trp.y, blp.y, brp.y);

    float rowHeight = tileHeight + contentHeight;
    // With contentWidth 200 and tileWidth 100 a column is 300. minx -450 snaps toward zero to
    // -300, and one column back gives sx -600.
    float columnWidth = contentWidth + tileWidth;

    // Start one tile before the visible area; rows are aligned to pairs so the offset pattern stays stable
    float sx = (float) ((Math.floor(Math.abs(minx) / (contentWidth + tileWidth))
        * (contentWidth + tileWidth))
        * Math.signum(minx)) - (tileWidth + contentWidth);
    // Snapping to two row heights keeps the first row at offset 0: rowHeight 150 and miny 200 give
    // 0 - 300 = -300.
    float sy = (float) ((Math.floor(Math.abs(miny) / ((contentHeight + tileHeight) * 2.0f))
        * ((contentHeight + tileHeight) * 2.0f))
        * Math.signum(miny)) - ((contentHeight + tileHeight) * 2.0f);
    float rowOffset = 0;
    Matrix pointTransform = new Matrix();
    // rowOffset flips between 0 and tileWidth after each row, shifting every second row right.
    for (float y = sy; y < maxy; y += rowHeight, rowOffset = (rowOffset == 0) ? tileWidth : 0) {
      for (float x = sx + rowOffset; x < maxx; x += columnWidth) {
        pointTransform.reset();
        // The source is centred in its cell with its aspect kept, so a mismatched shape leaves
        // margins.
        pointTransform.setRectToRect(
            new RectF(0, 0, source.getWidth(), source.getHeight()),
            new RectF(x,y,x+contentWidth,y+contentHeight),
            Matrix.ScaleToFit.CENTER
        );
        canvas.save();
        canvas.concat(pointTransform);
        source.draw(canvas, paint, flags, state.getContext());
        canvas.restore();
      }
    }
    paint.setAlpha(255);
    canvas.restore();
  }
}
