/*
 * Holds a success code, a message and a post page: a total plus posts with images, author, counts,
 * system flag, date and url.
 */
package com.cyteren.bean;

import java.util.List;

public class ParentsHuiTieListBean {
	public int success;
	public String message;
	public Data data;

	public class Data {
		public int total;
		public List<Content> content;
	}

	public class Content {
		public int id;
		public String title;
		public List<Images> images;
		public Member member;
		public int reviewQuantity;
		public int praise;
		public int collects;
		public boolean isSystem;
		public long createDate;
		public String url;
	}

	/**
	 * Images keep only a url, and Member keeps only id, names, rank and image.
	 */
	public class Images {
		public String url;
	}

	public class Member {
		public int id;
		public String username;
		public String name;
		public String rank;
		public String image;
	}
}
