/*
 * Stand-in for the carrier one-click login SDK's page settings (AuthUIConfig of
 * com.mobile.auth.gatewayauth, not served). The stand-in page draws a few of them (button, number
 * colour, privacy texts and pop-up); those setters keep their values, the others are accepted.
 */
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

public class AuthUIConfig {
    boolean switchAccHidden;
    int numberColor;
    String logBtnText;
    String appPrivacyOneName;
    String appPrivacyTwoName;
    String privacyEnd;
    String privacyBefore;
    Drawable pageBackgroundDrawable;
    boolean privacyAlertIsNeedShow;
    boolean privacyAlertIsNeedAutoLogin;
    String privacyAlertBtnContent;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        /**
         * setLightColor and every other setter that only returns this are ignored in this stub,
         * while the SDK's authorization page applies them.
         */
        public Builder setLightColor(boolean value) { return this; }
        public Builder setNavHidden(boolean value) { return this; }
        public Builder setStatusBarHidden(boolean value) { return this; }
        public Builder setSloganHidden(boolean value) { return this; }
        public Builder setSloganOffsetY_B(int value) { return this; }
        public Builder setLogoHidden(boolean value) { return this; }

        public Builder setSwitchAccHidden(boolean value) {
            config.switchAccHidden = value;
            return this;
        }

        public Builder setSwitchOffsetY_B(int value) { return this; }
        public Builder setSwitchAccTextColor(int value) { return this; }

        public Builder setNumberColor(int value) {
            config.numberColor = value;
            return this;
        }

        public Builder setNumberSizeDp(int value) { return this; }
        public Builder setNumFieldOffsetY_B(int value) { return this; }

        public Builder setLogBtnText(String value) {
            config.logBtnText = value;
            return this;
        }

        public Builder setLogBtnToastHidden(boolean value) { return this; }
        public Builder setLogBtnTextSizeDp(int value) { return this; }
        public Builder setLogBtnTextColor(int value) { return this; }
        public Builder setLogBtnHeight(int value) { return this; }
        public Builder setLogBtnWidth(int value) { return this; }
        public Builder setLogBtnOffsetY_B(int value) { return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable value) { return this; }

        /**
         * The second argument is dropped in this stub, while the SDK uses it as the link that the
         * privacy name opens; here the name joins the checkbox text as plain words.
         */
        public Builder setAppPrivacyOne(String first, String second) {
            config.appPrivacyOneName = first;
            return this;
        }

        public Builder setAppPrivacyTwo(String first, String second) {
            config.appPrivacyTwoName = first;
            return this;
        }

        public Builder setAppPrivacyColor(int first, int second) { return this; }
        public Builder setPrivacyOperatorIndex(int value) { return this; }
        public Builder setPrivacyConectTexts(String[] value) { return this; }

        public Builder setPrivacyEnd(String value) {
            config.privacyEnd = value;
            return this;
        }

        public Builder setCheckedImgDrawable(Drawable value) { return this; }
        public Builder setUncheckedImgDrawable(Drawable value) { return this; }
        public Builder setCheckBoxWidth(int value) { return this; }
        public Builder setCheckBoxHeight(int value) { return this; }

        public Builder setPrivacyBefore(String value) {
            config.privacyBefore = value;
            return this;
        }

        public Builder setPrivacyTextSize(int value) { return this; }
        public Builder setPrivacyOffsetY_B(int value) { return this; }
        public Builder setVendorPrivacyPrefix(String value) { return this; }
        public Builder setVendorPrivacySuffix(String value) { return this; }
        public Builder setProtocolGravity(int value) { return this; }
        public Builder setDialogWidth(int value) { return this; }
        public Builder setDialogHeight(int value) { return this; }

        public Builder setPageBackgroundDrawable(Drawable value) {
            config.pageBackgroundDrawable = value;
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean value) {
            config.privacyAlertIsNeedShow = value;
            return this;
        }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean value) {
            config.privacyAlertIsNeedAutoLogin = value;
            return this;
        }

        public Builder setPrivacyAlertCloseBtnShow(boolean value) { return this; }
        public Builder setPrivacyAlertCloseImagDrawable(Drawable value) { return this; }
        public Builder setPrivacyAlertAlignment(int value) { return this; }
        public Builder setPrivacyAlertPageBackgroundDrawable(Drawable value) { return this; }
        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable value) { return this; }
        public Builder setPrivacyAlertTitleContent(String value) { return this; }
        public Builder setPrivacyAlertMaskAlpha(float value) { return this; }
        public Builder setPrivacyAlertWidth(int value) { return this; }
        public Builder setPrivacyAlertHeight(int value) { return this; }
        public Builder setPrivacyAlertCornerRadiusArray(int[] value) { return this; }
        public Builder setPrivacyAlertContentTextSize(int value) { return this; }
        public Builder setPrivacyAlertContentColor(int value) { return this; }
        public Builder setPrivacyAlertContentBaseColor(int value) { return this; }
        public Builder setPrivacyAlertContentHorizontalMargin(int value) { return this; }
        public Builder setPrivacyAlertContentAlignment(int value) { return this; }

        public Builder setPrivacyAlertBtnContent(String value) {
            config.privacyAlertBtnContent = value;
            return this;
        }

        public Builder setPrivacyAlertBtnTextColor(int value) { return this; }
        public Builder setPrivacyAlertBtnWidth(int value) { return this; }
        public Builder setPrivacyAlertBtnHeigth(int value) { return this; }
        public Builder setPrivacyAlertEntryAnimation(String value) { return this; }
        public Builder setPrivacyAlertExitAnimation(String value) { return this; }

        public AuthUIConfig create() {
            return config;
        }
    }
}
