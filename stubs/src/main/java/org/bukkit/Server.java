// Stand-in for the Paper server: loads plugins, keeps the world, its entities and the tick clock.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {

    private final File pluginsFolder;
    private final World world = new World(this);
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    // Players and mobs by lower-cased name.
    private final Map<String, LivingEntity> entities = new LinkedHashMap<>();

    public Server(File root) {
        this.pluginsFolder = new File(root, "plugins");
    }

    // Loads a plugin jar or classes folder: reads its plugin.yml, creates the main class and enables it.
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL description = loader.findResource("plugin.yml");
        if (description == null) {
            throw new IllegalArgumentException(file + " holds no plugin.yml");
        }
        Map<?, ?> yml;
        try (InputStream in = description.openStream()) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(yml.get("main"))).getDeclaredConstructor().newInstance();
        // Reads only main, name and commands from plugin.yml; Bukkit also reads further keys such
        // as version and depend.
        String name = String.valueOf(yml.get("name"));
        Map<?, ?> commands = yml.get("commands") instanceof Map<?, ?> map ? map : Map.of();
        plugin.init(this, name, new File(pluginsFolder, name), commands.keySet().stream().map(String::valueOf).toList());
        plugins.add(plugin);
        // onEnable runs straight after construction, with no onLoad call before it as Bukkit
        // makes.
        plugin.onEnable();
        return plugin;
    }

    // Runs a typed line as a plugin command; false when no plugin declares it.
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    // Completes the last word of a partly typed command line; a trailing space starts a new word.
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getPluginCommand(String name) {
        return plugins.stream().map(plugin -> plugin.getCommand(name.toLowerCase(Locale.ROOT))).filter(command -> command != null).findFirst().orElse(null);
    }

    public Player join(String name) {
        Player player = new Player(name, new Location(world, 0.5, 64, 0.5));
        entities.put(name.toLowerCase(Locale.ROOT), player);
        return player;
    }

    public LivingEntity spawn(String name, Location location) {
        LivingEntity mob = new LivingEntity(name, location);
        entities.put(name.toLowerCase(Locale.ROOT), mob);
        return mob;
    }

    /**
     * Looks entities up by name in any casing; Bukkit's Server.getEntity takes a UUID instead.
     */
    public LivingEntity getEntity(String name) {
        return entities.get(name.toLowerCase(Locale.ROOT));
    }

    // The online player of that name in any casing, or null.
    public Player getPlayerExact(String name) {
        return getEntity(name) instanceof Player player ? player : null;
    }

    public Collection<Player> getOnlinePlayers() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public World getWorld() {
        return world;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
