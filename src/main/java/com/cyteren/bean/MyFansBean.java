package com.cyteren.bean;

import java.util.List;

public class MyFansBean {
	public int success;
	public String message;
	/**
	 * Each entry is an inner Data instance; building one needs an enclosing MyFansBean.
	 */
	public List<Data> data;

	public class Data {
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
