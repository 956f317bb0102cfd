/*
 * Holds a success code as a long, a message, and a list of groups, each with counts and one Post
 * summary.
 */
package com.cyteren.bean;

import java.util.List;

public class MyHuiBean {
	public long success;
	public String message;
	public List<Data> data;

	public class Data {
		public long id;
		public String name;
		public String image;
		public long postQuantity;
		public long attention;
		public Post post;
	}

	public class Post {
		public long id;
		public String title;
		public long praises;
		public String url;
		public long collects;
	}
}
