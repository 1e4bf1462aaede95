/*
 * Lazily created singleton over one private SharedPreferences file, with typed accessors for
 * token, mobile and user ID plus a generic put and a string get. Writes use apply, so new values
 * can be read in memory at once while the disk write runs in the background. Utils.getApp() must
 * already return the application before the first getInstance call.
 */
package com.sellario.lib_base;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellario.CommonUtils.JsonUtils;
import com.sellario.CommonUtils.Utils;

public class SharePreferenceUtil {
    private SharePreferenceUtil() {
        preferences = Utils.getApp().getSharedPreferences("STRAIT_TICKET_SHARE_PREFERENCE", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    private static volatile SharePreferenceUtil instance;

    /**
     * Double-checked locking; volatile makes a fully built instance visible to other threads, so
     * the lock is taken only before the first creation.
     */
    public static SharePreferenceUtil getInstance() {
        if (instance == null) {
            synchronized (SharePreferenceUtil.class) {
                if (instance == null) {
                    instance = new SharePreferenceUtil();
                }
            }
        }
        return instance;
    }

    private SharedPreferences preferences;

    /**
     * One Editor is shared by all writes, and each apply commits everything put on it so far.
     */
    private SharedPreferences.Editor editor;

    public void setToken(String token) {
        editor.putString("token", token);
        editor.apply();
    }

    public String getToken() {
        return preferences.getString("token", "");
    }

    public void setMobile(String mobile) {
        editor.putString("mobile", mobile);
        editor.apply();
    }

    public String getMobile() {
        return preferences.getString("mobile", "");
    }

    public void setUserId(String userId) {
        editor.putString("userId", userId);
        editor.apply();
    }

    public String getUserId() {
        return preferences.getString("userId", "");
    }

    /**
     * A null value is ignored. String, Integer, Boolean, Long and Float are stored in their native
     * types. Any other value, Double included, is stored as a JSON string from JsonUtils.
     */
    public void putValue(String key, Object value) {
        if (value != null) {
            if (value instanceof String) {
                editor.putString(key, (String) value).apply();
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value).apply();
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value).apply();
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value).apply();
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value).apply();
            } else {
                editor.putString(key, JsonUtils.toJson(value));
            }
            editor.apply();
        }
    }

    /**
     * A missing key gives "". Reading a key stored as a non-string type throws ClassCastException,
     * so this getter only suits strings and JSON values.
     */
    public String getStringValue(String key){
        return preferences.getString(key, "");
    }

    /**
     * Removes every key, including the token and the saved server URLs that GlobalValue.init
     * reads.
     */
    public void clearAll(){
        editor.clear();
        editor.apply();
    }

}
