package com.cyteren.bean;

import java.util.List;

public class ArticlePingLunBean {
	public int success;
	public String message;
	public ArticleData data;

	public class ArticleData {
		public int total;
		public List<ArticleContent> content;
	}

	public class ArticleContent {
		public String content; // 评论内容
		public int id;
		public int tier; // 楼层
		public int praise;
		/**
		 * A single string here, while other beans hold images as lists.
		 */
		public String images;
		public long createDate;
		public Member member;
		/**
		 * Reply has no reply field of its own, so quoted comments nest only one level.
		 */
		public Reply reply;
	}

	public class Member {
		public int id;
		public String image;
		public String username;
		public String name;
		public String type; // [ NORMAL, SHOP ]
		public String gender; // [ MALE, FEMALE ]
		public String money;
		public String grade; // [ gold, silver, silver, silver, silver, silver ]
		public String rank; // [ emperorKing, kingNew, kingVip, gold, silver, silver, silver, silver, silver]
	}

	public class Reply {
		public String content;
		public int id;
		public int tier;
		public int praise;
		public String images;
		public long createDate;
		public Member member;
	}
}
