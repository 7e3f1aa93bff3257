/*
 * Picks how to get a MiniMessage instance from the running server's version strings.
 */
package me.arial.util;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;

public class MiniMessageFactory {

    public MiniMessage create() {
        if (Bukkit.getServer().getVersion().contains("git-Paper-")) {
            return MiniMessage.builder().build();
        }

        MiniMessage message;

        // Compares the part before the first dash, so "1.16.5-R0.1-SNAPSHOT" gives "1.16.5"; Paper
        // servers never reach this.
        switch (Bukkit.getServer().getBukkitVersion().split("-")[0]) {
            case "1.16.5":
            case "1.17.1":
                message = Kyori_v1_16_5.miniMessage();
                break;
            default:
                message = MiniMessage.builder().build();
                break;
        }
        return message;
    }
}
