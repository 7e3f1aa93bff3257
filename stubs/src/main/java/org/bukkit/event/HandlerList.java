// Stand-in for the Paper server API (org.bukkit.event): one per event class, as in the real API. The stand-in's
// SimplePluginManager keeps the registered handlers itself, so this only exists for the events' getHandlers().
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;

public class HandlerList {

    private static final List<HandlerList> allLists = new ArrayList<>();

    public HandlerList() {
        synchronized (allLists) {
            allLists.add(this);
        }
    }

    public static List<HandlerList> getHandlerLists() {
        synchronized (allLists) {
            return new ArrayList<>(allLists);
        }
    }
}
