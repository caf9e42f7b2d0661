/* Stand-in for the carrier one-click login SDK's log reporter (not served); keeps the switch. */
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    boolean loggerEnable = true;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
