/*
 * Makes a smaller JPEG copy of an image for upload. It first reads only the bounds, then decodes
 * at a power-of-two sample size, then scales the rest of the way.
 */
package com.cyteren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SmallBitmapUtils {

	/** Writes srcPath's image, its longer side at most maxSide, as a JPEG temp file; returns its path. */
	public static String getThumbUploadPath(String srcPath, int maxSide) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode reads width and height without allocating pixels; an unreadable
		// file leaves them at 0 or below, which leads to the IOException.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		if (longer <= 0) {
			throw new IOException("not an image: " + srcPath);
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// The sample size doubles while the halved size still reaches maxSide. For example, a
		// longer side of 3000 with maxSide 1000 gives 2, decoding at about 1500, which the scale
		// step then brings down to 1000.
		while (longer / (opts.inSampleSize * 2) >= maxSide) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			throw new IOException("cannot decode " + srcPath);
		}
		float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		// The file goes in the default temporary directory and is not deleted here; the caller
		// owns it.
		File out = File.createTempFile("thumb", ".jpg");
		OutputStream os = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
		} finally {
			// The stream is closed and the bitmap recycled even when compress throws.
			os.close();
			bitmap.recycle();
		}
		return out.getPath();
	}
}
