// Stand-in for Paper's scheduler: tasks wait for their tick; tick advances the clock and runs those due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {

    private record Task(long due, Runnable action) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    // Runs on the next tick.
    public void runTask(JavaPlugin plugin, Runnable action) {
        runTaskLater(plugin, action, 1);
    }

    // A delay below one tick waits one tick; tasks due on the same tick run in the order given.
    public void runTaskLater(JavaPlugin plugin, Runnable action, long delay) {
        tasks.add(new Task(currentTick + Math.max(1, delay), action));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            List<Task> due = new ArrayList<>();
            tasks.removeIf(task -> task.due() <= currentTick && due.add(task));
            due.forEach(task -> task.action().run());
        }
    }
}
