package com.syrador.official.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher activity comes later, so the overlay runs on a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class SyraDorNativeSplashOverlayTest {
    private ViewGroup content;
    private SyraDorNativeSplashOverlay overlay;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        overlay = SyraDorNativeSplashOverlay.attachAndPlay(activity);
        assertTrue(overlay.isActive());
        assertEquals(1, content.getChildCount());
    }

    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firstScreenNoticeEndsOverlayAfterTheSequence() {
        overlay.notifyAotFirstScreenVisible();
        advance(1);
        // No video surface here: the video stage ends at its 12 s cap, then the bulletin shows 2 s.
        assertTrue(overlay.isActive());
        advance(14);
        assertFalse(overlay.isActive());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void handoffTimerEndsOverlayWithoutNotice() {
        // The 20 s handoff restarts when the sequence ends (~14 s), so the overlay outlives 20 s.
        advance(25);
        assertTrue(overlay.isActive());
        advance(10);
        assertFalse(overlay.isActive());
        assertEquals(0, content.getChildCount());
    }
}
