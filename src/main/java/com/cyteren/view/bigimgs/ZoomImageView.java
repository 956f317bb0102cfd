/*
 * Draws a drawable through an image matrix built from two parts: a base matrix that fits the image
 * to the view, times a user matrix that holds the pinch, drag and fling changes. The base is
 * recomputed, and the user matrix cleared, whenever the drawable or the view size changes. Each
 * gesture edits suppMatrix, then checkBounds centres or clamps the result and pushes it to the
 * view. Touches go through ScaleDragDetector, which calls back onScale, onDrag and onFling. Flings
 * run on an OverScroller that is stepped once per animation frame.
 */
package com.cyteren.view.bigimgs;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.cyteren.choiseimgs.SDK16;

/**
 * An image fitted to the view that pinches to zoom (1x to 3x), drags and flings while zoomed, and
 * leaves horizontal drags at an edge to the parent pager.
 */
public class ZoomImageView extends ImageView implements OnGestureListener {
	private static final String TAG = "ZoomImageView";
	private static final float MAX_SCALE = 3f;
	private static final Logger LOG = new AndroidLogger();
	private final GestureDetector detector;
	private final Matrix baseMatrix = new Matrix();
	/**
	 * User changes on top of the fit. onScale keeps its scale between 1 and MAX_SCALE.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Base then user matrix; rebuilt by apply and read by displayRect.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	private final float[] values = new float[9];
	private final OverScroller scroller;
	/**
	 * Last scroller position applied, so each fling frame translates only by the difference.
	 */
	private int flingX, flingY;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is what makes setImageMatrix control the drawing.
		super.setScaleType(ScaleType.MATRIX);
		scroller = new OverScroller(context);
		detector = new ScaleDragDetector(context);
		detector.setOnGestureListener(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/**
	 * Fits the drawable into the view, centred with its aspect ratio kept, and drops any zoom or
	 * pan. For example, a 2000x1000 image in a 1000x1600 view is scaled by 0.5 to 1000x500 and
	 * placed 550 px down.
	 */
	private void resetMatrix() {
		Drawable d = getDrawable();
		// also called from ImageView's constructor, before the fields are set
		if (baseMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		suppMatrix.reset();
		// Stops any running fling so it does not keep moving the reset matrix.
		scroller.forceFinished(true);
		apply();
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	/**
	 * Maps the drawable's bounds through drawMatrix into the shared rect, which the next call
	 * overwrites. A drawable must be set.
	 */
	private RectF displayRect() {
		Drawable d = getDrawable();
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	/** Centres the image where it is smaller than the view, else keeps its edges outside. */
	private void checkBounds() {
		// apply runs first so displayRect sees the latest suppMatrix, and runs again to show the
		// correcting translation.
		apply();
		RectF r = displayRect();
		suppMatrix.postTranslate(fix(r.left, r.right, getWidth()), fix(r.top, r.bottom, getHeight()));
		apply();
	}

	/**
	 * Returns the shift needed along one axis. An image no longer than the view is centred: start
	 * 100, end 500, size 1000 gives 200, so it spans 300 to 700. A longer image is pulled back so
	 * no gap shows: start 50 gives -50, and start -200 with end 900 gives 100.
	 */
	private static float fix(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Drawable d = getDrawable();
		// Without a sized drawable the touch is not taken, so the parent gets it.
		if (d == null || d.getIntrinsicWidth() <= 0) {
			return false;
		}
		ViewParent parent = getParent();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			scroller.forceFinished(true);
			if (parent != null) {
				// The parent is blocked from intercepting from the first touch. onDrag lifts that
				// block when the image reaches an edge.
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		detector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		if (detector.isScaling()) {
			return;
		}
		suppMatrix.postTranslate(dx, dy);
		checkBounds();
		RectF r = displayRect();
		// dx > 0 moves the image right, so it counts only when the left edge is already showing.
		// The one-pixel tolerance absorbs rounding left after checkBounds.
		boolean atEdge = (dx > 0 && r.left >= -1) || (dx < 0 && r.right <= getWidth() + 1);
		// Only a mostly horizontal drag at an edge lets the parent take the rest of the gesture.
		if (atEdge && Math.abs(dx) >= Math.abs(dy) && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF r = displayRect();
		// The scroll range is how far the image overhangs the view, e.g. 3000 px wide in a 1000 px
		// view gives 0 to 2000. If the image fits both ways, there is nothing to fling.
		int maxX = Math.max(0, Math.round(r.width() - getWidth()));
		int maxY = Math.max(0, Math.round(r.height() - getHeight()));
		if (maxX == 0 && maxY == 0) {
			return;
		}
		LOG.d(TAG, "fling " + velocityX + "," + velocityY);
		// The scroller works in scroll coordinates, which are the negated image offset, so
		// velocities are negated too: a leftward fling (negative vx) scrolls toward larger x.
		flingX = Math.round(-r.left);
		flingY = Math.round(-r.top);
		scroller.fling(flingX, flingY, Math.round(-velocityX), Math.round(-velocityY), 0, maxX, 0, maxY);
		postFrame();
	}

	private final Runnable flingFrame = new Runnable() {
		@Override
		public void run() {
			if (getDrawable() == null || !scroller.computeScrollOffset()) {
				return;
			}
			int x = scroller.getCurrX(), y = scroller.getCurrY();
			suppMatrix.postTranslate(flingX - x, flingY - y);
			flingX = x;
			flingY = y;
			checkBounds();
			// Reposts itself each frame until the scroller finishes or the drawable is removed.
			postFrame();
		}
	};

	private void postFrame() {
		// From API 16 the step runs on the next animation frame through SDK16; before that, a 16
		// ms delay stands in for one frame.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(this, flingFrame);
		} else {
			postDelayed(flingFrame, 16);
		}
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		suppMatrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		// Limits the factor so the total scale stays between 1 and 3. For example, a current scale
		// of 2.5 and a factor of 1.4 give 1.2, ending at exactly 3.
		float f = Math.max(1f / scale, Math.min(scaleFactor, MAX_SCALE / scale));
		suppMatrix.postScale(f, f, focusX, focusY);
		checkBounds();
	}
}
