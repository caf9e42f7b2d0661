/*
 * Stand-in for the carrier one-click login SDK (PhoneNumberAuthHelper of
 * com.mobile.auth.gatewayauth, not served): it needs a carrier SIM, mobile data and the carrier's
 * number-verification gateway. Here the "SIM" is the phone_number setting (StandInAccounts): with
 * it and a scheme key set the environment is available, getLoginToken shows an authorization page
 * with the masked number, and confirming answers 600000 with a token that the backend stand-in
 * exchanges for that number ("pnvs:NUMBER:nonce"). Without it every check answers 600007.
 * Result codes as the SDK's: 600024 environment ok, 600001 page shown, 600000 token, 700000 back,
 * 700001 other login, 700002 login tapped, 700008 privacy pop-up agreed. A result goes to the
 * listener set when its call was made.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.UUID;

import standin.StandInAccounts;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;
    private String sdkInfo = "";
    private AuthUIConfig uiConfig = new AuthUIConfig();
    private AuthRegisterXmlConfig authXml;
    private AuthRegisterXmlConfig privacyXml;
    private Dialog page;
    private Dialog privacyPage;

    private PhoneNumberAuthHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper(context);
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info == null ? "" : info;
    }

    private String number() {
        return StandInAccounts.get(context, "phone_number");
    }

    public boolean checkEnvAvailable() {
        return !sdkInfo.isEmpty() && !number().isEmpty();
    }

    /** Answers 600024 through the listener when one-click login can run, else 600007. */
    public void checkEnvAvailable(int type) {
        if (checkEnvAvailable()) success("600024", "terminal environment ok", null);
        else failure("600007", "no SIM card");
    }

    /** The stand-in page has nothing to load ahead. */
    public void accelerateLoginPage(int timeout, PreLoginResultListener preListener) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        authXml = config;
    }

    public void removeAuthRegisterXmlConfig() {
        authXml = null;
    }

    public void addPrivacyRegisterXmlConfig(AuthRegisterXmlConfig config) {
        privacyXml = config;
    }

    public void removePrivacyRegisterXmlConfig() {
        privacyXml = null;
    }

    /**
     * Ignored in this stub, while in the SDK it widens the area that toggles the privacy checkbox.
     */
    public void expandAuthPageCheckedScope(boolean expand) {
    }

    /**
     * Does nothing in this stub, which shows no loading view after the login tap, while the SDK
     * shows one until this is called.
     */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        main.post(() -> {
            quitPrivacy();
            if (page != null) page.dismiss();
            page = null;
        });
    }

    public void quitPrivacyPage() {
        main.post(this::quitPrivacy);
    }

    private void quitPrivacy() {
        if (privacyPage != null) privacyPage.dismiss();
        privacyPage = null;
    }

    /** Shows the authorization page on the activity; results reach the listener. */
    public void getLoginToken(Context activityContext, int timeout) {
        if (!checkEnvAvailable()) {
            failure("600007", "no SIM card");
            return;
        }
        // The timeout is not used in this stub, so no call here fails for running out of time, as
        // the SDK's can.
        main.post(() -> {
            showPage((Activity) activityContext);
            success("600001", "authorization page shown", null);
        });
    }

    private void showPage(Activity activity) {
        String number = number();
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        if (uiConfig.pageBackgroundDrawable != null) root.setBackground(uiConfig.pageBackgroundDrawable);
        if (authXml != null) {
            View title = LayoutInflater.from(activity).inflate(authXml.layout, root, false);
            root.addView(title);
            authXml.delegate.attach(title);
        }
        TextView numberView = new TextView(activity);
        numberView.setId(android.R.id.text1);
        numberView.setText(number.length() > 7
                ? number.substring(0, 3) + "****" + number.substring(number.length() - 4) : number);
        numberView.setTextColor(uiConfig.numberColor);
        root.addView(numberView);
        // Framework ids, so the page's controls have names (button1 login, button2 other, checkbox)
        CheckBox agree = new CheckBox(activity);
        agree.setId(android.R.id.checkbox);
        agree.setText(privacyText());
        Button login = new Button(activity);
        login.setId(android.R.id.button1);
        login.setText(uiConfig.logBtnText == null ? "Log in" : uiConfig.logBtnText);
        login.setOnClickListener(v -> onLoginTap(activity, agree, number));
        root.addView(login);
        if (!uiConfig.switchAccHidden) {
            TextView other = new TextView(activity);
            other.setId(android.R.id.button2);
            other.setText("Other login");
            other.setOnClickListener(v -> failure("700001", "switch to other login"));
            root.addView(other);
        }
        root.addView(agree);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
                failure("700000", "back");
                return true;
            }
            return false;
        });
        page = dialog;
        dialog.show();
    }

    private String privacyText() {
        StringBuilder text = new StringBuilder();
        if (uiConfig.privacyBefore != null) text.append(uiConfig.privacyBefore);
        if (uiConfig.appPrivacyOneName != null) text.append(uiConfig.appPrivacyOneName);
        if (uiConfig.appPrivacyTwoName != null) text.append(" ").append(uiConfig.appPrivacyTwoName);
        if (uiConfig.privacyEnd != null) text.append(uiConfig.privacyEnd);
        return text.toString();
    }

    private void onLoginTap(Activity activity, CheckBox agree, String number) {
        if (!agree.isChecked()) {
            // This stub shows no toast when the box is unticked, whatever setLogBtnToastHidden was
            // given, while the SDK shows one unless that setting hides it.
            success("700002", "login tapped, privacy not agreed", null);
            if (uiConfig.privacyAlertIsNeedShow) showPrivacy(activity, agree, number);
            return;
        }
        success("700002", "login tapped", null);
        success("600000", "token obtained", "pnvs:" + number + ":" + UUID.randomUUID());
    }

    private void showPrivacy(Activity activity, CheckBox agree, String number) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        if (privacyXml != null) {
            View custom = LayoutInflater.from(activity).inflate(privacyXml.layout, content, false);
            content.addView(custom);
            privacyXml.delegate.attach(custom);
        }
        TextView text = new TextView(activity);
        text.setText(privacyText());
        content.addView(text);
        privacyPage = new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(uiConfig.privacyAlertBtnContent == null ? "Agree" : uiConfig.privacyAlertBtnContent, (d, w) -> {
                    privacyPage = null;
                    agree.setChecked(true);
                    success("700008", "privacy agreed", null);
                    if (uiConfig.privacyAlertIsNeedAutoLogin) onLoginTap(activity, agree, number);
                })
                .create();
        privacyPage.show();
    }

    private void success(String code, String msg, String token) {
        String ret = TokenRet.toJson(code, msg, token);
        TokenResultListener l = listener;
        main.post(() -> {
            if (l != null) l.onTokenSuccess(ret);
        });
    }

    private void failure(String code, String msg) {
        String ret = TokenRet.toJson(code, msg, null);
        TokenResultListener l = listener;
        main.post(() -> {
            if (l != null) l.onTokenFailed(ret);
        });
    }
}
