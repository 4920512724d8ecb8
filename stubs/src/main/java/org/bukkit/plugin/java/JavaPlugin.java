// Stand-in for Paper's JavaPlugin: the server hands it its name, data folder and plugin.yml commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private Server server;
    private String name;
    private File configFile;
    private Logger logger;
    private ConfigurationSection config;

    public final void init(Server server, String name, File dataFolder, Collection<String> commandNames) {
        this.server = server;
        this.name = name;
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = Logger.getLogger(name);
        commandNames.forEach(command -> commands.put(command, new PluginCommand(command)));
    }

    public void onEnable() {
    }

    public Server getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    public Logger getLogger() {
        return logger;
    }

    // Null for a command that plugin.yml does not declare.
    public PluginCommand getCommand(String command) {
        return commands.get(command);
    }

    // Read once from the data folder's config.yml, then cached until reloadConfig.
    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    // A missing or empty file gives an empty configuration.
    public void reloadConfig() {
        Map<?, ?> values = Map.of();
        if (configFile.exists()) {
            try (Reader reader = Files.newBufferedReader(configFile.toPath())) {
                Object loaded = new Yaml().load(reader);
                values = loaded instanceof Map<?, ?> map ? map : Map.of();
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        // Unlike Paper, the jar's config.yml is not used as defaults for missing keys.
        config = new ConfigurationSection(values);
    }

    // Copies the jar's config.yml into the data folder unless a file is already there.
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
            // A jar without config.yml is skipped silently here; Paper throws.
            if (defaults != null) {
                Files.createDirectories(configFile.toPath().getParent());
                Files.copy(defaults, configFile.toPath());
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }
}
