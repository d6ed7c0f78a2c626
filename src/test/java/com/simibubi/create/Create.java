/*
 * Registers a config screen factory on the container of the mod with id "create". Each config
 * request then builds a BaseConfigScreen titled "Create Config" with a "Done" button over the
 * given parent. SideCapsuleTest waits for an instance of this class.
 */
package com.simibubi.create;

import net.minecraft.client.gui.screens.PlainScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Test stand-in of the Create mod: only its config screen factory. */
@Mod("create")
public class Create {
    public Create(IEventBus modBus, ModContainer container) {
        // The extension point receives a supplier of the factory, and the mod argument is ignored.
        container.registerExtensionPoint(IConfigScreenFactory.class, () -> (mod, parent) -> new BaseConfigScreen(parent));
    }

    public static class BaseConfigScreen extends PlainScreen {
        BaseConfigScreen(Screen parent) { super("Create Config", parent, "Done"); }
    }
}
