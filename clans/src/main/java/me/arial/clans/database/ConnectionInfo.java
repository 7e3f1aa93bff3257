/*
 * Immutable database connection settings, with a flag marking MySQL.
 */
package me.arial.clans.database;

public record ConnectionInfo(boolean isMySQL, String host, int port, String database, String user, String password) {}
