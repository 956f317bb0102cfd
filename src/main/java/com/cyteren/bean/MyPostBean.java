/*
 * Holds a success code, a message and a post page: a total plus posts with counts, flags, cover
 * images and a HuiFuTieBean member.
 */
package com.cyteren.bean;

import java.util.List;

public class MyPostBean {
	public int success;
	public String message;
	public PostData data;

	public class PostData {
		public int total;
		public List<Post> content;
	}

	public class Post {
		public int id;
		public String title;
		public String url;
		public int reviewQuantity;
		public int praise;
		public int collects;
		public boolean isSystem;
		public boolean isEssence; // 是否精华贴
		public long createDate;
		public List<Images> images; // 封面图片
		public HuiFuTieBean.Member member;
		/**
		 * isPraise is an int, not a boolean like isSystem and isEssence.
		 */
		public int isPraise;
	}

	public class Images {
		public String url;
	}
}
