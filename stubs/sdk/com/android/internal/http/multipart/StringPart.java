// Stand-in for the hidden platform multipart API: a text field, sent as UTF-8.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public class StringPart extends Part {
	private final byte[] content;

	public StringPart(String name, String value) {
		super(name);
		if (value == null) {
			throw new IllegalArgumentException("value may not be null");
		}
		try {
			// Text is always UTF-8 here, while the library's two-argument StringPart encodes it as
			// US-ASCII.
			content = value.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected String getDispositionExtra() {
		return "";
	}

	@Override
	protected String getContentType() {
		return "text/plain; charset=UTF-8";
	}

	@Override
	protected void sendData(OutputStream out) throws IOException {
		out.write(content);
	}
}
