/*
 * After each screen finishes rendering, draws the TransitionManager overlay on top of it, except
 * on BRGSTitleScreen.
 */
package com.norvetor.bossreng_ui_mod.client;

import com.norvetor.bossreng_ui_mod.BRGSCreateUiMod;
import com.norvetor.bossreng_ui_mod.client.gui.BRGSTitleScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Registered for the client only, so this handler is never loaded on a dedicated server.
 */
@EventBusSubscriber(modid = BRGSCreateUiMod.MODID, value = Dist.CLIENT)
public class ClientEventHandler {
    @SubscribeEvent
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        // 仅对非 BRGSTitleScreen 的界面渲染过渡遮罩
        if (event.getScreen() instanceof BRGSTitleScreen) return;
        // Because this runs in the Post phase, the overlay is drawn over everything the screen has
        // already rendered.
        TransitionManager.render(event.getGuiGraphics());
    }
}
