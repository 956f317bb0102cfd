/*
 * Holds a success code, a message and one video with url, introduction, image, counts, and flags
 * for collected and praised.
 */
package com.cyteren.bean;

public class VideoInfosBean {
	public int success;
	public String message;
	public Video data;

	public class Video {
		public int id;
		public String url;
		public int viewQuantity;
		public boolean isCollect; // 是否收藏
		public boolean isPraise; // 是否点赞
		public String introduce;
		public String name;
		public String image;
		public int collects;
		public int praises;
	}
}
