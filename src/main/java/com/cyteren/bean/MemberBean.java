package com.cyteren.bean;

public class MemberBean {
	public int success;
	public String message;

	public Member data;

	/**
	 * Reused by MemberListBean and MemberHomeBean, so changing fields changes those responses.
	 */
	public class Member {
		public int id;

		public String image;
		public String username;
		public String name;
		public String type; // [ NORMAL, SHOP ]
		public String gender; // [ MALE, FEMALE ]
		public String schoolGrade;
		public String phone;
		public String money;
		public String grade; // [ gold, silver, silver, silver, silver, silver ]
		public String rank; // [ emperorKing, kingNew, kingVip, gold, silver,
							// silver, silver, silver, silver ]

		public Integer concernedQuantity;// , number(integer, optional): 关注的人总数
		public Boolean isFriend; // （boolean,optional）是否关注
		public Integer beConcernedQuantity;// (number, optional): 粉丝数",
		public Long postQuantity;// (Long, optional): 帖子数,
		public Long consultationQuantity;// (Long, optional): 咨询数,
		public Integer collectQuantity;// (number,optional): 收藏数

	}
}
