/*
 * Holds a success code, a message and one article: title, url, and review, collect, praise and hit
 * counts.
 */
package com.cyteren.bean;

public class ArticleContextBean {
	public int success;
	public String message;
	public ArticalContentData data;

	public class ArticalContentData {
		public int id;
		public String title;
		public int reviewQuantity;
		public int collects;
		public int praises;
		public int hits;
		public String url;
	}
}
