// A plain stand-in for a Bukkit/Paper server, the host's part only: it loads plug-ins through their
// plugin.yml, enables them, hands them the console lines below and disables them at stop.
//   join <name> | quit <name> | op <name> | as <name> <command> [args...] | <command> [args...]
//   papi parse <name> <text> | stop
// Start it with plugins/*.jar in the current folder; --no-placeholderapi leaves PlaceholderAPI out.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Registered> commands = new HashMap<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public StandInServer(PrintStream out, boolean placeholderApi) {
        this.out = out;
        Bukkit.setServer(this);
        if (placeholderApi) {
            pluginManager.addPlugin("PlaceholderAPI", new PlaceholderAPI());
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out, !Arrays.asList(args).contains("--no-placeholderapi"));
        File folder = new File("plugins");
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()), folder);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
    }

    /** Loads the plug-in whose plugin.yml the loader holds, with its data in pluginsFolder/<name>, and enables it. */
    public void load(ClassLoader loader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        YamlConfiguration yml;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            yml = YamlConfiguration.loadConfiguration(reader);
        }
        String name = yml.getString("name", null);
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getString("main", null), true, loader).getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(new PluginDescriptionFile(yml.getString("version", null)), new File(pluginsFolder, name), logger);
        YamlConfiguration section = yml.getConfigurationSection("commands");
        for (String command : section == null ? Set.<String>of() : section.getKeys(false)) {
            Registered registered = new Registered(plugin, new Command(command));
            commands.put(command.toLowerCase(Locale.ROOT), registered);
            if (section.get(command + ".aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.put(String.valueOf(alias).toLowerCase(Locale.ROOT), registered));
            }
        }
        pluginManager.addPlugin(name, plugin);
        plugins.add(plugin);
        logger.info("Enabling " + name + " v" + plugin.getDescription().getVersion());
        plugin.onEnable();
    }

    /** Runs one console line other than stop. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            // Joining and quitting only change the online flag; no join or quit event reaches any
            // plug-in, unlike Bukkit, which fires PlayerJoinEvent and PlayerQuitEvent.
            case "join" -> players.computeIfAbsent(words[1].toLowerCase(Locale.ROOT), key -> getOfflinePlayer(words[1])).online = true;
            case "quit" -> getOfflinePlayer(words[1]).online = false;
            case "op" -> ops.add(words[1].toLowerCase(Locale.ROOT));
            case "as" -> {
                StandInPlayer player = getOfflinePlayer(words[1]);
                if (player.online) {
                    dispatch(player, Arrays.copyOfRange(words, 2, words.length));
                } else {
                    print(words[1] + " is not online.");
                }
            }
            case "papi" -> {
                String[] parts = line.trim().split("\\s+", 4);
                if (pluginManager.getPlugin("PlaceholderAPI") instanceof PlaceholderAPI api) {
                    print(api.setPlaceholders(getOfflinePlayer(parts[2]), parts[3]));
                } else {
                    print("PlaceholderAPI is not present.");
                }
            }
            default -> dispatch(console, words);
        }
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** A player who never joined comes back not stored, with the UUID an offline-mode server gives the name. */
    public StandInPlayer getOfflinePlayer(String name) {
        StandInPlayer known = players.get(name.toLowerCase(Locale.ROOT));
        return known != null ? known : new StandInPlayer(name, offlineUuid(name));
    }

    public StandInPlayer getOfflinePlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.uuid.equals(uuid)).findFirst()
                .orElseGet(() -> new StandInPlayer(null, uuid));
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void dispatch(CommandSender sender, String[] words) {
        String label = words[0].toLowerCase(Locale.ROOT);
        Registered registered = commands.get(label);
        if (registered == null) {
            sender.sendMessage("Unknown command.");
        } else {
            // The boolean onCommand returns is ignored, unlike Bukkit, which sends the command's
            // plugin.yml usage when it is false.
            registered.plugin().onCommand(sender, registered.command(), label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void print(String message) {
        out.println(message.replaceAll("\u00a7.", ""));
    }

    private record Registered(JavaPlugin plugin, Command command) {
    }

    public class StandInPlayer implements Player {
        private final String name;
        private final UUID uuid;
        private boolean online;

        StandInPlayer(String name, UUID uuid) {
            this.name = name;
            this.uuid = uuid;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public boolean hasPlayedBefore() {
            // True only for players joined since this server started, unlike Bukkit, which checks
            // for saved player data, so after a restart a player counts as new until joining
            // again.
            return players.containsValue(this);
        }

        @Override
        public boolean isOnline() {
            return online;
        }

        @Override
        public Player getPlayer() {
            return online ? this : null;
        }

        @Override
        public void sendMessage(String message) {
            print("[to " + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // The permission name is ignored and only operator status counts, unlike Bukkit, where
            // permissions are granted node by node and plug-in defaults apply.
            return ops.contains(name.toLowerCase(Locale.ROOT));
        }
    }
}
