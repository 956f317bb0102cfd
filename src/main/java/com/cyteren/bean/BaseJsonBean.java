/*
 * Carries a success code, a message and a block holding an int money and an image.
 */
package com.cyteren.bean;

public class BaseJsonBean {
	public int success;
	public String message;
	public Data data;
	public class Data{
		public int money;
		public String image;
	}

}
