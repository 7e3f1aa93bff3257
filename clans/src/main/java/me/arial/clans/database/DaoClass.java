/*
 * Mutable holder for a ClansDao implementation class, shared through ClansDao.DAO_CLASS.
 */
package me.arial.clans.database;

public class DaoClass {
    public Class<? extends ClansDao> clazz;
}
