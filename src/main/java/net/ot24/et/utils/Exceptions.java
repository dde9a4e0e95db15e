package net.ot24.et.utils;

/** Exceptions that are expected and only logged. */
public class Exceptions {
	public static void ignore(Throwable e) {
		D.i("ignored: " + e);
	}
}
