/*
 * Holds a success code, a message and share details: objectid, title, keyword, url, sharetype and
 * image.
 */
package com.cyteren.bean;

public class ShareBean {
	public int success;
	public String message;
	public Data data;

	public class Data {
		public int objectid;
		public String title;
		public String keyword;
		public String url;
		public String sharetype;
		public String image;
	}
}
