/*
 * Holds a success code, a message and a block of hot posts: a page number, a code, some counts and
 * a list of posts with images and author.
 */
package com.cyteren.bean;

import java.util.List;

public class IndexHotTieBean {
	public int success;
	public String message;
	public Data data;

	/**
	 * collects, url and praise sit on the outer block, apart from the per-post counts in Posts.
	 */
	public class Data {
		public int collects;
		public String url;
		public int praise;
		public int pageNumber;
		public List<Posts> posts;
		public String code;
	}

	public class Posts {
		public int id;
		public String title;
		public String url;
		public int reviewQuantity;
		public int praise;
		public int collects;
		public boolean isSystem;
		public boolean isEssence;
		public long createDate;
		public List<Images> images;
		public Member member;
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

	/**
	 * Images here keep only a url, with no width or height.
	 */
	public class Images {
		public String url;
	}
}
