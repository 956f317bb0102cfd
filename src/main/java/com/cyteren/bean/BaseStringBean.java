/*
 * Carries a success code and a message, with data as one plain string.
 */
package com.cyteren.bean;

public class BaseStringBean {
	public String data;
	public int success;
	public String message;
}
