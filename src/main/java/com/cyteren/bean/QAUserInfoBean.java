/*
 * Holds a success code, a message and one question with reply count, resolved flag and reward,
 * borrowing AskListBean's Member and QAListBean's AdoptReply.
 */
package com.cyteren.bean;

public class QAUserInfoBean {

	public int success;
	public String message;
	public Data data;

	public class Data {
		public int id;
		public String content; // 提问内容
		public long createDate; // 发帖时间
		public AskListBean.Member member;
		public int replies; // 回复数量
		public boolean resolved; // 问题是否解决
		public QAListBean.AdoptReply adoptReply; // 要被红色标记的采纳回答-- 如果有的话
		public int reward; // 悬赏，一个都没回答的问题，也会有悬赏
	}
}
