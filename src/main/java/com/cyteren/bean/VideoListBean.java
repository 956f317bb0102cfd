/*
 * Holds a success code, a message and a page of VideoInfosBean videos with a total.
 */
package com.cyteren.bean;

import java.util.List;

public class VideoListBean {
	public int success;
	public String message;
	public VideoData data;

	public class VideoData {
		public int total;
		public List<VideoInfosBean.Video> content;
	}
}
