/*
 * Stores download state for videos, mostly in the SharedPreferences handed to the first
 * getInstance call. Video sets and flags are stored under the caller's key as given. Read size,
 * media length, percent and speed get a fixed prefix in front of the key, so one video key can
 * hold all four at once. Thread lists are kept apart from this: they live only in an in-memory
 * table owned by the single instance. Every load method returns null when nothing is stored under
 * its name.
 */
package com.cyteren.manager;

import android.content.SharedPreferences;

import com.cyteren.service.VideoDownLoadThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class DownLoadManager {

	// 断点数据
	public static final String DownLoadThreads = "DownLoadThreads";

	// 单例实例
	private static DownLoadManager sInstance = null;

	// 参数设置
	private SharedPreferences sharedPreferences;
	/**
	 * Thread lists by key, kept only in memory; nothing here is written to preferences, so it
	 * lasts only as long as this instance.
	 */
	private Hashtable<String, Object> settingHashtable;

	// 构造函数
	private DownLoadManager(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
		settingHashtable = new Hashtable<String, Object>();
	}

	// 获取单例实例
	public static DownLoadManager getInstance(SharedPreferences sharedPreferences) {
		// Only the first call creates the instance; later calls return it and ignore the
		// preferences they pass.
		if (sInstance == null) {
			sInstance = new DownLoadManager(sharedPreferences);
		}
		return sInstance;
	}

	// 存储设置值
	public void saveDownLoadVideos(String key, Set<String> value) {
		try {
			// 这里需要比较一下看是否要重新保存
			Set<String> oldValue = sharedPreferences.getStringSet(key, null);
			// This compares object references, not contents, so any set other than the instance
			// just read back is written.
			if (oldValue != value) {
				sharedPreferences.edit().putStringSet(key, value).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void deleteDownLoadVideos(String key,String value){
		// Does nothing when the key is absent, when its set is empty, or when the set lacks the
		// value.
		if(sharedPreferences.contains(key)){
			Set<String> setObj = sharedPreferences.getStringSet(key, null);
			if(setObj != null && setObj.size() != 0 && setObj.contains(value)){
				// 返回的集合不可直接修改，复制后再保存
				Set<String> newSet = new HashSet<String>(setObj);
				newSet.remove(value);
				sharedPreferences.edit().putStringSet(key, newSet).commit();
			}
		}
	}
	// 获取设置值
	public Set<String> loadDownLoadVideos(String key) {
		Set<String> returnObject = null;
		// A key that was never saved gives null, not an empty set.
		if (sharedPreferences.contains(key)) {
			try {
				returnObject = sharedPreferences.getStringSet(key, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnObject;
	}

	// 存储全局设置
	public void saveDownLoadFlag(String key, Boolean value) {
		try {
			sharedPreferences.edit().putBoolean(key, value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除全局设置
	public void deleteDownLoadFlag(String key) {
		// Removes the key entirely, so loadDownLoadFlag afterwards returns null rather than false.
		try {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(key);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取全局设置
	public Boolean loadDownLoadFlag(String key) {
		Boolean returnObject = null;
		// Checking contains first lets a missing flag come back as null instead of the false
		// default.
		if (sharedPreferences.contains(key)) {
			try {
				returnObject = sharedPreferences.getBoolean(key, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnObject;
	}

	// 存储设置值
	public void saveDownLoadThreads(String key, ArrayList<VideoDownLoadThread> value) {
		try {
			// 这里需要比较一下看是否要重新保存
			ArrayList<VideoDownLoadThread> oldValue = (ArrayList<VideoDownLoadThread>) settingHashtable.get(key);
			// The list object itself is stored, so later changes the caller makes to it show
			// through loadDownLoadThreads.
			if (oldValue != value) {
				settingHashtable.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取设置值
	@SuppressWarnings("unchecked")
	public ArrayList<VideoDownLoadThread> loadDownLoadThreads(String key) {
		ArrayList<VideoDownLoadThread> returnObject = null;
		if (settingHashtable.containsKey(key) == false) {
			return returnObject;
		}
		try {
			returnObject = (ArrayList<VideoDownLoadThread>) settingHashtable.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	// 保存已读的文件字节数
	public void saveDownLoadReadSize(String key, String value) {
		try {
			// Stored under readSize plus the key, e.g. key 42 gives readSize42;
			// loadDownLoadReadSize reads the same name.
			sharedPreferences.edit().putString("readSize" + key, value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取已读的文件字节数
	public String loadDownLoadReadSize(String key) {
		String returnObject = null;
		if (sharedPreferences.contains("readSize" + key)) {
			try {
				returnObject = sharedPreferences.getString("readSize" + key, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnObject;
	}

	// 保存的文件总字节数大小
	public void saveDownLoadMediaLength(String key, String value) {
		try {
			// Kept as a string under mediaLength plus the key, next to the read size for the same
			// key.
			sharedPreferences.edit().putString("mediaLength" + key, value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取的文件总字节数大小
	public String loadDownLoadMediaLength(String key) {
		String returnObject = null;
		if (sharedPreferences.contains("mediaLength" + key)) {
			try {
				returnObject = sharedPreferences.getString("mediaLength" + key, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnObject;
	}

	// 保存的进度
	public void saveDownLoadPercent(String key, Integer value) {
		try {
			sharedPreferences.edit().putInt("percent" + key, value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取的进度
	public Integer loadDownLoadPercent(String key) {
		Integer returnObject = null;
		// The 0 default of getInt is never returned for a missing entry, because of the contains
		// check; null is returned instead.
		if (sharedPreferences.contains("percent" + key)) {
			try {
				returnObject = sharedPreferences.getInt("percent" + key, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnObject;
	}

	// 保存的速度
	public void saveDownLoadSpeed(String key, long value) {
		try {
			// Speed is stored as a long under speed plus the key; loadDownLoadSpeed returns it
			// boxed, or null when unset.
			sharedPreferences.edit().putLong("speed" + key, value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取的速度
	public Long loadDownLoadSpeed(String key) {
		Long returnObject = null;
		if (sharedPreferences.contains("speed" + key)) {
			try {
				returnObject = sharedPreferences.getLong("speed" + key, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnObject;
	}

}
