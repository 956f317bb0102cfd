/*
 * Carries a success code, a message and a block pairing a phone with a code.
 */
package com.cyteren.bean;

public class AuthCodesBean {
	public int success;
	public String message;
	public AuthCodeData data;

	public class AuthCodeData {
		public String phone;
		public String code;
	}
}
