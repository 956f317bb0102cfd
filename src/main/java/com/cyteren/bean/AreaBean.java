/*
 * Carries a success code, a message and one area with id, name and base flag.
 */
package com.cyteren.bean;

public class AreaBean {
	public int success;
	public String message;
	public Area data;

	public class Area {
		public int id;
		public String name;
		public boolean isBase;
	}

}
