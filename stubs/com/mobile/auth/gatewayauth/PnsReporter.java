/* Stand-in for the carrier one-click login SDK's log reporter (not served); it reports nothing. */
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }
}
