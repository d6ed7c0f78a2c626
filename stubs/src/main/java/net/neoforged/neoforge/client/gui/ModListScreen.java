// Stand-in of NeoForge's ModListScreen: a Config button for each loaded mod with a config screen factory.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.PlainScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModList;

/**
 * NeoForge lists every mod; this stub shows only one Config button per factory.
 */
public class ModListScreen extends PlainScreen {
    public ModListScreen(Screen parent) { super("Mods", parent, "Done"); }

    @Override
    protected void addOptions() {
        for (var mod : ModList.get().getSortedMods()) {
            mod.getCustomExtension(IConfigScreenFactory.class).ifPresent(factory ->
                    addButton("Config: " + mod.getModInfo().getDisplayName(), () -> minecraft.setScreen(factory.createScreen(mod, this))));
        }
    }
}
