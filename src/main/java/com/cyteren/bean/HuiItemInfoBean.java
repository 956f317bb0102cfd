/*
 * Holds a success code, a message and one post in full: category, title, body, flags, counts,
 * images, author and creation time.
 */
package com.cyteren.bean;

import java.util.List;

public class HuiItemInfoBean {
	public int success;
	public String message;
	public Data data;
	public class Data {
		public int id;
		public PostCategory postCategory;
		public String title;
		public String content;
		/**
		 * isEssence and isSystem are separate boolean flags on the post.
		 */
		public boolean isEssence;
		public boolean isSystem;
		public int reviewQuantity;
		public List<Images> images;
		public int praise;
		public int collects;
		public String url;
		public Member member;
		public long createDate;
	}

	/**
	 * Images here record width and height next to each url.
	 */
	public class Images {
		public String url;
		public int width;
		public int height;
	}

	public class Member {
		public int id;
		public String username;
		public String name;
		public String type; // [ NORMAL, SHOP ]
		public String gender; // [ MALE, FEMALE ]
		public String image;
		public String phone;
		public String money;
		public String grade; // [ gold, silver, silver, silver, silver, silver ]
		public String rank; // [ emperorKing, kingNew, kingVip, gold, silver,
							// silver, silver, silver, silver ]
	}

	public class PostCategory {
		public int id;
		public String name;
		public String description;
		/**
		 * postQuantity is a string here, while ParentsHuiTieAllInfos keeps it as an int.
		 */
		public String postQuantity;
		public String image;
	}

}
