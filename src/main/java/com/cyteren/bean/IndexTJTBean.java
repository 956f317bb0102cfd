/*
 * Holds a success code, a message and a post page: a total plus posts with title, review count,
 * images, date, author and category.
 */
package com.cyteren.bean;

import java.util.List;

public class IndexTJTBean {
	public int success;
	public String message;
	public FirstData data;

	public class FirstData {
		public int total; // 总条数
		public List<SecondData> content;
	}

	public class SecondData {
		public int id;
		public String title;
		public int reviewQuantity;
		/**
		 * images is a list of plain strings here, not objects with a url field.
		 */
		public List<String> images;
		public long createDate;
		public Member member;
		public PostCategory postCategory;
	}

	public class PostCategory {
		public int id;
		public String name;
		public String image;
	}

	public class Member {
		public int id;
		public String username;
		public String name;
		public String rank;
	}
}
