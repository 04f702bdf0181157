/*
 * Holds an ordered list of points together with one width for the whole path.
 */
package app.gallery.path;

import android.graphics.PointF;

import java.util.ArrayList;

public class PointPath {
  public ArrayList<PointF> points = new ArrayList<>();
  public float width;

  public PointPath(float width) {
    this.width = width;
  }
}
