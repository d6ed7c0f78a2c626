/*
 * Shows a centred submenu panel with one button per item over the system background, and Escape
 * returns to the parent screen. `init` works out the panel rectangle from the item count and adds
 * one `SubMenuButton` per item. `render` draws the background image or a dark fill, a dimming
 * layer, the panel, the title, a separator and the buttons, all faded in and slid up by an
 * ease-out that lasts `ANIM_MS`. The panel is a liquid-glass capsule when `LiquidGlassRenderer`
 * initialised, and a gradient otherwise. Each `render` also stores the window's pixel size and GUI
 * scale in fields that the inner buttons read to draw their own glass capsules.
 */
package com.norvetor.bossreng_ui_mod.client.gui

import com.norvetor.bossreng_ui_mod.BRGSCreateUiMod
import com.norvetor.bossreng_ui_mod.client.TransitionManager
import com.norvetor.bossreng_ui_mod.client.UIState
import com.mojang.blaze3d.platform.GlStateManager
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.Renderable
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import org.lwjgl.glfw.GLFW
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL30

/**
 * 二级菜单画面。
 *
 *  - 居中液态胶囊面板
 *  - 左图标 + 右文字的功能列表
 */
class BRGSSubMenuScreen(
    private val parent: Screen,
    titleText: String,
    private val items: List<SubMenuItem>
) : Screen(Component.literal(titleText)) {

    /**
     * When `iconName` is null the button draws no icon and its text starts 6 px from the left
     * edge.
     */
    data class SubMenuItem(
        val label: String,
        val iconName: String? = null,  // textures/gui/icon/{iconName}.png
        val action: () -> Unit
    )

    // ── レイアウト定数 ────────────────────────────────────────────────
    private val PANEL_W   = 220
    private val ITEM_H    = 28
    private val PAD_X     = 18
    private val PAD_TOP   = 14
    private val PAD_BOT   = 14
    private val TITLE_H   = 14
    private val SEP_GAP   = 8
    private val CORNER_R  = 16f

    /**
     * Holds left, top, right and bottom in GUI coordinates, set by `init` and never shifted;
     * `render` adds the slide offset to a per-frame copy.
     */
    private var panelBounds = intArrayOf(0, 0, 0, 0)
    private var glassReady  = false

    /**
     * Reset by every `init` call, so the entry animation plays again each time the screen is
     * initialised.
     */
    private var animStartMs = 0L
    private val ANIM_MS     = 220L

    // screen 尺寸
    private var screenW   = 0
    private var screenH   = 0
    private var guiScaleD = 1.0

    override fun init() {
        super.init()
        animStartMs = System.currentTimeMillis()
        glassReady  = LiquidGlassRenderer.ensureInitialized()

        // 计算面板高度
        val panelH = PAD_TOP + TITLE_H + SEP_GAP + 4 + items.size * ITEM_H + PAD_BOT
        // Integer division centres the panel; a width of 427 gives px = (427 − 220) / 2 = 103.
        val px = (width - PANEL_W) / 2
        val py = (height - panelH) / 2
        panelBounds = intArrayOf(px, py, px + PANEL_W, py + panelH)

        // 创建功能按钮
        val itemsY0 = py + PAD_TOP + TITLE_H + SEP_GAP + 4
        // Each button is `ITEM_H − 2` tall, which leaves a 2 px gap between rows, and it is inset
        // `PAD_X` on both sides.
        items.forEachIndexed { i, item ->
            val iy = itemsY0 + i * ITEM_H
            addRenderableWidget(
                SubMenuButton(
                    x = px + PAD_X, y = iy,
                    w = PANEL_W - PAD_X * 2, h = ITEM_H - 2,
                    labelText = item.label,
                    iconName  = item.iconName,
                    onPress   = item.action
                )
            )
        }
    }

    /**
     * Draws only the dimming gradient; `render` below draws its own background and dimming and
     * does not call this method or `super.render`.
     */
    override fun renderBackground(g: GuiGraphics, mx: Int, my: Int, pt: Float) {
        // 半透明暗幕
        g.fillGradient(0, 0, width, height, 0x60000000, 0x70000000)
    }

    override fun render(g: GuiGraphics, mx: Int, my: Int, pt: Float) {

        // ── 系统背景图 ───────────────────────────────────────────────
        val bg = UIState.getSafeBackground()
        if (bg != null) {
            g.setColor(1f, 1f, 1f, 1f)
            g.blit(bg, 0, 0, 0f, 0f, width, height, width, height)
        } else {
            // Near-black solid fill used when `UIState` supplies no background texture.
            g.fillGradient(0, 0, width, height, 0xFF0D0D0D.toInt(), 0xFF0D0D0D.toInt())
        }

        // ── 半透明暗幕 ───────────────────────────────────────────────
        g.fillGradient(0, 0, width, height, 0x60000000, 0x70000000)

        // Commits the batched background draws before the `LiquidGlassRenderer` calls that follow.
        g.flush()

        // ── 动画参数 ──────────────────────────────────────────────────
        val elapsed = System.currentTimeMillis() - animStartMs
        // `t` rises linearly from 0 to 1 over `ANIM_MS`, and `alpha = 1 − (1 − t)²` eases out; at
        // 110 ms, t = 0.5, alpha = 0.75 and slideY = (0.25 × 18) = 4 px, so the panel rises from
        // 18 px below its resting place.
        val t     = (elapsed.toFloat() / ANIM_MS).coerceIn(0f, 1f)
        val alpha = 1f - (1f - t) * (1f - t)
        val slideY = ((1f - alpha) * 18f).toInt()

        val animBounds = intArrayOf(
            panelBounds[0],
            panelBounds[1] + slideY,
            panelBounds[2],
            panelBounds[3] + slideY
        )

        // These are window sizes in physical pixels; they are copied into fields so that
        // `SubMenuButton.renderWidget`, called later in this frame, can pass the same values to
        // its own capsule.
        val mc = Minecraft.getInstance()
        val sw = mc.window.width
        val sh = mc.window.height
        val gs = mc.window.guiScale.toDouble()
        screenW   = sw
        screenH   = sh
        guiScaleD = gs

        // ── 液态胶囊背景 ──────────────────────────────────────────────
        if (glassReady) {
            LiquidGlassRenderer.captureScene(sw, sh)
            LiquidGlassRenderer.renderCapsule(
                bounds      = animBounds,
                guiW        = width,
                guiH        = height,
                screenW     = sw,
                screenH     = sh,
                guiScale    = gs,
                style       = GlassStyle.SUBMENU_PANEL,
                alpha       = alpha,
                cornerRadius = CORNER_R
            )
        } else {
            // 降级
            g.fillGradient(animBounds[0], animBounds[1], animBounds[2], animBounds[3],
                ((alpha * 0x99).toInt() shl 24) or 0x000000,
                ((alpha * 0x88).toInt() shl 24) or 0x000000)
        }

        // ── 标题 ─────────────────────────────────────────────────────
        run {
            // The title is centred on the unshifted horizontal bounds, because the animation only
            // moves the panel vertically.
            val titleX = (panelBounds[0] + panelBounds[2]) / 2
            val titleY = animBounds[1] + PAD_TOP
            val a = (alpha * 255).toInt().coerceIn(0, 255)
            g.drawCenteredString(font, title, titleX, titleY, (a shl 24) or 0xFFFFFF)
        }

        // ── 分隔线 ───────────────────────────────────────────────────
        run {
            // The separator sits halfway through `SEP_GAP` below the title, and its alpha peaks at
            // 0x60 when fully faded in.
            val sepY = animBounds[1] + PAD_TOP + TITLE_H + SEP_GAP / 2
            val a = (alpha * 0x60).toInt().coerceIn(0, 255)
            g.fill(panelBounds[0] + PAD_X, sepY, panelBounds[2] - PAD_X, sepY + 1,
                (a shl 24) or 0xFFFFFF)
        }

        // ── 按钮 ─────────────────────────────────────────────────────
        g.setColor(1f, 1f, 1f, alpha)
        // Children are drawn by hand because `super.render` is not called; the shader colour
        // carries the fade alpha, and it is reset to opaque afterwards so later drawing is not
        // faded.
        children().forEach { (it as? Renderable)?.render(g, mx, my, pt) }
        g.setColor(1f, 1f, 1f, 1f)
    }

    override fun keyPressed(key: Int, scanCode: Int, modifiers: Int): Boolean {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Escape is handled here and returns `true`, while `shouldCloseOnEsc` returns `false`,
            // so the base class does not close the screen itself.
            TransitionManager.startScreen(parent, true)
            return true
        }
        return super.keyPressed(key, scanCode, modifiers)
    }

    override fun shouldCloseOnEsc() = false

    // ── 内部按钮：图标 + 文字 水平排列 ──────────────────────────────
    private inner class SubMenuButton(
        x: Int, y: Int, w: Int, h: Int,
        private val labelText: String,
        private val iconName: String?,
        onPress: () -> Unit
    ) : Button(x, y, w, h, Component.empty(), { onPress() }, DEFAULT_NARRATION) {

        // The icon path sits under the mod's namespace, so `"gear"` maps to
        // `textures/gui/icon/gear.png`.
        private val iconTexture: ResourceLocation? = iconName?.let {
            ResourceLocation.fromNamespaceAndPath(BRGSCreateUiMod.MODID, "textures/gui/icon/$it.png")
        }

        private var hoverAnim  = 0f
        private var mipmapReady = false

        override fun renderWidget(g: GuiGraphics, mx: Int, my: Int, pt: Float) {
            // Each frame moves `hoverAnim` 22% of the way toward its target, so a fresh hover
            // gives 0.22, 0.39, 0.53 and so on; the speed therefore depends on frame rate.
            hoverAnim += ((if (isHovered) 1f else 0f) - hoverAnim) * 0.22f

            // 液态胶囊按钮背景
            if (glassReady && screenW > 0) {
                // `screenW` stays 0 until the screen's first `render` stores it. The style copy
                // adds a white tint of up to 0.10 alpha and raises the highlight from 0.15 to 0.25
                // as hover grows.
                val btnStyle = GlassStyle.SUBMENU_BUTTON.copy(
                    tintR      = 1f,
                    tintG      = 1f,
                    tintB      = 1f,
                    tintA      = hoverAnim * 0.10f,
                    highlightStrength = 0.15f + hoverAnim * 0.10f
                )
                LiquidGlassRenderer.renderCapsule(
                    bounds      = intArrayOf(x, y, x + width, y + height),
                    guiW        = this@BRGSSubMenuScreen.width,
                    guiH        = this@BRGSSubMenuScreen.height,
                    screenW     = screenW,
                    screenH     = screenH,
                    guiScale    = guiScaleD,
                    style       = btnStyle,
                    cornerRadius = (height / 2).toFloat()
                )
            } else {
                // Without glass, the button shows a flat white overlay whose alpha reaches 0x28 at
                // full hover, and it is skipped while hover is near zero.
                if (hoverAnim > 0.01f) {
                    val a = (hoverAnim * 0x28).toInt().coerceIn(0, 255)
                    g.fillGradient(x, y, x + width, y + height,
                        (a shl 24) or 0xFFFFFF, (a shl 24) or 0xFFFFFF)
                }
            }

            // 图标
            val iconSize = height - 4
            var textX = x + 6
            if (iconTexture != null) {
                // Binds the icon texture and generates its mipmaps once per button instance, then
                // sets trilinear minification so the 64×64 source scales down smoothly; with a 26
                // px button, iconSize is 22.
                Minecraft.getInstance().getTextureManager().getTexture(iconTexture).bind()
                if (!mipmapReady) {
                    GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D)
                    mipmapReady = true
                }
                GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR)
                GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR)
                // Icon opacity runs from 0.65 at rest to 1.0 at full hover.
                val iconA = 0.65f + hoverAnim * 0.35f
                g.setColor(1f, 1f, 1f, iconA)
                g.blit(iconTexture, x + 4, y + (height - iconSize) / 2, iconSize, iconSize,
                    0f, 0f, 64, 64, 64, 64)
                g.setColor(1f, 1f, 1f, 1f)
                // The text is placed after the icon plus a 6 px gap; with iconSize 22 it starts at
                // x + 32.
                textX = x + 4 + iconSize + 6
            }

            // 文字（图标右侧）
            val textY = y + (height - font.lineHeight) / 2
            // Text alpha runs from 204 (0xCC) at rest to 255 at full hover, since 204 + 0x33 =
            // 255.
            val a = (204 + (hoverAnim * 0x33).toInt()).coerceIn(0, 255)
            g.drawString(font, labelText, textX, textY, (a shl 24) or 0xFFFFFF, false)
        }
    }
}
