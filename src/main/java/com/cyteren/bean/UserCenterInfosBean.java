/*
 * Holds a success code, a message and a user page: a favorited flag, the member with follow and
 * post counts, and their posts.
 */
package com.cyteren.bean;

import java.util.List;

public class UserCenterInfosBean {
	public int success;
	public String message;
	public UserData data;

	public class UserData {

		public boolean favorited;// 是否收藏
		public Member member;
		public List<Posts> posts;
	}

	public class Member {
		public int id;
		public int postQuantity;//帖子
		public int concernedQuantity;
		public int beConcernedQuantity;
		public String name;
		public String image;
		public String rank;
		public String username;
	}

	public class Posts {
		public int id;
		public boolean isSystem;
		public String title;
		public String url;
		/**
		 * reviewQuantity and createDate are strings here, unlike the numeric versions in other
		 * post beans.
		 */
		public String reviewQuantity;
		public int praises;
		public int collects;
		public String createDate;
		public List<Imagers> images;
		public Member member;
	}

	public class Imagers {
		public String url;
	}
}
