// Stand-in of NeoForge's ConfigurationScreen: a toggle per boolean value of the mod's configs, saved at once.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PlainScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends PlainScreen {
    private final ModContainer mod;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(mod.getModInfo().getDisplayName() + " Configuration", parent, "Done");
        this.mod = mod;
    }

    @Override
    protected void addOptions() {
        for (var config : mod.getConfigs()) {
            // Only boolean values get a button, labelled by their path, where NeoForge's screen
            // also edits other value types and shows translated names.
            for (ModConfigSpec.BooleanValue value : config.getSpec().getValues()) {
                Button[] toggle = new Button[1];
                toggle[0] = addButton(label(value), () -> {
                    value.set(!value.get());
                    value.save();
                    toggle[0].setMessage(Component.literal(label(value)));
                });
            }
        }
    }

    private static String label(ModConfigSpec.BooleanValue value) {
        return value.getPath() + ": " + (value.get() ? "ON" : "OFF");
    }
}
