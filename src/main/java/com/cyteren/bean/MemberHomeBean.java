/*
 * Holds a success code as a long, a message, and a favorited flag with a MemberBean member and
 * MyPostBean posts.
 */
package com.cyteren.bean;

import java.util.List;

public class MemberHomeBean {
	public long success;
	public String message;
	public MemberHome data;

	public class MemberHome {
		public boolean favorited;
		public MemberBean.Member member;
		public List<MyPostBean.Post> posts;
	}
}
