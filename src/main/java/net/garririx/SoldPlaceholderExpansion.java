/*
 * PlaceholderAPI expansion that answers %garririx_...% placeholders from the shared BalanceStore.
 * It gives the requesting player's balance in formatted, raw or short form, another player's
 * balance by name, and the name or balance at a given leaderboard rank. Looking up a player who
 * has no account creates one at the starting balance through BalanceStore.get.
 */
package net.garririx;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SoldPlaceholderExpansion extends PlaceholderExpansion {
    private final GarriRixPlugin plugin;
    private final BalanceStore store;

    public SoldPlaceholderExpansion(GarriRixPlugin plugin, BalanceStore store) {
        this.plugin = plugin;
        this.store = store;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "garririx";
    }

    @Override
    public @NotNull String getAuthor() {
        return "OpenAI";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        // Only the matching is case-insensitive. The name suffixes below are cut from the original
        // params, so the player lookup keeps the typed case.
        String key = params.toLowerCase(Locale.ROOT);
        // Exact keys are tested before the balance_ prefix, so balance_raw and balance_short are
        // never read as a player named raw or short.
        if (key.equals("balance") || key.equals("formatted")) {
            // Without a player this returns a plain "0" with no currency symbol.
            return player == null ? "0" : plugin.format(store.get(player.getUniqueId()));
        }
        if (key.equals("balance_raw") || key.equals("raw")) {
            return player == null ? "0.00" : String.format(Locale.US, "%.2f", store.get(player.getUniqueId()));
        }
        if (key.equals("balance_short") || key.equals("short")) {
            return player == null ? "0" : Amounts.format(store.get(player.getUniqueId()));
        }
        if (key.startsWith("balance_")) {
            OfflinePlayer target = Bukkit.getOfflinePlayer(params.substring("balance_".length()));
            return plugin.format(store.get(target.getUniqueId()));
        }
        if (key.startsWith("raw_")) {
            OfflinePlayer target = Bukkit.getOfflinePlayer(params.substring("raw_".length()));
            return String.format(Locale.US, "%.2f", store.get(target.getUniqueId()));
        }
        if (key.startsWith("top_")) {
            // For example, top_1_name splits into top, 1 and name and returns the richest player's
            // name. Ranks past the end of the list give "-". A wrong part count, a non-numeric
            // rank or an unknown field gives null, which PlaceholderAPI treats as an unrecognised
            // placeholder.
            String[] parts = key.split("_");
            if (parts.length == 3) {
                try {
                    int index = Integer.parseInt(parts[1]);
                    List<BalanceStore.Entry> top = store.top();
                    if (index < 1 || index > top.size()) {
                        return "-";
                    }
                    BalanceStore.Entry entry = top.get(index - 1);
                    return switch (parts[2]) {
                        case "name" -> entry.name();
                        case "balance" -> String.format(Locale.US, "%.2f", entry.balance());
                        case "formatted" -> plugin.format(entry.balance());
                        case "short" -> Amounts.format(entry.balance());
                        default -> null;
                    };
                } catch (NumberFormatException ignored) {
                    return null;
                }
            }
        }
        return null;
    }
}
