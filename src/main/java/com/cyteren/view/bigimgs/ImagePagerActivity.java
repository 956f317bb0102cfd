/*
 * Shows the URLs from the "image_urls" extra as full-screen swipeable pages, each a ZoomImageView
 * filled by the image loader. A "position/total" label tracks the selected page. onCreate reads
 * the extras, falls back to an empty array so the adapter and label never see null, installs the
 * adapter, then selects the start page and shows its label.
 */
package com.cyteren.view.bigimgs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tormedex.R;

/**
 * Full-screen pages of "image_urls", opening at "image_index"; each page zooms.
 */
public class ImagePagerActivity extends Activity {
	private static final String TAG = "ImagePagerActivity";
	private static final Logger LOG = new AndroidLogger();
	private String[] urls;
	private TextView tv_imageindex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and fullscreen flag are set before super.onCreate and setContentView,
		// since a window feature must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepager);
		urls = getIntent().getStringArrayExtra("image_urls");
		if (urls == null) {
			urls = new String[0];
		}
		tv_imageindex = (TextView) findViewById(R.id.tv_imageindex);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_imagepager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Clamps the requested index into range: with 5 URLs, 7 gives 4 and -2 gives 0. With no
		// URLs, min gives -1 and max lifts it to 0.
		int index = Math.max(0, Math.min(getIntent().getIntExtra("image_index", 0), urls.length - 1));
		pager.setCurrentItem(index);
		// When the start page is already the current one, as for index 0, setCurrentItem fires no
		// onPageSelected, so the label is also set here directly.
		showIndex(index);
	}

	private void showIndex(int position) {
		// Shows a one-based position, e.g. page 0 of 5 as "1/5", and an empty label when there are
		// no URLs.
		tv_imageindex.setText(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ZoomImageView image = new ZoomImageView(ImagePagerActivity.this);
			// The page fills the pager. A failed load is only logged and leaves that page blank.
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(urls[position], image,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							LOG.w(TAG, "load failed: " + imageUri, failReason.getCause());
						}
					});
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
