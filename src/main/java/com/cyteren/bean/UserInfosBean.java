/*
 * Holds a success code, a message and a member's full profile, with safeKey, area, school details,
 * counts and a sign-in flag.
 */
package com.cyteren.bean;

public class UserInfosBean {
	public int success;
	public String message;
	public UserInfos data;

	public class UserInfos {
		public String safeKey;
		public int concernedQuantity;
		public int beConcernedQuantity;
		public int postQuantity;
		public String area;
		/**
		 * areaId and id are Integer, so they can be null, unlike the int counts.
		 */
		public Integer areaId;
		public String areaSchool;
		public int consultationQuantity;
		public int collectQuantity;

		public Integer id;
		public String username;
		public String name;
		public String gender;
		public String schoolGrade;
		public String grade;
		public String rank;
		public String money;
		public String type;
		public String phone;
		public String image;
		public boolean isSignIn; // 今天是否已经签到了
	}
}
