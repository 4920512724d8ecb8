// Stand-in for Paper's Player: an inventory, a fall distance, and messages printed as "[name] text".
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public final class Player extends LivingEntity implements CommandSender {

    private final PlayerInventory inventory = new PlayerInventory();
    // Every message and action-bar text this player got, as plain text, for tests to read.
    private final List<String> received = new ArrayList<>();
    private float fallDistance;

    public Player(String name, Location location) {
        super(name, location);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        received.add(text);
        System.out.println("[" + getName() + "] " + text);
    }

    public void sendActionBar(Component message) {
        // Unlike Paper, action-bar text is printed and recorded like a chat message.
        sendMessage(message);
    }

    public List<String> getReceived() {
        return received;
    }
}
