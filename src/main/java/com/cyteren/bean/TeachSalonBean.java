/*
 * Holds a success code, a message and a page of media entries; viewQuantity is a string while
 * praises and collects are ints.
 */
package com.cyteren.bean;

import java.util.List;

public class TeachSalonBean {
	public int success;
	public String message;
	public Data data;

	public class Data {
		public int total;
		public List<Content> content;

	}

	public class Content {
		public int id;
		public String url;
		public String image;
		public String introduce;
		public String name;
		public String viewQuantity;
		public int praises;
		public int collects;
	}

}
