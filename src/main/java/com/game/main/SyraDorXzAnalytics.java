/*
 * The game's hook for an analytics SDK's session pause and resume, called on every pause and
 * resume whether or not consent was given. No analytics SDK is part of this program, so both are
 * no-ops that never throw.
 */
package com.game.main;

public final class SyraDorXzAnalytics {
    private SyraDorXzAnalytics() {}

    public static void onPause() {
    }

    public static void onResume() {
    }
}
