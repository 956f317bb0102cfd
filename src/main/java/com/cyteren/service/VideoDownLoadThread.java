/*
 * Thread that caches one video into external storage under Cache/, named after the URL's last path
 * segment, and resumes a partial file with an HTTP Range request. It first compares the local
 * file's length with the server's Content-Length. If they match, it records the video as complete
 * and reports the local path; otherwise it downloads the rest. Progress is saved through
 * DownLoadManager: bytes read, total length, completion flag and the set of video ids. The UI
 * Handler gets what=2 at the start, 6 after each chunk and 3 on completion. setSuspend, bIsRunning
 * and cancel let other threads pause, resume or stop the read loop.
 */
package com.cyteren.service;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cyteren.manager.DownLoadManager;
import com.cyteren.utils.LogUtil;
import com.cyteren.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class VideoDownLoadThread extends Thread implements IDownLoadThread{

	private static final long serialVersionUID = 3536206275596726990L;
	
	private String mThreadId; // 线程标志
	private Handler mHandler; // 更新UI的接口
	public boolean bIsRunning = true; //线程是否正在运行
	private String videoUrl; // 视频地址
	private String videoId; //视频ID
	private boolean suspend = false; // 暂停标志
	/**
	 * The read loop waits on this lock while suspend is true, and setSuspend notifies it.
	 */
	private final Object control = new Object(); // 暂停flag,用于synchronized
	/**
	 * Total expected bytes, including the part already on disk.
	 */
	private long mediaLength = 0; // 视频文件大小
	/**
	 * Bytes already on disk, which is also the start offset of the Range request.
	 */
	private long readSize = 0; // 当前读取的文件大小
	/**
	 * Once true, the write loop breaks and the completion block is skipped.
	 */
	private boolean endCache = false; // 是否要停止缓存文件
	private SharedPreferences sharedPreferences;
	private DownLoadManager downLoadManager;
	
	public VideoDownLoadThread(String threadId, Handler handler, String videoId, String videoUrl) {
		this.mThreadId = threadId;
		this.mHandler = handler;
		this.videoUrl = videoUrl;
		this.videoId = videoId;
		sharedPreferences = SharedPreferencesUtils.sp;
		downLoadManager = DownLoadManager.getInstance(sharedPreferences);
	}
	
	@Override
	public void run() {
		LogUtil.info("------------进入缓存视频线程了!");
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(videoUrl);
			// This first connection is used only to read Content-Length for the comparison, and it
			// is disconnected before the real download.
			HttpURLConnection httpConnection1 = (HttpURLConnection) url.openConnection();
			// A URL ending in "/v/a.mp4" maps to <external storage>/Cache/a.mp4, so URLs that
			// share a last segment share one file.
			String cacheUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/" + "Cache/"
					+ videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
			LogUtil.info("[videoDownloadThread]cacheUrl:" + cacheUrl);
			File localPath = new File(cacheUrl);
			boolean isDownLoadCache = true; //是否需要缓存视频，默认需要缓存
			if (localPath.exists()) {
				readSize = localPath.length();
				mediaLength = localPath.length();
				// Example: a local file of 1000 bytes with the server reporting 1000 counts as
				// complete; if the server reports 5000, the download resumes from 1000.
				if (httpConnection1.getContentLength() == mediaLength) {
					// From here on, handler messages carry the cached file path instead of the
					// remote URL.
					videoUrl = cacheUrl;
					isDownLoadCache = false;
					endCache = true;
					// Adds videoId to the persisted set under "DownloadVideos", creating the set
					// when none is stored. The same step repeats before the read loop and on
					// completion.
					if(downLoadManager.loadDownLoadVideos("DownloadVideos") == null) {
						Set<String> setVideos = new HashSet<String>();
						setVideos.add(videoId);
						downLoadManager.saveDownLoadVideos("DownloadVideos", setVideos);
					}else {
						Set<String> setVideos = downLoadManager.loadDownLoadVideos("DownloadVideos");
						if(!setVideos.contains(videoId)) {
							setVideos.add(videoId);
							downLoadManager.saveDownLoadVideos("DownloadVideos", setVideos);
						}
					}
					downLoadManager.saveDownLoadFlag(videoId,true);
				} else {
					isDownLoadCache = true;
					if(downLoadManager.loadDownLoadVideos("DownloadVideos") == null) {
						Set<String> setVideos = new HashSet<String>();
						setVideos.add(videoId);
						downLoadManager.saveDownLoadVideos("DownloadVideos", setVideos);
					}else {
						Set<String> setVideos = downLoadManager.loadDownLoadVideos("DownloadVideos");
						if(!setVideos.contains(videoId)) {
							setVideos.add(videoId);
							downLoadManager.saveDownLoadVideos("DownloadVideos", setVideos);
						}
					}
					downLoadManager.saveDownLoadFlag(videoId, false);
				}
			} else {
				// For a new file, readSize and mediaLength stay 0, so the Range request starts at
				// byte 0.
				localPath.getParentFile().mkdirs();
				localPath.createNewFile();
				isDownLoadCache = true;
			}
			if (httpConnection1 != null) {
				httpConnection1.disconnect();
			}
			// Message 2 is sent on every path that gets past the size check, before any bytes are
			// downloaded.
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			downLoadManager.saveDownLoadReadSize(videoId, String.valueOf(readSize));
			downLoadManager.saveDownLoadMediaLength(videoId, String.valueOf(mediaLength));
			LogUtil.info("[videoDownloadThread]readSize:" + readSize);
			LogUtil.info("[videoDownloadThread]mediaLength:" + mediaLength);
			Bundle data = new Bundle();
			data.putString("videoUrl", videoUrl);
			data.putString("videoId", videoId);
			LogUtil.info("[videoDownloadThread]videoUrl:" + videoUrl);
			msg.setData(data);
			mHandler.sendMessage(msg);
			// An already complete file returns here; finally has nothing to close, since fos and
			// is are still null.
			if (!isDownLoadCache) {
				return;
			}
			// Append mode writes the new bytes after the existing part.
			fos = new FileOutputStream(localPath, true);
			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();
			httpConnection.setRequestProperty("User-Agent", "NetFox");
			// With readSize 1000, the header reads "bytes=1000-", which asks for everything from
			// offset 1000 on.
			httpConnection.setRequestProperty("RANGE", "bytes=" + readSize
					+ "-");
			is = httpConnection.getInputStream();
			// 服务器没有按RANGE续传(200)时返回整个文件，已有的部分作废，从头写起
			if (readSize > 0 && httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fos.getChannel().truncate(0);
				readSize = 0;
			}
			// A partial response reports only the remaining bytes, so readSize is added back.
			// Example: 1000 bytes on disk and 4000 sent gives 5000.
			mediaLength = httpConnection.getContentLength();
			// 无法获取文件大小时为-1
			if (-1 == mediaLength) {
				System.out
						.println("-------------视频文件缓存失败,不能成功获取文件大小!");
				// Leaves the file as it is, without sending message 3.
				return;
			}
			mediaLength += readSize;
			byte buf[] = new byte[1024 * 4];
			if(downLoadManager.loadDownLoadVideos("DownloadVideos") == null) {
				Set<String> setVideos = new HashSet<String>();
				setVideos.add(videoId);
				downLoadManager.saveDownLoadVideos("DownloadVideos", setVideos);
			}else {
				Set<String> setVideos = downLoadManager.loadDownLoadVideos("DownloadVideos");
				if(!setVideos.contains(videoId)) {
					setVideos.add(videoId);
					downLoadManager.saveDownLoadVideos("DownloadVideos", setVideos);
				}
			}
			// The flag stays false (incomplete) until the completion block sets it to true.
			downLoadManager.saveDownLoadFlag(videoId,false);
			while (true) {
				int numread;
				try {
					numread = is.read(buf);
					// Stopping takes effect only after a read returns; the chunk read at that
					// moment is dropped.
					if (numread == -1 || !bIsRunning) {
						break;
					}
					// Suspension is checked after a read, so the chunk already read is written
					// after resume.
					synchronized (control) {
						if (suspend) {
							try {
								// Waiting releases control, so setSuspend can take the lock and
								// notify.
								control.wait();
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						}
					}
					try {
						if (!endCache) { //没有达到文件的最大值
							fos.write(buf, 0, numread);
							readSize += numread;
							// Progress is saved and message 6 sent once per chunk of up to 4 KB.
							downLoadManager.saveDownLoadReadSize(videoId, String.valueOf(readSize));
							downLoadManager.saveDownLoadMediaLength(videoId, String.valueOf(mediaLength));
							LogUtil.info("[videoDownloadThread]readSize:" + readSize);
							LogUtil.info("[videoDownloadThread]mediaLength:" + mediaLength);
							Message msg1 = mHandler.obtainMessage();
							msg1.what = 6;
							Bundle data1 = new Bundle();
							data1.putString("videoUrl", videoUrl);
							data1.putString("videoId", videoId);
							msg1.setData(data1);
							mHandler.sendMessage(msg1);
						} else { //读取视频文件结束或者停止了下载，下面的逻辑不应该有效
							System.out.println("中断缓存媒体文件了");
							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// A write failure ends the thread without message 3, leaving the flag
						// false and the partial file in place for a later resume.
						return;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
			}

			// Runs only when the stream reached its end; a stop through bIsRunning skips
			// completion.
			if (!endCache && bIsRunning) {
				endCache = true;
				videoUrl = cacheUrl;
				Message msg1 = mHandler.obtainMessage();
				msg1.what = 3;
				if(downLoadManager.loadDownLoadVideos("DownloadVideos") == null) {
					Set<String> setVideos = new HashSet<String>();
					setVideos.add(videoId);
					downLoadManager.saveDownLoadVideos("DownloadVideos", setVideos);
				}else {
					Set<String> setVideos = downLoadManager.loadDownLoadVideos("DownloadVideos");
					if(!setVideos.contains(videoId)) {
						setVideos.add(videoId);
						downLoadManager.saveDownLoadVideos("DownloadVideos", setVideos);
					}
				}
				downLoadManager.saveDownLoadFlag(videoId,true);
				downLoadManager.saveDownLoadReadSize(videoId, String.valueOf(readSize));
				downLoadManager.saveDownLoadMediaLength(videoId, String.valueOf(mediaLength));
				LogUtil.info("[videoDownloadThread]readSize:" + readSize);
				LogUtil.info("[videoDownloadThread]mediaLength:" + mediaLength);
				Bundle data1 = new Bundle();
				data1.putString("videoUrl", videoUrl);
				data1.putString("videoId", videoId);
				LogUtil.info("[videoDownloadThread]videoUrl:" + videoUrl);
				msg1.setData(data1);
				mHandler.sendMessage(msg1);
			}
		} catch (Exception ex) {
			// Failures before or around the loop, such as network or file errors, are only logged.
			ex.printStackTrace();
		} finally {
			// Close errors are ignored so that both streams still get a close attempt.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	
	/**
	 * 线程暂停
	 */
	public void setSuspend(boolean suspend) {
		// Resuming wakes this thread's read loop if it waits on its own control lock.
		if (suspend == false) {
			synchronized (control) {
				control.notifyAll();
			}
		}
		// A pause takes effect at the read loop's next chunk.
		this.suspend = suspend;
	}

	/**
	 * 获取暂停状态
	 */
	public Boolean getSuspend() {
		return suspend;
	}

	/**
	 * 中断线程
	 */
	public void cancel() {
		LogUtil.info("[videoDownLoadThread]cancel");
		// Interrupting a suspended wait only prints the exception, and the loop writes its chunk
		// and goes on, so stopping depends on bIsRunning.
		this.interrupt();
	}
}
