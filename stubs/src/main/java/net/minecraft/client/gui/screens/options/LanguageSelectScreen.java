// Stand-in of Minecraft's LanguageSelectScreen: a button per language sets it and saves the options.
package net.minecraft.client.gui.screens.options;

import java.util.List;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.PlainScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageManager;

public class LanguageSelectScreen extends PlainScreen {
    private static final List<String> LANGUAGES = List.of("en_us", "zh_cn", "zh_tw", "ja_jp", "es_es", "es_mx", "fr_fr", "lzh");
    private final Options options;
    private final LanguageManager languageManager;

    public LanguageSelectScreen(Screen parent, Options options, LanguageManager languageManager) {
        super("Language...", parent, "Done");
        this.options = options;
        this.languageManager = languageManager;
    }

    @Override
    protected void addOptions() {
        for (String code : LANGUAGES) {
            addButton(code, () -> {
                // Applies and saves at once without a resource reload; the game applies the choice
                // on Done and reloads resources.
                languageManager.setSelected(code);
                options.languageCode = code;
                options.save();
            });
        }
    }
}
