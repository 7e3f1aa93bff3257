/*
 * Holds one UUID and, when JDBI applies it, writes it as text into the prepared statement at the
 * position JDBI passes.
 */
package me.arial.argument;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import org.jdbi.v3.core.argument.Argument;
import org.jdbi.v3.core.statement.StatementContext;

/**
 * Binds a UUID as its string form.
 */
public class UUIDArgument implements Argument {
    private final UUID value;

    public UUIDArgument(UUID value) {
        this.value = value;
    }

    @Override
    public void apply(int position, PreparedStatement statement, StatementContext ctx) throws SQLException {
        // A null value throws NullPointerException here.
        statement.setString(position, value.toString());
    }
}
