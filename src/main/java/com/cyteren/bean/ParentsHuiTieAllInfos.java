/*
 * Holds a success code, a message and one post in full: category, title, body, counts, images,
 * author, url and creation time.
 */
package com.cyteren.bean;

import java.util.List;

public class ParentsHuiTieAllInfos {
	public int success;
	public String message;
	public Data data;

	public class Data {
		public int id;
		public PostCategory postCategory;
		public String title;
		public String content;
		public int reviewQuantity;
		public int praise;
		public int collects;
		public boolean isSystem;
		public List<Images> images;
		public long createDate;
		public Member member;
		public String url;
	}

	public class PostCategory {
		public int id;
		public String name;
		/**
		 * postQuantity is an int here but a string in HuiItemInfoBean's PostCategory.
		 */
		public int postQuantity;
		public String image;
	}

	public class Member {
		public int id;
		public String username;
		public String name;
		public String rank;
		public String grade;
		public String gender;
		public String image;
		public String phone;
	}

	/**
	 * Each image keeps its width and height beside the url.
	 */
	public class Images {
		public String url;
		public int width;
		public int height;
	}
}
