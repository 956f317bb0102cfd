package com.cyteren.view.pullrefreshview;

public interface ILoadingLayout {

	/**
	 * These are the states of the pull-to-refresh layout, written through setState and read back
	 * through getState.
	 */
	public enum State {
		/**
		 * 初始状态
		 */
		NONE,
		RESET,
		/**
		 * 下拉刷新的状态
		 */
		PULL_TO_REFRESH,
		/**
		 * 释放刷新
		 */
		RELEASE_TO_REFRESH,
		REFRESHING,
		/**
		 * Deprecated, so new code should not set this state.
		 */
		@Deprecated
		LOADING,
		NO_MORE_DATA;
	}

	/**
	 * 刷新布局的高度
	 */
	public int getContentSize();

	/**
	 * 得到当前的状态
	 */
	public State getState();

	/**
	 * 下拉时调用
	 * @param scale
	 */
	public void onPull(float scale);

	/**
	 * 设置当前的状态
	 * 
	 * @param state
	 */
	public void setState(State state);

}
