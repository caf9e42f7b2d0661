/*
 * Stand-in for the game data-report SDK (com.gamedata.tool.Gamer), which no registry serves. It
 * keeps the debug switch and records the events it is given.
 */
package com.gamedata.tool;

import java.util.ArrayList;
import java.util.List;

public final class Gamer {
    public static Boolean debug;
    public static final List<String> events = new ArrayList<>();

    private Gamer() {}

    public static void setDebug(Boolean debug) {
        Gamer.debug = debug;
    }
}
