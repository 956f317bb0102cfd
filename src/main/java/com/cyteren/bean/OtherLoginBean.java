/*
 * Holds a success code, a message and a login block: member details, safeKey, an examineQuantity
 * count, a title and a url; CeItemGuideBean reuses this Data.
 */
package com.cyteren.bean;

public class OtherLoginBean {
	public int success;
	public String message;
	public Data data;

	public class Data {
		public String id;
		public String username;
		public String name;
		public String rank;
		public String grade;
		public String gender;
		public String image;
		public String safeKey;
		public String type;
		public String money;
		public int examineQuantity;
		public String title;
		public String url;
	}
}
