// Stand-in for afinal's FinalBitmap (net.tsz.afinal, not served by any registry): hands image loading to universal-image-loader.
package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FinalBitmap {

	private static final FinalBitmap INSTANCE = new FinalBitmap();

	public static FinalBitmap create(Context ct) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(ct));
		}
		return INSTANCE;
	}

	public void display(View imageView, String url) {
		ImageLoader.getInstance().displayImage(url, (ImageView) imageView);
	}
}
