CREATE TABLE IF NOT EXISTS clans (
    clan_id VARCHAR(64) NOT NULL,
    name VARCHAR(255) NOT NULL,
    balance BIGINT NOT NULL DEFAULT 0,
    exp INT NOT NULL DEFAULT 0,
    ally_damage BOOLEAN NOT NULL DEFAULT FALSE,
    glow BOOLEAN NOT NULL DEFAULT FALSE,
    color VARCHAR(16) DEFAULT NULL,
    PRIMARY KEY (clan_id)
);

CREATE TABLE IF NOT EXISTS clan_homes (
    clan_id VARCHAR(64) NOT NULL,
    home_name VARCHAR(64) NOT NULL,
    home_location VARCHAR(255) NOT NULL,
    PRIMARY KEY (clan_id, home_name)
);

CREATE TABLE IF NOT EXISTS clan_inventory (
    clan_id VARCHAR(64) NOT NULL,
    slot INT NOT NULL,
    item MEDIUMTEXT DEFAULT NULL,
    PRIMARY KEY (clan_id, slot)
);

CREATE TABLE IF NOT EXISTS clan_members (
    member_id VARCHAR(64) NOT NULL,
    clan_id VARCHAR(64) DEFAULT NULL,
    check_balance BOOLEAN NOT NULL DEFAULT TRUE,
    withdraw_money BOOLEAN NOT NULL DEFAULT FALSE,
    deposit_money BOOLEAN NOT NULL DEFAULT TRUE,
    invite_members BOOLEAN NOT NULL DEFAULT FALSE,
    kick_members BOOLEAN NOT NULL DEFAULT FALSE,
    toggle_pvp_mode BOOLEAN NOT NULL DEFAULT FALSE,
    change_clan_name BOOLEAN NOT NULL DEFAULT FALSE,
    add_home_point BOOLEAN NOT NULL DEFAULT FALSE,
    remove_home_point BOOLEAN NOT NULL DEFAULT FALSE,
    use_inventory BOOLEAN NOT NULL DEFAULT FALSE,
    toggle_member_permission BOOLEAN NOT NULL DEFAULT FALSE,
    change_prefix BOOLEAN NOT NULL DEFAULT FALSE,
    clan_chat_message BOOLEAN NOT NULL DEFAULT FALSE,
    clan_chat_view BOOLEAN NOT NULL DEFAULT FALSE,
    available_homes VARCHAR(2048) DEFAULT '',
    color VARCHAR(16) DEFAULT NULL,
    glow BOOLEAN NOT NULL DEFAULT TRUE,
    prefix VARCHAR(255) DEFAULT NULL,
    PRIMARY KEY (member_id)
);
