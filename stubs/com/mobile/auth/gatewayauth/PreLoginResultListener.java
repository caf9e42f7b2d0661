/* Stand-in for the carrier one-click login SDK's pre-fetch listener (not served). */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
