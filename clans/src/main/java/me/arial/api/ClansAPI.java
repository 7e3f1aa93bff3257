/*
 * Static entry points that hand out the plugin's clan, player and menu managers and its database
 * handles. Each call asks ClansPlugin.getInstance() again, so nothing is cached here.
 */
package me.arial.api;

import me.arial.api.clan.ClanManager;
import me.arial.api.menu.MenuManager;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.ClansPlugin;

import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.async.JdbiExecutor;

public class ClansAPI {
    public static ClanManager getClanManager() {
        return ClansPlugin.getInstance().getClanManager();
    }

    public static ClanPlayerManager getPlayerManager() {
        return ClansPlugin.getInstance().playerManager();
    }

    public static MenuManager getMenuManager() {
        return ClansPlugin.getInstance().getMenuManager();
    }

    public static Jdbi getJdbi() {
        return ClansPlugin.getInstance().getJdbi();
    }
    /**
     * The Jdbi executor runs database work off the calling thread and hands results back as
     * completion stages.
     */
    public static JdbiExecutor getJdbiExecutor() {
        return ClansPlugin.getInstance().getJdbiExecutor();
    }
}
