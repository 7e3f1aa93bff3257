/*
 * A standalone JDBI interface holding the two clan_homes writes, with the same SQL as addHome and
 * delHome in ClansDaoMySQL. One is an upsert that replaces a same-named home's location; the other
 * deletes a single named home of a clan.
 */
package me.arial.clans.database.mysql;

import me.arial.argument.UUIDArgumentFactory;

import org.jdbi.v3.sqlobject.config.RegisterArgumentFactory;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

@RegisterArgumentFactory(UUIDArgumentFactory.class)
public interface HomeDao {

    @SqlUpdate( "insert into clan_homes values(:CLAN_ID, :HOME_NAME, :LOCATION) on duplicate key update home_location = :LOCATION" )
    void addHome(@Bind("CLAN_ID") String clanId, @Bind("HOME_NAME") String homeName, @Bind("LOCATION") String location);

    @SqlUpdate( "delete from clan_homes where clan_id = :CLAN_ID and home_name = :HOME_NAME" )
    void delHome( @Bind( "CLAN_ID" ) String clanId , @Bind( "HOME_NAME" ) String homeName );


}
