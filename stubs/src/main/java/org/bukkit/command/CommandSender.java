// Stand-in for Paper's CommandSender: who typed a command, and gets its answers.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    void sendMessage(Component message);

    default String getName() {
        return "CONSOLE";
    }
}
