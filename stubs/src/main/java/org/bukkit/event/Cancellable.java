// Stand-in for the Paper server API (org.bukkit.event): an event a handler can cancel.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
