/*
 * Holds a success code, a message and an article page: a total plus entries with a title and three
 * counts.
 */
package com.cyteren.bean;

import java.util.List;

public class ArticleListBean {
	public int success;
	public String message;

	public ArticleData data;

	public class ArticleData {
		public int total;
		public List<Article> content;
	}

	public class Article {
		public int id;
		public String title;
		public int collects;
		public int praises;
		public int hits;
	}
}
