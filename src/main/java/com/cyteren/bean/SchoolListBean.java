/*
 * Carries a success code and a message with a list of id-and-name schools.
 */
package com.cyteren.bean;

import java.util.List;

public class SchoolListBean {
	public int success;
	public String message;
	public List<School> data;
	
	public class School{
		public int id;
		public String name;
	}

}
