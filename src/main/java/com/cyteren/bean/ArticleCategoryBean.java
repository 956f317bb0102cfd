/*
 * Holds a success code, a message and a list of article categories, each with its own list of
 * id-and-name children.
 */
package com.cyteren.bean;

import java.util.List;

public class ArticleCategoryBean {
	public int success;
	public String message;
	public List<ArticleData> data;

	public class ArticleData {
		public int id;
		public String name;
		public String description;

		public List<Children> children;
	}

	public class Children {
		public int id;
		public String name;
	}

}
