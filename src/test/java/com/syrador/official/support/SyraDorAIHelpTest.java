/*
 * Checks the support bridge's static API on a Robolectric Unity activity. Without stored privacy
 * consent, initialize returns 1, the state reads 1 and login is refused. With consent written to
 * shared preferences first, the test polls until the state reaches 3. It then drives login,
 * nickname update, opening support and logout, and idles the main looper after each call so the
 * posted work lands in the SDK class's static fields that the asserts read.
 */
package com.syrador.official.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyraDorAIHelpTest {
    private Activity activity;

    @Before
    public void setUp() {
        // The stand-in Unity activity makes itself UnityPlayer.currentActivity.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutConsentInitializeAsksForIt() {
        // The same value 1 comes back from initialize and getState, so the refused login below
        // runs in that state.
        assertEquals(1, SyraDorAIHelp.initialize(activity));
        assertEquals(1, SyraDorAIHelp.getState());
        assertFalse(SyraDorAIHelp.login("p1"));
    }

    @Test
    public void withConsentIdentityAndSupportReachTheSdk() throws Exception {
        // Consent is the "__privacy__" preferences holding an agree flag of 1 and a policy version
        // "current"; commit writes synchronously, so initialize already sees it.
        activity.getSharedPreferences("__privacy__", Context.MODE_PRIVATE).edit()
            .putInt("__privacy_agree__", 1).putString("__privacy_policy_version__", "current").commit();
        SyraDorAIHelp.initialize(activity);
        // The SDK reports INITIALIZATION from a background thread; the bridge reposts it.
        long deadline = System.currentTimeMillis() + 10_000;
        // Sleeping lets the SDK's background thread run, and idling runs whatever the bridge
        // reposted to the main looper; the 10 s deadline ends a stuck init, and the assert after
        // the loop reports it.
        while (SyraDorAIHelp.getState() != 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(3, SyraDorAIHelp.getState());

        // The three-argument login lands as userId, userName and an "openid" key inside the
        // customData JSON.
        assertTrue(SyraDorAIHelp.login("p1", "c9", "o7"));
        idle();
        assertEquals("p1", AIHelpSupport.userId);
        assertEquals("c9", AIHelpSupport.userConfig.userName);
        assertEquals("o7", new JSONObject(AIHelpSupport.userConfig.customData).getString("openid"));

        assertTrue(SyraDorAIHelp.updateNickname("p1", "Nick"));
        idle();
        assertEquals("Nick", AIHelpSupport.userConfig.userName);

        assertTrue(SyraDorAIHelp.open());
        idle();
        assertEquals("E001", AIHelpSupport.shownEntrance);

        SyraDorAIHelp.logout();
        idle();
        assertNull(AIHelpSupport.userId);
    }
}
