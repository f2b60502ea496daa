/*
 * Keeps every player's balance and last known name in two UUID-keyed maps. It reads them from
 * balances.yml in the plugin data folder when constructed and rewrites the whole file after each
 * change. All public methods are synchronized on the store, and deposit, withdraw and
 * withdrawForce call get and set again under that same lock. Reading an unknown player through get
 * creates an account at the configured starting balance.
 */
package net.garririx;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;

public final class BalanceStore {
    private final GarriRixPlugin plugin;
    private final File file;
    private final Map<UUID, Double> balances = new HashMap<>();
    private final Map<UUID, String> names = new HashMap<>();

    public BalanceStore(GarriRixPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "balances.yml");
        load();
    }

    private synchronized void load() {
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        if (yaml.getConfigurationSection("players") == null) {
            return;
        }
        for (String key : yaml.getConfigurationSection("players").getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                // Keys that are not UUIDs are skipped by the catch below, and stored negative
                // balances load as zero.
                balances.put(uuid, Math.max(0D, yaml.getDouble("players." + key + ".balance", 0D)));
                names.put(uuid, yaml.getString("players." + key + ".name", key));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public synchronized void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (UUID uuid : balances.keySet()) {
            yaml.set("players." + uuid + ".name", names.getOrDefault(uuid, uuid.toString()));
            yaml.set("players." + uuid + ".balance", balances.get(uuid));
        }
        try {
            // A failed write is only logged, so callers keep their in-memory changes either way.
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("balances.yml konnte nicht gespeichert werden: " + e.getMessage());
        }
    }

    /**
     * Saves immediately and synchronously, so every change rewrites the entire file while the
     * store lock is held.
     */
    private void saveSoon() {
        save();
    }

    public synchronized double get(UUID uuid) {
        if (!balances.containsKey(uuid)) {
            // The starting balance is read from config at the moment an account is first touched,
            // not when the file is loaded.
            balances.put(uuid, plugin.getConfig().getDouble("starting-balance", 0D));
            OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
            names.put(uuid, player.getName() == null ? uuid.toString() : player.getName());
            saveSoon();
        }
        return balances.get(uuid);
    }

    public synchronized void set(UUID uuid, double amount, String name) {
        // Negative amounts are clamped to zero. A null or blank name leaves the stored name
        // unchanged.
        balances.put(uuid, Math.max(0D, amount));
        updateName(uuid, name);
        saveSoon();
    }

    public synchronized void deposit(UUID uuid, double amount, String name) {
        set(uuid, get(uuid) + Math.max(0D, amount), name);
    }

    public synchronized boolean withdraw(UUID uuid, double amount) {
        // Returns false and changes nothing when the amount is negative or larger than the
        // balance. With a balance of 100, withdrawing 150 fails and withdrawing 100 leaves 0.
        if (amount < 0D || get(uuid) < amount) {
            return false;
        }
        balances.put(uuid, get(uuid) - amount);
        saveSoon();
        return true;
    }

    public synchronized void withdrawForce(UUID uuid, double amount, String name) {
        set(uuid, Math.max(0D, get(uuid) - Math.max(0D, amount)), name);
    }

    public synchronized boolean has(UUID uuid, double amount) {
        return get(uuid) >= amount;
    }

    public synchronized void resetAll() {
        // After clearing, the next get for any player recreates that player at the starting
        // balance.
        balances.clear();
        names.clear();
        saveSoon();
    }

    public synchronized List<Entry> top() {
        List<Entry> entries = new ArrayList<>();
        for (Map.Entry<UUID, Double> entry : balances.entrySet()) {
            entries.add(new Entry(entry.getKey(), names.getOrDefault(entry.getKey(), entry.getKey().toString()), entry.getValue()));
        }
        // Sorted highest first into a new list. Equal balances keep HashMap iteration order, which
        // is unspecified.
        entries.sort(Comparator.comparingDouble(Entry::balance).reversed());
        return entries;
    }

    private void updateName(UUID uuid, String name) {
        if (name != null && !name.isBlank()) {
            names.put(uuid, name);
        }
    }

    public record Entry(UUID uuid, String name, double balance) {
    }
}
