/*
 * After login, checks how pay return links reach OnPay. A link with no web pay open sends nothing.
 * A failing state forwards the link's code as the failure content. State 1, after a new
 * channelWPay order, reports success.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** The channel core's web pay after login: the pay page opens in the browser, and its return link reports OnPay. */
@RunWith(RobolectricTestRunner.class)
public class WebPayJobTest {
    @Test
    public void webPayReturnLinkReportsThePayResult() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            Jobs.login(host);
            // No channelWPay has run yet, so this link must not produce an OnPay message.
            host.exec("open com.syrador.official://dsunion/pback?state=1");
            assertNull("a return link with no pay page opened", HostSession.lastMessage("OnPay"));
            host.exec("DSChannelManager.channelWPay {\"CHANNEL_APP_ORDER_ID\":\"o9\",\"CHANNEL_PRODUCT_ID\":\"gem\","
                + "\"CHANNEL_PRODUCT_NAME\":\"Gems\",\"CHANNEL_AMOUNT\":\"600\",\"CHANNEL_NOTIFY_URL\":\"https://game.test/n\"}");
            // state -1 reports failure, the link's code 7 becomes the content, and its msg does
            // not appear in the reply.
            host.exec("open com.syrador.official://dsunion/pback?state=-1&code=7&msg=declined");
            assertEquals("{\"msg\":\"failed\",\"content\":\"7\"}", HostSession.lastMessage("OnPay"));
            // A fresh order, o10, opens the pay page again before the success link.
            host.exec("DSChannelManager.channelWPay {\"CHANNEL_APP_ORDER_ID\":\"o10\",\"CHANNEL_PRODUCT_ID\":\"gem\","
                + "\"CHANNEL_PRODUCT_NAME\":\"Gems\",\"CHANNEL_AMOUNT\":\"600\",\"CHANNEL_NOTIFY_URL\":\"https://game.test/n\"}");
            host.exec("open com.syrador.official://dsunion/pback?state=1");
            assertTrue(HostSession.lastMessage("OnPay").startsWith("{\"msg\":\"success\""));
        }
    }
}
