package me.arial.clans.database.sqlite;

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
public interface ClansDaoSQLite extends ClansDao {

	/**
	 * Homes, members and inventory come back as single comma-joined strings, or null when the clan
	 * has no rows there. Each home is "name location" and each inventory entry is "slot item"; a
	 * slot whose item is null is left out. The whole result is null when no clan has this id.
	 */
	@SqlQuery( "SELECT c.clan_id, c.name, c.balance, c.exp, c.ally_damage, c.glow, c.color, " +
			"(SELECT group_concat(home_name || ' ' || home_location, ',') from clan_homes where clan_id = c.clan_id) AS homes, " +
			"(SELECT group_concat(member_id, ',') from clan_members where clan_id = c.clan_id) AS members, " +
			"(SELECT group_concat(slot || ' ' || item, ',') from clan_inventory where clan_id = c.clan_id) AS inventory " +
			"FROM clans AS c WHERE c.clan_id = :ID" )
	@Override
	@RegisterConstructorMapper( ClanEntry.class )
	ClanEntry getClan( @Bind( "ID" ) String clanId );

	@SqlQuery( "SELECT clan_id FROM clans WHERE name = :ID" )
	@Override
	String getClanOwnerByName( @Bind( "ID" ) String name );

	@SqlQuery( "select exists(select * from clans where clan_id = ?)" )
	@Override
	boolean clanExists( String clanId );

	/**
	 * Values are positional, in the column order of clans. An existing row is kept unchanged.
	 */
	@SqlUpdate( "insert into clans values(:ID, :name, 0, 0, 0, false, null) on conflict(clan_id) do nothing" )
	@Override
	void createClan( @Bind( "ID" ) String clanId , @Bind( "name" ) String name );

	/**
	 * Only the clan row goes; deleteClanHomes and deleteClanInventory remove the rest.
	 */
	@SqlUpdate( "delete from clans where clan_id = :ID" )
	@Override
	void deleteClan( @Bind( "ID" ) String clanId );

	@SqlUpdate( "delete from clan_homes where clan_id = :ID" )
	@Override
	void deleteClanHomes( @Bind( "ID" ) String clanId );

	@SqlUpdate( "delete from clan_inventory where clan_id = :ID" )
	@Override
	void deleteClanInventory( @Bind( "ID" ) String clanId );

	/**
	 * Writing a taken slot replaces only its item.
	 */
	@SqlUpdate( "insert into clan_inventory values(:ID, :Slot, :Item) on conflict(clan_id, slot) do update set item = :Item" )
	@Override
	void setItem( @Bind( "ID" ) String clanId , @Bind( "Slot" ) int slot , @Bind( "Item" ) String item );

	/**
	 * Clans are ranked by exp, highest first, and top counts from 1. Equal exp still gets distinct
	 * consecutive ranks.
	 */
	@SqlQuery( "select top, name, clan_id, exp from ("
			+ "select row_number() over (order by exp desc) AS top, name, clan_id, exp from clans) as t order by top" )
	@RegisterConstructorMapper( TopEntry.class )
	@Override
	Collection<TopEntry> getTop();

	/**
	 * Ranks are numbered over all clans before the outer filter, so filtering does not renumber
	 * them.
	 */
	@SqlQuery( "select top, name, clan_id, exp from ("
			+ "select row_number() over (order by exp desc) AS top, name, clan_id, exp from clans) as t where clan_id = ?" )
	@RegisterConstructorMapper( TopEntry.class )
	@Override
	TopEntry getTop( String clanId );

	/**
	 * The result is null when the rank is below 1 or above the number of clans.
	 */
	@SqlQuery( "select top, name, clan_id, exp from ("
			+ "select row_number() over (order by exp desc) AS top, name, clan_id, exp from clans) as t where top = ?" )
	@RegisterConstructorMapper( TopEntry.class )
	@Override
	TopEntry getTop( int top );

	@SqlUpdate( "update clans set name = :NAME where clan_id = :CLAN_ID" )
	@Override
	void setName( @Bind( "CLAN_ID" ) String clanId , @Bind( "NAME" ) String name );

	@SqlUpdate( "update clans set balance = :BALANCE where clan_id = :CLAN_ID" )
	@Override
	void setBalance( @Bind( "CLAN_ID" ) String clanId , @Bind( "BALANCE" ) long balance );

	@SqlUpdate( "update clans set exp = :EXP where clan_id = :CLAN_ID" )
	@Override
	void setExp( @Bind( "CLAN_ID" ) String clanId , @Bind( "EXP" ) int exp );

	@SqlUpdate( "update clans set ally_damage = :ALLY_DAMAGE where clan_id = :CLAN_ID" )
	@Override
	void setAllyDamage( @Bind( "CLAN_ID" ) String clanId , @Bind( "ALLY_DAMAGE" ) boolean allyDamage );

	@SqlUpdate( "update clans set glow = :GLOW where clan_id = :CLAN_ID" )
	@Override
	void updateGlow( @Bind( "CLAN_ID" ) String clanId , @Bind( "GLOW" ) boolean glow );

	@SqlUpdate( "update clans set color = :COLOR where clan_id = :CLAN_ID" )
	@Override
	void updateColor( @Bind( "CLAN_ID" ) String clanId , @Bind( "COLOR" ) String color );

	@SqlQuery( "select name from clans" )
	@Override
	Collection<String> getAllClanNames();

	/**
	 * SQLite's group_concat has no length limit, so there is nothing to raise.
	 */
	@Override
	default void updateConcatLength() {}

	/**
	 * Adding a home name that already exists only moves its location.
	 */
	@SqlUpdate( "insert into clan_homes values(:CLAN_ID, :HOME_NAME, :LOCATION) on conflict(clan_id, home_name) do update set home_location = :LOCATION" )
	@Override
	void addHome( @Bind( "CLAN_ID" ) String clanId ,  @Bind( "HOME_NAME" ) String homeName , @Bind( "LOCATION" ) String location );

	@SqlUpdate( "delete from clan_homes where clan_id = :CLAN_ID and home_name = :HOME_NAME" )
	@Override
	void delHome( @Bind( "CLAN_ID" ) String clanId ,  @Bind( "HOME_NAME" ) String homeName );


	// PLAYER

	@SqlQuery( "select * from clan_members where member_id = ? limit 1" )
	@Override
	@RegisterConstructorMapper( PlayerEntry.class )
	PlayerEntry getPlayer( String memberId );

	/**
	 * A new member row takes the table defaults for every other column. An existing member is
	 * moved to this clan and reset to the same values as in the MySQL copy, which equal those
	 * defaults.
	 */
	@SqlUpdate( "insert into clan_members(member_id, clan_id) values(:MEMBER_ID, :CLAN_ID) on conflict(member_id) do update set "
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
	@Override
	void updateClan( @Bind( "MEMBER_ID" ) String memberId , @Bind( "CLAN_ID" ) String clanId );

//	type - ClanPermission.getColumn()
	@SqlUpdate( "update clan_members set <PERMISSION> = :VALUE where member_id = :MEMBER_ID" )
	@Override
	void updatePermission( @Bind( "MEMBER_ID" ) String memberId , @Define( "PERMISSION" ) String type , @Bind( "VALUE" ) boolean value );

	@SqlUpdate( "update clan_members set available_homes = :HOMES where member_id = :MEMBER_ID" )
	@Override
	void updateAvailableHomes( @Bind( "MEMBER_ID" ) String memberId, @Bind( "HOMES" ) String homes );

	@SqlUpdate( "update clan_members set color = :COLOR where member_id = :MEMBER_ID" )
	@Override
	void updatePlayerColor( @Bind( "MEMBER_ID" ) String memberId, @Bind( "COLOR" ) String color );

	@SqlQuery( "select color from clan_members where member_id = :MEMBER_ID" )
	@Override
	String getColor( @Bind( "MEMBER_ID" ) String memberId );

	@SqlUpdate( "update clan_members set glow = :GLOW where member_id = :MEMBER_ID" )
	@Override
	void updatePlayerGlow( @Bind( "MEMBER_ID" ) String memberId, @Bind( "GLOW" ) boolean glow );

	@SqlQuery( "select glow from clan_members where member_id = :MEMBER_ID" )
	@Override
	boolean isGlow( @Bind( "MEMBER_ID" ) String memberId );

	@SqlUpdate( "update clan_members set prefix = :PREFIX where member_id = :MEMBER_ID" )
	@Override
	void updatePrefix( @Bind( "MEMBER_ID" ) String memberId, @Bind( "PREFIX" ) String prefix );

	@SqlQuery( "select prefix from clan_members where member_id = :MEMBER_ID" )
	@Override
	String getPrefix( @Bind( "MEMBER_ID" ) String memberId );
}
