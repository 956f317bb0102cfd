/*
 * Holds a success code, a message and a list of items, each with objectId, type, route, path, url,
 * title and praises.
 */
package com.cyteren.bean;

import java.util.List;

public class IndexPagerJBean {
	public int success;
	public String message;
	public List<PagerData> data;

	public class PagerData {
		public int id;
		public int objectId;
		public String type;
		public String route;
		public String path;
		public String url;
		public String title;
		public int praises;
	}

}
