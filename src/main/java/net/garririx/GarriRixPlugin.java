/*
 * Bukkit plugin entry point. It builds the balance store, registers the placeholder expansion when
 * PlaceholderAPI is present, and routes /pay, /balance, /baltop and /eco to handlers. The handlers
 * parse amounts with Amounts and read or change balances through BalanceStore. Each handler
 * replies to the sender itself and returns true, and any throwable that escapes a handler is
 * logged and reported in chat. Money shown in messages goes through format, which puts the
 * configured symbol before the short form.
 */
package net.garririx;

import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class GarriRixPlugin extends JavaPlugin {
    private BalanceStore store;

    @Override
    public void onEnable() {
        // Runs before the store is created, so the data folder and default config exist when the
        // store reads balances.yml and starting-balance.
        saveDefaultConfig();
        store = new BalanceStore(this);

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Registered only when PlaceholderAPI is loaded, because the expansion class extends a
            // PlaceholderAPI type.
            new SoldPlaceholderExpansion(this, store).register();
            getLogger().info("PlaceholderAPI expansion registered.");
        }

        getLogger().info("SoldSMP Economy enabled. Supports 1k, 1m, 1b, 1t and decimal values such as 1.5m.");
    }

    @Override
    public void onDisable() {
        // Final write on shutdown; the store already saves after each change.
        store.save();
    }

    public String color(String text) {
        // Turns &-codes into section-sign colour codes, so "&aHi" becomes a green "Hi".
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public String prefix() {
        return color(getConfig().getString("messages.prefix", "&8[&6SoldSMP&8] "));
    }

    public String format(double amount) {
        String symbol = getConfig().getString("symbol", "$");
        if (symbol == null) {
            symbol = "$";
        }
        return symbol + Amounts.format(amount);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            // Dispatches on the registered command name rather than the typed label, so aliases
            // reach the same handler. Names that match nothing fall through to return true.
            String name = command.getName().toLowerCase(Locale.ROOT);
            if (name.equals("pay")) {
                return handlePay(sender, args);
            }
            if (name.equals("balance")) {
                return handleBalance(sender, args);
            }
            if (name.equals("baltop")) {
                return handleBalTop(sender, args);
            }
            if (name.equals("eco")) {
                return handleEco(sender, args);
            }
        } catch (Throwable throwable) {
            // Verhindert rohe "Failed to execute command"-Fehler beim Spieler.
            getLogger().log(Level.SEVERE, "Error while executing command /" + label, throwable);
            sender.sendMessage("\u00a78[\u00a76SoldSMP\u00a78] \u00a7cInternal error: \u00a7f" + throwable.getClass().getSimpleName()
                    + (throwable.getMessage() == null ? "" : " \u00a77(" + throwable.getMessage() + ")"));
        }
        // Returning true on every path keeps Bukkit from echoing the usage text for the command.
        return true;
    }

    private boolean handlePay(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(prefix() + color("&cOnly players can use /pay."));
            return true;
        }
        if (args.length != 2) {
            sender.sendMessage(prefix() + color("&7Usage: &e/pay <player> <amount>&7, for example &e/pay Steve 1.5m"));
            return true;
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // && binds tighter than ||, so this reads as (never joined and offline) or paying oneself.
        if (!target.hasPlayedBefore() && !target.isOnline() || target.getUniqueId().equals(player.getUniqueId())) {
            sender.sendMessage(prefix() + color(target.getUniqueId().equals(player.getUniqueId()) ? "&cYou cannot send money to yourself." : "&cThat player could not be found."));
            return true;
        }
        double amount;
        try {
            amount = Amounts.parse(args[1]);
        } catch (IllegalArgumentException ex) {
            sender.sendMessage(prefix() + color("&cInvalid amount. Allowed examples: 1000, 1k, 1m, 1.5b, 2t."));
            return true;
        }
        // parse already rejects non-positive values and returns at most 9e15, so this repeats that
        // guard on the double.
        if (amount <= 0D || !Double.isFinite(amount)) {
            sender.sendMessage(prefix() + color("&cThe amount must be positive."));
            return true;
        }
        // Withdrawing first means a failed withdrawal leaves both balances untouched; only after
        // it succeeds is the same amount deposited.
        if (!store.withdraw(player.getUniqueId(), amount)) {
            sender.sendMessage(prefix() + color("&cYou do not have enough money. Your balance: &e" + format(store.get(player.getUniqueId()))));
            return true;
        }
        // getName can be null for an unknown profile, and the store then keeps whatever name it
        // already had.
        store.deposit(target.getUniqueId(), amount, target.getName());
        sender.sendMessage(prefix() + color("&aYou sent &e" + format(amount) + " &ato &e" + target.getName() + "&a."));
        if (target.isOnline() && target.getPlayer() != null) {
            target.getPlayer().sendMessage(prefix() + color("&aYou received &e" + format(amount) + " &afrom &e" + player.getName() + "&a."));
        }
        return true;
    }

    private boolean handleBalance(CommandSender sender, String[] args) {
        OfflinePlayer target;
        if (args.length == 0) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(prefix() + color("&cUsage: /bal <player>"));
                return true;
            }
            target = player;
        } else {
            if (!sender.hasPermission("garririx.balance.others")) {
                sender.sendMessage(prefix() + color("&cYou do not have permission."));
                return true;
            }
            target = Bukkit.getOfflinePlayer(args[0]);
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                sender.sendMessage(prefix() + color("&cPlayer not found."));
                return true;
            }
        }
        // store.get opens an account at the starting balance if the player has none, so checking a
        // balance can add an entry.
        sender.sendMessage(prefix() + color("&e" + safeName(target) + "&7 has &a" + format(store.get(target.getUniqueId())) + "&7."));
        return true;
    }

    private boolean handleBalTop(CommandSender sender, String[] args) {
        int page = 1;
        if (args.length > 0) {
            try {
                // A page that is not a number is ignored and stays 1, and values below 1 become 1.
                page = Math.max(1, Integer.parseInt(args[0]));
            } catch (NumberFormatException ignored) {
            }
        }
        int pageSize = Math.max(1, getConfig().getInt("baltop-page-size", 10));
        List<BalanceStore.Entry> top = store.top();
        // For example, 23 entries with a page size of 10 give ceil(2.3) = 3 pages. Asking for page
        // 5 clamps to 3, so start is 20 and ranks #21 to #23 are listed. With no entries maxPage
        // is still 1 and the loop prints nothing.
        int maxPage = Math.max(1, (int) Math.ceil(top.size() / (double) pageSize));
        page = Math.min(page, maxPage);

        sender.sendMessage(color("&8&m-----&r &6&lBALTOP &7(" + page + "/" + maxPage + ") &8&m-----"));
        int start = (page - 1) * pageSize;
        for (int i = start; i < Math.min(start + pageSize, top.size()); i++) {
            BalanceStore.Entry entry = top.get(i);
            sender.sendMessage(color("&e#" + (i + 1) + " &f" + entry.name() + " &8- &a" + format(entry.balance())));
        }
        if (top.isEmpty()) {
            sender.sendMessage(color("&7No players have been saved yet."));
        }
        return true;
    }

    private boolean handleEco(CommandSender sender, String[] args) {
        if (!sender.hasPermission("garririx.admin")) {
            sender.sendMessage(prefix() + color("&cYou do not have permission."));
            return true;
        }
        // resetall matches only as the sole argument. With more arguments it goes through the
        // player and amount checks and then ends as an unknown action.
        if (args.length == 1 && args[0].equalsIgnoreCase("resetall")) {
            store.resetAll();
            sender.sendMessage(prefix() + color("&aAll balances have been reset."));
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(prefix() + color("&7/eco set|give|take|reset <player> [amount] &8or &7/eco resetall"));
            return true;
        }
        String action = args[0].toLowerCase(Locale.ROOT);
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(prefix() + color("&cPlayer not found."));
            return true;
        }
        if (action.equals("reset")) {
            // reset needs no amount and restores the configured starting balance.
            store.set(target.getUniqueId(), getConfig().getDouble("starting-balance", 0D), target.getName());
            sender.sendMessage(prefix() + color("&aReset the balance of &e" + safeName(target) + "&a."));
            return true;
        }
        if (args.length < 3) {
            sender.sendMessage(prefix() + color("&cAmount is missing."));
            return true;
        }
        double amount;
        try {
            // parse rejects zero, so set, give and take each need a positive amount of at most 9q.
            // "/eco set Steve 0" reports an invalid amount.
            amount = Amounts.parse(args[2]);
        } catch (IllegalArgumentException e) {
            sender.sendMessage(prefix() + color("&cInvalid amount."));
            return true;
        }
        // The action is checked only after the target and amount pass, so "/eco foo Steve x"
        // reports an invalid amount rather than an unknown action.
        switch (action) {
            case "set" -> store.set(target.getUniqueId(), amount, target.getName());
            case "give" -> store.deposit(target.getUniqueId(), amount, target.getName());
            // take never goes below zero, so a balance of 50 minus 80 leaves 0.
            case "take" -> store.withdrawForce(target.getUniqueId(), amount, target.getName());
            default -> {
                sender.sendMessage(prefix() + color("&cUnknown action."));
                return true;
            }
        }
        // Reads the balance back from the store so the message shows the clamped result.
        sender.sendMessage(prefix() + color("&aNew balance of &e" + safeName(target) + "&a: " + format(store.get(target.getUniqueId()))));
        return true;
    }

    private static String safeName(OfflinePlayer player) {
        // Falls back to the UUID string when the server knows no name for the player.
        return player.getName() == null ? player.getUniqueId().toString() : player.getName();
    }
}
