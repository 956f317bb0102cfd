package com.cyteren.bean;

import java.util.List;

public class QAListBean {
	public int success;
	public String message;
	public ConsultationData data;

	public class ConsultationData {
		public int total;
		public List<Consultation> content;
	}

	public class Consultation {
		public int id;
		public String content;
		public Member member;
		/**
		 * Primitive int: a missing count reads as 0.
		 */
		public int replies; // 回答数量
		/**
		 * resolved and adoptReply are separate fields; nothing here keeps them consistent.
		 */
		public boolean resolved; //问题是否解决
		public long createDate;
		public AdoptReply adoptReply; // 要被红色标记的采纳回答-- 如果有的话
		public int reward ; // 悬赏，一个都没回答的问题，也会有悬赏
	}

	/**
	 * Also used by QAUserInfoBean, so field changes affect both.
	 */
	public class AdoptReply {
		public int id;
		public String content;
		public Member member;
		public long createDate;
		public boolean adopt;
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
}
