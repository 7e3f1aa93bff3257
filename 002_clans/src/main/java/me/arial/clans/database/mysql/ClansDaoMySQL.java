package me.arial.clans.database.mysql;

import java.util.Collection;

import me.arial.argument.UUIDArgumentFactory;
import me.arial.clans.database.ClansDao;
import me.arial.clans.database.entity.ClanEntry;
import me.arial.clans.database.entity.PlayerEntry;
import me.arial.clans.database.entity.TopEntry;

import org.jdbi.v3.sqlobject.config.RegisterArgumentFactory;
import org.jdbi.v3.sqlobject.config.RegisterConstructorMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.customizer.Define;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

@RegisterArgumentFactory(UUIDArgumentFactory.class)
public interface ClansDaoMySQL extends ClansDao {

    /**
     * Homes, members and inventory are each folded into one comma-separated string, or null when
     * the clan has none. Each home is "name location" and each inventory entry is "slot item". The
     * result is cut at group_concat_max_len, so updateConcatLength must run on the same session
     * first.
     */
    @Override
    @SqlQuery("SELECT c.clan_id, c.name, c.balance, c.exp, c.ally_damage, c.glow, c.color, (SELECT group_concat(DISTINCT home_name, ' ', home_location) from clan_homes where clan_id = c.clan_id) AS homes, (SELECT group_concat(DISTINCT member_id) from clan_members where clan_id = c.clan_id) AS members, (SELECT group_concat(DISTINCT slot, ' ', item) from clan_inventory where clan_id = c.clan_id) AS inventory FROM clans AS c WHERE c.clan_id = :ID")
    @RegisterConstructorMapper(ClanEntry.class)
    ClanEntry getClan(@Bind("ID") String clanId);

    /**
     * Despite the method name, this returns the clan_id of the clan with this name, or null if
     * there is none.
     */
    @Override
    @SqlQuery("SELECT clan_id FROM clans WHERE name = :ID")
    String getClanOwnerByName(@Bind("ID") String name);

    @Override
    @SqlQuery("select exists(select * from clans where clan_id  = ?)")
    boolean clanExists(String clanId);

    /**
     * The values are positional in the clans table's column order: id, name, balance, exp,
     * ally_damage, glow, color. If the id already exists, the update leaves that row as it is.
     */
    @Override
    @SqlUpdate("insert into clans values(:ID, :name, 0, 0, 0, false, null) on duplicate key update clan_id = :ID")
    void createClan(@Bind("ID") String clanId, @Bind("name") String name);

    /**
     * Removes the clan with its homes and inventory in one statement. clan_members rows are not
     * part of it.
     */
    @Override
    @SqlUpdate("DELETE c, h, i FROM clans AS c LEFT JOIN clan_homes AS h ON c.clan_id = h.clan_id LEFT JOIN clan_inventory AS i ON c.clan_id = i.clan_id WHERE c.clan_id = :ID")
    void deleteClan(@Bind("ID") String clanId);

    @Override
    void deleteClanHomes(String clanId);

    @Override
    void deleteClanInventory(String clanId);

    /**
     * Writes one item per clan and slot, and replaces the item if the key already exists.
     */
    @Override
    @SqlUpdate("insert into clan_inventory values(:ID, :Slot, :Item) on duplicate key update item = :Item")
    void setItem(@Bind("ID") String clanId, @Bind("Slot") int slot, @Bind("Item") String item);

    /**
     * Two statements are sent in one call, and the variable is reset so numbering starts at 1 each
     * time. Rank 1 is the highest exp. Ties get consecutive ranks in sort order, so exp 50, 50, 10
     * gives ranks 1, 2, 3.
     */
    @Override
    @SqlQuery("SET @row_number = 0; SELECT (@row_number := @row_number + 1) AS top, name, clan_id, exp FROM clans ORDER BY exp DESC")
    @RegisterConstructorMapper(TopEntry.class)
    Collection<TopEntry> getTop();

    /**
     * Ranks are computed over all clans before filtering, so top is the clan's overall position.
     */
    @Override
    @SqlQuery("SET @row_number = 0; SELECT t.top, t.name, t.clan_id, t.exp FROM ( SELECT (@row_number := @row_number + 1) AS top, name, clan_id, exp FROM clans ORDER BY exp DESC) AS t WHERE t.clan_id = ?")
    @RegisterConstructorMapper(TopEntry.class)
    TopEntry getTop(String clanId);

    /**
     * Returns null when the rank exceeds the number of clans.
     */
    @Override
    @SqlQuery("SET @row_number = 0; SELECT t.top, t.name, t.clan_id, t.exp FROM ( SELECT (@row_number := @row_number + 1) AS top, name, clan_id, exp FROM clans ORDER BY exp DESC) AS t WHERE t.top = ?")
    @RegisterConstructorMapper(TopEntry.class)
    TopEntry getTop(int top);

    @Override
    @SqlUpdate("update clans set name = :NAME where clan_id = :CLAN_ID")
    void setName(@Bind("CLAN_ID") String clanId, @Bind("NAME") String name);

    @Override
    @SqlUpdate("update clans set balance = :BALANCE where clan_id = :CLAN_ID")
    void setBalance(@Bind("CLAN_ID") String clanId, @Bind("BALANCE") long balance);

    @Override
    @SqlUpdate("update clans set exp = :EXP where clan_id = :CLAN_ID")
    void setExp(@Bind("CLAN_ID") String clanId, @Bind("EXP") int exp);

    @Override
    @SqlUpdate("update clans set ally_damage = :ALLY_DAMAGE where clan_id = :CLAN_ID")
    void setAllyDamage(@Bind("CLAN_ID") String clanId, @Bind("ALLY_DAMAGE") boolean allyDamage);

    @Override
    @SqlUpdate("update clans set glow = :GLOW where clan_id = :CLAN_ID")
    void updateGlow(@Bind("CLAN_ID") String clanId, @Bind("GLOW") boolean glow);

    @Override
    @SqlUpdate("update clans set color = :COLOR where clan_id = :CLAN_ID")
    void updateColor(@Bind("CLAN_ID") String clanId, @Bind("COLOR") String color);

    @Override
    @SqlQuery("select name from clans")
    Collection<String> getAllClanNames();

    /**
     * Raises the per-session limit so the lists built in getClan are not cut at MySQL's default
     * length.
     */
    @Override
    @SqlUpdate("SET SESSION group_concat_max_len = 1000000")
    void updateConcatLength();

    @Override
    @SqlUpdate("insert into clan_homes values(:CLAN_ID, :HOME_NAME, :LOCATION) on duplicate key update home_location = :LOCATION")
    void addHome(@Bind("CLAN_ID") String clanId, @Bind("HOME_NAME") String homeName, @Bind("LOCATION") String location);

    @Override
    @SqlUpdate("delete from clan_homes where clan_id = :CLAN_ID and home_name = :HOME_NAME")
    void delHome(@Bind("CLAN_ID") String clanId, @Bind("HOME_NAME") String homeName);

    @Override
    @SqlQuery("select * from clan_members where member_id = ? limit 1")
    @RegisterConstructorMapper(PlayerEntry.class)
    PlayerEntry getPlayer(String memberId);

    /**
     * A new member row gets the column defaults. An existing member is moved to the clan, and
     * every permission, available homes, color, glow and prefix are reset to the values listed
     * below.
     */
    @Override
    @SqlUpdate("insert into clan_members(member_id, clan_id) values(:MEMBER_ID, :CLAN_ID) on duplicate key update clan_id = :CLAN_ID, " +
            "check_balance = true, " +
            "withdraw_money = false, " +
            "deposit_money = true, " +
            "invite_members = false, " +
            "kick_members = false, " +
            "toggle_pvp_mode = false, " +
            "change_clan_name = false, " +
            "add_home_point = false, " +
            "remove_home_point = false, " +
            "use_inventory = false, " +
            "toggle_member_permission = false, " +
            "change_prefix = false, " +
            "available_homes = '', " +
            "color = null, " +
            "glow = true, " +
            "prefix = null")
    void updateClan(@Bind("MEMBER_ID") String memberId, @Bind("CLAN_ID") String clanId);

    /**
     * PERMISSION is spliced in as SQL text, not bound, so it must be exactly one of the boolean
     * column names, such as kick_members.
     */
    @Override
    @SqlUpdate("update clan_members set <PERMISSION> = :VALUE where member_id = :MEMBER_ID")
    void updatePermission(@Bind("MEMBER_ID") String memberId, @Define("PERMISSION") String permission, @Bind("VALUE") boolean value);

    @Override
    @SqlUpdate("update clan_members set available_homes = :HOMES where member_id = :MEMBER_ID")
    void updateAvailableHomes(@Bind("MEMBER_ID") String memberId, @Bind("HOMES") String homes);

    @Override
    @SqlUpdate("update clan_members set color = :COLOR where member_id = :MEMBER_ID")
    void updatePlayerColor(@Bind("MEMBER_ID") String memberId, @Bind("COLOR") String color);

    @Override
    @SqlQuery("select color from clan_members where member_id = :MEMBER_ID")
    String getColor(@Bind("MEMBER_ID") String memberId);

    @Override
    @SqlUpdate("update clan_members set glow = :GLOW where member_id = :MEMBER_ID")
    void updatePlayerGlow(@Bind("MEMBER_ID") String memberId, @Bind("GLOW") boolean glow);

    @Override
    @SqlQuery("select glow from clan_members where member_id = :MEMBER_ID")
    boolean isGlow(@Bind("MEMBER_ID") String memberId);

    @Override
    @SqlUpdate("update clan_members set prefix = :PREFIX where member_id = :MEMBER_ID")
    void updatePrefix(@Bind("MEMBER_ID") String memberId, @Bind("PREFIX") String prefix);

    @Override
    @SqlQuery("select prefix from clan_members where member_id = :MEMBER_ID")
    String getPrefix(@Bind("MEMBER_ID") String memberId);

}
