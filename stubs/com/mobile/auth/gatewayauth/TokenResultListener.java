/* Stand-in for the carrier one-click login SDK's result listener (not served). */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    /** ret is a TokenRet as JSON. */
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
