// Stand-in for Paper's BlockData: only the material of a block.
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material material) {
}
