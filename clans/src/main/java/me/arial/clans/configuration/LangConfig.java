/*
 * Supplies the default message texts for the clans plugin and reads them back in several forms.
 * checkDefault passes each key and its default to setIfNotExists. Keys are grouped by dotted
 * prefix: command.clan.*, command.clan-chat.*, invite.*, clan.prefix.*, menu.*, misc.* and
 * clan-admin.*. The getters read from the inherited config field with no caching. getString and
 * getStringList return the raw text, and their transformer overloads map it. getMessage picks the
 * list or single-string form, and getComponent and deserializeComponent parse MiniMessage through
 * one shared parser. Placeholders such as %clan_name% stay in the text, since nothing in this
 * class replaces them.
 */
package me.arial.clans.configuration;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import me.arial.api.configuration.Config;
import me.arial.util.MiniMessageFactory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.plugin.Plugin;

/**
 * Message texts for the clans plugin, stored under the config name "Lang". Most values use '&'
 * colour codes and %name% placeholders. A few use MiniMessage tags and are meant to be parsed
 * through getComponent or deserializeComponent.
 */
public class LangConfig extends Config {

    /**
     * One MiniMessage instance is built per LangConfig and shared by getComponent and
     * deserializeComponent, so both parse text with the same settings.
     */
    private final MiniMessage miniMessage = new MiniMessageFactory().create();

    /**
     * The name passed to the parent is fixed, so every instance built here uses "Lang" whatever
     * plugin it receives. The plugin is only forwarded to the parent.
     */
    public LangConfig(Plugin plugin) {
        super(plugin, "Lang");
    }

    /**
     * Left empty, so this class adds no work of its own on first load.
     */
    @Override
    protected void onFirstLoad() {

    }

    /**
     * Five keys get list defaults: command.clan.top.lines, command.clan.top.top-lines,
     * command.clan.info.lines, clan-admin.help and clan-admin.info.lines. Every other key gets a
     * single string. The form chosen here decides whether getString or getStringList suits a key,
     * and getMessage checks the type at runtime.
     */
    @Override
    protected void checkDefault() {
        // The help lines are separate keys, one per command, rather than one list. Removing a key
        // here leaves its command without a default help line.
        setIfNotExists("command.clan.help.title", "&c[⚔] &fПомощь по &3Кланам&7:");
        // The '$' is a literal character printed before the price. With a price of 500
        // substituted, the line shows "$500" in yellow. Each help line starts with a space, which
        // indents it under the title line.
        setIfNotExists("command.clan.help.create", " &c/clan create &f- создать клан (&e$%create_price%&f)");
        setIfNotExists("command.clan.help.top", " &c/clan top &f- ТОП кланов по уровню");
        setIfNotExists("command.clan.help.menu", " &c/clan menu &f- открыть меню клана");
        setIfNotExists("command.clan.help.leave", " &c/clan leave &f- покинуть клан");
        setIfNotExists("command.clan.help.money", " &c/clan money &f- посмотреть клановый баланс");
        setIfNotExists("command.clan.help.invest", " &c/clan invest Сумма &f- вложить деньги");
        setIfNotExists("command.clan.help.withdraw", " &c/clan withdraw Сумма &f- снять деньги");
        setIfNotExists("command.clan.help.pvp", " &c/clan pvp &f- переключение PVP-режима");
        setIfNotExists("command.clan.help.storage", " &c/clan storage &f- хранилище клана");
        setIfNotExists("command.clan.help.home", " &c/clan home Название &f- телепортация в дом клана");
        setIfNotExists("command.clan.help.set-home", " &c/clan sethome Название &f- установить дом клана");
        setIfNotExists("command.clan.help.del-home", " &c/clan delhome Название &f- удалить дом клана");
        setIfNotExists("command.clan.help.invite", " &c/clan invite &f- пригласить игрока в клан");
        setIfNotExists("command.clan.help.kick", " &c/clan kick &f- кикнуть игрока из клана");
        setIfNotExists("command.clan.help.prefix", " &c/clan prefix Ник Название &f- изменить префикс");
        setIfNotExists("command.clan.help.rename", " &c/clan rename &f- переименовать");
        setIfNotExists("command.clan.help.disband", " &c/clan disband &f- расформировать клан");
        setIfNotExists("command.clan.help.locate", " &c/clan locate &f- передать свои координаты");
        // The clan chat line describes /cc, a separate command, but its key still sits in the
        // command.clan.help group.
        setIfNotExists("command.clan.help.clan-chat", " &c/cc сообщение &f- клановый чат");

        // The clan chat keys form their own command.clan-chat subtree beside command.clan, so they
        // are not found under command.clan.
        setIfNotExists("command.clan-chat.perm-error", "&c[⚔] &cОшибка. &fВам не доступен клановый чат");
        setIfNotExists("command.clan-chat.help", "&c[⚔] &6Помощь. &f/cc <сообщение>");
        setIfNotExists("command.clan-chat.without-clan", "&c[⚔] &cОшибка. &fВы не состоите в клане");
        // The &r after %prefix% resets formatting, so colours inside the prefix do not spill into
        // the closing bracket.
        setIfNotExists("command.clan-chat.format", "&6[&r%prefix%&6] &f%player% &8> &7%message%");

        // %clan_name% is left in the stored text, so the caller replaces it before sending.
        setIfNotExists("command.clan.create.success", "&c[⚔] &aСупер! &fВы успешно создали клан: %clan_name%");
        setIfNotExists("command.clan.create.with-clan","&c[⚔] &cОшибка. &fВы не можете создавать клан, т.к. в находитесь в клане");
        setIfNotExists("command.clan.create.disabled","&c[⚔] &cОшибка. &fЭта функция отключена");
        setIfNotExists("command.clan.create.not-enough-money", "&c[⚔] &cОшибка. &fВам не хватает денег для создания клана");
        // Two placeholders are filled together. With name "ab" and a minimum of 3, the message
        // ends "ab - короткое имя, минимум 3".
        setIfNotExists("command.clan.create.name-is-short", "&c[⚔] &cОшибка. &f%name% - короткое имя, минимум %min_name_length%");
        setIfNotExists("command.clan.create.name-is-long", "&c[⚔] &cОшибка. &f%name% - длинное имя, максимум %max_name_length%");
        // The &r right after %clan_name% resets formatting, so a coloured clan name does not tint
        // the rest of the sentence.
        setIfNotExists("command.clan.create.already-exists", "&c[⚔] &cОшибка. &fКлан с именем %clan_name% &rуже существует");
        setIfNotExists("command.clan.create.help", "&c[⚔] &6Помощь. &f/clan create <название>");

        setIfNotExists("command.clan.menu.without-clan", "&c[⚔] &cОшибка. &fВы не можете открыть меню т.к. у вас нет клана");
        setIfNotExists("command.clan.menu.help", "&c[⚔] &6Помощь. &f/clan menu");

        setIfNotExists("command.clan.disband.without-clan", "&c[⚔] &cОшибка. &fВы не состоите в клане");
        // This is the error shown when a member who is not the owner runs disband, as distinct
        // from without-clan for a player with no clan.
        setIfNotExists("command.clan.disband.not-owner", "&c[⚔] &cОшибка. &fВы не являетесь основателем клана");
        setIfNotExists("command.clan.disband.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        setIfNotExists("command.clan.disband.success", "&c[⚔] &6Кланы: &fВы расформировали клан");
        // The clan-message variant goes to the clan's members, while success goes to the player
        // who ran the command.
        setIfNotExists("command.clan.disband.clan-message", "&c[⚔] &6Кланы: &fВаш клан был расформирован");
        setIfNotExists("command.clan.disband.abort", "&c[⚔] &6Кланы: &fВы отменили удаление клана!");
        // The confirm prompt pairs with the clickable accept and deny texts below, and abort is
        // the reply when the player declines.
        setIfNotExists("command.clan.disband.confirm", "&c[⚔] &6Кланы: &eВнимание! &fВы уверены что хотите удалить клан?");
        setIfNotExists("command.clan.disband.help", "&c[⚔] &6Помощь. &f/clan disband");
        // These clickable texts are MiniMessage markup, not '&' codes. They are meant to go
        // through the MiniMessage parser, not a legacy colour translation.
        setIfNotExists("command.clan.disband.clickable.accept", "<b><u><green>[ДА, удалить]</green></u></b>");
        setIfNotExists("command.clan.disband.clickable.deny", "<b><u><red>[НЕТ, не удалять]</red></u></b>");
        // The numbered clickable entries default to five spaces each, and they keep that text
        // unless the file overrides it.
        setIfNotExists("command.clan.disband.clickable.1", "     ");
        setIfNotExists("command.clan.disband.clickable.2", "     ");
        setIfNotExists("command.clan.disband.clickable.3", "     ");

        setIfNotExists("command.clan.set-home.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.set-home.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        setIfNotExists("command.clan.set-home.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        setIfNotExists("command.clan.set-home.out-of-homes", "&c[⚔] &cОшибка. &fУ клана максимальное кол-во точек дома");
        setIfNotExists("command.clan.set-home.clan-message", "&c[⚔] &6Кланы: &fУстановлена новая точка дома - %home_name%");
        // This line has no '&' codes and no [⚔] prefix. With coordinates 10, 64 and -20 it reads
        // "Прошлые координаты: 10 64 -20".
        setIfNotExists("command.clan.set-home.old-location", "Прошлые координаты: %x% %y% %z%");
        setIfNotExists("command.clan.set-home.already-exists", "&c[⚔] &cОшибка. &fДом %home_name% уже существует");
        // This covers the region-membership refusal, separate from no-perm, which is about the
        // player's own rights.
        setIfNotExists("command.clan.set-home.not-region-member", "&c[⚔] &cОшибка. &fЗдесь нельзя установить дом, т.к. вы не участник региона");
        setIfNotExists("command.clan.set-home.help", "&c[⚔] &6Помощь. &f/clan sethome <название>");

        setIfNotExists("command.clan.del-home.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.del-home.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        setIfNotExists("command.clan.del-home.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        setIfNotExists("command.clan.del-home.success", "&c[⚔] &6Кланы: &fВы успешно удалили дом %home_name%");
        setIfNotExists("command.clan.del-home.not-exists", "&c[⚔] &cОшибка. &fДом %home_name% не существует");
        setIfNotExists("command.clan.del-home.help", "&c[⚔] &6Помощь. &f/clan delhome <название>");

        setIfNotExists("command.clan.storage.help", "&c[⚔] &6Помощь. &f/clan storage");
        setIfNotExists("command.clan.storage.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.storage.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        setIfNotExists("command.clan.storage.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");

        setIfNotExists("command.clan.home.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.home.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        // %home_name% is the only placeholder here.
        setIfNotExists("command.clan.home.success", "&c[⚔] &aСупер! &fВы успешно телепортировались на точку дома %home_name%");
        setIfNotExists("command.clan.home.not-exists", "&c[⚔] &cОшибка. &fДом %home_name% не существует");
        setIfNotExists("command.clan.home.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        setIfNotExists("command.clan.home.help", "&c[⚔] &6Помощь. &f/clan home <название>");

        setIfNotExists("command.clan.money.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.money.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        // The "&c||" opening on max-balance marks a follow-up line printed under a main message,
        // as with the invest and withdraw balance lines.
        setIfNotExists("command.clan.money.success", "&c[⚔] &fБаланс клана: &e%balance%");
        setIfNotExists("command.clan.money.max-balance", "&c|| &fМакс. баланс: &6%max_balance%");
        setIfNotExists("command.clan.money.help", "&c[⚔] &6Помощь. &f/clan money");

        setIfNotExists("command.clan.locate.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        // This entry is written entirely in MiniMessage. The hover text carries the world and
        // coordinates, and the visible text carries only the player name. It must stay valid
        // MiniMessage, with balanced quotes and tags, or parsing will not produce the hover.
        setIfNotExists("command.clan.locate.success", "<hover:show_text:'<gold>%world%</gold>, <yellow>%x%</yellow>, <yellow>%y%</yellow>, <yellow>%z%</yellow>'><red>[⚔]</red> <white>Игрок <yellow>%player_name%</yellow> передал локацию.</white> <gray>(Наведите для просмотра)</gray></hover>");
        setIfNotExists("command.clan.locate.help", "&c[⚔] &6Помощь. &f/clan locate");

        setIfNotExists("command.clan.invest.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.invest.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        setIfNotExists("command.clan.invest.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        // %invest% carries the argument text as typed. An argument "abc" produces "Указанное вами
        // значение abc не является числом".
        setIfNotExists("command.clan.invest.argument-is-not-number", "&c[⚔] &cОшибка. &fУказанное вами значение %invest% не является числом");
        setIfNotExists("command.clan.invest.argument-mast-be-positive", "&c[⚔] &cОшибка. &fУказанное вами значение должно быть выше нуля");
        setIfNotExists("command.clan.invest.not-enough-money", "&c[⚔] &cОшибка. &fУказанное вами значение %invest% превышает ваш баланс");
        // The limit-exceeded text has no placeholder. The limit value comes from the separate
        // max-balance key below, with %max_balance%.
        setIfNotExists("command.clan.invest.out-of-balance-limit", "&c[⚔] &cОшибка. &fЛимит казны клана превышен.");
        setIfNotExists("command.clan.invest.max-balance", "&c|| Максимальный баланс клана: &6%max_balance%");
        // This message uses two placeholders, %player_name% for who paid and %invest% for the
        // amount.
        setIfNotExists("command.clan.invest.clan-message", "&c[⚔] &6Кланы: &fИгрок %player_name% внес в казну клана %invest%");
        setIfNotExists("command.clan.invest.balance-message", "&c|| &fБаланс казны: &e%balance%");
        setIfNotExists("command.clan.invest.help", "&c[⚔] &6Помощь. &f/clan invest <сумма>");

        setIfNotExists("command.clan.withdraw.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.withdraw.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        setIfNotExists("command.clan.withdraw.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        // The withdraw keys use %withdraw% where the invest keys use %invest%. A replacement
        // written for one placeholder name leaves the other untouched.
        setIfNotExists("command.clan.withdraw.argument-is-not-number", "&c[⚔] &cОшибка. &fУказанное вами значение %withdraw% не является числом");
        setIfNotExists("command.clan.withdraw.argument-mast-be-positive", "&c[⚔] &cОшибка. &fУказанное вами значение должно быть выше нуля");
        // This refusal names the clan's balance, while the invest version names the player's own
        // balance.
        setIfNotExists("command.clan.withdraw.not-enough-money", "&c[⚔] &cОшибка. &fУказанное вами значение %withdraw% превышает баланс клана");
        setIfNotExists("command.clan.withdraw.clan-message", "&c[⚔] &6Кланы: &fИгрок %player_name% списал с казны клана %withdraw%");
        setIfNotExists("command.clan.withdraw.balance-message", "&c|| &fБаланс казны: &e%balance%");
        setIfNotExists("command.clan.withdraw.help", "&c[⚔] &6Помощь. &f/clan withdraw <сумма>");

        setIfNotExists("command.clan.pvp.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.pvp.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        // Under pvp the off-switch error is feature-disabled, because disabled already holds the
        // "damage turned off" state message. Most other commands use disabled for the off-switch.
        setIfNotExists("command.clan.pvp.feature-disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        setIfNotExists("command.clan.pvp.enabled", "&c[⚔] &6Кланы: &fУрон по участникам клана включен");
        setIfNotExists("command.clan.pvp.disabled", "&c[⚔] &6Кланы: &fУрон по участникам клана выключен");
        setIfNotExists("command.clan.pvp.help", "&c[⚔] &6Помощь. &f/clan pvp");

        setIfNotExists("command.clan.rename.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.rename.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        setIfNotExists("command.clan.rename.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        // %rename_length% is the allowed maximum, not the length the player typed.
        setIfNotExists("command.clan.rename.out-of-rename-length", "&c[⚔] &cОшибка. &fВы превысили максимальную длину имени %rename_length%");
        // %unavailable_colors% stands for the rejected colours as one substituted string.
        setIfNotExists("command.clan.rename.unavailable-colors", "&c[⚔] &cОшибка. &fВы не можете использовать эти цвета - %unavailable_colors%");
        setIfNotExists("command.clan.rename.clan-message", "&c[⚔] &6Кланы: &fУ клана новое имя: %clan_name%");
        setIfNotExists("command.clan.rename.success", "&c[⚔] &aСупер! &fВы успешно сменили имя на: %clan_name%");
        setIfNotExists("command.clan.rename.already-exists", "&c[⚔] &cОшибка. &fКлан с именем %clan_name% уже существует");
        setIfNotExists("command.clan.rename.help", "&c[⚔] &6Помощь. &f/clan rename <имя>");

        setIfNotExists("command.clan.kick.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.kick.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        setIfNotExists("command.clan.kick.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        // A kick target that cannot be found and a target who is not in the clan are two separate
        // messages.
        setIfNotExists("command.clan.kick.player-not-founded", "&c[⚔] &cОшибка. &fИгрок %player_name% не найден");
        setIfNotExists("command.clan.kick.player-is-not-member", "&c[⚔] &cОшибка. &fИгрок %player_name% не является участником клана");
        // This refusal has no placeholder and applies whatever name was given.
        setIfNotExists("command.clan.kick.cant-kick-owner", "&c[⚔] &cОшибка. &fНельзя кикнуть создателя клана");
        // The kicked player receives message-to-kicked, and the rest of the clan receives
        // message-to-clan with %player_name%.
        setIfNotExists("command.clan.kick.message-to-kicked", "&c[⚔] &6Кланы: &fВас выгнали из клана");
        setIfNotExists("command.clan.kick.message-to-clan", "&c[⚔] &6Кланы: &fИгрок %player_name% был кикнут из клана");
        setIfNotExists("command.clan.kick.help", "&c[⚔] &6Помощь. &f/clan kick <имя>");

        setIfNotExists("command.clan.invite.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.invite.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        setIfNotExists("command.clan.invite.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        setIfNotExists("command.clan.invite.player-not-founded", "&c[⚔] &cОшибка. &fИгрок %player_name% не найден");
        setIfNotExists("command.clan.invite.player-has-clan", "&c[⚔] &cОшибка. &fЭтот игрок уже состоит в клане");
        setIfNotExists("command.clan.invite.message-to-inviter", "&c[⚔] &aСупер! &fВы пригласили %player_name% в клан");
        // The invited player's message uses %inviter_name% and %clan_name%, while
        // message-to-inviter uses %player_name% for the target.
        setIfNotExists("command.clan.invite.message-to-invited", "&c[⚔] &6Кланы: &fИгрок %inviter_name% пригласил вас в клан %clan_name%");
        // Like the disband clickables, the invite accept and deny texts are MiniMessage markup,
        // with grey brackets around coloured words.
        setIfNotExists("command.clan.invite.clickable.accept", "<b><u><gray>[</gray><green>Принять приглашение</green><gray>]</gray></u></b>");
        setIfNotExists("command.clan.invite.clickable.deny", "<b><u><gray>[</gray><red>Отклонить приглашение</red><gray>]</gray></u></b>");
        setIfNotExists("command.clan.invite.clickable.1", "     ");
        setIfNotExists("command.clan.invite.clickable.2", "     ");
        setIfNotExists("command.clan.invite.clickable.3", "     ");
        // The command.clan.invite keys cover sending an invite, while accepting or declining one
        // reads the invite.* keys below.
        setIfNotExists("command.clan.invite.help", "&c[⚔] &6Помощь. &f/clan invite <имя>");

        // The invite.* keys sit outside the command.clan tree, so lookups for invite responses use
        // this shorter prefix.
        setIfNotExists("invite.has-clan", "&c[⚔] &cОшибка. &fВы не можете принять запрос т.к. находитесь в клане");
        setIfNotExists("invite.clan-is-deleted", "&c[⚔] &cОшибка. &fВы не можете принять запрос т.к. клан был расформирован");
        // This refusal is checked when an invite is accepted. The admin path reports a full clan
        // under clan-admin.invite.max-members.
        setIfNotExists("invite.is-max-members", "&c[⚔] &cОшибка. &fВы не можете принять запрос т.к. клан переполнен");
        setIfNotExists("invite.accept-clan-message", "&c[⚔] &6Кланы: &fИгрок %player_name% присоединился к клану");
        setIfNotExists("invite.accept-player-message", "&c[⚔] &aСупер! &fВы присоединились к клану %clan_name%");
        setIfNotExists("invite.deny", "&c[⚔] &6Кланы: &fПриглашение отклонено");
        setIfNotExists("invite.not-valid", "&c[⚔] &6Кланы: &fПриглашение не действительно");
        setIfNotExists("invite.already-invited", "&c[⚔] &cОшибка. &fЭтот игрок уже приглашен");
        // This usage line has no [⚔] prefix and names /clan inviteaccept, which has no entry in
        // the help list above.
        setIfNotExists("invite.accept-help", "&cИспользование: /clan inviteaccept <ник>");
        setIfNotExists("invite.player-not-found", "&c[⚔] &cОшибка. &fИгрок %player_name% не найден");
        // A generic error with no placeholders, for failures that have no more specific key.
        setIfNotExists("invite.error", "&c[⚔] &cОшибка. &fПроизошла ошибка при обработке запроса");

        setIfNotExists("command.clan.leave.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        // The owner is refused here, and is-clan-owner-solution gives the follow-up line pointing
        // to /clan disband.
        setIfNotExists("command.clan.leave.is-clan-owner", "&c[⚔] &cОшибка. &fВладелец не может покинуть клан, только расформировать");
        setIfNotExists("command.clan.leave.is-clan-owner-solution", "&c[⚔] &eРешение: &fудалить клан /clan disband");
        setIfNotExists("command.clan.leave.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        setIfNotExists("command.clan.leave.clan-message", "&c[⚔] &6Кланы: &fИгрок %player_name% покинул клан");
        setIfNotExists("command.clan.leave.success", "&c[⚔] &6Кланы: &fВы покинули клан");
        // The confirm text pairs with the leave clickables below, and abort is the reply when the
        // player declines.
        setIfNotExists("command.clan.leave.confirm", "&c[⚔] &eВнимание! &fВы уверены что хотите покинуть клан?");
        setIfNotExists("command.clan.leave.abort", "&c[⚔] &6Кланы: &fВы отменили выход из клана");
        setIfNotExists("command.clan.leave.help", "&c[⚔] &6Помощь. &f/clan leave");
        setIfNotExists("command.clan.leave.clickable.accept", "<b><u><green>[Да. Выйти из клана]</green></u></b>");
        setIfNotExists("command.clan.leave.clickable.deny", "<b><u><red>[НЕТ, Не выходить]</red></u></b>");
        setIfNotExists("command.clan.leave.clickable.1", "     ");
        setIfNotExists("command.clan.leave.clickable.2", "     ");
        setIfNotExists("command.clan.leave.clickable.3", "     ");

        setIfNotExists("command.clan.glow.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        // The refusal depends on clan level, so it differs from feature-disabled, which covers the
        // feature being turned off.
        setIfNotExists("command.clan.glow.is-not-accessible", "&c[⚔] &cОшибка. &fИзменение цвета не доступно на этом уровне");
        // As with pvp, enabled and disabled report the new state, and feature-disabled is the
        // off-switch error.
        setIfNotExists("command.clan.glow.enabled", "&c[⚔] &6Кланы: Индикация &fсоюзников клана теперь &aВключена&f!");
        setIfNotExists("command.clan.glow.disabled", "&c[⚔] &6Кланы: Индикация &fсоюзников клана теперь &cВыключена&f!");
        setIfNotExists("command.clan.glow.feature-disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        setIfNotExists("command.clan.glow.help", "&c[⚔] &6Помощь. &f/clan glow");

        setIfNotExists("command.clan.top.help", "&c[⚔] &6Помощь. &f/clan top");
        // The top command has only help and disabled keys besides the two lists below.
        setIfNotExists("command.clan.top.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        // The "%top%" entry is a whole line standing for the ranking block. The ranking lines
        // themselves come from top-lines below.
        setIfNotExists("command.clan.top.lines", Arrays.asList("&c[⚔] &fПомощь по &3Кланам&7:", "&c[⚔] &fТОП по Уровню &cКланов&f:", " ", "%top%"));
        // Nine entries, one per rank in order. Ranks 1 to 3 have their own colours, and ranks 4 to
        // 9 share &c.
        setIfNotExists("command.clan.top.top-lines", Arrays.asList(
                "&a① [%clan_name%&a]&f, лидер: &c%owner_name%&f, &9%total_exp% XP",
                "&e② [%clan_name%&e]&f, лидер: &c%owner_name%&f, &9%total_exp% XP",
                "&6③ [%clan_name%&6]&f, лидер: &c%owner_name%&f, &9%total_exp% XP",
                "&c④ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP",
                "&c⑤ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP",
                "&c⑥ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP",
                "&c⑦ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP",
                "&c⑧ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP",
                "&c⑨ [%clan_name%&c]&f, лидер: &c%owner_name%&f, &9%total_exp% XP"));

        // The info group has only without-clan, help and the lines list, with no permission or
        // disabled key.
        setIfNotExists("command.clan.info.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        // The literal double quotes around %clan_name% are escaped for Java only, so the stored
        // text contains plain quote characters.
        setIfNotExists("command.clan.info.lines", Arrays.asList("&6#\"%clan_name%\" #%clan_top_place%", "&7Уровень: &f%clan_lvl%", "&7Лидер: &f%clan_owner%", "&7Опыт: &f%clan_exp%", "&7Участники: &f%clan_members%"));
        setIfNotExists("command.clan.info.help", "&c[⚔] &6Помощь. &f/clan info");

        setIfNotExists("command.clan.prefix.without-clan", "&c[⚔] &cОшибка. &fУ вас нет клана");
        setIfNotExists("command.clan.prefix.no-perm", "&c[⚔] &cОшибка. &fУ вас нет прав");
        setIfNotExists("command.clan.prefix.disabled", "&c[⚔] &cОшибка. &fЭта функция отключена");
        setIfNotExists("command.clan.prefix.player-not-founded", "&c[⚔] &cОшибка. &fИгрок %player_name% не найден");
        // %prefix% is inserted as given, so any colour codes in it apply to the rest of the line
        // unless followed by a reset.
        setIfNotExists("command.clan.prefix.success", "&c[⚔] &6Кланы: &fИгроку %player_name% установлен префикс %prefix%");
        setIfNotExists("command.clan.prefix.help", "&c[⚔] &6Помощь. &f/clan prefix <игрок> <префикс>");
        // Fallback prefix texts for a member and for the clan owner.
        setIfNotExists("clan.prefix.default-value", "&eУчастник");
        setIfNotExists("clan.prefix.default-owner-value", "&6Владелец");

        // The menu.* keys belong to menu actions, not commands, so they have no help, no-perm or
        // disabled variants.
        setIfNotExists("menu.trade-resource.lack-of-resources", "&c[⚔] &cОшибка. &fУ вас нет подходящих ресурсов");
        // This refusal names tokens, not money, unlike the money errors of the create and invest
        // commands.
        setIfNotExists("menu.buy-lvl.not-enough-money", "&c[⚔] &cОшибка. &fУ вас нехватает &aТокенов&f!");
        setIfNotExists("menu.buy-lvl.success", "&c[⚔] &aСупер! &fУспешная покупка!");
        // %colors% is filled as one string, placed after a leading space and grey dash.
        setIfNotExists("menu.main.color-line", " &7- %colors%");
        // Yes and no are bare coloured words with no prefix, so they work as values dropped into
        // other text.
        setIfNotExists("menu.main.yes", "&aДа");
        setIfNotExists("menu.main.no", "&cНет");

        // This storage message starts with "&6Кланы:" and no [⚔] mark, unlike most messages.
        setIfNotExists("menu.storage.cant-use-this-item", "&6Кланы: &fВы не можете положить этот предмет в хранилище");

        // A number pattern string returned by decimalFormat(). Read as a java.text.DecimalFormat
        // pattern, it groups thousands and shows no fraction digits. For example, 1234567.8
        // becomes "1,234,568" with an English-locale separator.
        setIfNotExists("misc.format.decimal", "#,###");

        // Only ranks 1, 2 and 3 get a default here. getTopLineForExpansion builds the key from its
        // int argument, so any other rank has no default entry.
        setIfNotExists("misc.expansion.top-lines.1", "1. %clan_place%, [%clan_name%], лидер: %clan_owner%, %clan_exp%");
        // These lines use %clan_owner% and %clan_exp%, while command.clan.top.top-lines uses
        // %owner_name% and %total_exp%. Each set needs its own substitution.
        setIfNotExists("misc.expansion.top-lines.2", "2. %clan_place%, [%clan_name%], лидер: %clan_owner%, %clan_exp%");
        setIfNotExists("misc.expansion.top-lines.3", "3. %clan_place%, [%clan_name%], лидер: %clan_owner%, %clan_exp%");

        // The default for this key is a plain word string with no colour codes.
        setIfNotExists("misc.expansion.player-clan-name.default", "Нет клана");

        // Stored as a list, so getMessage returns all three lines, not a single string.
        setIfNotExists("clan-admin.help", List.of(
                "&c[⚔] &fПомощь по &3Кланам&7:",
                " &c/clan-admin control Клан Аргументы &f- управление кланами",
                " &c/clan-admin reload &f- перезагрузка плагина"
        ));

        // The clan-admin.* messages copy much of command.clan.*, but they are separate keys.
        // Editing one set does not change the other.
        setIfNotExists("clan-admin.control-usage", "&c[⚔] &6Помощь. &f/clan-admin control <клан> <аргументы>");
        // Both usage lines are single strings, while the general clan-admin.help above is a list.
        setIfNotExists("clan-admin.reload-usage", "&c[⚔] &6Помощь. &f/clan-admin reload");

        // This success message for reloading carries no placeholder.
        setIfNotExists("clan-admin.reloaded", "&c[⚔] &aСупер! &fПлагин перезагружен");
        // This is the one shared "clan not found" text for the admin commands that take a clan
        // argument.
        setIfNotExists("clan-admin.clan-not-found", "&c[⚔] &cОшибка. &fКлан не найден");

        // The admin usage lines write the clan argument before the subcommand, as in "<клан>
        // menu", while control-usage puts control first.
        setIfNotExists("clan-admin.menu.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> menu");

        setIfNotExists("clan-admin.storage.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> storage");

        // The admin invest group has no without-clan, no-perm or disabled keys. The clan comes
        // from the command argument, not from the sender.
        setIfNotExists("clan-admin.invest.argument-is-not-number", "&c[⚔] &cОшибка. &fУказанное вами значение %invest% не является числом");
        setIfNotExists("clan-admin.invest.argument-mast-be-positive", "&c[⚔] &cОшибка. &fУказанное вами значение должно быть выше нуля");
        setIfNotExists("clan-admin.invest.not-enough-money", "&c[⚔] &cОшибка. &fУказанное вами значение %invest% превышает ваш баланс");
        setIfNotExists("clan-admin.invest.out-of-balance-limit", "&c[⚔] &cОшибка. &fЛимит казны клана превышен.");
        setIfNotExists("clan-admin.invest.max-balance", "&c|| Максимальный баланс клана: &6%max_balance%");
        setIfNotExists("clan-admin.invest.clan-message", "&c[⚔] &6Кланы: &fИгрок %player_name% внес в казну клана %invest%");
        setIfNotExists("clan-admin.invest.balance-message", "&c|| &fБаланс казны: &e%balance%");
        setIfNotExists("clan-admin.invest.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> invest <сумма>");

        // As in the player group, the admin withdraw keys use %withdraw% and the admin invest keys
        // use %invest%.
        setIfNotExists("clan-admin.withdraw.argument-is-not-number", "&c[⚔] &cОшибка. &fУказанное вами значение %withdraw% не является числом");
        setIfNotExists("clan-admin.withdraw.argument-mast-be-positive", "&c[⚔] &cОшибка. &fУказанное вами значение должно быть выше нуля");
        setIfNotExists("clan-admin.withdraw.not-enough-money", "&c[⚔] &cОшибка. &fУказанное вами значение %withdraw% превышает баланс клана");
        setIfNotExists("clan-admin.withdraw.clan-message", "&c[⚔] &6Кланы: &fИгрок %player_name% списал с казны клана %withdraw%");
        setIfNotExists("clan-admin.withdraw.balance-message", "&c|| &fБаланс казны: &e%balance%");
        setIfNotExists("clan-admin.withdraw.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> withdraw <сумма>");

        // The admin home group has only success, not-exists and help.
        setIfNotExists("clan-admin.home.success", "&c[⚔] &aСупер! &fВы успешно телепортировались на точку дома %home_name%");
        setIfNotExists("clan-admin.home.not-exists", "&c[⚔] &cОшибка. &fДом %home_name% не существует");
        setIfNotExists("clan-admin.home.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> home <название>");

        // The admin set-home keys repeat the player texts, including the region-membership
        // refusal.
        setIfNotExists("clan-admin.set-home.out-of-homes", "&c[⚔] &cОшибка. &fУ клана максимальное кол-во точек дома");
        setIfNotExists("clan-admin.set-home.clan-message", "&c[⚔] &6Кланы: &fУстановлена новая точка дома - %home_name%");
        setIfNotExists("clan-admin.set-home.old-location", "Прошлые координаты: %x% %y% %z%");
        setIfNotExists("clan-admin.set-home.already-exists", "&c[⚔] &cОшибка. &fДом %home_name% уже существует");
        setIfNotExists("clan-admin.set-home.not-region-member", "&c[⚔] &cОшибка. &fЗдесь нельзя установить дом, т.к. вы не участник региона");
        setIfNotExists("clan-admin.set-home.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> sethome <название>");

        // The admin del-home group has only success, not-exists and help.
        setIfNotExists("clan-admin.del-home.success", "&c[⚔] &6Кланы: &fВы успешно удалили дом %home_name%");
        setIfNotExists("clan-admin.del-home.not-exists", "&c[⚔] &cОшибка. &fДом %home_name% не существует");
        setIfNotExists("clan-admin.del-home.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> delhome <название>");

        // The admin kick group keeps the same three refusals as the player group.
        setIfNotExists("clan-admin.kick.player-not-founded", "&c[⚔] &cОшибка. &fИгрок %player_name% не найден");
        setIfNotExists("clan-admin.kick.player-is-not-member", "&c[⚔] &cОшибка. &fИгрок %player_name% не является участником клана");
        setIfNotExists("clan-admin.kick.cant-kick-owner", "&c[⚔] &cОшибка. &fНельзя кикнуть создателя клана");
        setIfNotExists("clan-admin.kick.message-to-kicked", "&c[⚔] &6Кланы: &fВас выгнали из клана");
        setIfNotExists("clan-admin.kick.message-to-clan", "&c[⚔] &6Кланы: &fИгрок %player_name% был кикнут из клана");
        setIfNotExists("clan-admin.kick.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> kick <имя>");

        // The admin prefix group has only player-not-founded, success and help.
        setIfNotExists("clan-admin.prefix.player-not-founded", "&c[⚔] &cОшибка. &fИгрок %player_name% не найден");
        setIfNotExists("clan-admin.prefix.success", "&c[⚔] &6Кланы: &fИгроку %player_name% установлен префикс %prefix%");
        setIfNotExists("clan-admin.prefix.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> prefix <игрок> <префикс>");

        // clan-message goes to the disbanded clan's members and success goes to the admin.
        setIfNotExists("clan-admin.disband.success", "&c[⚔] &6Кланы: &fВы расформировали клан");
        setIfNotExists("clan-admin.disband.clan-message", "&c[⚔] &6Кланы: &fВаш клан был расформирован");
        setIfNotExists("clan-admin.disband.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> disband");

        // The admin rename group also has name-is-short and name-is-long, which
        // command.clan.rename does not define.
        setIfNotExists("clan-admin.rename.out-of-rename-length", "&c[⚔] &cОшибка. &fВы превысили максимальную длину имени %rename_length%");
        setIfNotExists("clan-admin.rename.unavailable-colors", "&c[⚔] &cОшибка. &fВы не можете использовать эти цвета - %unavailable_colors%");
        setIfNotExists("clan-admin.rename.clan-message", "&c[⚔] &6Кланы: &fУ клана новое имя: %clan_name%");
        setIfNotExists("clan-admin.rename.success", "&c[⚔] &aСупер! &fВы успешно сменили имя на: %clan_name%");
        setIfNotExists("clan-admin.rename.already-exists", "&c[⚔] &cОшибка. &fКлан с именем %clan_name% уже существует");
        setIfNotExists("clan-admin.rename.name-is-short", "&c[⚔] &cОшибка. &f%name% - короткое имя, минимум %min_name_length%");
        setIfNotExists("clan-admin.rename.name-is-long", "&c[⚔] &cОшибка. &f%name% - длинное имя, максимум %max_name_length%");
        setIfNotExists("clan-admin.rename.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> rename <имя>");

        // The admin glow group has only the state messages and help, without is-not-accessible or
        // feature-disabled.
        setIfNotExists("clan-admin.glow.enabled", "&c[⚔] &6Кланы: Индикация &fсоюзников клана теперь &aВключена&f!");
        setIfNotExists("clan-admin.glow.disabled", "&c[⚔] &6Кланы: Индикация &fсоюзников клана теперь &cВыключена&f!");
        setIfNotExists("clan-admin.glow.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> glow");

        // Same default lines as command.clan.info.lines, kept as a separate list under the admin
        // key.
        setIfNotExists("clan-admin.info.lines", Arrays.asList("&6#\"%clan_name%\" #%clan_top_place%", "&7Уровень: &f%clan_lvl%", "&7Лидер: &f%clan_owner%", "&7Опыт: &f%clan_exp%", "&7Участники: &f%clan_members%"));
        setIfNotExists("clan-admin.info.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> info");

        // The admin pvp group has only the two state messages and help.
        setIfNotExists("clan-admin.pvp.enabled", "&c[⚔] &6Кланы: &fУрон по участникам клана включен");
        setIfNotExists("clan-admin.pvp.disabled", "&c[⚔] &6Кланы: &fУрон по участникам клана выключен");
        setIfNotExists("clan-admin.pvp.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> pvp");

        // max-members here has no placeholder and covers adding to a full clan from the admin
        // side.
        setIfNotExists("clan-admin.invite.max-members", "&c[⚔] &cОшибка. &fКлан переполнен");
        setIfNotExists("clan-admin.invite.player-not-founded", "&c[⚔] &cОшибка. &fИгрок %player_name% не найден");
        setIfNotExists("clan-admin.invite.player-has-clan", "&c[⚔] &cОшибка. &fЭтот игрок уже состоит в клане");
        setIfNotExists("clan-admin.invite.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> invite <имя>");

        // %balance% and %max_balance% are filled in the same way as the player money keys.
        setIfNotExists("clan-admin.money.success", "&c[⚔] &fБаланс клана: &e%balance%");
        setIfNotExists("clan-admin.money.max-balance", "&c|| &fМакс. баланс: &6%max_balance%");
        setIfNotExists("clan-admin.money.help", "&c[⚔] &6Помощь. &f/clan-admin <клан> money");
    }

    /**
     * Returns the stored text unchanged, with '&' codes and %...% placeholders still in it.
     */
    public String getString(String path) {
        // This reads the config field on every call, so a value changed there is returned on the
        // next call without any step here.
        return config.getString(path);
    }

    /**
     * The transformer receives exactly what getString returns, so it must handle the raw text.
     * That includes whatever getString yields for a key with no string value.
     */
    public String getString(String path, Function<String, String> transformer) {
        // With the default text, getString("command.clan.money.success", s ->
        // s.replace("%balance%", "100")) returns "&c[⚔] &fБаланс клана: &e100".
        return transformer.apply(getString(path));
    }

    /**
     * Returns whatever config.getStringList yields for the path, with no change made here.
     */
    public List<String> getStringList(String path) {
        return config.getStringList(path);
    }

    /**
     * The transformer is applied to each line in order, and the result is a new list. The list
     * from getStringList is not modified.
     */
    public List<String> getStringList(String path, Function<String, String> transformer) {
        // Line order is kept. With the default command.clan.info.lines and a transformer that
        // replaces %clan_lvl% with 5, the second element becomes "&7Уровень: &f5" and the other
        // four are mapped the same way.
        return getStringList(path).stream().map(transformer).collect(Collectors.toList());
    }

    /**
     * Lets callers send either form of message without checking its type. A list key returns all
     * its lines. Any other key is wrapped as a one-element list. List.of rejects null, so this
     * throws NullPointerException if getString yields null for the path.
     */
    public Collection<String> getMessage(String path) {
        // The type stored at the path decides the form. clan-admin.help returns its three lines,
        // while command.clan.menu.help becomes a list with that one string.
        if (config.isList(path)) {
            return getStringList(path);
        }
        return List.of(getString(path));
    }

    /**
     * Returns the pattern text itself, not a formatter. Callers build any formatter they need from
     * it.
     */
    public String decimalFormat() {
        // The key is fixed, so the result is the same as getString("misc.format.decimal").
        return config.getString("misc.format.decimal");
    }

    /**
     * Parses the stored text with MiniMessage. This suits the entries written in MiniMessage tags,
     * such as the clickable and locate texts.
     */
    public Component getComponent(String path) {
        // The stored text is parsed before any placeholder substitution, so entries such as
        // locate.success keep %x% and %player_name% as literal text in the component. Substituting
        // first and then calling deserializeComponent avoids that.
        return miniMessage.deserialize(getString(path));
    }

    /**
     * For text that did not come straight from a key, such as a message after placeholder
     * substitution. It uses the same parser as getComponent.
     */
    public Component deserializeComponent(String text) {
        // Any markup in text inserted from player input is parsed as tags too, since the whole
        // string goes to the parser as one unit.
        return miniMessage.deserialize(text);
    }

    /**
     * The key is built by appending the number: top = 2 reads "misc.expansion.top-lines.2".
     * Defaults exist only for 1 to 3.
     */
    public String getTopLineForExpansion(int top) {
        // The int is appended as Java prints it, so -1 builds "misc.expansion.top-lines.-1" and 0
        // builds "misc.expansion.top-lines.0". Neither key has a default.
        return getString("misc.expansion.top-lines." + top);
    }
}
