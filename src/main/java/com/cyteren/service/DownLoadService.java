/*
 * Android service that loads a saved list of video download threads from DownLoadManager under the
 * key "DownLoadThreads" when it is created, and starts each one. When it is destroyed, it clears
 * each thread's running flag and interrupts it. The static isStarted flag is true between onCreate
 * and onDestroy.
 */
package com.cyteren.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyteren.manager.DownLoadManager;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class DownLoadService extends Service {
	
	public static final int THREAD_MAX = 5;
	public static boolean isStarted = false;

	private Context mContext;
	private ArrayList<VideoDownLoadThread> videoDownLoadThreads;
	private DownLoadManager downLoadManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.info("[DownLoadService]onCreate");
		mContext = this;
		isStarted = true;
		// Relies on SharedPreferencesUtils.sp being set before the service is created.
		downLoadManager = DownLoadManager.getInstance(SharedPreferencesUtils.sp);
		videoDownLoadThreads = downLoadManager.loadDownLoadThreads("DownLoadThreads");
		startDownLoadThreads();			
	}
	
	private void initObject() {
		
	}
	
	private void startDownLoadThreads() {
			if(videoDownLoadThreads != null && videoDownLoadThreads.size() > 0) {
				for(int i = 0; i < videoDownLoadThreads.size(); i ++) {	
					VideoDownLoadThread videoDownLoadThread = videoDownLoadThreads.get(i);
					// Each loaded thread must not have been started before, since Thread.start
					// throws IllegalThreadStateException on a thread that is already started.
					videoDownLoadThread.start();
				}
			}
	}
	
	private void destroyThreads() {
		if(videoDownLoadThreads != null && videoDownLoadThreads.size() > 0) {
			for(int i = 0; i < videoDownLoadThreads.size(); i ++) {
				VideoDownLoadThread videoDownLoadThread = videoDownLoadThreads.get(i);
				// The read loop checks this flag after each chunk and then stops. The interrupt
				// alone does not end it, because the InterruptedException from a suspended wait is
				// caught and the loop goes on.
				videoDownLoadThread.bIsRunning = false;
				videoDownLoadThread.cancel();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.info("[downloadservice]onDestroy");
		isStarted = false;
		destroyThreads();
	}
}
