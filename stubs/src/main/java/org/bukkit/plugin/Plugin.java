// Stand-in for the Bukkit API type of this name: the plug-in only tests whether one is present.
package org.bukkit.plugin;

public interface Plugin {
}
