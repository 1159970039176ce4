/*
 * Reads and writes login data in the private "userInfo" SharedPreferences file. It stores the
 * login JSON and session token as JSON strings, plus the phone and password pair. Each writer
 * commits synchronously, and every method ignores any exception, so a failure gives the caller no
 * signal and readers return null or keep their defaults.
 */
package cn.gj580.luban.tools;

import android.content.Context;
import android.content.SharedPreferences;

import org.gj580.luban.LuBanApplication;
import org.json.JSONObject;

public class CacheTools {
    /**
     * If either argument is null, the exception is thrown before commit, so neither key is
     * written.
     */
    public static void cacheUserLoginInfo(JSONObject json, JSONObject sessionToken) {
        try {
            SharedPreferences storage = LuBanApplication.getAppInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = storage.edit();
            editor.putString("loginJson", json.toString());
            editor.putString("sessionToken", sessionToken.toString());
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static void cacheUserLoginInfo(String phone, String pass) {
        try {
            SharedPreferences storage = LuBanApplication.getAppInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = storage.edit();
            editor.putString("phone", phone);
            editor.putString("password", pass);
            editor.commit();
        } catch (Exception e) {
        }
    }
    public static void clearSessionToken() {
        try {
            SharedPreferences storage = LuBanApplication.getAppInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = storage.edit();
            // Overwrites rather than removes the key, so the stored value is no longer a JSON
            // object and getCacheSessionToken returns null for it.
            editor.putString("sessionToken", "");
            editor.commit();
        } catch (Exception e) {
        }
    }
    public static JSONObject getCacheSessionToken() {
        JSONObject object = null;
        try {
            SharedPreferences storage = LuBanApplication.getAppInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String token = storage.getString("sessionToken", null);
            // A missing key gives null without parsing; a stored value that is not a JSON object
            // fails in the constructor and also ends as null.
            object = token != null ? new JSONObject(token) : null;
        } catch (Exception e) {
        }
        return object;
    }

    public static JSONObject getUserLoginInfoFromCache() {
        JSONObject object = null;
        try {
            SharedPreferences storage = LuBanApplication.getAppInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String js = storage.getString("loginJson", null);
            object = js != null ? new JSONObject(js) : null;
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Output parameter: data needs at least two slots, filled with phone then password, each
     * defaulting to an empty string when absent.
     */
    public static void getUserLoginPhoneAndPassword(String[] data) {
        try {
            SharedPreferences storage = LuBanApplication.getAppInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            data[0] = storage.getString("phone", "");
            data[1] = storage.getString("password", "");
        } catch (Exception e) {
        }
    }
}
