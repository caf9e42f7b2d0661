/*
 * Stand-in for the game data-report SDK (com.gamedata.tool.Gamer), which no registry serves. It
 * keeps the debug switch and records the events it is given.
 */
package com.gamedata.tool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Gamer {
    public static Boolean debug;
    public static final List<String> events = new ArrayList<>();
    public static final List<Map<String, Object>> properties = new ArrayList<>();

    private Gamer() {}

    public static void setDebug(Boolean debug) {
        Gamer.debug = debug;
    }

    /** Records one event with its properties. */
    public static synchronized void track(String event, Map<String, Object> props) {
        events.add(event);
        properties.add(props == null ? new LinkedHashMap<>() : new LinkedHashMap<>(props));
    }
}
