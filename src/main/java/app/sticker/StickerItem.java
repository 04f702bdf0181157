/*
 * Puts one Content on the layout through its own matrix, which maps content coordinates into
 * layout space, while the layout's matrix maps layout space to the screen. hitTest and hitHandle
 * map the content's corners to the screen and set the state field, and onMove, onRotate, onScale
 * and onButtonClick then pick their work from that field through StickerState.toCase. Gestures
 * change the matrix with post-operations in layout space. The rotation and scale fields keep
 * running totals, which setRotation, setScale and onRotate use to turn absolute values into
 * deltas. The handles bitmask decides which corner handles are drawn and can be hit.
 */
package app.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import app.edit.kit.core.Component;
import app.edit.kit.core.Content;
import app.edit.kit.core.EditItem;
import app.edit.kit.core.Layout;
import app.edit.kit.core.RenderState;
import app.bitmap.RenderHints;
import app.element.image.ImageElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StickerItem extends EditItem {
	public Content content;
	/**
	 * Maps content coordinates (0..width, 0..height) into layout space; draw and the hit tests put
	 * the layout's matrix after it.
	 */
	public Matrix matrix = new Matrix();
	/**
	 * The size as a multiple of the size the item was placed at; setScale(v) makes it v.
	 */
	public float scale = 1f;
	/**
	 * Running rotation in degrees. The matrix is turned by the negative of each change, and
	 * onStart resets this to zero at the start of a gesture.
	 */
	public float rotation = 0f;
    /**
     * Starts at 1. hitHandle sets 2, 3, 4 or 5 for the handle touched, and hitTest sets 6 inside
     * the content or 1 outside it.
     */
    public int state = 1;
    /**
     * Bitmask of the shown handles: 2 top-left, 4 bottom-right, 8 top-right, 0x10 bottom-left; the
     * default 30 sets all four.
     */
    public int handles = 30;
	
	@Override
	public List<Component> getChildren() {
		// Wrapping the overlays in a new ArrayList means callers can add or remove entries without
		// touching the list getOverlays returns.
		return new ArrayList<>(this.content.getOverlays());
	}
	
	public StickerItem(Content content) {
		this.content = content;
	}
	
	/**
	 * Replaces the whole matrix so that the content fits centered in the given rectangle with its
	 * aspect ratio kept. For example, 100x50 content in (0,0,200,200) is scaled by 2 and moved
	 * down 50.
	 */
	public void fitToBounds(int l, int t, float r, float b) {
		this.matrix.setRectToRect(
			new RectF(0, 0, this.content.getWidth(), this.content.getHeight()),
			new RectF(l, t, r, b),
			Matrix.ScaleToFit.CENTER
		);
	}
	
	@Override
	public void onResize(float fromWidth, float fromHeight, float toWidth, float toHeight) {
		// Moves the content from where it fits in the first size to where it fits in the second
		final Matrix fromFit = new Matrix();
		fromFit.setRectToRect(
			new RectF(0, 0, this.content.getWidth(), this.content.getHeight()),
			new RectF(0, 0, fromWidth, fromHeight),
			Matrix.ScaleToFit.CENTER
		);
		
		final Matrix toFit = new Matrix();
		toFit.setRectToRect(
			new RectF(0, 0, this.content.getWidth(), this.content.getHeight()),
			new RectF(0, 0, toWidth, toHeight),
			Matrix.ScaleToFit.CENTER
		);
		
		// Worked example: 100x50 content fits at (0,50)-(200,150) in 200x200 and at
		// (0,100)-(400,300) in 400x400, so the transition scales by 2 and shifts; postConcat
		// applies it in layout space after the existing placement.
		final Matrix transition = new Matrix();
		final RectF content_bounds = new RectF(0, 0, this.content.getWidth(), this.content.getHeight());
		final RectF from_bounds = new RectF();
		fromFit.mapRect(from_bounds, content_bounds);
		final RectF to_bounds = new RectF();
		toFit.mapRect(to_bounds, content_bounds);
		transition.setRectToRect(from_bounds, to_bounds, Matrix.ScaleToFit.CENTER);
		
		this.matrix.postConcat(transition);
	}
	
	@Override
	public void draw(Canvas canvas, Layout layout, RenderState state, RenderHints hints) {
		// The layout matrix is concatenated first and the item matrix second, so content
		// coordinates pass through the item matrix into layout space and then onto the screen.
		canvas.save();
		canvas.concat(layout.getMatrix(state));
		canvas.concat(this.matrix);
		
		int flags = 0;
		if (state.hasFlag(8)) {
			flags |= 2;
		}
		
		final Paint paint = (this.content instanceof ImageElement ? state.bitmapPaint : state.paint);
		// Opacity is a percentage turned into integer alpha; 50 gives 255*50/100 = 127. The alpha
		// is reset to 255 afterwards because the paint comes from the shared render state.
		paint.setAlpha(255 * this.opacity / 100);
		
		this.content.draw(canvas, paint, flags, state.getContext());
		
		paint.setAlpha(255);
		
		canvas.restore();
	}
	
	@Override
	public void drawHandles(Canvas canvas, Layout layout, RenderState state, RenderHints hints) {
		// Content-to-screen matrix: the item matrix is applied first, then the layout matrix, so
		// the four mapped corners are screen positions.
		Matrix matrix = new Matrix();
		{
			matrix.postConcat(this.matrix);
			matrix.postConcat(layout.getMatrix(state));
		}
		
		float[] pts;
		
		pts = new float[]{0, 0};
		matrix.mapPoints(pts, new float[]{0, 0});
		PointF top_left = new PointF(pts[0], pts[1]);
		
		pts = new float[2];
		matrix.mapPoints(pts, new float[]{this.content.getWidth(), 0});
		PointF top_right = new PointF(pts[0], pts[1]);
		
		pts = new float[2];
		matrix.mapPoints(pts, new float[]{this.content.getWidth(), this.content.getHeight()});
		PointF bottom_right = new PointF(pts[0], pts[1]);
		
		pts = new float[2];
		matrix.mapPoints(pts, new float[]{0, this.content.getHeight()});
		PointF bottom_left = new PointF(pts[0], pts[1]);
		
		boolean show_frame = (state.flags & 4) != 0;
			
		if (show_frame) {
			canvas.drawLine(top_left.x, top_left.y, top_right.x, top_right.y, state.framePaint);
			canvas.drawLine(top_right.x, top_right.y, bottom_right.x, bottom_right.y, state.framePaint);
			canvas.drawLine(bottom_right.x, bottom_right.y, bottom_left.x, bottom_left.y, state.framePaint);
			canvas.drawLine(bottom_left.x, bottom_left.y, top_left.x, top_left.y, state.framePaint);
		}
		
		boolean show_handles = (state.flags & 2) != 0;
		if (show_handles) {
			if (((this.handles & 2) != 0)) {
				// Each handle icon is centered on its corner by subtracting half its size.
				canvas.drawBitmap(state.topLeftHandle,
					top_left.x - state.topLeftHandle.getWidth() / 2f,
					top_left.y - state.topLeftHandle.getHeight() / 2f,
					state.bitmapPaint);
			}
			
			if (((this.handles & 8) != 0)) {
				canvas.drawBitmap(state.topRightHandle,
					top_right.x - state.topRightHandle.getWidth() / 2f,
					top_right.y - state.topRightHandle.getHeight() / 2f,
					state.bitmapPaint);
			}
			
			if (((this.handles & 0x10) != 0)) {
				Bitmap icon = (this.content instanceof ImageElement ? state.imageOptionsHandle : state.optionsHandle);
				canvas.drawBitmap(icon,
					bottom_left.x - icon.getWidth() / 2f,
					bottom_left.y - icon.getHeight() / 2f,
					state.bitmapPaint);
			}
			
			if (((this.handles & 4) != 0)) {
				canvas.drawBitmap(state.bottomRightHandle,
					bottom_right.x - state.bottomRightHandle.getWidth() / 2f,
					bottom_right.y - state.bottomRightHandle.getHeight() / 2f,
					state.bitmapPaint);
			}
		}
	}
	
	@Override
	public boolean hitHandle(float x, float y, Layout layout, RenderState state) {
		// Corners are computed the same way as in drawHandles, so the touch areas line up with the
		// drawn icons.
		Matrix matrix = new Matrix();
		matrix.postConcat(this.matrix);
		matrix.postConcat(layout.getMatrix(state));
		
		float[] pts;
		
		pts = new float[2];
		matrix.mapPoints(pts, new float[]{0, 0});
		PointF top_left = new PointF(pts[0], pts[1]);
		
		pts = new float[2];
		matrix.mapPoints(pts, new float[]{this.content.getWidth(), 0});
		PointF top_right = new PointF(pts[0], pts[1]);
		
		pts = new float[2];
		matrix.mapPoints(pts, new float[]{this.content.getWidth(), this.content.getHeight()});
		PointF bottom_right = new PointF(pts[0], pts[1]);
		
		pts = new float[2];
		matrix.mapPoints(pts, new float[]{0, this.content.getHeight()});
		PointF bottom_left = new PointF(pts[0], pts[1]);
		
		final boolean show_handles = (state.flags & 2) != 0;
		// When handles are hidden, the method returns before state is touched, so the previous
		// state stays.
		if (!show_handles) {
			return false;
		}
		
		// The touch area of a handle is twice the size of its icon
		if (((this.handles & 2) != 0)) {
			// Handles are checked in order top-left, top-right, bottom-left, bottom-right, and the
			// first match wins where areas overlap. A 40px icon gives an 80x80 area spanning the
			// corner ±40.
			RectF rect = new RectF(
				top_left.x - state.topLeftHandle.getWidth(),
				top_left.y - state.topLeftHandle.getHeight(),
				top_left.x + state.topLeftHandle.getWidth(),
				top_left.y + state.topLeftHandle.getHeight()
			);
			if (rect.contains(x, y)) {
				this.state = 2;
				return true;
			}
		}
		
		if (((this.handles & 8) != 0)) {
			RectF rect = new RectF(
				top_right.x - state.topRightHandle.getWidth(),
				top_right.y - state.topRightHandle.getHeight(),
				top_right.x + state.topRightHandle.getWidth(),
				top_right.y + state.topRightHandle.getHeight()
			);
			if (rect.contains(x, y)) {
				this.state = 4;
				return true;
			}
		}
		
		if (((this.handles & 0x10) != 0)) {
			Bitmap icon = (this.content instanceof ImageElement ? state.imageOptionsHandle : state.optionsHandle);
			RectF rect = new RectF(
				bottom_left.x - icon.getWidth(),
				bottom_left.y - icon.getHeight(),
				bottom_left.x + icon.getWidth(),
				bottom_left.y + icon.getHeight()
			);
			if (rect.contains(x, y)) {
				this.state = 5;
				return true;
			}
		}
		
		if (((this.handles & 4) != 0)) {
			RectF rect = new RectF(
				bottom_right.x - state.bottomRightHandle.getWidth(),
				bottom_right.y - state.bottomRightHandle.getHeight(),
				bottom_right.x + state.bottomRightHandle.getWidth(),
				bottom_right.y + state.bottomRightHandle.getHeight()
			);
			if (rect.contains(x, y)) {
				this.state = 3;
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean hitTest(float x, float y, Layout layout, RenderState state) {
		// The content rectangle mapped to the screen can be rotated or skewed, so a Path is used
		// instead of a plain RectF.
		final Path content_bounds = new Path();
		content_bounds.addRect(0, 0, this.content.getWidth(), this.content.getHeight(), Path.Direction.CW);
		
		Matrix matrix = new Matrix();
		{
			matrix.postConcat(this.matrix);
			matrix.postConcat(layout.getMatrix(state));
		}
		final Path bounds = new Path();
		{
			content_bounds.transform(matrix, bounds);
		}
		
		final RectF rect = new RectF();
		bounds.computeBounds(rect, true);
		
		final Region region = new Region();
		final Rect clip = new Rect();
		rect.roundOut(clip);
		// Region.setPath needs a clip region, so the path's bounds are rounded outward to whole
		// pixels to keep every edge pixel.
		region.setPath(bounds, new Region(clip));
		
		// The touch coordinates are truncated to int for the Region lookup, and state is written
		// whether or not the test succeeds.
		if (region.contains((int)x, (int)y)) {
			this.state = 6;
			return true;
		} else {
			this.state = 1;
			return false;
		}
	}
	
	@Override
	public boolean onMove(MotionEvent previous, MotionEvent current, float dx, float dy, Layout layout, RenderState render_state) {
		if (!this.locked) {
			layout.select(this);
		}
		
		// This is the layout-to-screen matrix only; this.matrix already works in layout space.
		final Matrix matrix = layout.getMatrix(render_state);
		switch (StickerState.toCase(this.state)) {
			case 2: {
				final float x = current.getX();
				final float y = current.getY();
				
				final PointF point_1;
				{
					final Matrix inverse = new Matrix();
					// The inverse brings the touch point from the screen into layout space, where
					// center and point_2 live.
					matrix.invert(inverse);
        			final float[] cp = new float[2];
        			inverse.mapPoints(cp, new float[]{x, y});
        			point_1 = new PointF(cp[0], cp[1]);
				}
				
				{
					final PointF point_2;
					{
						final float[] cp = new float[2];
						// point_2 is the content's bottom-right corner in layout space, the corner
						// that follows the finger.
						this.matrix.mapPoints(cp, new float[]{this.content.getWidth(), this.content.getHeight()});
						point_2 = new PointF(cp[0], cp[1]);
					}
					
					final PointF center = new PointF(
						this.content.getWidth() / 2.0f,
						this.content.getHeight() / 2.0f
					);
					
					{
						final float[] cp = new float[2];
						this.matrix.mapPoints(cp, new float[]{center.x, center.y});
						center.x = cp[0];
						center.y = cp[1];
					}
					
					// Scale and turn so that the dragged corner follows the touch point around the center
					final float ratio = (float)(distance(point_1, center) / distance(point_2, center));
					final float deltaAngle = (float)(angle(point_1, center) - angle(point_2, center));
					
					this.matrix.postScale(ratio, ratio, center.x, center.y);
					this.matrix.postRotate(deltaAngle, center.x, center.y);
					
					// Subtracted so that rotation keeps pace with the turn applied by postRotate;
					// the sign is the opposite of onRotate and setRotation, which rotate by the
					// negative delta.
					this.rotation -= deltaAngle;
				}
			} break;

			case 5: {
				final float[] values = new float[9];
				matrix.getValues(values);
				// The screen deltas are divided by the length of each layout-matrix column to get
				// layout units; with a layout scale of 2 and no skew, dx = 10 moves the item by 5.
				final float[] delta = new float[] {
					(float)(
						dx / Math.sqrt(values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y] + values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X])
					),
					(float)(
						dy / Math.sqrt(values[Matrix.MSKEW_X] * values[Matrix.MSKEW_X] + values[Matrix.MSCALE_Y] * values[Matrix.MSCALE_Y])
					)
				};
				this.matrix.postTranslate(
					delta[0],
					delta[1]
				);
			} break;

		}
		
		// Returns false on every path.
		return false;
	}
	
	@Override
	public void onStart(Layout layout, RenderState state) {
		// Starting at zero lets onRotate treat the gesture's degrees as a running total for this
		// gesture.
		this.rotation = 0;
	}

	@Override
	public void onRotate(float px, float py, float degrees, Layout layout, RenderState state) {
		final Matrix matrix = layout.getMatrix(state);
		switch (StickerState.toCase(this.state)) {
			case 5: {
				final Matrix inverse = new Matrix();
				{
					matrix.invert(inverse);
				}
				final float[] mapped = new float[2];
				{
					inverse.mapPoints(mapped, new float[]{px, py});
				}
				final PointF point = new PointF(mapped[0], mapped[1]);
				
				{
					// degrees is a total, so only the change since the last call is applied;
					// reports of 10 then 15 rotate by -10 then -5. Changes of 0.01 degrees or less
					// are skipped and stay in the total.
					final float deltaRotation = degrees - this.rotation;
					if (Math.abs(deltaRotation) > 0.01) {
						this.matrix.postRotate(-deltaRotation, point.x, point.y);
						this.rotation = degrees;
					}
				}
			} break;

		}
	}
	
	@Override
	public void onScale(float px, float py, float factor, Layout layout, RenderState state) {
		final Matrix matrix = layout.getMatrix(state);
		switch (StickerState.toCase(this.state)) {
			case 5: {
				final Matrix inverse = new Matrix();
				{
					matrix.invert(inverse);
				}
				final float[] mapped = new float[2];
				{
					// The pivot is mapped into layout space, and each call multiplies the current
					// size by factor without updating the scale field.
					inverse.mapPoints(mapped, new float[]{px, py});
				}
				final PointF point = new PointF(mapped[0], mapped[1]);
				
				this.matrix.postScale(factor, factor, point.x, point.y);
			} break;

		}
	}
	
	@Override
	public void onEnd(Layout layout, RenderState state) {
	}
	
	@Override
	public void onButtonClick(Layout layout, RenderState state) {
		switch (StickerState.toCase(this.state)) {
			case 1: {
				// Removes this item from the layout's item list.
				layout.items.remove(this);
			} break;

			case 4: {
				{
					final Content content = this.content;
					if (content instanceof ImageElement) {
						((ImageElement)content).flipped = !((ImageElement)content).flipped;
					} else {
						Objects.requireNonNull(layout);
					}
				}
			} break;

			case 5: {
				layout.select(this.locked ? null : this);
			} break;

			case 3: {
				final Matrix screenMatrix = new Matrix();
				{
					screenMatrix.postConcat(this.matrix);
					screenMatrix.postConcat(layout.getMatrix(state));
				}
				
				final float[] values = new float[9];
				screenMatrix.getValues(values);
				// Length of the first column of the content-to-screen matrix, that is, how many
				// screen pixels one content unit spans horizontally.
				final float scaleFactor = (float)(Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]));
				
				// The copy is placed 20dp away from the original, measured on screen
				int sizePixels = (int)(20.0f * Resources.getSystem().getDisplayMetrics().density + 0.5f);
				// Converts the on-screen offset into content units. With density 2 it is 40 px; at
				// a scaleFactor of 0.5 this becomes 80 units. The int casts truncate.
				sizePixels = (int)(sizePixels / scaleFactor);
				
				final StickerItem duplicate = new StickerItem(this.content.copy());
				// The target rectangle is the same size as the content, so fitToBounds gives a
				// pure translation by sizePixels.
				duplicate.fitToBounds(sizePixels, sizePixels, sizePixels + this.content.getWidth(), sizePixels + this.content.getHeight());
				
				{
					// Appending the original matrix applies the offset in content space, before
					// the original's scale and rotation, so on screen the copy sits diagonally
					// along the item's own axes.
					duplicate.matrix.postConcat(this.matrix);
					duplicate.scale = this.scale;
				}
				
				layout.items.add(duplicate);
				layout.select(duplicate);
			} break;

		}
	}
	
	/**
	 * Values below 0.1 are raised to 0.1. Each call scales by v / scale about the item's
	 * center in layout space; going from 0.5 to 0.7 scales by 1.4.
	 */
	public void setScale(float v) {
		if (v < 0.1f) {
			v = 0.1f;
		}
		
		final PointF center = new PointF(
			this.content.getWidth() / 2.0f,
			this.content.getHeight() / 2.0f
		);
		
		{
			final float[] cp = new float[2];
			this.matrix.mapPoints(cp, new float[]{center.x, center.y});
			center.x = cp[0];
			center.y = cp[1];
		}
		
		this.matrix.postScale(v / this.scale, v / this.scale, center.x, center.y);
		
		this.scale = v;
	}
	
	public void setRotation(int v) {
		final PointF center = new PointF(
			this.content.getWidth() / 2.0f,
			this.content.getHeight() / 2.0f
		);
		
		{
			final float[] cp = new float[2];
			this.matrix.mapPoints(cp, new float[]{center.x, center.y});
			center.x = cp[0];
			center.y = cp[1];
		}
		
		final float deltaRotation = v - this.rotation;
		// Turns about the item's center in layout space by the negative change; going from
		// rotation 0 to setRotation(30) rotates by -30 degrees.
		this.matrix.postRotate(-deltaRotation, center.x, center.y);
		this.rotation = v;
	}
	
	public final double distance(PointF point_1, PointF point_2) {
		final double dx = point_1.x - point_2.x;
		final double dy = point_1.y - point_2.y;
		
		// Euclidean distance, computed in double.
		return Math.sqrt(dy * dy + dx * dx);
	}

	public final double angle(PointF point_1, PointF point_2) {
		final float deltaX = point_1.x - point_2.x;
		final float deltaY = point_1.y - point_2.y;
		
		// Direction from point_2 to point_1 in degrees, from -180 to 180; a point 10 units
		// directly below (y = +10) gives 90.
		return Math.toDegrees(Math.atan2(deltaY, deltaX));
	}
}
