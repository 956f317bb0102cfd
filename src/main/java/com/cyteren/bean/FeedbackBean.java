/*
 * Holds a success code, a message and one member record whose id and every other field, safeKey
 * and money included, are strings.
 */
package com.cyteren.bean;

public class FeedbackBean {
	public int success;
	public String message;
	public Feedback data;

	public class Feedback {
		public String id;
		public String username;
		public String name;
		public String rank;
		public String grade;
		public String image;
		public String safeKey;
		public String type;
		public String money;
		public String gender;
	}
}
