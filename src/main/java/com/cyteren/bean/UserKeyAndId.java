/*
 * Pairs a member id with a safeKey, both strings, passed to the constructor.
 */
package com.cyteren.bean;

public class UserKeyAndId {
	public UserKeyAndId(String memberId, String safeKey) {
		super();
		this.memberId = memberId;
		this.safeKey = safeKey;
	}

	public String memberId;
	public String safeKey;
}
