/*
 * Holds a success code, a message and a page of search hits; one Content type carries fields for
 * several kinds of hit, with video and question fields side by side.
 */
package com.cyteren.bean;

import java.util.List;

public class SearchContentBean {
	public int success;
	public String message;
	public Data data;
	public class Data{
		public int total;
		public List<Content> content;
	}
	/**
	 * Counts mix here: hits, replies, collects, praise and viewQuantity are all separate ints.
	 */
	public class Content{
		public int id;
		public String introduce;//视频
		public String name;
		public String title;
		public String content;//问题
		public int hits;
		public int replies;
		public long createDate;
		public Member member;
		public int collects;
		public int praise;
		public String image;
		public String url;
		public int viewQuantity;//播放数
		public boolean resolved;//咨询是否解决
		public AdoptReplay adoptReply;//被采纳的解答。比resolve起作用
		public int reward;
	}
	public class Member{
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
	}
	/**
	 * AdoptReplay keeps only the adopt flag, not the reply's content or member.
	 */
	public class AdoptReplay{
		public boolean adopt;
	}


}
