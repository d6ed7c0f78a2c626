package com.norvetor.bossreng_ui_mod.client.gui

import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * 关于页面 — Kotlin 逻辑层
 */

// ═══════════════════════════════════════════════════════════════
//  Constants
// ═══════════════════════════════════════════════════════════════

/** 祝福数量 */
private const val BLESSING_COUNT = 7

class BRGSAboutScreen(private val parent: Screen) : Screen(Component.literal("About"))
