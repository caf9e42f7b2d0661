/*
 * Drives Unity's doExtensionFunc, which takes a function name, a bar, then an optional JSON
 * argument. Binding an e-mail through LY_BIND_EMAIL reports LY_GET_BIND_RESULT with code "1" and
 * msg true. A second call reports code "0" with an empty msg. LY_SHOW_WATER_MARK then adds a view
 * tagged ly_watermark that shows the logged-in UID.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import host.HostSession;

/** Unity's doExtensionFunc: the bind-email result and the watermark. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionFuncJobsTest {
    @Test
    public void bindEmailReportsTheResultAndTheWatermarkShows() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            String uid = Jobs.login(host);
            host.exec("doExtensionFunc LY_BIND_EMAIL|");
            host.exec("type lyCenter_bindMail_et dora@example.com");
            host.exec("tap lyCenter_bindMailGetCode_tv");
            host.exec("type lyCenter_bindMailCode_et " + AccountRoutes.of(host.backend).lastCode("bind", "dora@example.com"));
            host.exec("tap lyCenter_bindMailConfirm_tv");
            assertEquals("{\"funcName\":\"LY_GET_BIND_RESULT\",\"result\":\"{\\\"code\\\":\\\"1\\\",\\\"msg\\\":true}\"}",
                HostSession.lastMessage("OnExtensionFunc"));
            host.exec("doExtensionFunc LY_BIND_EMAIL|");
            assertEquals("{\"funcName\":\"LY_GET_BIND_RESULT\",\"result\":\"{\\\"code\\\":\\\"0\\\",\\\"msg\\\":\\\"\\\"}\"}",
                HostSession.lastMessage("OnExtensionFunc"));

            host.exec("doExtensionFunc LY_SHOW_WATER_MARK|{\"LY_WATER_MARK_FONT_SIZE\":20,\"LY_WATER_MARK_COLOR\":\"#80FF0000\"}");
            View mark = host.activity.findViewById(android.R.id.content).findViewWithTag("ly_watermark");
            // getText is called by reflection, so the test requires only that the watermark view
            // has such a method, not that it is of any particular class.
            assertEquals("UID:" + uid, mark.getClass().getMethod("getText").invoke(mark));
        }
    }
}
