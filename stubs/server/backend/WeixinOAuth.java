// Stand-in for WeChat's two OAuth endpoints the app calls: sns/oauth2/access_token and sns/userinfo.
package backend;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A sign-in code names a WeChat account here: its openid and unionid are derived from the code, so
 * the same code grants the same account each time. Tokens handed out are remembered and answer
 * sns/userinfo. Answers are WeChat's plain JSON (no code/data envelope); errors carry errcode/errmsg.
 */
final class WeixinOAuth {
    private final Map<String, String> tokens = new HashMap<>();   // access_token -> code it was granted for

    synchronized JsonObject answer(String path, String rawQuery) {
        Map<String, String> q = query(rawQuery);
        JsonObject o = new JsonObject();
        if (path.endsWith("/oauth2/access_token")) {
            String code = q.get("code");
            // appid and secret are ignored and one code can be redeemed any number of times,
            // unlike WeChat, which checks both and accepts each code only once.
            if (!"authorization_code".equals(q.get("grant_type")) || code == null || code.isEmpty()) return error(40029, "invalid code");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, code);
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 7200);
            o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            o.addProperty("openid", "o-" + code);
            o.addProperty("scope", "snsapi_userinfo");
            o.addProperty("unionid", "u-" + code);
        } else if (path.endsWith("/userinfo")) {
            String code = tokens.get(q.get("access_token"));
            if (code == null || !("o-" + code).equals(q.get("openid"))) return error(40001, "invalid credential, access_token is invalid");
            o.addProperty("openid", "o-" + code);
            o.addProperty("nickname", "微信用户" + code);
            o.addProperty("sex", 1);
            o.addProperty("headimgurl", "");
            o.addProperty("unionid", "u-" + code);
        } else {
            return error(40066, "invalid url");
        }
        return o;
    }

    /** A URL query as its decoded name/value pairs. */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", message);
        return o;
    }
}
