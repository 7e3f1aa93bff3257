/*
 * JDBI SQL-object interface over clan_members, one row per member_id, using the same statements as
 * the player methods of ClansDaoMySQL. updateClan creates a member's row or moves it to another
 * clan and resets its permissions and cosmetics. The other methods each read or overwrite a single
 * column of that row. An update for a member_id that has no row changes nothing.
 */
package me.arial.clans.database.mysql;

import me.arial.argument.UUIDArgumentFactory;
import me.arial.clans.database.entity.PlayerEntry;

import org.jdbi.v3.sqlobject.config.RegisterArgumentFactory;
import org.jdbi.v3.sqlobject.config.RegisterConstructorMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.customizer.Define;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

@RegisterArgumentFactory(UUIDArgumentFactory.class)
public interface PlayerDao {

    /**
     * The ? is bound by position to memberId, and limit 1 caps the result at one row for the
     * PlayerEntry constructor mapper.
     */
    @SqlQuery( "select * from clan_members where member_id = ? limit 1" )
    @RegisterConstructorMapper( PlayerEntry.class )
    PlayerEntry getPlayer(String memberId);

    /**
     * Only member_id and clan_id are inserted, so a new row takes the table's column defaults. An
     * existing row is moved to clanId and reset: check_balance and deposit_money true, all other
     * permissions false, available_homes emptied, color and prefix set to null, glow true.
     */
    @SqlUpdate( "insert into clan_members(member_id, clan_id) values(:MEMBER_ID, :CLAN_ID) on duplicate key update "
            + "clan_id = :CLAN_ID, "
            + "check_balance = true, "
            + "withdraw_money = false, "
            + "deposit_money = true, "
            + "invite_members = false, "
            + "kick_members = false, "
            + "toggle_pvp_mode = false, "
            + "change_clan_name = false, "
            + "add_home_point = false, "
            + "remove_home_point = false, "
            + "use_inventory = false, "
            + "toggle_member_permission = false, "
            + "change_prefix = false, "
            + "available_homes = '', "
            + "color = null, "
            + "glow = true, "
            + "prefix = null" )
    void updateClan(@Bind("MEMBER_ID") String memberId, @Bind("CLAN_ID") String clanId);

    //type - {check_balance, withdraw_money, deposit_money, invite_members, kick_members, toggle_pvp_mode, change_clan_name, add_home_point, remove_home_point, use_inventory, toggle_member_permission, change_prefix }
    @SqlUpdate( "update clan_members set <PERMISSION> = :VALUE where member_id = :MEMBER_ID" )
    void updatePermission( @Bind( "MEMBER_ID" ) String memberId , @Define( "PERMISSION" ) String type , @Bind( "VALUE" ) boolean value );

    /**
     * available_homes is a single string column, and updateClan resets it to the empty string.
     */
    @SqlUpdate( "update clan_members set available_homes = :HOMES where member_id = :MEMBER_ID" )
    void updateAvailableHomes( @Bind( "MEMBER_ID" ) String memberId, @Bind( "HOMES" ) String homes );

    @SqlUpdate( "update clan_members set color = :COLOR where member_id = :MEMBER_ID" )
    void updateColor( @Bind( "MEMBER_ID" ) String memberId, @Bind( "COLOR" ) String color );

    /**
     * Returns the member's own color, which updateClan resets to null on an existing row.
     */
    @SqlQuery( "select color from clan_members where member_id = :MEMBER_ID" )
    String getColor( @Bind( "MEMBER_ID" ) String memberId );

    @SqlUpdate( "update clan_members set glow = :GLOW where member_id = :MEMBER_ID" )
    void updateGlow( @Bind( "MEMBER_ID" ) String memberId, @Bind( "GLOW" ) boolean glow );

    @SqlQuery( "select glow from clan_members where member_id = :MEMBER_ID" )
    boolean isGlow( @Bind( "MEMBER_ID" ) String memberId);

    @SqlUpdate( "update clan_members set prefix = :PREFIX where member_id = :MEMBER_ID" )
    void updatePrefix( @Bind( "MEMBER_ID" ) String memberId, @Bind( "PREFIX" ) String prefix );

    @SqlQuery( "select prefix from clan_members where member_id = :MEMBER_ID" )
    String getPrefix( @Bind( "MEMBER_ID" ) String memberId);

}
