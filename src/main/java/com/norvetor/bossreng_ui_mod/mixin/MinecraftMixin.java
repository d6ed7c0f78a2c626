/*
 * Intercepts every setScreen call. With no world loaded, menu changes are routed through
 * TransitionManager's fade, and the vanilla title screen is replaced with BRGSTitleScreen. When
 * TransitionManager itself performs the switch it sets executingSetScreen, which lets the call
 * through untouched. Loading, connecting and in-world screen changes run as vanilla and clear the
 * transition flags. So do switches involving screen classes whose names match the exclusion
 * substrings.
 */
package com.norvetor.bossreng_ui_mod.mixin;

import com.norvetor.bossreng_ui_mod.client.TransitionManager;
import com.norvetor.bossreng_ui_mod.client.gui.BRGSTitleScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class MinecraftMixin {

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void brgs$globalScreenTransitionFade(Screen targetScreen, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        Screen currentScreen = mc.screen;

        // TransitionManager sets this flag while it applies a screen; returning here lets that
        // call reach vanilla instead of being redirected again.
        if (TransitionManager.executingSetScreen) {
            return; // allow vanilla to execute the target screen normally
        }

        // Any other first screen is let through unchanged.
        if (currentScreen == null) {
            // first screen at start: nothing is on screen to fade from, so the custom menu opens at once
            if (targetScreen instanceof TitleScreen) { ci.cancel(); mc.setScreen(new BRGSTitleScreen()); }
            return; // no current screen to fade from
        }

        // While an overlay is shown, screen changes are left to vanilla and the transition flags
        // keep their current state.
        if (mc.getOverlay() != null) {
            return; // vanilla overlays (loading, reload, etc)
        }

        // Only changes between menus with no world loaded are faded. A world-loading target or a
        // loaded level skips to the flag reset at the end.
        if (mc.level == null && !brgs$isWorldLoadingScreen(targetScreen)) {
            // DIRECT SCREEN TRANSITIONS
            if (targetScreen == null) {
                // Closing a screen with no world loaded: go to our title screen
                if (currentScreen instanceof BRGSTitleScreen) {
                    return;
                }
                String src = "";
                if (currentScreen != null) src = currentScreen.getClass().getName().toLowerCase();
                // When such a screen is closed, the close is passed to vanilla rather than faded
                // to the custom title.
                if (src.contains("simibubi") || src.contains("quark") || src.contains("config") || src.contains("yacl")) {
                    return;
                }

                ci.cancel();
                TransitionManager.startScreen(new BRGSTitleScreen(), true);
                return;
            }

            // avoid duplicate transitions to the same screen instance
            if (targetScreen == currentScreen) return;

            // Replace Vanilla TitleScreen with BRGSTitleScreen from any screen
            if (targetScreen instanceof TitleScreen) {
                // If the custom title is already showing, the vanilla request proceeds without a
                // fade.
                if (currentScreen instanceof BRGSTitleScreen) return;
                ci.cancel();
                TransitionManager.startScreen(new BRGSTitleScreen(), true);
                return;
            }

            boolean isSourceBlacklisted = false;
            boolean isTargetBlacklisted = false;

            if (currentScreen != null) {
                String src = currentScreen.getClass().getName().toLowerCase();
                if (src.contains("simibubi") || src.contains("quark") || src.contains("config") || src.contains("yacl")) {
                    isSourceBlacklisted = true;
                }
            }
            if (targetScreen != null) {
                String tgt = targetScreen.getClass().getName().toLowerCase();
                // Source and target are matched against different first substrings, so a class may
                // be excluded as a target but not as a source.
                if (tgt.contains("create") || tgt.contains("quark") || tgt.contains("config") || tgt.contains("yacl")) {
                    isTargetBlacklisted = true;
                }
            }

            // Excluded changes run at once as vanilla and clear any fade TransitionManager had in
            // progress.
            if (isSourceBlacklisted || isTargetBlacklisted) {
                TransitionManager.isTransitioning = false;
                TransitionManager.isFadingOut = false;
                return;
            }

            ci.cancel();
            TransitionManager.startScreen(targetScreen, true);
            return;
        }

        // player join/leave game / load level / induced loading states
        TransitionManager.isTransitioning = false;
        TransitionManager.isFadingOut = false;
    }

    @Unique
    private boolean brgs$isWorldLoadingScreen(Screen screen) {
        if (screen == null) return false;
        String name = screen.getClass().getSimpleName().toLowerCase();
        // A screen matches either by type or by a substring of its lowercase simple name. So a
        // screen named WorldLoadingScreen, or any name containing "message", counts as world
        // loading even if it is not one of the vanilla types.
        return screen instanceof LevelLoadingScreen ||
               screen instanceof ReceivingLevelScreen ||
               screen instanceof ProgressScreen ||
               screen instanceof ConnectScreen ||
               screen instanceof GenericMessageScreen ||
               name.contains("loading") ||
               name.contains("receiving") ||
               name.contains("progress") ||
               name.contains("connect") ||
               name.contains("message") ||
               name.contains("dirt") ||
               name.contains("disconnected") ||
               name.contains("alert");
    }
}
