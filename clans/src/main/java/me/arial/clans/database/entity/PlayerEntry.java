/*
 * Holds one player's clan membership: clan id, one boolean per clan permission, space-separated
 * available homes, color, glow and prefix. It implements Permissible by mapping each
 * ClanPermission constant to its flag. createDefault gives a player with no clan, every permission
 * off, glow on and empty homes and prefix.
 */
package me.arial.clans.database.entity;

import java.beans.ConstructorProperties;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import me.arial.api.clan.ClanPermission;
import me.arial.api.player.Permissible;

import org.bukkit.Color;

public record PlayerEntry(
        String playerId,
        String clanId,

        boolean checkBalance,
        boolean withdrawMoney,
        boolean depositMoney,
        boolean inviteMembers,
        boolean kickMembers,
        boolean togglePvpMode,
        boolean changeClanName,
        boolean addHomePoint,
        boolean removeHomePoint,
        boolean useInventory,
        boolean toggleMemberPermission,
        boolean changePrefix,
        boolean clanChatMessage,
        boolean clanChatView,

        String wrappedAvailableClanHomes,
        String color,
        boolean glow,
        String prefix
        ) implements Permissible {
    /**
     * Column names bind to record components in order; available_homes fills
     * wrappedAvailableClanHomes.
     */
    @ConstructorProperties({"member_id", "clan_id", "check_balance", "withdraw_money", "deposit_money", "invite_members", "kick_members",
    "toggle_pvp_mode", "change_clan_name", "add_home_point", "remove_home_point", "use_inventory", "toggle_member_permission", "change_prefix", "clan_chat_message", "clan_chat_view", "available_homes", "color"
    , "glow", "prefix"})
    public PlayerEntry {}
    
    /**
     * Package-private, so code outside this package gets defaults only through createDefault.
     */
    PlayerEntry(String playerId) {
        this(playerId,null, false, false, false, false, false, false, false, false, false, false, false, false,false, false, "", null, true, "");
    }

    public static PlayerEntry createDefault(String playerId) {
        return new PlayerEntry(playerId);
    }

    public Color getColor() {
        // Uses the same "r g b" format as ClanEntry; for example, "0 0 255" gives blue.
        return color == null ? null : Optional.of(color).map(clr-> {
            String[] rgb = clr.split(" ");
            int r = Integer.valueOf(rgb[0]);
            int g = Integer.valueOf(rgb[1]);
            int b = Integer.valueOf(rgb[2]);
            return Color.fromRGB(r,g,b);
        }).get();
    }

    @Override
    public Collection<String> getAvailableClanHomes() {
        if(wrappedAvailableClanHomes == null) {
            return Collections.emptyList();
        }
        // Home names are space-separated here, unlike the comma-separated homes in ClanEntry; the
        // default "" yields a list holding one empty name, not an empty list.
        return Arrays.asList(wrappedAvailableClanHomes.split(" "));
    }

    @Override
    public boolean hasPermission(ClanPermission permission) {
        // Each listed constant returns its own flag; any constant not listed falls to default and
        // is denied.
        switch (permission) {
            case CHECK_BALANCE -> {
                return checkBalance;
            }
            case WITHDRAW_MONEY -> {
                return withdrawMoney;
            }
            case DEPOSIT_MONEY -> {
                return depositMoney;
            }
            case INVITE_MEMBERS -> {
                return inviteMembers;
            }
            case KICK_MEMBERS -> {
                return kickMembers;
            }
            case TOGGLE_PVP_MODE -> {
                return togglePvpMode;
            }
            case CHANGE_CLAN_NAME -> {
                return changeClanName;
            }
            case ADD_HOME_POINT -> {
                return addHomePoint;
            }
            case REMOVE_HOME_POINT -> {
                return removeHomePoint;
            }
            case USE_INVENTORY -> {
                return useInventory;
            }
            case TOGGLE_MEMBER_PERMISSION -> {
                return toggleMemberPermission;
            }
            case CHANGE_PREFIX -> {
                return changePrefix;
            }
            case CLAN_CHAT_MESSAGE -> {
                return clanChatMessage;
            }
            case CLAN_CHAT_VIEW -> {
                return clanChatView;
            }
            default -> {
                return false;
            }

        }
    }
}
