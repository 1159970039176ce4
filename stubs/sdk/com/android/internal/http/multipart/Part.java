// Stand-in for the hidden platform multipart API: one part of a multipart/form-data body, and the writing of all parts.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class Part {
	private static final Charset ASCII = Charset.forName("US-ASCII");
	private static final byte[] CRLF = "\r\n".getBytes(ASCII);
	private static final byte[] DASHES = "--".getBytes(ASCII);

	private final String name;

	protected Part(String name) {
		if (name == null) {
			throw new IllegalArgumentException("part name may not be null");
		}
		this.name = name;
	}

	/** Extra parameters of the Content-Disposition line, e.g. `; filename="a.jpg"`, or "". */
	protected abstract String getDispositionExtra();

	protected abstract String getContentType();

	protected abstract void sendData(OutputStream out) throws IOException;

	private void send(OutputStream out, byte[] boundary) throws IOException {
		out.write(DASHES);
		out.write(boundary);
		out.write(CRLF);
		// The platform Part also writes a Content-Transfer-Encoding header; this one does not.
		String head = "Content-Disposition: form-data; name=\"" + name + "\"" + getDispositionExtra() + "\r\n"
				+ "Content-Type: " + getContentType() + "\r\n\r\n";
		out.write(head.getBytes(Charset.forName("UTF-8")));
		sendData(out);
		out.write(CRLF);
	}

	/** Writes the parts as a multipart/form-data body delimited by boundary (without its leading "--"). */
	public static void sendParts(OutputStream out, Part[] parts, byte[] boundary) throws IOException {
		for (Part p : parts) {
			p.send(out, boundary);
		}
		out.write(DASHES);
		out.write(boundary);
		out.write(DASHES);
		out.write(CRLF);
	}
}
