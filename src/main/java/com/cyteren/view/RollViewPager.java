/*
 * Banner pager that shows one cropped image per URL and advances one page every three seconds.
 * startRoll installs the adapter on first use and posts mRoll on a main-thread handler; mRoll then
 * reposts itself. A touch down pauses rolling and the release restarts it. Detaching from the
 * window removes the runnable, and attaching again restarts it if rolling was started before. A
 * page-change listener moves the focus drawable to the dot whose index matches the page, and a tap
 * on a page reports that page's position through the callback.
 */
package com.cyteren.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormedex.R;

/**
 * The home banner: pages of URL images that advance by themselves, with a focus dot per page.
 */
public class RollViewPager extends ViewPager {

	public interface OnPagerClickCallBack {
		void onPagerClickBack(int position);
	}

	private static final long ROLL_DELAY = 3000;
	private final ArrayList<View> mDots;
	private final OnPagerClickCallBack mCallBack;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private List<String> mUrls = new ArrayList<String>();
	/**
	 * Set by startRoll and never cleared here. Touch release and re-attachment restart rolling
	 * only once it has been started.
	 */
	private boolean mRolling;

	private final Runnable mRoll = new Runnable() {
		@Override
		public void run() {
			int count = mUrls.size();
			// With zero or one URL there is nothing to advance to, but the runnable still reposts
			// itself.
			if (count > 1) {
				// Wraps to the first page after the last, e.g. with 4 URLs, current page 3 gives
				// 0, and that jump back is made without animation.
				int next = (getCurrentItem() + 1) % count;
				setCurrentItem(next, next != 0);
			}
			mHandler.postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager(Context context, ArrayList<View> dots, OnPagerClickCallBack callBack) {
		super(context);
		mDots = dots;
		mCallBack = callBack;
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Dot i gets the focus drawable only when i equals the selected page; every other
				// dot is set back to normal.
				for (int i = 0; i < mDots.size(); i++) {
					mDots.get(i).setBackgroundResource(
							i == position ? R.drawable.dot_focus : R.drawable.dot_normal);
				}
			}
		});
	}

	public void setImageUrlList(List<String> urls) {
		// The list is kept by reference, so the adapter reads its current contents.
		// notifyDataSetChanged makes an adapter that is already installed recount the pages.
		mUrls = urls;
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}

	public void startRoll() {
		if (getAdapter() == null) {
			setAdapter(new RollAdapter());
		}
		mRolling = true;
		// Removing the pending runnable before posting keeps a single roll scheduled. Repeated
		// calls from touch release and attach therefore restart the 3 s delay instead of stacking
		// rolls.
		mHandler.removeCallbacks(mRoll);
		mHandler.postDelayed(mRoll, ROLL_DELAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only when the parent leaves the height open is it fixed at two fifths of the width, e.g.
		// 1080 px wide gives 432 px high.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec) * 2 / 5, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A touch down cancels the pending advance so the page does not change under the finger.
		// Up or cancel posts it again with a full delay, but only if rolling was started.
		if (action == MotionEvent.ACTION_DOWN) {
			mHandler.removeCallbacks(mRoll);
		} else if (mRolling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			startRoll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mRolling) {
			startRoll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-posting runnable while the view is off the window.
		mHandler.removeCallbacks(mRoll);
		super.onDetachedFromWindow();
	}

	private class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets a new ImageView loaded by the image loader. The final position is
			// captured so that a click reports the page the view was created for.
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(mUrls.get(position), image);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallBack != null) {
						mCallBack.onPagerClickBack(position);
					}
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
