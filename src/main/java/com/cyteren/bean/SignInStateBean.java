package com.cyteren.bean;

public class SignInStateBean {
	/**
	 * message : 查询是否签过到 data : {"flag":"N"} success : 0
	 */

	public int success;
	public String message;
	public Data data;

	public class Data {
		/**
		 * flag : N
		 */
		public String flag;
	}
}
