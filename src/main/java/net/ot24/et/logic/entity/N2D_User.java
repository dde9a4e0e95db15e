/*
 * Holds the account's phone and balance as strings, stored through Et.DB in a table of its own.
 * getFromDB returns the first stored row or an empty user, isNoLogin checks for an empty stored
 * uid, and login opens LoginActivity.
 */
package net.ot24.et.logic.entity;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.utils.Strings;
import net.ot24.n2d.lib.ui.login.LoginActivity;

/** The logged-in account, as the account server last reported it. */
public class N2D_User {
	/**
	 * Empty defaults mean that a user made with no arguments, or read from a row with NULL
	 * columns, gives empty text rather than null.
	 */
	private String phone = "";
	private String balance = "";

	public N2D_User() {
	}

	public N2D_User(String phone, String balance) {
		this.phone = phone;
		this.balance = balance;
	}

	public String getPhone() {
		return phone;
	}

	public String getBalance() {
		return balance;
	}

	/** The stored user, or an empty one. */
	public static N2D_User getFromDB() {
		List<N2D_User> users = Et.DB.findAllByWhere(N2D_User.class, null);
		// Rows come back in _id order, so this is the oldest stored user.
		return users.isEmpty() ? new N2D_User() : users.get(0);
	}

	public static boolean isNoLogin(Context context) {
		return Strings.isEmpty(LogicSetting.getUid());
	}

	public static void login(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}
}
