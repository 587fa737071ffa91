/*
 * Touch listener that sorts a gesture into left, right, up or down once it has moved more than
 * MIN_DISTANCE from where it started. It stores the result so callers can read it through
 * swipeDetected and getAction. ACTION_DOWN records the start point and clears the result. Each
 * ACTION_MOVE compares the current point with that start.
 */
package com.torrarex.fomobility.ui;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

    public static enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None // when no action was detected
    }

    /**
     * Compared against raw MotionEvent coordinates, which are pixels, so the threshold is not
     * scaled for screen density.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;
    private Action mSwipeDetected = Action.None;

    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }

    public Action getAction() {
        return mSwipeDetected;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // Clears the last gesture's result; returning false leaves the press for the view
                // to handle, so clicks still work.
                mSwipeDetected = Action.None;
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                upX = event.getX();
                upY = event.getY();

                // Deltas are start minus current, so moving right gives a negative deltaX: down at
                // x=50, move to x=200 gives -150, and |-150| > 100 gives LR.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // if vertical swipe is performed along with horizontal swipe, it is not considered
                if(Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        // Horizontal is tested first, so a diagonal move with both deltas over 100
                        // is reported as LR or RL.
                        mSwipeDetected = Action.LR;
                        return true;
                    }
                    if (deltaX > 0) {
                        mSwipeDetected = Action.RL;
                        return true;
                    }
                }
                else if(Math.abs(deltaY) > MIN_DISTANCE)
                {
                    // top or down
                    if (deltaY < 0) {
                        mSwipeDetected = Action.TB;
                        // Vertical swipes are recorded but not consumed, so the view still gets
                        // the move (for example to scroll).
                        return false;
                    }
                    if (deltaY > 0) {
                        mSwipeDetected = Action.BT;
                        return false;
                    }
                }

                // A move still within MIN_DISTANCE on both axes is consumed.
                return true;
            }
        }
        // ACTION_UP and other events are not consumed, and the last result stays readable after
        // the finger lifts.
        return false;
    }
}
