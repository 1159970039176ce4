/*
 * Performs a blocking HTTP GET and returns the body as a string, with 10-second connect and read
 * timeouts. Any failure returns an empty string instead of throwing, so callers must treat "" as a
 * failure.
 */
package cn.gj580.luban.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.gj580.luban.L;

/**
 * 同步 HTTP(S) 请求，需在工作线程中调用
 */
public class HttpUtil {

    /**
     * GET 请求
     *
     * @return 响应正文(UTF-8)；请求失败时返回空串
     */
    public static String httpsGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status outside 200–299 fails: 404 / 100 is 4, not 2.
            if (conn.getResponseCode() / 100 != 2) {
                L.w("HttpUtil", "GET " + conn.getResponseCode());
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            L.w("HttpUtil", e);
            return "";
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns and the IOException case.
                conn.disconnect();
            }
        }
    }
}
