/*
 * Holds a success code, a message and a list of entries with name, image, attention and post
 * counts, an isExist flag and one Post.
 */
package com.cyteren.bean;

import java.util.List;

public class ParentsHuiItemBean {
	public int success;
	public String message;
	public List<HuiItemData> data;

	public class HuiItemData {
		public int id;
		public String name;
		public Post post;
		public int attention;
		public int postQuantity;
		public boolean isExist;
		public String image;
	}
	public class Post {
		public int id;
		public String title;
		public String url;
		public int praises;
		public int collects;
	}
}
