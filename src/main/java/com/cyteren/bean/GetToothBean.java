/*
 * Pairs a count and a time, both as strings, passed to the constructor.
 */
package com.cyteren.bean;

public class GetToothBean {

	public String getToothCount;
	public String time;

	public GetToothBean(String getToothCount, String time) {
		super();
		this.getToothCount = getToothCount;
		this.time = time;
	}
}
