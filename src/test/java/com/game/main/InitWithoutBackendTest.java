package com.game.main;

import static org.junit.Assert.assertEquals;

import com.obrelin.base.utils.FormatUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** SDK init with the backend down: the channel reports init done, the SDK shows its init error. */
@RunWith(RobolectricTestRunner.class)
public class InitWithoutBackendTest {
    @Test
    public void sdkInitFailureShowsTheInitError() throws Exception {
        synchronized (UnityPlayer.messages) { UnityPlayer.messages.clear(); }
        try (HostSession host = new HostSession(System.out)) {
            host.exec("requestPrivacyConsent v1");
            host.exec("tap button1");
            host.backend.stop();
            host.exec("doSDKInit x");
            assertEquals("{\"msg\":\"success\",\"code\":0}", StartTest.last("OnInit"));
            assertEquals(FormatUtils.INSTANCE.getInitErrorToast(), HostSession.toastText().toString());
        }
    }
}
