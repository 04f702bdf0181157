/*
 * Pairs a start point and an end point, both created at the origin.
 */
package app.gallery.path;

import android.graphics.PointF;

public class PointPair {
  public PointF start = new PointF();
  public PointF end = new PointF();
}
