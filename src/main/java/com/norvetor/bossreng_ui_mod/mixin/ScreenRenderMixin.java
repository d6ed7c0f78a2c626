/*
 * Declares a Screen mixin with no injections, fields or methods of its own.
 */
package com.norvetor.bossreng_ui_mod.mixin;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Screen.class)
public class ScreenRenderMixin {}
