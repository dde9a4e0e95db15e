/*
 * Holds a tip's type, title and text as strings, which Et.DB stores as TEXT columns; only title
 * and message have getters.
 */
package net.ot24.et.logic.entity;

/** A tip shown before a call (type "0"). */
public class Tips {
	private String type;
	private String title;
	private String msg;

	public Tips() {
	}

	public Tips(String type, String title, String msg) {
		this.type = type;
		this.title = title;
		this.msg = msg;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}
}
