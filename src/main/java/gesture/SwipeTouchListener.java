/*
 * Each touch goes to a GestureDetector whose fling check calls one of two empty hooks for
 * subclasses to override.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeLeft() or onSwipeRight() on a horizontal fling; the touch still reaches the view.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event of a fling can be missing, and then no swipe is reported.
            if (e1 == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // A fling counts only when it is more horizontal than vertical, at least
            // SWIPE_DISTANCE pixels long and at least SWIPE_VELOCITY pixels per second. Example:
            // dx -150, dy 40 and velocityX -800 call onSwipeLeft, while dx 120 with dy 130 is
            // ignored.
            if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                return false;
            }
            if (dx > 0) {
                onSwipeRight();
            } else {
                onSwipeLeft();
            }
            return true;
        }
    });

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event to the view's own handling.
        return false;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
