package com.cyteren.bean;

public class SignInBean {
	/**
	 * message : 签到成功 data : {"totalMoney":"1486","addMoney":"206","continuationDays":"5"}
	 * success : 0
	 */

	public int success;
	public String message;
	public Data data;

	public class Data {
		/**
		 * totalMoney : 1486
		 * addMoney : 206
		 * continuationDays : 5
		 */
		public String totalMoney;
		/**
		 * Numeric text, e.g. "206"; parse before any arithmetic.
		 */
		public String addMoney;
		public String continuationDays;
	}
}
