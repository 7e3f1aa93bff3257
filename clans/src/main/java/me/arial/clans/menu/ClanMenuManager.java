/*
 * Holds the main-menu and member-menu builders and forwards menu creation to them; reload replaces
 * both builders.
 */
package me.arial.clans.menu;

import java.util.function.Supplier;

import me.arial.api.clan.Clan;
import me.arial.api.menu.Menu;

public class ClanMenuManager {

    private ClanMainMenu mainMenu;
    private ClanMemberMenu clanMemberMenu;

    public ClanMenuManager(ClanMainMenu mainMenu, ClanMemberMenu clanMemberMenu) {
        this.mainMenu = mainMenu;
        this.clanMemberMenu = clanMemberMenu;
    }

    public void reload(ClanMainMenu mainMenu, ClanMemberMenu clanMemberMenu) {
        this.mainMenu = mainMenu;
        this.clanMemberMenu = clanMemberMenu;
    }

    public Menu createMainMenu(Clan clan, boolean admin) {
        return mainMenu.create(clan, admin);
    }

    /**
     * previously is passed through as the menu that the member menu's RETURN item opens.
     */
    public Menu createMemberMenu(Clan clan, Supplier<Menu> previously) {
        return clanMemberMenu.create(clan, previously);
    }
}
