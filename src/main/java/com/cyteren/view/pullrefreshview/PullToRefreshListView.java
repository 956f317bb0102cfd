/*
 * Uses a ListView as the refreshable view, with the footer LoadingLayout added as a non-selectable
 * list footer. The readiness checks compare the list's first and last child views with its
 * padding. An inner scroll listener forwards events to any client listener and, with scroll-load
 * enabled, starts loading more when the list comes to rest at its end.
 */
package com.cyteren.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. Its footer is a ListView footer; with scroll-load enabled, coming to
 * rest at the end of the list loads more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private boolean mScrollLoadEnabled;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView list = new InnerListView(context);
		// mFooter already exists because the base constructor creates it before calling this
		// method.
		list.addFooterView(mFooter, null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		View first = list.getChildAt(0);
		// An empty list counts as at the top. Otherwise the first item must be showing, with its
		// top not above the top padding.
		return first == null || list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		int count = list.getCount();
		View last = list.getChildAt(list.getChildCount() - 1);
		// Needs at least one item besides headers and footers, the last position showing, and the
		// last child fully above the bottom padding.
		return count > list.getHeaderViewsCount() + list.getFooterViewsCount() && last != null
				&& list.getLastVisiblePosition() == count - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	/** Passes scroll events to the client's listener as well as to the scroll-load check. */
	private class InnerListView extends ListView implements AbsListView.OnScrollListener {

		/**
		 * Client listener; the list's real scroll listener stays this object.
		 */
		private OnScrollListener mClient;

		InnerListView(Context context) {
			super(context);
			// Goes through super because the override below only stores a client listener.
			super.setOnScrollListener(this);
		}

		@Override
		public void setOnScrollListener(OnScrollListener listener) {
			mClient = listener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mClient != null) {
				mClient.onScrollStateChanged(view, scrollState);
			}
			// Loads more as soon as a scroll stops at the end, with no pull needed.
			if (scrollState == SCROLL_STATE_IDLE && mScrollLoadEnabled && canLoadMore()) {
				startLoadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (mClient != null) {
				mClient.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
