package com.cyteren.bean;

import java.math.BigDecimal;
import java.util.List;

public class TradeHistoryListBean {
	public int success;
	public String message;
	public List<TradeHistory> data;

	public class TradeHistory {
		/**
		 * outputType : undefined balanceMoney : null id : 22157 inputType :
		 * addPostCategory createDate : 1481608259000 modifyDate : 1481608259000
		 * money : 3 memberId : 18376 remark : null balancePoint : null point :
		 * 3
		 */

		public BigDecimal balanceMoney;
		public int id;
		/**
		 * Balances are BigDecimal references; the sample shows null, so check before use.
		 */
		public BigDecimal balancePoint;
		/**
		 * undefined
		 */

		public String outputType;
		/**
		 * Milliseconds since the epoch, 13 digits in the sample; boxed, so it may be null.
		 */
		public Long createDate;
		public Long modifyDate;
		public int money;
		public int memberId;
		public String remark;
		public int point;

		/**
		 * register
		 * uploadImage
		 * examine
		 * signIn
		 * addPostCategory
		 * postSave
		 * clickPraise
		 * reply
		 * replyWithPicture
		 * postToTop
		 * postToEssence
		 * inputNickName
		 * inputSex
		 * inputSchool
		 * inputSchoolGrade
		 */
		public String inputType;
	}

	/**
	 * inputType is a String; InputType.valueOf throws IllegalArgumentException on names missing
	 * here.
	 */
	public enum InputType {
		undefined (),
		register (),
		uploadImage (),
		examine (),
		signIn (),
		addPostCategory (),
		postSave (),
		clickPraise (),
		reply (),
		replyWithPicture (),
		postToTop (),
		postToEssence (),
		inputNickName (),
		inputSex (),
		inputSchool (),
		inputSchoolGrade ();
	}

	public enum OutputType {
		undefined
	}

}
