/*
 * Stretches a header image while the list is dragged down past its top, then animates it back when
 * the finger lifts. Call setParallaxImageView first, then setViewsBounds once the image has a
 * height, because that call captures the resting height. Until a resting height has been captured,
 * both overrides fall through to plain ListView behaviour. overScrollBy grows the image's layout
 * height, and onTouchEvent brings it back to the captured height.
 */
package com.cyteren.view.Parallaxlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose header image stretches while the list is pulled down at its top and springs
 * back to its height on release.
 */
public class ParallaxScollListView extends ListView {

	private ImageView mImageView;
	/**
	 * Resting height of the image, captured once by setViewsBounds; it stays -1 until the image
	 * has been laid out.
	 */
	private int mImageHeight = -1;
	private int mMaxHeight;

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImageView(ImageView imageView) {
		mImageView = imageView;
	}

	/**
	 * Sets the stretch limit as a multiple of the resting height, e.g. a resting height of 400 px
	 * and zoomRatio 2.0 give an mMaxHeight of 800. It does nothing while the image has no height,
	 * so call it after layout.
	 */
	public void setViewsBounds(double zoomRatio) {
		if (mImageView == null || mImageView.getHeight() <= 0) {
			return;
		}
		if (mImageHeight < 0) {
			mImageHeight = mImageView.getHeight();
		}
		mMaxHeight = (int) (mImageHeight * zoomRatio);
	}

	/**
	 * Uses the explicit pixel height once setImageHeight has written one; WRAP_CONTENT and
	 * MATCH_PARENT are negative values, so the captured height is used instead.
	 */
	private int imageHeight() {
		int h = mImageView.getLayoutParams().height;
		return h > 0 ? h : mImageHeight;
	}

	private void setImageHeight(int height) {
		mImageView.getLayoutParams().height = height;
		mImageView.requestLayout();
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// A negative deltaY is a pull down at the top. Half of it is added to the height, e.g.
		// deltaY -30 on a 400 px image gives 415, capped at mMaxHeight. Returning true consumes
		// the overscroll.
		if (mImageHeight > 0 && isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0) {
			setImageHeight(Math.min(mMaxHeight, imageHeight() - deltaY / 2));
			return true;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (mImageHeight > 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& imageHeight() > mImageHeight) {
			// Animates from the stretched height back to the resting height over 300 ms, applying
			// each frame through setImageHeight.
			ValueAnimator back = ValueAnimator.ofInt(imageHeight(), mImageHeight).setDuration(300);
			back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setImageHeight((Integer) animation.getAnimatedValue());
				}
			});
			back.start();
		}
		return super.onTouchEvent(ev);
	}
}
