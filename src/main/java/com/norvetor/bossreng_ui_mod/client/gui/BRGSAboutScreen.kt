package com.norvetor.bossreng_ui_mod.client.gui

/**
 * 关于页面 — Kotlin 逻辑层
 */

// ═══════════════════════════════════════════════════════════════
//  Constants
// ═══════════════════════════════════════════════════════════════

/** 祝福数量 */
private const val BLESSING_COUNT = 7
