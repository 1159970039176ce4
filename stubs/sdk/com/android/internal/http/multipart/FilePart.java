// Stand-in for the hidden platform multipart API: a file field, its bytes read from the file when sent.
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * A null file throws FileNotFoundException here, while the library's FilePart throws
 * IllegalArgumentException for a null file.
 */
public class FilePart extends Part {
	private final File file;

	public FilePart(String name, File file) throws FileNotFoundException {
		super(name);
		if (file == null || !file.isFile() || !file.canRead()) {
			throw new FileNotFoundException("cannot read file " + file);
		}
		this.file = file;
	}

	@Override
	protected String getDispositionExtra() {
		return "; filename=\"" + file.getName() + "\"";
	}

	@Override
	protected String getContentType() {
		// The type here is guessed from the file name, while the library's two-argument FilePart
		// sends application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		return type != null ? type : "application/octet-stream";
	}

	@Override
	protected void sendData(OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
