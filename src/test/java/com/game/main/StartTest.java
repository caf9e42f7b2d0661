/*
 * Each test opens a fresh host session around the game activity and drives the start as Unity
 * does: launch state, privacy consent, SDK init and the standby relaunch. Results are read back as
 * the last message Unity would receive for each method. Consent gates init: doSDKInit fails before
 * agreement and succeeds after it. A consent already stored for the same version skips the dialog.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.HostSession;

/** The start: launcher, platform, privacy consent and SDK init, as Unity drives them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HostSession host;

    /**
     * Each test gets its own session, and stop closes it even when the test fails.
     */
    @Before
    public void start() throws Exception {
        host = new HostSession(System.out);
    }

    @After
    public void stop() {
        host.close();
    }

    private static String last(String method) {
        return HostSession.lastMessage(method);
    }

    private MainActivity game() {
        return (MainActivity) host.activity;
    }

    @Test
    public void appStartsWithSplashAndPlatform() throws Exception {
        assertTrue(game().isNativeSplashActive());
        assertTrue(game().platform instanceof LaiGuPlatform);
        host.exec("getchannelName x");
        assertEquals("union", game().getchannelName("x"));
        // A normal start has no pending manual account login.
        assertFalse(game().consumeManualAccountLogin());
    }

    @Test
    public void consentGatesInitAndAgreeStartsTheSdk() throws Exception {
        // A blank version string gives policy_unavailable and no dialog.
        host.exec("requestPrivacyConsent  ");
        assertEquals("{\"msg\":\"failed\",\"content\":\"policy_unavailable\"}", last("OnPrivacy"));
        // Init before any consent fails with code -1.
        host.exec("doSDKInit x");
        assertEquals("{\"msg\":\"failed\",\"code\":-1}", last("OnInit"));

        host.exec("requestPrivacyConsent v1");
        TextView links = (TextView) host.find("privacy_agreements");
        Spanned text = (Spanned) links.getText();
        // Clicking the first link span must start a browser view intent for an https address.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(links);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://"));

        // button1 is the positive button: agreeing reports success, starts the SDK lifecycle and
        // stores consent for v1.
        host.exec("tap button1");
        assertEquals("{\"msg\":\"success\",\"content\":\"\"}", last("OnPrivacy"));
        assertTrue(game().isSdkLifecycleActive());
        assertTrue(SyraDorPrivacyConsentDialog.hasCurrentConsent(game(), "v1"));

        host.exec("doSDKInit x");
        assertEquals("{\"msg\":\"success\",\"code\":0}", last("OnInit"));
    }

    @Test
    public void refusingConsentFinishesTheGame() throws Exception {
        host.exec("requestPrivacyConsent v1");
        // button2 refuses, so OnPrivacy reports cancelled and the game activity finishes.
        host.exec("tap button2");
        assertEquals("{\"msg\":\"cancelled\",\"content\":\"privacy_denied\"}", last("OnPrivacy"));
        assertTrue(game().isFinishing());
    }

    @Test
    public void storedConsentSkipsTheDialog() throws Exception {
        SyraDorPrivacyConsentDialog.saveConsent(game(), "v2");
        host.exec("requestPrivacyConsent v2");
        assertEquals("{\"msg\":\"success\",\"content\":\"\"}", last("OnPrivacy"));
        // With consent already saved for v2 no dialog opens, so the game's own decor view stays
        // the top window.
        assertEquals(game().getWindow().getDecorView(), host.topWindow());
    }

    @Test
    public void standbyStartRelaunchesTheGameForAManualLoginConsumedOnce() throws Exception {
        // Taking Start on the standby screen relaunches the game as a new activity, without the
        // native splash.
        host.exec("GameRestartActivity.showAccountStandby");
        host.exec("taptext Start");
        // Unity now runs in the relaunched game activity
        MainActivity game = (MainActivity) host.gameActivity();
        assertNotSame(host.activity, game);
        assertFalse(game.isNativeSplashActive());
        // The manual-login flag reads true once, and that read clears it.
        assertTrue(game.consumeManualAccountLogin());
        assertFalse(game.consumeManualAccountLogin());
    }
}
