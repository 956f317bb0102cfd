/*
 * Places the header just above the top edge and the refreshable view over the whole area, then
 * moves its own content with scrollTo. A negative scroll reveals the header; a positive scroll
 * shifts the content up for a pull-up. onInterceptTouchEvent decides once per gesture whether a
 * vertical move past the slop starts a pull down or up. onTouchEvent then turns half of each move
 * into scroll distance and a LoadingLayout state. On release, the header either stays open in
 * REFRESHING and calls the listener, or the content animates back to 0. The caller ends the work
 * with onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.cyteren.view.pullrefreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.cyteren.view.pullrefreshview.ILoadingLayout.State;

/**
 * A layout holding a refreshable view with a header above it: a drag down at the top refreshes, a
 * drag up at the end (pull-load) loads more. The subclass places the footer.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Both layouts are created before createRefreshableView runs, so a subclass may use mFooter
	 * there.
	 */
	protected final LoadingLayout mHeader;
	protected final LoadingLayout mFooter;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private OnRefreshListener<T> mListener;
	private boolean mPullLoadEnabled;
	/**
	 * True while the current gesture is a pull handled here. It is set in onInterceptTouchEvent
	 * and cleared on down, up and cancel.
	 */
	private boolean mDragging;
	/**
	 * Direction chosen when the pull started; it decides which layout and which sign pullBy uses.
	 */
	private boolean mPullingDown;
	private float mDownX;
	private float mLastY;
	private ValueAnimator mAnimator;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context, true);
		mFooter = new LoadingLayout(context, false);
		mHeader.setState(State.RESET);
		mFooter.setState(State.RESET);
		// Called from this constructor, so the subclass's own field initialisers have not run yet.
		mRefreshableView = createRefreshableView(context);
		addView(mHeader);
		addView(mRefreshableView);
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeader.setLastUpdatedLabel(label);
	}

	/**
	 * More data only moves the footer out of NO_MORE_DATA, to RESET; any other footer state is
	 * left alone.
	 */
	public void setHasMoreData(boolean hasMoreData) {
		if (!hasMoreData) {
			mFooter.setState(State.NO_MORE_DATA);
		} else if (mFooter.getState() == State.NO_MORE_DATA) {
			mFooter.setState(State.RESET);
		}
	}

	public void onPullDownRefreshComplete() {
		if (mHeader.getState() == State.REFRESHING) {
			mHeader.setState(State.RESET);
		}
		// The header animates closed unless the user is still dragging; an already closed header
		// is not animated.
		if (!mDragging && getScrollY() < 0) {
			smoothScrollTo(0);
		}
	}

	public void onPullUpRefreshComplete() {
		if (mFooter.getState() == State.REFRESHING) {
			mFooter.setState(State.RESET);
		}
	}

	/** True when the footer is neither loading nor out of data and the view is at its end. */
	protected boolean canLoadMore() {
		State state = mFooter.getState();
		return state != State.REFRESHING && state != State.NO_MORE_DATA && isReadyForPullUp();
	}

	/**
	 * The footer goes to REFRESHING first, so canLoadMore stays false until
	 * onPullUpRefreshComplete resets it.
	 */
	protected void startLoadMore() {
		mFooter.setState(State.REFRESHING);
		if (mListener != null) {
			mListener.onPullUpToRefresh(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The header gets its natural height. The refreshable view gets the full given size, and
		// the sizes are used whatever the spec modes.
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mRefreshableView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The header occupies -height to 0, so it shows only while scrollY is negative.
		mHeader.layout(0, -mHeader.getMeasuredHeight(), r - l, 0);
		mRefreshableView.layout(0, 0, r - l, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			// A pull starts only from rest, past the slop, and when the move is more vertical than
			// horizontal, e.g. dy 20 and dx 5 with slop 16.
			if (!mDragging && getScrollY() == 0 && Math.abs(dy) > mTouchSlop
					&& Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
				mPullingDown = dy > 0;
				// A pull down needs the header not refreshing and the view at its top. A pull up
				// needs pull-load enabled and canLoadMore.
				mDragging = mPullingDown ? mHeader.getState() != State.REFRESHING && isReadyForPullDown()
						: mPullLoadEnabled && canLoadMore();
				// Resets the reference so the first pull step is measured from here, not from the
				// down point.
				mLastY = ev.getY();
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture from the refreshable view.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Down events, and moves before a pull has started, go through the same start logic;
		// returning true keeps the following events coming here.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE && !mDragging) {
			onInterceptTouchEvent(ev);
			return true;
		}
		if (!mDragging) {
			return false;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// Halving the finger movement gives the pull resistance, e.g. a 60 px move pulls 30
			// px.
			pullBy((ev.getY() - mLastY) / 2);
			mLastY = ev.getY();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
			release();
		}
		return true;
	}

	private void pullBy(float dy) {
		LoadingLayout layout = mPullingDown ? mHeader : mFooter;
		int sign = mPullingDown ? -1 : 1;
		// distance is the pull size as a positive number. For a pull down, with scrollY -40 and dy
		// 10, sign -1 gives 40 + 10 = 50, and the content scrolls to -50. The floor at 0 stops a
		// pull-back from scrolling the other way.
		int distance = Math.max(0, (int) (sign * getScrollY() - sign * dy));
		scrollTo(0, sign * distance);
		// The minimum of 1 avoids dividing by zero before measure. Passing the layout's height
		// switches to RELEASE_TO_REFRESH, e.g. a 120 px header at distance 130.
		int size = Math.max(1, layout.getContentSize());
		layout.onPull(distance / (float) size);
		layout.setState(distance > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	/**
	 * A pull up loads more only if it passed the footer's height, and always scrolls back to 0. A
	 * pull down past the header's height stays open by that height while refreshing; otherwise it
	 * closes.
	 */
	private void release() {
		if (!mPullingDown) {
			if (mFooter.getState() == State.RELEASE_TO_REFRESH) {
				startLoadMore();
			} else {
				mFooter.setState(State.RESET);
			}
			smoothScrollTo(0);
		} else if (mHeader.getState() == State.RELEASE_TO_REFRESH) {
			mHeader.setState(State.REFRESHING);
			smoothScrollTo(-mHeader.getContentSize());
			if (mListener != null) {
				mListener.onPullDownToRefresh(this);
			}
		} else {
			mHeader.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	private void smoothScrollTo(int y) {
		// Cancelling the running animation keeps two animators from setting scrollY at once.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}
}
