/*
 * Registers a config screen factory on the container of the mod with id "quark". Each config
 * request then builds a QuarkConfigHomeScreen titled "Quark Config" with a "Done" button over the
 * given parent. SideCapsuleTest waits for an instance of this class.
 */
package org.violetmoon.quark;

import net.minecraft.client.gui.screens.PlainScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Test stand-in of the Quark mod: only its config screen factory. */
@Mod("quark")
public class Quark {
    public Quark(IEventBus modBus, ModContainer container) {
        // The extension point receives a supplier of the factory, and the mod argument is ignored.
        container.registerExtensionPoint(IConfigScreenFactory.class, () -> (mod, parent) -> new QuarkConfigHomeScreen(parent));
    }

    public static class QuarkConfigHomeScreen extends PlainScreen {
        QuarkConfigHomeScreen(Screen parent) { super("Quark Config", parent, "Done"); }
    }
}
