package com.norvetor.bossreng_ui_mod.client.gui

/**
 * 主菜单视频背景
 */
object MenuVideoManager {
    fun setTheme(themeId: String) {}

    fun release() {}

    fun tickAndRender(sw: Int, sh: Int, width: Int, height: Int, transX: Double, transY: Double, margin: Int): Boolean = false
}
