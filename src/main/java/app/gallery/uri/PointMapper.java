/*
 * Maps points through the inverse of a held matrix, recomputed on each call; the matrix is kept by
 * reference, so later changes to it take effect.
 */
package app.gallery.uri;

import android.graphics.Matrix;
import android.graphics.PointF;

public class PointMapper {
  public final Matrix matrix;

  public PointF mapPoint(float x, float y) {
    Matrix inverse = new Matrix();
    matrix.invert(inverse);
    float[] point = new float[2];
    inverse.mapPoints(point, new float[] {x, y});
    return new PointF(point[0], point[1]);
  }


  public PointMapper(Matrix matrix) {
    this.matrix = matrix;
  }
}
