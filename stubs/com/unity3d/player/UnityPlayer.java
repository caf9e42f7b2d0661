/*
 * Stand-in for the Unity Android player (com.unity3d.player.UnityPlayer), which is not served by
 * any registry. It plays the engine's side of the bridge: every UnitySendMessage is recorded and
 * printed, and currentActivity is the activity the player runs in.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** The activity the player runs in; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Every message sent to the engine, as "object|method|arg", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        String line = gameObject + "|" + method + "|" + arg;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
