// Stand-in for the PlaceholderAPI type of this name, with only the members the plug-in calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /**
     * Abstract here; PlaceholderAPI gives onRequest a default body.
     */
    public abstract String onRequest(OfflinePlayer player, String params);

    /** Adds this expansion to the running PlaceholderAPI; false when it is not present. */
    public boolean register() {
        if (!(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPI api)) {
            return false;
        }
        api.register(this);
        return true;
    }
}
