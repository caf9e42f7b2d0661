/*
 * Sends two non-sandbox doPay orders after login. The first picks WeChat Pay, confirms and then
 * cancels the pay, which reports failed with the pay activity's failed result. The second closes
 * the pay screen, which reports failed with content 1.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;

import com.obrelin.pay.ui.LYPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** doPay without sandbox: the pay screen; WeChat leaves it unpaid (failed), closing it cancels. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayJobTest {
    /**
     * There is no isSandBox field, so the pay screen opens, and %s takes a separate order id for
     * each call.
     */
    private static final String ORDER = "doPay {\"amount\":\"6\",\"orderId\":\"%s\",\"productName\":\"Gems\","
        + "\"productId\":\"p1\",\"userId\":\"u1\",\"userName\":\"n\"}";

    @Test
    public void weChatUnpaidFailsAndClosingCancels() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            Jobs.login(host);
            host.exec(String.format(ORDER, "o2"));
            host.exec("taptext WeChat Pay");
            host.exec("tap ds_pay_confirm_tv");
            // The cancel-pay text is read from the pay library's strings, so the tap matches the
            // label that is shown.
            host.exec("taptext " + host.activity.getString(com.obrelin.pay.lib.R.string.ds_pay_cancelPay));
            assertEquals("{\"msg\":\"failed\",\"content\":\"" + LYPayActivity.RESULT_FAILED + "\"}",
                HostSession.lastMessage("OnPay"));

            host.exec(String.format(ORDER, "o3"));
            host.exec("tap ds_pay_close_iv");
            assertEquals("{\"msg\":\"failed\",\"content\":\"1\"}", HostSession.lastMessage("OnPay"));
        }
    }
}
