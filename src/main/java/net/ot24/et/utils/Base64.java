package net.ot24.et.utils;

/** Base64 of the request parameters. */
public class Base64 {
	public static byte[] encodeToByte(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
