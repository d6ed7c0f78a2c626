/*
 * Builds and draws an about screen showing the mod version, a holiday greeting or a blessing, and
 * a season's credit lines under a logo. init gathers all the text once and sizes a centred panel
 * from the number of credit lines. render reuses those fields each frame: it draws the themed
 * background, then a liquid-glass panel or a plain gradient fallback, then the stacked lines.
 * pickBlessing stores its choice in UIState so that the next opening avoids repeating it. Pressing
 * Esc hands the parent screen to TransitionManager instead of closing directly.
 */
package com.norvetor.bossreng_ui_mod.client.gui

import com.google.gson.JsonParser
import com.norvetor.bossreng_ui_mod.BRGSCreateUiMod
import com.norvetor.bossreng_ui_mod.client.HolidayChecker
import com.norvetor.bossreng_ui_mod.client.I18nHelper
import com.norvetor.bossreng_ui_mod.client.ModConfig
import com.norvetor.bossreng_ui_mod.client.TransitionManager
import com.norvetor.bossreng_ui_mod.client.UIState
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.neoforged.fml.ModList
import org.lwjgl.glfw.GLFW

/**
 * 关于页面 — Kotlin 逻辑层
 */

// ═══════════════════════════════════════════════════════════════
//  Constants
// ═══════════════════════════════════════════════════════════════

/** 祝福数量 */
private const val BLESSING_COUNT = 7

/** 鸣谢页 Logo */
private val LOGO: ResourceLocation = ResourceLocation.fromNamespaceAndPath(BRGSCreateUiMod.MODID, "credit/logo/credit.png")

// ═══════════════════════════════════════════════════════════════
//  Screen
// ═══════════════════════════════════════════════════════════════

/**
 * 关于页面：版本号、节日问候或祝福语、当前季节的鸣谢、Logo。
 * Esc 经转场返回上一界面。
 */
class BRGSAboutScreen(private val parent: Screen) : Screen(Component.literal(I18nHelper.get("bossreng_ui_mod.about.title"))) {

    // Panel width in GUI pixels, also used to centre the panel horizontally in init.
    private val PANEL_W = 240
    private val LOGO_SIZE = 32
    private val LINE_H = 12
    private val CORNER_R = 16f

    private var version = ""
    private var greeting = ""
    private val credits = ArrayList<String>()
    // Left, top, right and bottom in GUI pixels, set by init and read by render for both the panel
    // and the text layout.
    private var panelBounds = intArrayOf(0, 0, 0, 0)
    // Holds the result of LiquidGlassRenderer.ensureInitialized; false makes render draw the
    // gradient fallback panel instead.
    private var glassReady = false

    override fun init() {
        super.init()
        glassReady = LiquidGlassRenderer.ensureInitialized()
        // Falls back to "?" when no mod container matches MODID.
        version = ModList.get().getModContainerById(BRGSCreateUiMod.MODID)
            .map { BRGSAboutScreenGetModVersionClosure(it) }.orElse("?")
        // 节日当天显示节日问候，否则随机祝福语
        greeting = HolidayChecker.getTodayHoliday()?.let { I18nHelper.get(it.i18nKey) } ?: pickBlessing()
        // Cleared first because init runs again on each resize, which would otherwise append the
        // credits a second time.
        credits.clear()
        // Uses "winter" when ModConfig.INSTANCE is null.
        credits.addAll(readCredits(ModConfig.INSTANCE?.currentThemeId ?: "winter"))

        // Mirrors render's layout: 16 top, the logo, an 8 gap, four fixed lines plus one per
        // credit, then 16 bottom. With 3 credits this is 16+32+8+12*7+16 = 156.
        val panelH = 16 + LOGO_SIZE + 8 + LINE_H * (4 + credits.size) + 16
        // On a 400-wide screen, px = (400-240)/2 = 80.
        val px = (width - PANEL_W) / 2
        val py = (height - panelH) / 2
        panelBounds = intArrayOf(px, py, px + PANEL_W, py + panelH)
    }

    /** 随机祝福语，不与上一次重复 */
    private fun pickBlessing(): String {
        val last = UIState.lastBlessingIndex
        var idx: Int
        // With no valid previous index, any of the 7 blessings can be chosen.
        if (last < 0 || last >= BLESSING_COUNT) {
            idx = (Math.random() * BLESSING_COUNT).toInt()
        } else {
            // Draws from the 6 other slots and shifts past last. With last = 2, values 0..1 stay
            // and 2..5 become 3..6, so 2 never repeats.
            idx = (Math.random() * (BLESSING_COUNT - 1)).toInt()
            if (idx >= last) idx++
        }
        UIState.lastBlessingIndex = idx
        // Keys are numbered from 1, so index 0 maps to blessing.1.
        return I18nHelper.get("bossreng_ui_mod.about.blessing.${idx + 1}")
    }

    /** 读取季节鸣谢 credit/about_{season}.json，按玩家语言取 i18n 条目 */
    private fun readCredits(season: String): List<String> = try {
        val rl = ResourceLocation.fromNamespaceAndPath(BRGSCreateUiMod.MODID, "credit/about_$season.json")
        val json = Minecraft.getInstance().resourceManager.open(rl).bufferedReader().use { it.readText() }
        val i18n = JsonParser.parseString(json).asJsonObject.getAsJsonObject("i18n")
        I18nHelper.resolveJsonLocale(i18n)?.getAsJsonArray("lines")?.map { it.asString } ?: emptyList()
    } catch (e: Exception) {
        // A missing file, malformed JSON or an absent i18n object all yield no credit lines
        // instead of failing init.
        emptyList()
    }

    // Left empty so the base background is not drawn; render paints its own.
    override fun renderBackground(g: GuiGraphics, mx: Int, my: Int, pt: Float) {
    }

    override fun render(g: GuiGraphics, mx: Int, my: Int, pt: Float) {
        // 主题背景 + 暗幕
        g.setColor(1f, 1f, 1f, 1f)
        g.blit(UIState.getSafeBackground(), 0, 0, 0f, 0f, width, height, width, height)
        g.fillGradient(0, 0, width, height, 0x60000000, 0x70000000)
        // Submits the batched background and overlay draws before the glass pass runs.
        g.flush()

        // 液态玻璃面板
        val mc = Minecraft.getInstance()
        if (glassReady) {
            LiquidGlassRenderer.captureScene(mc.window.width, mc.window.height)
            LiquidGlassRenderer.renderCapsule(
                bounds = panelBounds, guiW = width, guiH = height,
                screenW = mc.window.width, screenH = mc.window.height, guiScale = mc.window.guiScale,
                style = GlassStyle.SUBMENU_PANEL, cornerRadius = CORNER_R
            )
        } else {
            g.fillGradient(panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3], 0x99000000.toInt(), 0x88000000.toInt())
        }

        // Logo + 文字
        val cx = width / 2
        // y steps down through the same offsets that init used to size the panel.
        var y = panelBounds[1] + 16
        g.blit(LOGO, cx - LOGO_SIZE / 2, y, 0f, 0f, LOGO_SIZE, LOGO_SIZE, LOGO_SIZE, LOGO_SIZE)
        y += LOGO_SIZE + 8
        g.drawCenteredString(font, title, cx, y, 0xFFFFFF); y += LINE_H
        g.drawCenteredString(font, Component.literal(I18nHelper.get("bossreng_ui_mod.about.version").format(version)), cx, y, 0xC0C0C0); y += LINE_H
        g.drawCenteredString(font, Component.literal(greeting), cx, y, 0xFFE8A0); y += LINE_H
        g.drawCenteredString(font, Component.literal(I18nHelper.get("bossreng_ui_mod.about.credits")), cx, y, 0xFFFFFF); y += LINE_H
        for (line in credits) {
            g.drawCenteredString(font, Component.literal(line), cx, y, 0xE0E0E0); y += LINE_H
        }

        // Draws any registered widgets on top of the panel.
        super.render(g, mx, my, pt)
    }

    override fun keyPressed(key: Int, scanCode: Int, modifiers: Int): Boolean {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Consuming the key here keeps the base handler from ever seeing Esc.
            TransitionManager.startScreen(parent, true)
            return true
        }
        return super.keyPressed(key, scanCode, modifiers)
    }

    // Backs up keyPressed so that the base screen never closes itself on Esc.
    override fun shouldCloseOnEsc() = false
}
