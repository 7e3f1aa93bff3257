/*
 * Decides which armor color each online clan member shows to the others, and hands the actual
 * display work to GlowPacket. updateForMembers shows one player's prime color to the whole online
 * clan. updateForMember does the reverse: it shows each online member's color to one player.
 * freshPlayer runs both, and dropPlayer undoes both directions.
 */
package me.arial.clans.clan.glow;

import java.util.List;

import me.arial.api.clan.Clan;
import me.arial.api.player.ClanPlayer;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.clan.glow.packet.GlowPacket;

import org.bukkit.Color;
import org.bukkit.entity.Player;

public class GlowUpdater {

    private ClanPlayerManager playerManager;
    private GlowPacket glowPacket;
    public GlowUpdater(ClanPlayerManager playerManager, GlowPacket glowPacket) {
        this.playerManager = playerManager;
        this.glowPacket = glowPacket;
    }

    /**
     * Every online member's prime color goes to all online members, so the whole clan view is
     * rebuilt.
     */
    public void updateClanGlow(Clan clan) {
        List<Player> onlineMembers = clan.getOnlineMembers();
        onlineMembers.forEach(onlineMember -> updateForMembers(onlineMember, clan));
    }

    public void freshPlayer(Player player, Clan clan) {
        updateForMembers(player, clan);
        updateForMember(player, clan);
    }

    /**
     * A member's own glow and color win over the clan's. If neither applies, the player gets that
     * member's real armor. Example: member glow off, clan glow on with a color, so the clan color
     * is shown.
     */
    public void updateForMember(Player player, Clan clan) {
        List<Player> onlineMembers = clan.getOnlineMembers();
        onlineMembers.forEach(onlineMember -> {
            ClanPlayer clanMember = playerManager.getPlayer(onlineMember);
            if (clanMember != null) {
                if(clanMember.isGlow() && clanMember.getColor() != null) {
                    glowPacket.send(onlineMember, clanMember.getColor(), List.of(player));
                } else if (clan.isGlow() && clan.getColor() != null) {
                    glowPacket.send(onlineMember, clan.getColor(), List.of(player));
                } else {
                    glowPacket.drop(onlineMember, List.of(player));
                }
            }
        });
    }

    public void updateForMembers(Player player, Clan clan) {
        ClanPlayer clanMember = playerManager.getPlayer(player);
        // A member not loaded yet is skipped, as in updateForMember.
        if (clanMember == null) return;
        List<Player> onlineMembers = clan.getOnlineMembers();
        Color color = clanMember.getPrimeColor();
        if (color == null) {
            glowPacket.drop(player, onlineMembers);
            return;
        }
        glowPacket.send(player, color, onlineMembers);
    }

    /**
     * Both directions are cleared: the player's fake armor for each online member, then each
     * online member's fake armor for the player.
     */
    public void dropPlayer(Player player, Clan clan) {
        List<Player> onlineMembers = clan.getOnlineMembers();
        glowPacket.drop(player, onlineMembers);
        clan.getOnlineMembers().forEach(onlineMember -> {
            glowPacket.drop(onlineMember, List.of(player));
        });
    }

    public GlowPacket getGlowPacket() {
        return glowPacket;
    }
}
