/*
 * Turns touches on a view into swipe callbacks. onTouch hands each event to a GestureDetector. Its
 * listener claims every down event, so the detector goes on to report flings. onFling then calls
 * onSwipeRight or onSwipeLeft for a fling that is mostly horizontal and both long and fast enough.
 * Subclasses override the two empty hooks.
 */
package com.obnerix.rockpaperscissors;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a horizontal fling on the view it is set on as a swipe right or left; callers override
 * onSwipeRight and onSwipeLeft.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Minimum horizontal travel in pixels between the first and last touch, and minimum horizontal
     * speed in pixels per second.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture, so the fling that follows reaches onFling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without the starting event there is no distance to measure, so the fling is left
                // unclaimed.
                if (e1 == null) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // For example, a fling from x 50 to x 450 on the same row gives diffX 400, which
                // beats diffY 0 and the 100 threshold. With enough speed it counts as a right
                // swipe, while a more vertical fling returns false.
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE
                        && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The return value tells the view whether the event was used. Because onDown returns true,
        // the later moves keep arriving here.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
