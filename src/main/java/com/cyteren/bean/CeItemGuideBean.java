/*
 * Carries a success code and a message, with data typed as OtherLoginBean's Data block.
 */
package com.cyteren.bean;

public class CeItemGuideBean {
	public int success;
	public String message;

	public OtherLoginBean.Data data;
}
