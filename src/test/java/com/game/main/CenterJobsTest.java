package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obrelin.model.center.widget.floatview.FloatItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.HostSession;

/** Unity's showUserCenter after login, and the floating logo's menu, open the center. */
@RunWith(RobolectricTestRunner.class)
public class CenterJobsTest {

    @Test
    public void userCenterOpensWithTheAccountAndFromTheLogo() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            String uid = Jobs.login(host);
            host.exec("showUserCenter u1");
            host.exec("taptext Account info");
            List<String> info = Jobs.texts(host.topWindow());
            assertTrue(info.toString(), info.contains("UID") && info.contains(uid));
            host.exec("back");
            host.exec("tap ly_app_bar_close");

            // The floating logo shown since login (50 px at the left edge): a touch opens its menu
            // beside it, whose first item, "Account", opens the center.
            assertTrue(host.topWindow() instanceof FloatItemView);
            host.exec("touch 5 5");
            host.exec("touch 73 20");
            assertEquals("User center", ((TextView) host.find("ly_app_bar_title")).getText().toString());
            // Login devices lists this device (the device stand-in has an Android ID).
            host.exec("taptext Login devices");
            assertEquals("This device", ((TextView) host.find("lyCenter_deviceItemTag_tv")).getText().toString());
        }
    }
}
