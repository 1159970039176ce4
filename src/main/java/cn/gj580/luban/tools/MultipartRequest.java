package cn.gj580.luban.tools;

import com.android.internal.http.multipart.Part;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * multipart/form-data 方式 POST 上传(文件和文本字段)，响应按 UTF-8 字符串返回
 */
public class MultipartRequest extends Request<String> {

    private final Part[] parts;
    private final Response.Listener<String> listener;
    private final String boundary = "----FormBoundary" + UUID.randomUUID().toString().replace("-", "");

    public MultipartRequest(String url, Part[] parts, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.parts = parts;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Part.sendParts(out, parts, boundary.getBytes("US-ASCII"));
        } catch (IOException e) {
            // 文件读取失败，交给 Volley 作为请求错误回调
            throw new IllegalStateException("multipart body not written", e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
