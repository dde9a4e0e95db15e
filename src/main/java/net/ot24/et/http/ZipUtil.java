package net.ot24.et.http;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/** zlib compression of request parameters. */
public class ZipUtil {
	/** Deflates data in the zlib format. */
	public static byte[] ziplib(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}
}
