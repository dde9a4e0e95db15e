/*
 * Null-tolerant checks: isEmpty treats null and "" alike, and equals treats two nulls as equal and
 * null as unequal to any string.
 */
package net.ot24.et.utils;

/** Null-safe string checks. */
public class Strings {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean notEquals(String a, String b) {
		return !equals(a, b);
	}
}
