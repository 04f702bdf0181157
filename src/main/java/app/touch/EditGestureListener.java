/*
 * Gesture callbacks that claim every event by returning true but act only on long press, where
 * they redraw the edit view reached through the TouchHandler's host.
 */
package app.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.draveto.module.editview.EditView;

public class EditGestureListener implements GestureDetector.OnGestureListener {

    public final TouchHandler host;

    public EditGestureListener(TouchHandler host) {
        this.host = host;
    }

    /**
     * 手指按下
     */
    @Override
    public boolean onDown(MotionEvent e) {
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
        return true;
    }

    //惯性滑动时调用
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    //长按时调用
    @Override
    public void onLongPress(MotionEvent e) {
        // host.host must be an EditView.GestureCallback, or this cast throws ClassCastException.
        EditView.GestureCallback callback = (EditView.GestureCallback) host.host;
        callback.editView.invalidate();
    }
}
