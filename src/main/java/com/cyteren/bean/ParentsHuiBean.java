/*
 * Carries a success code and a message with a list of id-and-name entries.
 */
package com.cyteren.bean;

import java.util.List;

public class ParentsHuiBean {
	public int success;
	public String message;
	public List<HuiData> data;

	public class HuiData {
		public int id;
		public String name;
	}
}
