// Stand-in for the Bukkit API type of this name, with only the members the plug-in calls; it hands
// each call to the running stand-in server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.plugin.PluginManager;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    /**
     * Replaces an earlier server; Bukkit throws instead.
     */
    public static void setServer(StandInServer running) {
        server = running;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return server.getOfflinePlayer(uuid);
    }
}
