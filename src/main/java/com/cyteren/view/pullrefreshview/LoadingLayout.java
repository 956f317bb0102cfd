/*
 * Shows one line of state text, plus an optional last-updated line for the header, in a centred
 * vertical layout. The text comes from the header or footer table chosen at construction, indexed
 * by the ordinal of the last state set. onPull fades the text with pull progress, and the next
 * state change makes it opaque again.
 */
package com.cyteren.view.pullrefreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header (with the last-updated label) or the footer of a PullToRefreshBase: it shows the
 * text of its current state.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	/** Texts by State ordinal: NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, LOADING, NO_MORE_DATA. */
	private static final String[] HEADER_TEXTS = { "下拉刷新", "下拉刷新", "下拉刷新", "松开刷新", "正在刷新...",
			"正在刷新...", "下拉刷新" };
	/**
	 * Needs one entry per State, in ordinal order, because setState indexes it by ordinal.
	 */
	private static final String[] FOOTER_TEXTS = { "上拉加载更多", "上拉加载更多", "上拉加载更多", "松开加载更多",
			"正在加载...", "正在加载...", "没有更多数据了" };

	private final String[] mTexts;
	private final TextView mStateText;
	private final TextView mLabel;
	private State mState = State.NONE;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// 12 dp of vertical padding in pixels, e.g. 24 at density 2.0. The padding counts toward
		// getContentSize.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		mTexts = header ? HEADER_TEXTS : FOOTER_TEXTS;
		mStateText = new TextView(context);
		// Shows the first entry until a state is set.
		mStateText.setText(mTexts[0]);
		addView(mStateText);
		mLabel = new TextView(context);
		mLabel.setTextSize(12);
		mLabel.setVisibility(GONE);
		addView(mLabel);
	}

	void setLastUpdatedLabel(CharSequence label) {
		mLabel.setText("最后更新：" + label);
		mLabel.setVisibility(VISIBLE);
	}

	@Override
	public int getContentSize() {
		// The measured height is the pull distance PullToRefreshBase needs to reach
		// RELEASE_TO_REFRESH. It is 0 before the first measure.
		return getMeasuredHeight();
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void onPull(float scale) {
		// Alpha starts at 0.3 and reaches 1 at 70% of the content size, e.g. scale 0.5 gives 0.8.
		mStateText.setAlpha(Math.min(1f, 0.3f + scale));
	}

	@Override
	public void setState(State state) {
		// Repeated states are ignored, so the alpha set by onPull survives moves that keep the
		// same state.
		if (state != mState) {
			mState = state;
			mStateText.setText(mTexts[state.ordinal()]);
			mStateText.setAlpha(1f);
		}
	}
}
