/*
 * Carries a success code and a message, with a plain string array as data.
 */
package com.cyteren.bean;

public class BaseBean {
	public int success;
	public String message;
	public String[] data;

}
