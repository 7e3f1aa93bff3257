/*
 * Lists the actions a clan member can be allowed or denied, each linked to a fixed lowercase key.
 */
package me.arial.api.clan;

public enum ClanPermission {
    CHECK_BALANCE("check_balance"),
    WITHDRAW_MONEY("withdraw_money"),
    DEPOSIT_MONEY("deposit_money"),
    INVITE_MEMBERS("invite_members"),
    KICK_MEMBERS("kick_members"),
    TOGGLE_PVP_MODE("toggle_pvp_mode"),
    CHANGE_CLAN_NAME("change_clan_name"),
    ADD_HOME_POINT("add_home_point"),
    REMOVE_HOME_POINT("remove_home_point"),
    USE_INVENTORY("use_inventory"),
    TOGGLE_MEMBER_PERMISSION("toggle_member_permission"),
    CHANGE_PREFIX("change_prefix"),
    CLAN_CHAT_MESSAGE("clan_chat_message"),
    CLAN_CHAT_VIEW("clan_chat_view");

    /**
     * Snake-case string that spells the constant's name in lower case, returned by getColumn. It
     * is package-visible and not final.
     */
    String column;

    ClanPermission(String column) {
        this.column = column;
    }

    public String getColumn() {
        return column;
    }
}
