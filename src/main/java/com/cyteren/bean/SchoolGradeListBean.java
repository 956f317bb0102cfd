/*
 * Carries a success code and a message with a list of id-and-name school grades.
 */
package com.cyteren.bean;

import java.util.List;

public class SchoolGradeListBean {
	public int success;
	public String message;
	public List<SchoolGrade> data;

	public class SchoolGrade {
		public int id;
		public String name;
	}
}
