package com.obrelin.provider.common.call;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Phone (one-tap) login module, loaded by name. showLogin answers 1302 (back to history),
 * 1303 (token) or 1308 (other login). Java, so callers may read isNotUseLogin as a property.
 */
public interface DSPhoneLoginCallBack {
    void init();

    boolean isNotUseLogin();

    void showLogin(Function2<Integer, String, Unit> callBack);

    String getAliToken();
}
