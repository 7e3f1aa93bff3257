// Stand-in for the Paper server API (org.bukkit.command): who runs a command (a player or the console).
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    void sendMessage(String... messages);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();
}
