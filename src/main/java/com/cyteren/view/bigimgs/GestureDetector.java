/*
 * Contract for a touch handler that reports gestures to a registered OnGestureListener.
 */
package com.cyteren.view.bigimgs;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
