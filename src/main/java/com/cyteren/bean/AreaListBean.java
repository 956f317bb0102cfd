/*
 * Carries a success code, a message and a list of AreaBean's Area entries.
 */
package com.cyteren.bean;

import java.util.List;

public class AreaListBean {
	public int success;
	public String message;
	public List<AreaBean.Area> data;

}
