/*
 * Lets Jdbi bind java.util.UUID parameters by wrapping each value in UUIDArgument.
 */
package me.arial.argument;

import java.sql.Types;
import java.util.UUID;

import org.jdbi.v3.core.argument.AbstractArgumentFactory;
import org.jdbi.v3.core.argument.Argument;
import org.jdbi.v3.core.config.ConfigRegistry;

public class UUIDArgumentFactory extends AbstractArgumentFactory<UUID> {
    public UUIDArgumentFactory() {
        // The SQL type is declared as VARCHAR, so UUIDs go in as text columns.
        super(Types.VARCHAR);
    }

    @Override
    protected Argument build(UUID value, ConfigRegistry config) {
        return new UUIDArgument(value);
    }
}
