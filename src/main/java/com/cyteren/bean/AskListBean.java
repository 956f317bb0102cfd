package com.cyteren.bean;

import java.util.List;

public class AskListBean {

	public int success;
	public String message;
	public Data data;

	public class Content {
		public int id;
		public String content; // 问题
		public long createDate; // 提问时间
		public Member member;
		public boolean adopt; // 是否已经有回答
	}

	public class Data {
		public int total; // 总条数
		public List<Content> content;
	}

	/**
	 * Also used by QAUserInfoBean, and distinct from other beans' Member types, so convert field
	 * by field.
	 */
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
		public String rank; // [ emperorKing, kingNew, kingVip, gold, silver, silver, silver, silver, silver ]
	}
}
