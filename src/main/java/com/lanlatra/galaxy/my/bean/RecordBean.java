/*
 * Plain holder for a named value with a creation timestamp and an extra string, settable through
 * either constructor.
 */
package com.lanlatra.galaxy.my.bean;

public class RecordBean {

	public long createdAt;
	public String name;
	public String value;
	public String extra;

	public RecordBean() {
	}

	public RecordBean(long createdAt, String name, String value, String extra) {
		this.createdAt = createdAt;
		this.name = name;
		this.value = value;
		this.extra = extra;
	}

}
