/*
 * Maps a mod container to its version string for the about screen's version line.
 */
package com.norvetor.bossreng_ui_mod.client.gui

import net.neoforged.fml.ModContainer

/**
 * 取 mod 的版本号字符串。
 */
internal object BRGSAboutScreenGetModVersionClosure : (ModContainer) -> String {
    override fun invoke(mod: ModContainer): String = mod.modInfo.version.toString()
}
