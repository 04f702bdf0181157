/*
 * Each draw sizes the RenderState to the view, draws the Layout, then starts one background pass
 * over the items' pending Components. Every touch goes to TouchHandler's three detectors. The view
 * itself tracks two-finger turns and sends them to the item that GestureCallback last recorded.
 * Nothing is drawn or handled until layout is set.
 */
package com.draveto.module.editview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import app.bitmap.RenderHints;
import app.edit.kit.core.Component;
import app.edit.kit.core.EditItem;
import app.edit.kit.core.Layout;
import app.edit.kit.core.RenderState;
import app.touch.EditGestureListener;
import app.touch.TouchHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a Layout with the selected item's frame and handles, and edits it by touch through
 * TouchHandler.
 */
public class EditView extends View {
    /**
     * Set from outside after construction; while it is null, onDraw draws nothing and touches go
     * to View.
     */
    public Layout layout = null;
    public final RenderState renderState;
    public final GestureCallback gestureCallback;
    public final TouchHandler touchHandler;

    /**
     * Touched only on the main thread: it is set when a background pass starts and cleared in the
     * posted runnable, so at most one pass runs at once.
     */
    private boolean refreshing = false;
    /**
     * Non-null only between the second finger going down and a finger lifting.
     */
    private EditItem turningItem = null;
    private float turnStartAngle;

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderState = new RenderState(context);
        // Handles and frame are shown; flag 8, the export, is never set here.
        renderState.flags = 2 | 4;
        gestureCallback = new GestureCallback(this);
        touchHandler = new TouchHandler(context, gestureCallback);
        touchHandler.touchDetector = new GestureDetectorCompat(context, new EditGestureListener(touchHandler));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout == null) {
            return;
        }
        // Read on every draw so the page refits after the view changes size.
        renderState.width = getWidth();
        renderState.height = getHeight();
        layout.draw(canvas, renderState, new RenderHints());
        refreshItems();
    }

    /**
     * Runs the items' pending children off the main thread, then redraws when that left fewer
     * pending; a picture that still can't be loaded waits for the next redraw.
     */
    private void refreshItems() {
        if (refreshing) {
            return;
        }
        List<Component> children = pendingChildren();
        // When nothing is pending there is no background pass and no further redraw from here.
        if (children.isEmpty()) {
            return;
        }
        refreshing = true;
        Context context = getContext().getApplicationContext();
        AsyncTask.execute(() -> {
            for (Component child : children) {
                child.refresh(context);
            }
            // Posted back so that the flag reset and invalidate run on the main thread.
            post(() -> {
                refreshing = false;
                // Redraw only if the pass cleared something: invalidating when nothing changed
                // would draw, find the same children, and loop without end.
                if (pendingChildren().size() < children.size()) {
                    invalidate();
                }
            });
        });
    }

    private List<Component> pendingChildren() {
        List<Component> children = new ArrayList<>();
        for (EditItem item : layout.items) {
            children.addAll(item.getChildren());
        }
        return children;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layout == null) {
            return super.onTouchEvent(event);
        }
        // Every detector sees every event, and the turn is tracked here alongside them.
        touchHandler.gestureDetector.onTouchEvent(event);
        touchHandler.scaleDetector.onTouchEvent(event);
        touchHandler.touchDetector.onTouchEvent(event);
        trackTurn(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Reports a two-finger turn to the touched item: onStart when the second finger goes down,
     * onRotate with the degrees turned since then (counter-clockwise positive), onEnd when a finger
     * goes up.
     */
    private void trackTurn(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a turn, and only when the current touch recorded
                // an item; a third finger neither restarts the turn nor changes the item.
                if (event.getPointerCount() == 2 && gestureCallback.selectedItem != null) {
                    turningItem = gestureCallback.selectedItem;
                    turnStartAngle = angle(event);
                    turningItem.onStart(layout, renderState);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (turningItem != null && event.getPointerCount() >= 2) {
                    // Wrapped into [-180, 180): a start of 10° and a current 40° give (10 - 40 +
                    // 540) % 360 - 180 = -30, and a start of 170° with a current -170° gives -20,
                    // not 340.
                    float degrees = (turnStartAngle - angle(event) + 540) % 360 - 180;
                    // The pivot is the midpoint of the first two pointers, in view pixels.
                    turningItem.onRotate((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2,
                            degrees, layout, renderState);
                    invalidate();
                }
                break;
            // Lifting any finger ends the turn, even when two fingers remain down.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (turningItem != null) {
                    turningItem.onEnd(layout, renderState);
                    turningItem = null;
                }
                break;
            default:
                break;
        }
    }

    private static float angle(MotionEvent event) {
        // atan2 of the second pointer minus the first, in degrees within (-180, 180]; screen y
        // grows downward, so a clockwise turn raises the angle.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /**
     * What TouchHandler edits: this view and the item that the current touch went to.
     */
    public static class GestureCallback implements TouchHandler.EditCallback {
        public final EditView editView;
        /**
         * Read by trackTurn to choose which item a two-finger turn goes to.
         */
        public EditItem selectedItem = null;

        public GestureCallback(EditView editView) {
            this.editView = editView;
        }
    }
}
