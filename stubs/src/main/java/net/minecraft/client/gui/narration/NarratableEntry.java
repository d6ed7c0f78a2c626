// Stand-in of Minecraft's NarratableEntry (no narrator here: a marker).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
