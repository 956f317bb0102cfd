/*
 * Holds a success code, a message and a page of replies: total, num, and entries with member,
 * images and a quoted reply.
 */
package com.cyteren.bean;

import java.util.List;

public class HuiFuTieBean {
	public int success;
	public String message;

	public Data data;

	public class Data {
		/**
		 * total is a long here, while num beside it is an int.
		 */
		public long total;
		public int num;
		public List<Content> content;
	}

	public class Content {
		public int id;
		public int tier;
		public String content;
		public int praise;
		public Member member;
		public List<Images> images;
		public Reply reply;
		public long createDate;
	}

	public class Reply {
		public int id;
		public String content;
		public int tier;
		public int praise;
		public Member member;
		public List<Images> images;
		/**
		 * Reply points to its own type, so quoted replies can nest; a null reply ends the chain.
		 */
		public Reply reply;
		public long createDate;
	}

	public class Member {
		public int id;
		public String username;
		public String name;
		public String type;
		public String gender;
		public String image;
		public String phone;
		public String rank;
		public String grade;
		public String money;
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
