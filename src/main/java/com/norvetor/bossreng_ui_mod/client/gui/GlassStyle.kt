/*
 * Bundles the parameters of a glass effect (blur, tint, highlight, refraction, Fresnel edge, top
 * glare and drop shadow) as one immutable value, with hard-coded presets in the companion object.
 * Presets are built by overriding only some constructor defaults, and the interactive variants are
 * built with copy() from a base preset, so unnamed fields keep the base's values. Since the class
 * is a data class, styles with the same values compare equal.
 */
package com.norvetor.bossreng_ui_mod.client.gui

/**
 * 玻璃效果预设参数包，全部硬编码。
 *
 * 5 个预设：CAPSULE_DEFAULT / SIDE_CAPSULE / SUBMENU_BUTTON
 *   / SUBMENU_PANEL / EDITBOX_NORMAL
 * 派生变体：submenuButtonHover / submenuButtonDisabled / sliderKnob / editboxFocused
 */
data class GlassStyle(
    // Blur
    val blurRadius: Int = 15,

    // Color tint（RGB 暗底，A 可透）
    val tintR: Float = 0.118f,  // 30/255
    val tintG: Float = 0.118f,
    val tintB: Float = 0.118f,
    val tintA: Float = 0.35f,

    // Highlight combined strength
    val highlightStrength: Float = 0.35f,

    // Refraction
    val refThickness: Float = 15f,
    val refFactor: Float = 1.4f,
    val refDispersion: Float = 1.5f,

    // Fresnel edge highlight
    val fresnelRange: Float = 400f,
    val fresnelHardness: Float = 30f,
    val fresnelFactor: Float = 60f,

    // Top specular glare
    val glareRange: Float = 150f,
    val glareHardness: Float = 20f,

    // Drop shadow
    val shadowExpand: Float = 20f,
    val shadowFactor: Float = 0.30f,
    val shadowOffsetY: Float = 8f,
) {
    companion object {

        // ── 基础预设 ──

        @JvmField
        val CAPSULE_DEFAULT = GlassStyle()

        // ── 侧边栏药丸（分组标题） ──

        /** 侧边栏药丸：默认参数，仅降低高光强度 */
        @JvmField
        val SIDE_CAPSULE = GlassStyle(
            highlightStrength = 0.28f
        )

        /** 分段按钮 */
        @JvmField
        val SUBMENU_BUTTON = GlassStyle(
            blurRadius = 6,
            tintR = 1f, tintG = 1f, tintB = 1f, tintA = 0.08f,
            highlightStrength = 0.55f,
            refThickness = 20f,
            refFactor = 1.0f,
            refDispersion = 0f,
            fresnelFactor = 38f, fresnelRange = 50f, fresnelHardness = 20f,
            glareRange = 50f, glareHardness = 20f,
            shadowExpand = 4f, shadowFactor = 0f, shadowOffsetY = 0f
        )

        // ── EditBox 层级 1 ──

        @JvmField
        val EDITBOX_NORMAL = GlassStyle(
            blurRadius = 8,
            tintR = 1f, tintG = 1f, tintB = 1f, tintA = 0.10f,
            highlightStrength = 0.15f,
            refThickness = 10f,
            refFactor = 1.0f,
            refDispersion = 0f,
            fresnelFactor = 28f, fresnelRange = 55f, fresnelHardness = 15f,
            glareRange = 55f, glareHardness = 15f,
            shadowExpand = 8f, shadowFactor = 0.18f, shadowOffsetY = 3f
        )

        // ── 分段按钮交互变体 ──
        @JvmStatic
        fun submenuButtonHover() = SUBMENU_BUTTON.copy(
            tintR = 1f, tintG = 1f, tintB = 1f, tintA = 0.18f,
            highlightStrength = 0.70f
        )

        /**
         * Keeps the base's blurRadius of 6 and its refraction, but swaps the white tint for black
         * at 0.40 alpha and drops fresnelFactor from 38 to 10.
         */
        @JvmStatic
        fun submenuButtonDisabled() = SUBMENU_BUTTON.copy(
            tintR = 0f, tintG = 0f, tintB = 0f, tintA = 0.40f,
            shadowFactor = 0f, fresnelFactor = 10f
        )

        // ── 滑块按钮 ──
        @JvmStatic
        fun sliderKnob() = SUBMENU_BUTTON.copy(
            tintR = 0f, tintG = 0f, tintB = 0f, tintA = 0.10f,
            highlightStrength = 0.20f,
            shadowExpand = 4f, shadowFactor = 0f
        )

        /**
         * Tint RGB is not named, so it keeps the dark 0.118 default with alpha lowered to 0.28.
         * Likewise fresnelHardness stays 30 and glareHardness stays 20.
         */
        @JvmField
        val SUBMENU_PANEL = GlassStyle(
            blurRadius = 20, tintA = 0.28f,
            highlightStrength = 0.20f,
            refThickness = 22f,
            refFactor = 1.5f,
            refDispersion = 2.0f,
            fresnelFactor = 70f, fresnelRange = 500f,
            glareRange = 200f,
            shadowExpand = 28f, shadowFactor = 0.45f, shadowOffsetY = 10f
        )

        /**
         * Each call returns a new copy: the tint stays white, alpha goes from 0.10 to 0.18,
         * fresnelFactor from 28 to 42 and highlightStrength from 0.15 to 0.28.
         */
        @JvmStatic
        fun editboxFocused() = EDITBOX_NORMAL.copy(
            tintA = 0.18f,
            fresnelFactor = 42f,
            highlightStrength = 0.28f
        )
    }
}
