/*
 * Carries a success code and a message with a list of MemberBean member records.
 */
package com.cyteren.bean;

import java.util.List;

public class MemberListBean {
	public int success;
	public String message;
	public List<MemberBean.Member> data;

}
