/*
 * Turns touch gestures into edits on the selected item of an EditView's layout. Every handler that
 * uses host casts it to EditView.GestureCallback and keeps the selection in its selectedItem.
 * onDown picks that item; later scroll, scale and confirmed single-tap events act on it and then
 * invalidate the view for a redraw. Events reach these handlers through gestureDetector and
 * scaleDetector, both built with this object as listener.
 */
package app.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.view.GestureDetectorCompat;

import app.edit.kit.core.EditItem;
import app.edit.kit.core.Layout;
import app.edit.kit.core.RenderState;
import app.edit.kit.util.UriLoader;

import com.draveto.module.editview.EditView;

import java.util.Iterator;

/**
 * 用来处理手势，并根据该手势更新显示内容
 */
public class TouchHandler implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener, Transform.TransformOwner {

    /**
     * Must be an EditView.GestureCallback, as each handler casts it.
     */
    public EditCallback host;

    public Context context;
    public GestureDetectorCompat gestureDetector;
    public ScaleGestureDetector scaleDetector;

    public GestureDetectorCompat touchDetector = null;

    public int mode = 0;
    public Transform transform = null;

    public TouchHandler(Context context, EditCallback host) {
        this.context = context;
        this.host = host;

        //设置手势处理回调
        gestureDetector = new GestureDetectorCompat(context, this);
        gestureDetector.setOnDoubleTapListener(this);
        // Long press is off here, so this detector never calls onLongPress; with the double-tap
        // listener set, single taps arrive as onSingleTapConfirmed only after the double-tap
        // timeout.
        gestureDetector.setIsLongpressEnabled(false);

        scaleDetector = new ScaleGestureDetector(context, this);
    }

    //------------------------------------------- GestureDetector Handler ---------------------------------------------

    @Override
    public boolean onDown(MotionEvent event) {
        EditView.GestureCallback callback = (EditView.GestureCallback) host;

        //更新当前的命中对象
        EditItem selectedItem = null;
        EditView editView = callback.editView;
        Layout layout = editView.layout;
        // Without a layout the selection is kept and no redraw is asked for.
        if (layout != null) {
            RenderState renderState = editView.renderState;
            EditItem item = layout.getSelectedItem();
            // The current item's handles are tested first, so a touch on one keeps that item
            // selected even where another item overlaps it.
            if (item != null && item.hitHandle(event.getX(), event.getY(), layout, renderState)) {
                selectedItem = item;
            } else {
                // The first item the iterator yields that passes hitTest wins; if none does,
                // selectedItem becomes null, so touching empty space clears the selection.
                Iterator<EditItem> iterator = new UriLoader<>(layout.items).iterator();
                while (iterator.hasNext()) {
                    EditItem uiItem = iterator.next();
                    if (uiItem.hitTest(event.getX(), event.getY(), layout, renderState)) {
                        selectedItem = uiItem;
                        break;
                    }
                }
            }

            callback.selectedItem = selectedItem;
            callback.editView.invalidate();
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        EditView.GestureCallback callback = (EditView.GestureCallback) host;
        if (callback.selectedItem != null) {
            EditView editView = callback.editView;
            // The detector reports previous minus current position, so negating gives the finger's
            // movement, e.g. moving 10 px right gives distanceX -10 and onMove gets +10.
            callback.selectedItem.onMove(e1, e2, -distanceX, -distanceY, editView.layout, editView.renderState);
        }

        callback.editView.invalidate();
        return false;
    }

    //惯性滑动时调用
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    //长按时调用
    @Override
    public void onLongPress(MotionEvent e) {
    }

    //----------------------------------------- ScaleGestureDetector Handler -----------------------

    /**
     * 处理多点触摸事件，一般为放大缩小
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        EditView.GestureCallback callback = (EditView.GestureCallback) host;
        if (callback.selectedItem != null) {
            EditView editView = callback.editView;
            // getScaleFactor is relative to the previous scale event, so each call applies one
            // small step around the focus point.
            callback.selectedItem.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor(), editView.layout, editView.renderState);
        }

        callback.editView.invalidate();
        return true;
    }

    //-------------------------------------------- OnDoubleTapListener一类回调 ------------------------------------

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        EditView.GestureCallback callback = (EditView.GestureCallback) host;
        if (callback.selectedItem != null) {
            EditView editView = callback.editView;
            // The selection was already updated by onDown for this same tap.
            callback.selectedItem.onButtonClick(editView.layout, editView.renderState);
        }

        callback.editView.invalidate();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        EditView.GestureCallback callback = (EditView.GestureCallback) host;
        callback.editView.invalidate();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    //--------------------------------------- ScaleGestureDetector Handler -------------------------------------

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public interface EditCallback {
    }
}
