/*
 * Sums the sizes of a directory tree's files into readable text, and empties the app's cache
 * directories by walking both trees recursively.
 */
package com.cyteren.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class DataCleanUtils {

	public static String getCacheSize(File dir) {
		double kb = sizeOf(dir) / 1024.0;
		// For example, 1536 bytes is 1.5 kb, giving "1.5Kb"; 2097152 bytes is 2048 kb, giving
		// "2.0Mb"; a null or missing directory gives "0Kb".
		if (kb == 0) {
			return "0Kb";
		}
		if (kb < 1024) {
			return String.format(Locale.US, "%.1fKb", kb);
		}
		if (kb < 1024 * 1024) {
			return String.format(Locale.US, "%.1fMb", kb / 1024);
		}
		return String.format(Locale.US, "%.1fGb", kb / 1024 / 1024);
	}

	/** Empties the internal and the external cache directory. */
	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// listFiles gives null for a plain file, so that file's length is counted; a directory's
		// children are summed instead.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Each child is emptied before it is deleted because File.delete removes only empty
			// directories; the directory passed in is kept.
			deleteContents(child);
			child.delete();
		}
	}
}
