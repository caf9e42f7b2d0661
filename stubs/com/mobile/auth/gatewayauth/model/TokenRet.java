/* Stand-in for the carrier one-click login SDK's result (not served): code, message and token. */
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This stub keeps only code, msg and token; the SDK's TokenRet carries further fields, such as the
 * vendor name.
 */
public class TokenRet {
    private String code = "";
    private String msg = "";
    private String token;

    public static TokenRet fromJson(String json) {
        TokenRet ret = new TokenRet();
        try {
            JSONObject o = new JSONObject(json == null ? "{}" : json);
            ret.code = o.optString("code");
            ret.msg = o.optString("msg");
            ret.token = o.has("token") ? o.optString("token") : null;
        } catch (JSONException e) {
            ret.code = "600011";
            ret.msg = "bad result";
        }
        return ret;
    }

    public static String toJson(String code, String msg, String token) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("msg", msg);
            if (token != null) o.put("token", token);
        } catch (JSONException ignored) {
            // keys and values are plain strings
        }
        return o.toString();
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
