// Stand-in for the payment services' server-to-server notification: the Alipay, WeChat and UnionPay stand-ins post a granted payment to the backend with it, as the real services notify the merchant's server.
package standin;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PaymentNotice {

	/** The path on the backend the app is set to (the luban.server setting), or null when none is set. */
	public static String onBackend(String path) {
		String server = System.getProperty("luban.server");
		return server == null ? null : server + path;
	}

	/**
	 * Posts the fields (name, value, name, value …) form-encoded to url and waits for the answer, so
	 * the payer's app hears of the payment only after the backend has. Without a url nothing is sent.
	 */
	public static void post(final String url, final String... fields) {
		if (url == null || url.isEmpty()) {
			return;
		}
		Thread sender = new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					for (int i = 0; i + 1 < fields.length; i += 2) {
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
								.append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
					}
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					try (OutputStream out = c.getOutputStream()) {
						out.write(form.toString().getBytes(StandardCharsets.UTF_8));
					}
					c.getResponseCode();
					c.disconnect();
				} catch (Exception e) {
					System.err.println("PaymentNotice: " + url + " " + e);
				}
			}
		};
		sender.start();
		try {
			sender.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
