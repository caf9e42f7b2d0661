/*
 * The LaiGu channel's platform. It sets the channel type, initialises the channel with the init
 * parameters that the app ships in assets/channel_params.properties, and maps Unity's pay,
 * extension and user-center requests onto DSChannelManager.
 */
package com.game.main;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.cipaishe.syrador.R;
import com.obrelin.permission.model.PermissionParam;
import com.talletra.laigu.ChannelFun;
import com.talletra.laigu.LaiGuChannelType;
import com.talletra.sdk.common.core.DSChannelManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Fields set here and in the methods below (channelType, mActivity, TAG) come from SDKPlatform.
 * The init parameters are read again from assets each time doInit runs.
 */
public class LaiGuPlatform extends SDKPlatform {

    /**
     * This asset is opened by initParams. If it is missing or unreadable, the channel is
     * initialised with an empty parameter map.
     */
    static final String PARAMS_FILE = "channel_params.properties";

    public LaiGuPlatform() {
        channelType = LaiGuChannelType.LAIGU;
    }

    @Override
    public void SDKLogin(String data) {
        doLogin(data);
    }

    @Override
    public void doInit() {
        super.doInit();
        Map<String, Object> params = initParams(mActivity);
        // The app id is also read from the map. If LY_APP_ID is absent, String.valueOf(null)
        // passes the four-letter string "null". An id of 12345 in the file arrives as the String
        // "12345", because only true and false are converted.
        DSChannelManager.getInstance().channelInit(mActivity,
                String.valueOf(params.get("LY_APP_ID")), params, LaiGuChannelType.LAIGU);
    }

    /**
     * The channel's init parameters from the shipped settings file; "true" and "false" become
     * Booleans, as the channel checks them with isBoolean.
     */
    static Map<String, Object> initParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        Properties properties = new Properties();
        // Try-with-resources closes the asset stream. On any failure the error is logged and the
        // loop below sees whatever properties holds, which is empty when open itself failed.
        try (InputStream in = context.getAssets().open(PARAMS_FILE)) {
            properties.load(in);
        } catch (Exception e) {
            Log.e(TAG, "channel params unavailable: " + e.getMessage());
        }
        for (String key : properties.stringPropertyNames()) {
            // Properties keeps trailing blanks, so "LY_DEBUG=true " trims to "true" and becomes
            // Boolean.TRUE. The match is case-sensitive: "True" stays a String.
            String value = properties.getProperty(key).trim();
            params.put(key, "true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value);
        }
        return params;
    }

    @Override
    public void doPay(String payMethod, String amount, String orderId, String userId, String notifyUrl,
                      String productName, String productId, String userName, JSONObject json) {
        HashMap<String, Object> payParams = GetComPayParams(amount, orderId, notifyUrl, productName, productId, null);
        // The channel's pay keys are added on top of the common pay map.
        payParams.put("LY_APP_UID", userId);
        payParams.put("LY_APP_USER_NAME", userName);
        // optString gives "" when isSandBox is absent and converts a JSON boolean true to "true".
        payParams.put("LY_PAY_SAND_BOX", json.optString("isSandBox"));
        ChannelPay(payParams);
    }

    @Override
    public void doExtensionFunc(String func, String data) {
        ChannelFun fun;
        try {
            // valueOf throws IllegalArgumentException for a name not in ChannelFun and
            // NullPointerException for a null name. Either way the request is logged and dropped.
            fun = ChannelFun.valueOf(func);
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.e(TAG, "unknown extension function: " + func);
            return;
        }
        // Every function except LY_SHOW_WATER_MARK is sent with null params.
        Map<String, Object> params = null;
        if (fun == ChannelFun.LY_SHOW_WATER_MARK) {
            params = new HashMap<>();
            // Empty, null or unparseable data all yield an empty object. The watermark is then
            // still requested, with an empty map.
            JSONObject json = data == null || data.isEmpty() ? new JSONObject() : parse(data);
            if (json.has("LY_WATER_MARK_FONT_SIZE")) {
                // Only keys that are present are forwarded. optInt turns "14" into 14 and a
                // non-numeric value into 0.
                params.put("LY_WATER_MARK_FONT_SIZE", json.optInt("LY_WATER_MARK_FONT_SIZE"));
            }
            if (json.has("LY_WATER_MARK_COLOR")) {
                params.put("LY_WATER_MARK_COLOR", json.optString("LY_WATER_MARK_COLOR"));
            }
        }
        DSChannelManager.getInstance().channelOperation(fun, params);
    }

    private static JSONObject parse(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public void showUserCenter(String userId) {
        DSChannelManager.getInstance().channelOperation(ChannelFun.LY_SHOW_USER_CENTER, null);
    }

    @Override
    public void addParamBuilder(PermissionParam.Builder builder) {
        Context context = mActivity;
        // The agreement tags are the keys that SyraDorPrivacyConsentDialog.getAgreementUrl maps to
        // URLs. That dialog's links pass the tag to agreementClick.
        builder.setTitle(context.getString(R.string.privacy_title), null)
                .setAgreementNearbyText(context.getString(R.string.privacy_before), context.getString(R.string.privacy_after))
                .addAgreement(context.getString(R.string.privacy_user_agreement), SyraDorPrivacyConsentDialog.USER_AGREEMENT, null)
                .addAgreement(context.getString(R.string.privacy_policy), SyraDorPrivacyConsentDialog.PRIVACY_POLICY, null)
                .setButtonText(context.getString(R.string.privacy_agree), context.getString(R.string.privacy_refuse));
    }
}
