/*
 * Holds a success code, a message and a block with a code and a list of entries shaped like
 * IndexPagerJBean's PagerData.
 */
package com.cyteren.bean;

import java.util.List;

public class IndexTuiJianBean {
	public int success;
	public String message;
	public Data data;

	public class Data {
		public String code;
		public List<AdList> adList;
	}

	public class AdList {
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
