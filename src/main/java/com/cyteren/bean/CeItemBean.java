/*
 * Holds a success code, a message, a quantity and a list of examineCategorys entries with id, name
 * and image.
 */
package com.cyteren.bean;

import java.util.List;

public class CeItemBean {
	public int success;
	public String message;

	public CeItem data;

	public class CeItem {
		public int quantity;
		public List<ItemInfo> examineCategorys;
	}

	public class ItemInfo {
		public int id;
		public String name;
		public String image;
	}
}
