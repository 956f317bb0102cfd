/*
 * Holds a people-search result: a success code, a message, and a Data block with two counts and a
 * list of member entries.
 */
package com.cyteren.bean;

import java.util.List;

public class AddFriendsSearchResultBean {
	public int success;
	public String message;
	public Data data;

	public class Data {
		public int total;
		public int num;
		public List<Content> content;
	}

	/**
	 * Each entry keeps money, grade and rank as strings, not numbers.
	 */
	public class Content {
		public int id;
		public String username;
		public String image;
		public String type;
		public String name;
		public String grade;
		public String money;
		public String phone;
		public String rank;
		public String gender;
	}
}
