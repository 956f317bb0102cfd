/*
 * Holds a success code, a message and a page of media entries with name, image, url, introduction
 * and view, praise and collect counts.
 */
package com.cyteren.bean;

import java.util.List;

public class IndexHotVideoBean {
	public int success;
	public String message;
	public Data data;

	public class Data {
		public int collects;
		public int pageNumber;
		public List<Medias> medias;
		public String code;
	}

	public class Medias {
		public int id;
		public String image;
		public String name;
		public String url;
		public int viewQuantity;
		public int praises;
		public int collects;
		public String introduce;
	}
}
