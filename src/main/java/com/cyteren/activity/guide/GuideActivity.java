/*
 * Shows a swipeable four-image introduction on first launch and then hands over to
 * WelcomeActivity. A stored "isFirstLunch" flag decides the path. When it is unset, the image
 * views are built and paged through MyPagerAdapter; when it is set, the activity goes straight to
 * WelcomeActivity and finishes. Reaching the last page stores the flag, so later launches skip the
 * introduction. imgs and imageViewList are shared by the adapter, the page listener and onStop,
 * and stay null on the skip path.
 */
package com.cyteren.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.cyteren.activity.login.WelcomeActivity;
import com.cyteren.utils.SharedPreferencesUtils;
import com.tormedex.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager vp_guide;

	private int[] imgs;

	private List<ImageView> imageViewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		boolean isLunched = SharedPreferencesUtils.getBoolean(this,
				"isFirstLunch", false);
		if (!isLunched) {
			imageViewList = new ArrayList<ImageView>();
			imgs = new int[] { R.drawable.ic_guide01, R.drawable.ic_guide02,
					R.drawable.ic_guide03, R.drawable.ic_guide04 };
			// One ImageView per drawable is created up front; the adapter reuses these same views
			// rather than creating pages on demand.
			for (int i = 0; i < imgs.length; i++) {
				ImageView iv = new ImageView(this);
				iv.setBackgroundResource(imgs[i]);
				imageViewList.add(iv);
			}
			initView();
		} else {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		}

	}

	private void initView() {
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);

		MyPagerAdapter pagerAdapter = new MyPagerAdapter();
		vp_guide.setAdapter(pagerAdapter);
		vp_guide.setOnPageChangeListener(this);

	}

	/*
	 * 回收图片
	 */
	@Override
	public void onStop() {
		super.onStop();
		// The null check covers the skip path, where the list was never created.
		if (imageViewList != null && imageViewList.size() > 0) {
			for (int i = 0; i < imageViewList.size(); i++) {
				if (imageViewList.get(i).getDrawable() != null) {
					Bitmap oldBitmap = ((BitmapDrawable) imageViewList.get(i)
							.getDrawable()).getBitmap();
					// The view drops its drawable before the bitmap is recycled, so it no longer
					// points at the freed pixels.
					imageViewList.get(i).setImageDrawable(null);
					if (oldBitmap != null) {
						oldBitmap.recycle();
					}
				}
			}
		}
		System.gc();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// With four images the last index is 3, so selecting page 3 ends the guide at once,
		// without waiting for any further swipe.
		if (position == imgs.length - 1) {
			SharedPreferencesUtils.saveBoolean(this, "isFirstLunch", true);
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key is the ImageView itself, so an identity comparison matches a page to
			// its key.
			return view == object;
		}

		/**
		 * Removes the same prebuilt view that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(imageViewList.get(position), 0);
			// The view is added at child index 0 and returned as its own key, which
			// isViewFromObject relies on.
			return imageViewList.get(position);
		}
	}

}
