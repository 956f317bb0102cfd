/*
 * Feeds each touch event to a ScaleGestureDetector for pinch factors. It then tracks the centre of
 * the pointers that stay down and reports drags and flings to a single OnGestureListener. A drag
 * starts once that centre has moved the system touch slop, and each later move reports the step
 * since the last reported position. A VelocityTracker lives from down until up or cancel. On up, a
 * fling is reported only after a drag and only when either axis reaches the minimum fling
 * velocity.
 */
package com.cyteren.view.bigimgs;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns touch events into pinch scales (through ScaleGestureDetector), drags of the pointers'
 * centre past the touch slop, and flings on release.
 */
public class ScaleDragDetector implements GestureDetector {
	private final ScaleGestureDetector scaleDetector;
	private final float touchSlop;
	private final float minVelocity;
	private OnGestureListener listener;
	private VelocityTracker tracker;
	private float lastX, lastY;
	private boolean dragging;

	public ScaleDragDetector(Context context) {
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minVelocity = vc.getScaledMinimumFlingVelocity();
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						// A NaN or infinite factor is not passed on. Returning false makes the
						// scale detector keep accumulating until a factor is accepted.
						if (Float.isNaN(factor) || Float.isInfinite(factor)) {
							return false;
						}
						if (listener != null) {
							listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
						}
						return true;
					}
				});
	}

	@Override
	public boolean isScaling() {
		return scaleDetector.isInProgress();
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// the centre of the pointers that stay down
		int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		// On ACTION_POINTER_UP the lifting pointer is still in the event, so it is skipped to stop
		// the centre jumping. For example, with fingers at x 100 and 300 and the second one
		// lifting, the centre is 100, not 200.
		float x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (i != skip) {
				x += ev.getX(i);
				y += ev.getY(i);
				n++;
			}
		}
		x /= n;
		y /= n;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			tracker = VelocityTracker.obtain();
			tracker.addMovement(ev);
			dragging = false;
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Resetting the reference when a finger is added or lifted keeps the centre's jump
			// from being reported as a drag.
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - lastX, dy = y - lastY;
			if (!dragging) {
				// Until the slop is crossed, lastX and lastY stay where the gesture started, so
				// the slop is measured from there. After that, dragging stays true until the next
				// down.
				dragging = Math.hypot(dx, dy) >= touchSlop;
			}
			if (dragging) {
				if (listener != null) {
					listener.onDrag(dx, dy);
				}
				lastX = x;
				lastY = y;
			}
			if (tracker != null) {
				tracker.addMovement(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging && tracker != null && listener != null) {
				tracker.addMovement(ev);
				// Units of 1000 give pixels per second, the same unit as the scaled minimum fling
				// velocity.
				tracker.computeCurrentVelocity(1000);
				float vx = tracker.getXVelocity(), vy = tracker.getYVelocity();
				// One axis is enough, e.g. vx 50 and vy 900 fling if the minimum is 150.
				if (Math.max(Math.abs(vx), Math.abs(vy)) >= minVelocity) {
					listener.onFling(lastX, lastY, vx, vy);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Reached from ACTION_UP by falling through, so the tracker is recycled on both up and
			// cancel.
			if (tracker != null) {
				tracker.recycle();
				tracker = null;
			}
			break;
		}
		// Every event is reported as consumed.
		return true;
	}
}
