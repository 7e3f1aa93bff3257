/*
 * Empty JDBI SQL-object interface that registers UUIDArgumentFactory but declares no statements.
 */
package me.arial.clans.database.mysql;

import me.arial.argument.UUIDArgumentFactory;

import org.jdbi.v3.sqlobject.config.RegisterArgumentFactory;

@RegisterArgumentFactory(UUIDArgumentFactory.class)
public interface ClanDao {

}
