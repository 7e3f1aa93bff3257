package me.arial.clans.configuration;

import me.arial.api.configuration.Config;
import me.arial.clans.database.ConnectionInfo;

import org.bukkit.plugin.Plugin;

/**
 * Connection settings, kept in DatabaseConfig.yml. type "mysql" (in any case) selects MySQL with
 * the mysql.* values; anything else selects SQLite. Values are read as written, without colour
 * parsing, so a password keeps every '&'.
 */
public class DatabaseConfig extends Config {

    public DatabaseConfig(Plugin plugin) {
        super(plugin, "DatabaseConfig", false);
    }

    @Override
    protected void onFirstLoad() {}

    @Override
    protected void checkDefault() {
        setIfNotExists("type", "sqlite");
        setIfNotExists("mysql.host", "localhost");
        setIfNotExists("mysql.port", 3306);
        setIfNotExists("mysql.database", "clans");
        setIfNotExists("mysql.user", "root");
        setIfNotExists("mysql.password", "");
    }

    public ConnectionInfo getConnectionInfo() {
        boolean isMySQL = "mysql".equalsIgnoreCase(config.getString("type"));
        return new ConnectionInfo(isMySQL,
                config.getString("mysql.host"),
                config.getInt("mysql.port"),
                config.getString("mysql.database"),
                config.getString("mysql.user"),
                config.getString("mysql.password"));
    }
}
