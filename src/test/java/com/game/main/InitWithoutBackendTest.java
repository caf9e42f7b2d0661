package com.game.main;

import static org.junit.Assert.assertEquals;

import com.obrelin.base.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** SDK init with the backend down: the channel reports init done, the SDK shows its init error. */
@RunWith(RobolectricTestRunner.class)
public class InitWithoutBackendTest {
    @Test
    public void sdkInitFailureShowsTheInitError() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.backend.stop();
            host.consentAndInit();
            assertEquals("{\"msg\":\"success\",\"code\":0}", HostSession.lastMessage("OnInit"));
            assertEquals(FormatUtils.INSTANCE.getInitErrorToast(), HostSession.toastText().toString());
        }
    }
}
