/*
 * Stand-in for the carrier one-click login SDK's page settings (AuthUIConfig of
 * com.mobile.auth.gatewayauth, not served). Plain holders: every setter keeps its value; the
 * stand-in page reads the few it draws (button, privacy texts and pop-up).
 */
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

public class AuthUIConfig {
    boolean lightColor;
    boolean navHidden;
    boolean statusBarHidden;
    boolean sloganHidden;
    int sloganOffsetY_B;
    boolean logoHidden;
    boolean switchAccHidden;
    int switchOffsetY_B;
    int switchAccTextColor;
    int numberColor;
    int numberSizeDp;
    int numFieldOffsetY_B;
    String logBtnText;
    boolean logBtnToastHidden;
    int logBtnTextSizeDp;
    int logBtnTextColor;
    int logBtnHeight;
    int logBtnWidth;
    int logBtnOffsetY_B;
    Drawable logBtnBackgroundDrawable;
    String appPrivacyOneName;
    String appPrivacyOneUrl;
    String appPrivacyTwoName;
    String appPrivacyTwoUrl;
    int appPrivacyColorBase;
    int appPrivacyColorLink;
    int privacyOperatorIndex;
    String[] privacyConectTexts;
    String privacyEnd;
    Drawable checkedImgDrawable;
    Drawable uncheckedImgDrawable;
    int checkBoxWidth;
    int checkBoxHeight;
    String privacyBefore;
    int privacyTextSize;
    int privacyOffsetY_B;
    String vendorPrivacyPrefix;
    String vendorPrivacySuffix;
    int protocolGravity;
    int dialogWidth;
    int dialogHeight;
    Drawable pageBackgroundDrawable;
    boolean privacyAlertIsNeedShow;
    boolean privacyAlertIsNeedAutoLogin;
    boolean privacyAlertCloseBtnShow;
    Drawable privacyAlertCloseImagDrawable;
    int privacyAlertAlignment;
    Drawable privacyAlertPageBackgroundDrawable;
    Drawable privacyAlertBtnBackgroundImgDrawable;
    String privacyAlertTitleContent;
    float privacyAlertMaskAlpha;
    int privacyAlertWidth;
    int privacyAlertHeight;
    int[] privacyAlertCornerRadiusArray;
    int privacyAlertContentTextSize;
    int privacyAlertContentColor;
    int privacyAlertContentBaseColor;
    int privacyAlertContentHorizontalMargin;
    int privacyAlertContentAlignment;
    String privacyAlertBtnContent;
    int privacyAlertBtnTextColor;
    int privacyAlertBtnWidth;
    int privacyAlertBtnHeigth;
    String privacyAlertEntryAnimation;
    String privacyAlertExitAnimation;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setLightColor(boolean value) {
            config.lightColor = value;
            return this;
        }

        public Builder setNavHidden(boolean value) {
            config.navHidden = value;
            return this;
        }

        public Builder setStatusBarHidden(boolean value) {
            config.statusBarHidden = value;
            return this;
        }

        public Builder setSloganHidden(boolean value) {
            config.sloganHidden = value;
            return this;
        }

        public Builder setSloganOffsetY_B(int value) {
            config.sloganOffsetY_B = value;
            return this;
        }

        public Builder setLogoHidden(boolean value) {
            config.logoHidden = value;
            return this;
        }

        public Builder setSwitchAccHidden(boolean value) {
            config.switchAccHidden = value;
            return this;
        }

        public Builder setSwitchOffsetY_B(int value) {
            config.switchOffsetY_B = value;
            return this;
        }

        public Builder setSwitchAccTextColor(int value) {
            config.switchAccTextColor = value;
            return this;
        }

        public Builder setNumberColor(int value) {
            config.numberColor = value;
            return this;
        }

        public Builder setNumberSizeDp(int value) {
            config.numberSizeDp = value;
            return this;
        }

        public Builder setNumFieldOffsetY_B(int value) {
            config.numFieldOffsetY_B = value;
            return this;
        }

        public Builder setLogBtnText(String value) {
            config.logBtnText = value;
            return this;
        }

        public Builder setLogBtnToastHidden(boolean value) {
            config.logBtnToastHidden = value;
            return this;
        }

        public Builder setLogBtnTextSizeDp(int value) {
            config.logBtnTextSizeDp = value;
            return this;
        }

        public Builder setLogBtnTextColor(int value) {
            config.logBtnTextColor = value;
            return this;
        }

        public Builder setLogBtnHeight(int value) {
            config.logBtnHeight = value;
            return this;
        }

        public Builder setLogBtnWidth(int value) {
            config.logBtnWidth = value;
            return this;
        }

        public Builder setLogBtnOffsetY_B(int value) {
            config.logBtnOffsetY_B = value;
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable value) {
            config.logBtnBackgroundDrawable = value;
            return this;
        }

        public Builder setAppPrivacyOne(String first, String second) {
            config.appPrivacyOneName = first;
            config.appPrivacyOneUrl = second;
            return this;
        }

        public Builder setAppPrivacyTwo(String first, String second) {
            config.appPrivacyTwoName = first;
            config.appPrivacyTwoUrl = second;
            return this;
        }

        public Builder setAppPrivacyColor(int first, int second) {
            config.appPrivacyColorBase = first;
            config.appPrivacyColorLink = second;
            return this;
        }

        public Builder setPrivacyOperatorIndex(int value) {
            config.privacyOperatorIndex = value;
            return this;
        }

        public Builder setPrivacyConectTexts(String[] value) {
            config.privacyConectTexts = value;
            return this;
        }

        public Builder setPrivacyEnd(String value) {
            config.privacyEnd = value;
            return this;
        }

        public Builder setCheckedImgDrawable(Drawable value) {
            config.checkedImgDrawable = value;
            return this;
        }

        public Builder setUncheckedImgDrawable(Drawable value) {
            config.uncheckedImgDrawable = value;
            return this;
        }

        public Builder setCheckBoxWidth(int value) {
            config.checkBoxWidth = value;
            return this;
        }

        public Builder setCheckBoxHeight(int value) {
            config.checkBoxHeight = value;
            return this;
        }

        public Builder setPrivacyBefore(String value) {
            config.privacyBefore = value;
            return this;
        }

        public Builder setPrivacyTextSize(int value) {
            config.privacyTextSize = value;
            return this;
        }

        public Builder setPrivacyOffsetY_B(int value) {
            config.privacyOffsetY_B = value;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String value) {
            config.vendorPrivacyPrefix = value;
            return this;
        }

        public Builder setVendorPrivacySuffix(String value) {
            config.vendorPrivacySuffix = value;
            return this;
        }

        public Builder setProtocolGravity(int value) {
            config.protocolGravity = value;
            return this;
        }

        public Builder setDialogWidth(int value) {
            config.dialogWidth = value;
            return this;
        }

        public Builder setDialogHeight(int value) {
            config.dialogHeight = value;
            return this;
        }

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

        public Builder setPrivacyAlertCloseBtnShow(boolean value) {
            config.privacyAlertCloseBtnShow = value;
            return this;
        }

        public Builder setPrivacyAlertCloseImagDrawable(Drawable value) {
            config.privacyAlertCloseImagDrawable = value;
            return this;
        }

        public Builder setPrivacyAlertAlignment(int value) {
            config.privacyAlertAlignment = value;
            return this;
        }

        public Builder setPrivacyAlertPageBackgroundDrawable(Drawable value) {
            config.privacyAlertPageBackgroundDrawable = value;
            return this;
        }

        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable value) {
            config.privacyAlertBtnBackgroundImgDrawable = value;
            return this;
        }

        public Builder setPrivacyAlertTitleContent(String value) {
            config.privacyAlertTitleContent = value;
            return this;
        }

        public Builder setPrivacyAlertMaskAlpha(float value) {
            config.privacyAlertMaskAlpha = value;
            return this;
        }

        public Builder setPrivacyAlertWidth(int value) {
            config.privacyAlertWidth = value;
            return this;
        }

        public Builder setPrivacyAlertHeight(int value) {
            config.privacyAlertHeight = value;
            return this;
        }

        public Builder setPrivacyAlertCornerRadiusArray(int[] value) {
            config.privacyAlertCornerRadiusArray = value;
            return this;
        }

        public Builder setPrivacyAlertContentTextSize(int value) {
            config.privacyAlertContentTextSize = value;
            return this;
        }

        public Builder setPrivacyAlertContentColor(int value) {
            config.privacyAlertContentColor = value;
            return this;
        }

        public Builder setPrivacyAlertContentBaseColor(int value) {
            config.privacyAlertContentBaseColor = value;
            return this;
        }

        public Builder setPrivacyAlertContentHorizontalMargin(int value) {
            config.privacyAlertContentHorizontalMargin = value;
            return this;
        }

        public Builder setPrivacyAlertContentAlignment(int value) {
            config.privacyAlertContentAlignment = value;
            return this;
        }

        public Builder setPrivacyAlertBtnContent(String value) {
            config.privacyAlertBtnContent = value;
            return this;
        }

        public Builder setPrivacyAlertBtnTextColor(int value) {
            config.privacyAlertBtnTextColor = value;
            return this;
        }

        public Builder setPrivacyAlertBtnWidth(int value) {
            config.privacyAlertBtnWidth = value;
            return this;
        }

        public Builder setPrivacyAlertBtnHeigth(int value) {
            config.privacyAlertBtnHeigth = value;
            return this;
        }

        public Builder setPrivacyAlertEntryAnimation(String value) {
            config.privacyAlertEntryAnimation = value;
            return this;
        }

        public Builder setPrivacyAlertExitAnimation(String value) {
            config.privacyAlertExitAnimation = value;
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
