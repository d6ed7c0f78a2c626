// Stand-in of FML's ModList: every loaded mod.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModContainer> mods = new ArrayList<>();

    public static ModList get() { return INSTANCE; }

    public void add(ModContainer container) { mods.add(container); }

    /**
     * Gives the mods in the order they were added, where FML sorts them by their dependencies.
     */
    public List<ModContainer> getSortedMods() { return mods; }

    public boolean isLoaded(String modId) { return getModContainerById(modId).isPresent(); }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
    }
}
