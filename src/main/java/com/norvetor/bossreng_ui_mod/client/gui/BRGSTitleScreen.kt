/*
 * Draws a full-screen title menu with a parallax video or image background, three glass capsules
 * of icon buttons and a timed intro, and routes clicks to screen transitions, theme switching and
 * sub-layers. init sizes everything from the window height, builds the button definitions and the
 * layout, and arms the intro. render then runs in a fixed order each frame: it eases the side
 * capsules, advances the intro, hit-tests hover, and draws the background, capsules, icons,
 * tooltip and black overlays. Each button group keeps parallel per-slot arrays for scale, float
 * offset, press and recover timestamps and the pending action, with slot 0 for the anchor and 1..
 * for extras. A click only arms a press, and the action runs from tickPress during rendering once
 * the 100 ms press phase ends.
 */
package com.norvetor.bossreng_ui_mod.client.gui

import com.norvetor.bossreng_ui_mod.Config
import com.norvetor.bossreng_ui_mod.client.BRGSModPackMixin
import com.norvetor.bossreng_ui_mod.client.ClickSoundPlayer
import com.norvetor.bossreng_ui_mod.client.I18nHelper
import com.norvetor.bossreng_ui_mod.client.ModConfig
import com.norvetor.bossreng_ui_mod.client.ThemeManager
import com.norvetor.bossreng_ui_mod.client.TransitionManager
import com.norvetor.bossreng_ui_mod.client.UIState
import java.net.URI
import kotlin.math.sqrt
import net.minecraft.Util
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Renderable
import net.minecraft.client.gui.components.events.GuiEventListener
import net.minecraft.client.gui.narration.NarratableEntry
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen
import net.minecraft.client.gui.screens.options.OptionsScreen
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen
import net.minecraft.network.chat.Component
import net.minecraft.sounds.SoundSource
import net.neoforged.fml.ModList
import net.neoforged.neoforge.client.gui.IConfigScreenFactory
import net.neoforged.neoforge.client.gui.ModListScreen

/**
 * BRGS 主菜单 — 玻璃拟态
 *
 * 布局: 左=更多(语言/模组/三方模组/游戏介绍) | 中=单人/多人/设置/退出 | 右=更多(主题/切歌/Discord/关于Mod)
 *
 * 入场动画: 黑屏停留 → 背景淡入 → 胶囊 → 图标交错 → 边按钮滑入；动画期间按钮不可交互
 */
class BRGSTitleScreen : Screen(Component.literal("Custom UI Mod Main Menu")) {

    /**
     * Shared by every instance of this screen. init sets it to false on its first run. After that,
     * opens without a loading overlay skip the 1500 ms black hold.
     */
    companion object {
        var firstOpen = true
    }

    // ================================================================
    // 尺寸
    // ================================================================
    private var btnSize = 16
    /**
     * Spacing and paddings in GUI units; init replaces all of them with values scaled from btnSize
     * before computeLayout reads them.
     */
    private var gap = 5
    private var padX = 11
    private var padY = 4
    private var sidePad = 4
    private var sideOffset = 14
    /**
     * init sets this to 60% of btnSize with a floor of 8; every renderIcon call uses it as the
     * icon edge length.
     */
    private var iconSize = 8 // 几何图标渲染尺寸(长宽)

    // ================================================================
    // 数据
    // ================================================================
    private data class BtnDef(val icon: String, val tip: String, val isJump: Boolean = false, val action: () -> Unit)

    // ---- 中间 ----
    private lateinit var centerBtns: List<BtnDef>
    /**
     * Left edge of the first center button and the row top, both set by computeLayout.
     * mouseClicked uses them without the intro Y offset, which has already reached 0 by the time
     * center clicks are unblocked.
     */
    private var cX0 = 0; private var cY = 0
    /**
     * Per-center-button scale, eased 20% per frame toward 1.1 while hovered and 1 otherwise.
     */
    private val cScale = FloatArray(4) { 1f }

    // ---- 左侧扩展 ----
    private lateinit var leftAnchor: BtnDef
    private val leftExtra = ArrayList<BtnDef>()
    /**
     * Moved 15% of the remaining distance toward leftTarget every frame in render, so a hovered
     * capsule goes 0 → 0.15 → 0.2775…. It drives both the capsule width and the staggered fade of
     * the extras.
     */
    private var leftExpand = 0f   // 0→1 从左向右展开
    private var leftTarget = 0f
    private var lX = 0; private var lY = 0
    /**
     * Slot 0 is the anchor and slots 1..6 are extras. leftExtra holds at most four entries, so
     * these arrays have room to spare.
     */
    private val lScale = FloatArray(7) { 1f } // 最多锚点+6扩展

    // ---- 右侧主层 ----
    private lateinit var rightAnchor: BtnDef   // "更多"
    /**
     * Four fixed entries, occupying slots 1..4 of the r* arrays in list order.
     */
    private val rightMain = ArrayList<BtnDef>()  // 主题/切歌/Discord/关于Mod
    private var rightExpand = 0f   // 0→1 从右向左展开
    private var rightTarget = 0f
    private var rX = 0; private var rY = 0
    private val rScale = FloatArray(7) { 1f } // 0=锚点, 1..n=extra

    // ---- 右侧扩展(主题子层, 死切换) ----
    private lateinit var themeAnchor: BtnDef
    private val themeExtra = ArrayList<BtnDef>()
    /**
     * While true, the right capsule draws and hit-tests themeAnchor/themeExtra with the t* arrays
     * instead of the main layer. Both layers share rightExpand and rightTarget.
     */
    private var showTheme = false
    /**
     * Countdown in game ticks. tick refills it to 100 while the pointer is inside the right
     * capsule and hides the theme layer when it reaches 0.
     */
    private var themeTicksLeft = 0
    /**
     * Written by updateHover only while the theme layer is shown, and read by tick.
     */
    private var themeMouseIn = false
    private val tScale = FloatArray(7) { 1f }  // 主题子层独立scale，不动右侧原始层

    // ---- 图标渲染Y偏移(悬停上浮，用于renderAnimatedIcon) ----
    private val cYOff = FloatArray(4) { 0f }
    /**
     * Hover float offsets, eased toward -3 (upward) while hovered. renderAnimatedIcon ignores them
     * while a slot is inactive and uses the press offset instead.
     */
    private val lYOff = FloatArray(7) { 0f }
    private val rYOff = FloatArray(7) { 0f }
    private val tYOff = FloatArray(7) { 0f }   // 主题子层独立Y偏移

    // ---- 按下动画(缩小+下沉) ----
    private val PRESS_IN_MS = 100L
    /**
     * Press-start times in milliseconds, where -1 means idle. A value of 0 or more marks the press
     * phase and makes the slot inactive for both hover and clicks.
     */
    private val cPressT = LongArray(4) { -1L }
    private val lPressT = LongArray(7) { -1L }
    private val rPressT = LongArray(7) { -1L }
    private val tPressT = LongArray(7) { -1L }  // 主题按钮 press时间戳

    // ---- 复位动画(静默弹回) ----
    private val RECOVER_MS = 450L
    /**
     * Recover-start times, set by tickPress when the press phase ends and cleared 450 ms later.
     * Clicks stay refused until then, so one slot accepts at most one click per 550 ms.
     */
    private val cRecoverT = LongArray(4) { -1L }
    private val lRecoverT = LongArray(7) { -1L }
    private val rRecoverT = LongArray(7) { -1L }
    private val tRecoverT = LongArray(7) { -1L }  // 主题按钮

    // ---- 跳屏标记/待触发 ----
    private val cIsJump = BooleanArray(4)
    private val lIsJump = BooleanArray(7)
    private val rIsJump = BooleanArray(7)
    private val tIsJump = BooleanArray(7)  // 主题按钮跳屏标记
    /**
     * Actions stored by triggerPress. tickPress invokes each one once, when its press phase
     * completes, and then nulls it.
     */
    private val cPending = arrayOfNulls<(() -> Unit)?>(4)
    private val lPending = arrayOfNulls<(() -> Unit)?>(7)
    private val rPending = arrayOfNulls<(() -> Unit)?>(7)
    private val tPending = arrayOfNulls<(() -> Unit)?>(7)

    // ---- 扩展层(左侧展开, 绑定leftExpand动画) ----
    private lateinit var modsAnchor: BtnDef
    private val modsExtra = ArrayList<BtnDef>()
    /**
     * While true, the left capsule uses modsAnchor/modsExtra and the m* arrays. It shares
     * leftExpand and leftTarget with the normal left layer.
     */
    private var showMods = false
    private var modsTicksLeft = 0
    private var modsMouseIn = false
    private val mScale = FloatArray(7) { 1f }  // Mods层独立scale
    private val mYOff = FloatArray(7) { 0f }   // Mods层独立Y偏移

    // ---- Mods层按下/复位动画 ----
    private val mPressT = LongArray(7) { -1L }
    private val mRecoverT = LongArray(7) { -1L }
    private val mIsJump = BooleanArray(7)
    private val mPending = arrayOfNulls<(() -> Unit)?>(7)

    // ---- 视差 ----
    private var parallaxX = 0f; private var parallaxY = 0f
    private var parallaxTX = 0f; private var parallaxTY = 0f

    // ================================================================
    // 悬停提示
    // ================================================================
    private var hovTip = ""
    /**
     * Translation key of the hovered button. It is cleared at the start of every render, and the
     * last button drawn under the pointer wins. hovTipX is that button's center and hovTipY its
     * top edge.
     */
    private var hovTipX = 0
    private var hovTipY = 0

    // 主题切换过渡（中转黑）
    private val THEME_FADE_MS = 600L
    /**
     * While this is 0 or more, render draws the growing black overlay and mouseClicked swallows
     * every left click.
     */
    private var themeFadeStart = -1L       // -1 = 没在过渡
    /**
     * Theme id applied by doApplyTheme once the fade reaches full black.
     */
    private var themeFadeTarget: String? = null

    // LiquidGlassRenderer 是否就绪
    private var glassReady = false

    // ================================================================
    // 动画 ease 函数
    // ================================================================
    private fun easeOutQuad(t: Float) = (1f - (1f - t) * (1f - t))
    /**
     * Both curves decelerate: at t = 0.5 easeOutQuad gives 0.75 and easeOutCubic gives 0.875.
     */
    private fun easeOutCubic(t: Float): Float {
        val u = 1f - t; return 1f - u * u * u
    }

    // ================================================================
    // 入场动画
    // ================================================================
    // 有几何图标的名称
    private val EXISTING_ICONS = setOf("single","multiplayer","settings","quit",
        "mods","discord","create","quark",
        "autumn","spring","summer","winter","more","back",
        "theme","next_track","sys_about","credits","mod_credits","mod_about","language",
        "another_mods")

    // 文字图标映射
    private val ICON_TEXT = mapOf(
        "more" to "≡",      "credits" to "ℹ",    "sys_about" to "⊞",
        "theme" to "◑",     "next_track" to "▶",  "mod_credits" to "≔",
        "back" to "←"
    )

    /**
     * Timeline in ms from introStart: black hold until 1500, capsule 1650–2100, icons from 2150 in
     * 100 ms steps of 150 ms each, center clicks at 2600, side slide 2650–3030, background fade
     * and intro end at 5000.
     */
    private val IA_BLACK_HOLD = 1500L   // 第一帧黑色停留
    private val IA_BG_DUR = 3500L       // 整页背景淡入(停留后再淡入)
    private val IA_CAP_START = IA_BLACK_HOLD + 150L   // 胶囊在内容开始后出现
    private val IA_CAP_DUR = 450L
    private val IA_ICONS_START = IA_BLACK_HOLD + 650L // 图标在胶囊后出现
    private val IA_ICON_STAGGER = 100L
    private val IA_ICON_DUR = 150L
    /**
     * 2150 + 3 × 100 + 150 = 2600, the moment the fourth icon finishes fading in.
     */
    private val IA_CENTER_READY = IA_ICONS_START + 3 * IA_ICON_STAGGER + IA_ICON_DUR
    private val IA_SIDE_START = IA_BLACK_HOLD + 1150L // 边按钮慢滑动
    private val IA_SIDE_DUR = 380L
    private val IA_TOTAL = IA_BLACK_HOLD + IA_BG_DUR

    /**
     * The value -1 tells updateIntro to start the clock on its first call. init and doApplyTheme
     * backdate it by IA_BLACK_HOLD to skip the hold.
     */
    private var introStart = 0L
    private var introDone = false

    // 运行时变量
    private var iaBgAlpha = 0f
    private var iaCapAlpha = 0f
    /**
     * Starting offsets: the center capsule sits 15 units low, the left side 30 units further left
     * and the right side 30 units further right.
     */
    private var iaCenterYOff = 15f
    private val iaIconAlpha = FloatArray(4) { 0f }
    private var iaCenterBlocked = true
    private var iaSideAlpha = 0f
    private var iaLeftXOff = -30f
    private var iaRightXOff = 30f
    private var iaSideBlocked = true

    /**
     * Progress of one phase, clamped to 0..1, so times before the start give 0. Example: elapsed
     * 1875, start 1650 and duration 450 give 0.5.
     */
    private fun introP(elapsed: Long, startMs: Long, durMs: Long): Float =
        ((elapsed - startMs).toFloat() / durMs).coerceIn(0f, 1f)

    private fun updateIntro() {
        if (introDone) return
        // This is the deferred start taken when init saw the loading overlay.
        if (introStart == -1L) introStart = System.currentTimeMillis()
        val elapsed = System.currentTimeMillis() - introStart

        // 背景: 停留1500ms后 easeOutQuad淡入3500ms
        iaBgAlpha = easeOutQuad(introP(elapsed, IA_BLACK_HOLD, IA_BG_DUR))

        // 胶囊: easeOutCubic, 延后+150ms
        val capP = easeOutCubic(introP(elapsed, IA_CAP_START, IA_CAP_DUR))
        iaCapAlpha = capP
        // The capsule rises as its progress eases. At cubic progress 0.875 the offset is 1.875,
        // and render truncates it to 1.
        iaCenterYOff = (1f - capP) * 15f

        // 图标: easeOutQuad 交错
        for (i in 0 until 4) {
            // Icon i starts at 2150 + i × 100; icon 3, for example, starts at 2450 and is fully
            // opaque at 2600.
            iaIconAlpha[i] = easeOutQuad(introP(elapsed, IA_ICONS_START + i * IA_ICON_STAGGER, IA_ICON_DUR))
        }
        iaCenterBlocked = elapsed < IA_CENTER_READY

        // 边按钮: easeOutCubic
        val sideP = easeOutCubic(introP(elapsed, IA_SIDE_START, IA_SIDE_DUR))
        iaSideAlpha = sideP
        iaLeftXOff = (1f - sideP) * (-30f)
        iaRightXOff = (1f - sideP) * 30f
        // Side buttons stay unresponsive until the slide completes at 3030. Meanwhile render pins
        // both expand targets to 0.
        iaSideBlocked = sideP < 1f

        // At 5000 every value snaps to its final state. introDone then makes later calls return
        // before reading the clock.
        if (elapsed >= IA_TOTAL) {
            introDone = true
            iaBgAlpha = 1f; iaCapAlpha = 1f; iaCenterYOff = 0f
            iaIconAlpha.fill(1f); iaCenterBlocked = false
            iaSideAlpha = 1f; iaLeftXOff = 0f; iaRightXOff = 0f; iaSideBlocked = false
        }
    }

    // ================================================================
    // 初始化
    // ================================================================
    override fun init() {
        // enforce and ModConfig.load run before anything below reads ModConfig.INSTANCE.
        super.init()
        BRGSModPackMixin.enforce()
        ModConfig.load()

        val mc = minecraft ?: return
        val gs = mc.window.guiScale

        // 按窗口像素高度计算按钮尺寸
        val scnH = mc.window.height
        // Button size comes from the physical window height. For 1080 px: √1080 ≈ 32.86, × 1.15 ≈
        // 37.8, which is inside 24..40. At GUI scale 2 that gives 18.9 → 18 units, then a clamp to
        // 12..20.
        val target = (sqrt(scnH.toDouble()) * 1.15).coerceIn(24.0, 40.0)
        btnSize = (target / gs).toInt().coerceIn(12, 20)

        // Every spacing scales by btnSize/45 and has a floor. For btnSize 18, r = 0.4, which gives
        // gap 6, padX 12, padY 4, sidePad 4, sideOffset 16 and iconSize 10.
        val r = btnSize / 45f  // 比例系数
        gap = (15 * r).toInt().coerceAtLeast(3)
        padX = (30 * r).toInt().coerceAtLeast(5)
        padY = (10 * r).toInt().coerceAtLeast(2)
        sidePad = (10 * r).toInt().coerceAtLeast(2)
        sideOffset = (40 * r).toInt().coerceAtLeast(6)
        iconSize = (btnSize * 0.6f).toInt().coerceAtLeast(8)  // 图标=按钮60%

        // 初始化玻璃渲染
        glassReady = LiquidGlassRenderer.ensureInitialized()

        // buildButtons must come before computeLayout, because the layout reads centerBtns.size.
        // Both rerun on every init call, including the re-init the game performs on window resize.
        buildButtons()
        computeLayout()
        
        // --- 首次启动时自动调低音乐音量（仅执行一次） ---
        val cfg = ModConfig.INSTANCE
        // One-time music volume change to 30%. It is saved in the game options and flagged in
        // ModConfig, so later opens keep the player's setting. It is skipped entirely when
        // ModConfig.INSTANCE is null.
        if (cfg != null && !cfg.musicVolumeInitialized) {
            mc.options.getSoundSourceOptionInstance(SoundSource.MUSIC).set(0.3)
            mc.options.save()  // 确保写入 options.txt
            cfg.musicVolumeInitialized = true
            ModConfig.save()
            println("[BRGS UI] 首次加载，已将音乐音量设置为 30%")
        }
        // 初始化视频资源（静态背景模式下释放）
        val themeId = ModConfig.INSTANCE?.currentThemeId ?: "winter"
        // The theme falls back to "winter" when config is missing, the same default isBtnLocked
        // uses.
        if (Config.SHOW_STATIC_BACKGROUND.get()) {
            MenuVideoManager.release()   // 静态背景模式：释放视频
        } else {
            MenuVideoManager.setTheme(themeId)
        }
        
        // 入场动画
        val overlayActive = minecraft?.overlay != null
        // With a loading overlay up, the clock is deferred to the first updateIntro call and
        // starts at elapsed 0, so the full black hold still plays.
        if (overlayActive) {
            // 加载中：首帧渲染时才开始计时
            firstOpen = false
            introStart = -1L
        } else {
            // 首次打开保留黑屏停留，否则从 IA_BLACK_HOLD 起步（直接渐显内容）
            val ts = if (firstOpen) { firstOpen = false; 0L } else IA_BLACK_HOLD
            // The first open starts at elapsed 0, giving 1500 ms of black. Later opens are
            // backdated by 1500, so the content fade begins at once.
            introStart = System.currentTimeMillis() - ts
        }
        // These resets make the first frame start from the hidden state instead of whatever the
        // previous run left behind.
        introDone = false
        iaBgAlpha = 0f; iaCapAlpha = 0f; iaCenterYOff = 15f
        iaIconAlpha.fill(0f); iaCenterBlocked = true
        iaSideAlpha = 0f; iaLeftXOff = -30f; iaRightXOff = 30f; iaSideBlocked = true
    }


    // ================================================================
    // 构建按钮
    // ================================================================
    private fun buildButtons() {
        val mc = minecraft ?: return
        // List order fixes slots 0..3 of the c* arrays. The last entry stops the game through
        // TransitionManager.startTask instead of opening a screen.
        centerBtns = listOf(
            BtnDef("single", "bossreng_ui_mod.tooltip.single", true) { TransitionManager.startScreen(SelectWorldScreen(this), true) },
            BtnDef("multiplayer", "bossreng_ui_mod.tooltip.multiplayer", true) { TransitionManager.startScreen(JoinMultiplayerScreen(this), true) },
            BtnDef("settings", "bossreng_ui_mod.tooltip.settings", true) { TransitionManager.startScreen(OptionsScreen(this, mc.options), true) },
            BtnDef("quit", "bossreng_ui_mod.tooltip.quit", true) { TransitionManager.startTask { mc.stop() } }
        )

        // 左侧：锚点「更多」+ 扩展（语言/模组/三方模组/游戏介绍）
        leftAnchor = BtnDef("more", "bossreng_ui_mod.tooltip.more", false) {}
        // The constructor with exactly three parameters is found reflectively, and the private
        // languageManager field is read. Any exception falls back to OptionsScreen.
        leftExtra.clear(); leftExtra.add(BtnDef("language", "bossreng_ui_mod.tooltip.language", true) { try { val cls=Class.forName("net.minecraft.client.gui.screens.options.LanguageSelectScreen"); val lmField = Minecraft::class.java.getDeclaredField("languageManager"); lmField.isAccessible=true; val ctor=cls.constructors.first{it.parameterCount==3}; val o=ctor.newInstance(this,mc.options,lmField.get(mc)); TransitionManager.startScreen(o as Screen,true) } catch(e:Exception){TransitionManager.startScreen(OptionsScreen(this,mc.options),true)} })
        leftExtra.add(BtnDef("mods", "bossreng_ui_mod.tooltip.mods", true) { TransitionManager.startScreen(ModListScreen(this), true) })
        // 三方包应用（Create/Quark任一存在时显示）
        val hasCreate = ModList.get().isLoaded("create")
        val hasQuark = ModList.get().isLoaded("quark")
        // The sub-layer entry exists only when at least one of the two optional mods is loaded. It
        // switches layers instead of opening a screen.
        if (hasCreate || hasQuark) {
            leftExtra.add(BtnDef("another_mods", "bossreng_ui_mod.tooltip.more_mods", false) { switchToModsLayer() })
        }
        // 游戏介绍（用TransitionManager跳屏）
        leftExtra.add(BtnDef("sys_about", "bossreng_ui_mod.tooltip.sys_about", true) {
            // 打开 Minecraft 系统游戏介绍界面
            try {
                // 方法一：通过反射获取 CreditsAndAttributionScreen
                val cls = Class.forName("net.minecraft.client.gui.screens.CreditsAndAttributionScreen")
                // Looks up a constructor taking one Screen. If the class or constructor is
                // missing, the catch opens ModListScreen instead.
                val ctor = cls.getConstructor(Screen::class.java)
                val o = ctor.newInstance(this)
                TransitionManager.startScreen(o as Screen, true)
            } catch (e: Exception) {
                // 方法二：打开模组列表
                TransitionManager.startScreen(ModListScreen(this), true)
            }
        })
        // Mods子层
        modsAnchor = BtnDef("another_mods", "bossreng_ui_mod.tooltip.more_mods", false) {}
        // Rebuilt on every init, with an entry per loaded optional mod followed by back, so it
        // holds at most three entries.
        modsExtra.clear()
        if (hasQuark) modsExtra.add(BtnDef("quark", "bossreng_ui_mod.tooltip.quark", true) { openModConfig("quark") })
        if (hasCreate) modsExtra.add(BtnDef("create", "bossreng_ui_mod.tooltip.create", true) { openModConfig("create") })
        modsExtra.add(BtnDef("back", "bossreng_ui_mod.tooltip.back", false) { hideModsLayer() })

        // 右侧：锚点「更多」+ 主层（主题/切歌/Discord/关于Mod）
        rightAnchor = BtnDef("more", "bossreng_ui_mod.tooltip.more", false) {}
        // List order fixes slots 1..4. Right extras are laid out leftwards from the anchor, so the
        // first entry sits next to it.
        rightMain.clear()
        rightMain.add(BtnDef("theme", "bossreng_ui_mod.tooltip.theme", false) { switchToThemeLayer() })
        rightMain.add(BtnDef("next_track", "bossreng_ui_mod.tooltip.next_track", false) { nextTrack() })
        // Opens the URI through the platform handler. Exceptions are swallowed, so a failure
        // leaves the click with no visible effect.
        rightMain.add(BtnDef("discord", "bossreng_ui_mod.tooltip.discord", false) {
            try { Util.getPlatform().openUri(URI("https://invite.example/")) } catch (_: Exception) { }
        })
        rightMain.add(BtnDef("mod_about", "bossreng_ui_mod.tooltip.mod_about", false) { TransitionManager.startScreen(BRGSAboutScreen(this), true) })
        // 主题子层（锚点=theme，扩展4季节可切换）
        themeAnchor = BtnDef("theme", "bossreng_ui_mod.tooltip.theme", false) {}
        // Four seasons, each calling switchTheme, then back. The season equal to the current theme
        // is locked by isBtnLocked.
        themeExtra.clear()
        themeExtra.add(BtnDef("spring", "bossreng_ui_mod.tooltip.spring", false) { switchTheme("spring") })
        themeExtra.add(BtnDef("summer", "bossreng_ui_mod.tooltip.summer", false) { switchTheme("summer") })
        themeExtra.add(BtnDef("autumn", "bossreng_ui_mod.tooltip.autumn", false) { switchTheme("autumn") })
        themeExtra.add(BtnDef("winter", "bossreng_ui_mod.tooltip.winter", false) { switchTheme("winter") })
       themeExtra.add(BtnDef("back", "bossreng_ui_mod.tooltip.back", false) { hideThemeLayer() })
    }

    // ================================================================
    // 布局
    // ================================================================
    private fun computeLayout() {
        // Example: width 480, btnSize 18 and gap 6 give cW = 72 + 18 = 90 and cX0 = 195. cY
        // centers the row vertically.
        val cW = centerBtns.size * btnSize + (centerBtns.size - 1) * gap
        cX0 = (width - cW) / 2; cY = height / 2 - btnSize / 2
        // Both anchors share one top Y. lX is sideOffset from the left edge, and rX puts the right
        // anchor's right edge sideOffset from the right edge.
        lX = sideOffset; lY = height - sideOffset - sidePad - btnSize  // 包含底部padding
        rX = width - sideOffset - btnSize; rY = lY
    }

    private fun centerCapBounds(yOff: Int): IntArray {
        val cW = centerBtns.size * btnSize + (centerBtns.size - 1) * gap
        // Returns [left, top, right, bottom], padded by padX/padY around the row and shifted down
        // by the intro offset.
        return intArrayOf(cX0 - padX, cY - padY + yOff, cX0 + cW + padX, cY + btnSize + padY + yOff)
    }

    private fun leftCapBounds(xOff: Int): IntArray {
        val activeExtra = if (showMods) modsExtra else leftExtra
        // The width interpolates between anchor-only and anchor plus every extra of the active
        // layer. With btnSize 18, sidePad 4 and four extras it runs 26 → 122, and is 74 at
        // leftExpand 0.5.
        val collW = btnSize + 2 * sidePad
        val fullW = (1 + activeExtra.size) * btnSize + activeExtra.size * gap + 2 * sidePad
        val curW = lerp(collW.toFloat(), fullW.toFloat(), leftExpand).toInt()
        val x = lX + xOff
        return intArrayOf(x - sidePad, lY - sidePad, x - sidePad + curW, lY + btnSize + sidePad)
    }

    private fun rightCapBounds(xOff: Int): IntArray {
        val activeExtra = if (showTheme) themeExtra else rightMain
        val collW = btnSize + 2 * sidePad
        // The right capsule adds three sidePads instead of two. It grows leftwards from a fixed
        // right edge at the anchor's right side plus sidePad.
        val fullW = (1 + activeExtra.size) * btnSize + activeExtra.size * gap + 3 * sidePad
        val curW = lerp(collW.toFloat(), fullW.toFloat(), rightExpand).toInt()
        // 从rX.右锚点向左扩展，curW宽同时加sidePad右边距
        val rX2 = rX + xOff + btnSize + sidePad  // 右锚点最右 + 右边距
        return intArrayOf(rX2 - curW, rY - sidePad, rX2, rY + btnSize + sidePad)
    }

    // ================================================================
    // 不绘制默认背景，背景由 renderBg 处理
    // ================================================================
    override fun renderBackground(g: GuiGraphics, mx: Int, my: Int, pt: Float) {
    }

    // ================================================================
    // 主渲染
    // ================================================================
    override fun render(g: GuiGraphics, mx: Int, my: Int, pt: Float) {
        // The tooltip key resets each frame, so the tooltip vanishes when nothing is hovered.
        // BRGSModPackMixin.ping runs once per frame.
        hovTip = ""; hovTipX = 0; hovTipY = 0
        BRGSModPackMixin.ping()

        // 展开/收缩插值
        leftExpand += (leftTarget - leftExpand) * 0.15f
        rightExpand += (rightTarget - rightExpand) * 0.15f

        // The intro advances before the hover test, so the blocked flags reflect this frame's
        // time.
        updateIntro()

        // 侧按钮未入场完成时禁用交互
        if (!iaSideBlocked) {
            updateHover(mx, my)
        } else {
            // Forcing both targets to 0 keeps the capsules collapsed during the intro even when
            // the pointer is over them.
            leftTarget = 0f; rightTarget = 0f  // 入场动画期间锁定展开状态
        }

        // 视差背景（最底层）
        renderBg(g, mx, my)

        // 胶囊背景（模糊层）
        // 必须 flush → 让背景在缓冲区提交到FBO → 捕获快照 → 再画胶囊
        g.flush()

        val mc = Minecraft.getInstance()
        // Physical pixel size and GUI scale. The glass renderer receives them alongside the
        // GUI-unit width/height.
        val sw = mc.window.width; val sh = mc.window.height
        val gs = mc.window.guiScale

        // 胶囊位置（含入场偏移）
        val cyOff = iaCenterYOff.toInt()
        val lxOff = iaLeftXOff.toInt()
        val rxOff = iaRightXOff.toInt()

        // Bounds are computed once per frame with the intro offsets and shared by the capsule
        // drawing.
        val cbs = centerCapBounds(cyOff)
        val lbs = leftCapBounds(lxOff)
        val rbs = rightCapBounds(rxOff)

        // The snapshot must follow the flush above so it contains the finished background. All
        // three capsules are then drawn from that one capture.
        if (glassReady) {
            LiquidGlassRenderer.captureScene(sw, sh)
            LiquidGlassRenderer.renderCapsule(cbs, width, height, sw, sh, gs, GlassStyle.SUBMENU_BUTTON)
            LiquidGlassRenderer.renderCapsule(lbs, width, height, sw, sh, gs, GlassStyle.SUBMENU_BUTTON)
            LiquidGlassRenderer.renderCapsule(rbs, width, height, sw, sh, gs, GlassStyle.SUBMENU_BUTTON)
        } else {
            // glass未就绪时用半透明填充代替
            renderFallback(g, cbs); renderFallback(g, lbs); renderFallback(g, rbs)
        }

        // 图标
        g.setColor(1f, 1f, 1f, 1f)
        // Icons come after the capsules so they draw on top of the glass.
        renderCenterButtons(g, mx, my, cyOff)
        renderLeftButtons(g, mx, my, lxOff)
        renderRightButtons(g, mx, my, rxOff)

        // 悬停提示
        renderHoveredTip(g)

        // 入场黑屏覆盖
        if (!introDone) {
            // The intro black covers everything except the theme fade and the transition layer.
            // Its alpha is 1 − background alpha: iaBgAlpha 0.75 gives 0.25, which is a = 63.
            // Anything below 0.005 is skipped.
            val blackA = (1f - iaBgAlpha).coerceIn(0f, 1f)
            if (blackA > 0.005f) {
                val a = (blackA * 255).toInt()
                // (a shl 24) is pure black with alpha a in ARGB.
                g.fillGradient(0, 0, width, height, (a shl 24), (a shl 24))
            }
        }

        // 主题切换中转黑 → 全黑时切换主题，随后由入场动画渐显
        if (themeFadeStart >= 0) {
            // easeInQuad over 600 ms: at 300 ms, raw 0.5 eases to 0.25, giving alpha 63. At 600 ms
            // the alpha is 255.
            val elapsed = System.currentTimeMillis() - themeFadeStart
            val rawT = (elapsed.toFloat() / THEME_FADE_MS).coerceIn(0f, 1f)
            val eased = rawT * rawT   // easeInQuad
            val a = (eased * 255).toInt().coerceIn(0, 255)
            g.fillGradient(0, 0, width, height, (a shl 24), (a shl 24))
            // At full black the theme is applied. doApplyTheme restarts the intro at elapsed 1500,
            // where the intro overlay is still fully black, so there is no flash before the
            // fade-in.
            if (rawT >= 1f) {
                doApplyTheme(themeFadeTarget!!)
                themeFadeTarget = null; themeFadeStart = -1L
            }
        }

        // 转场叠加（最顶层）
        TransitionManager.render(g)
    }

    private fun updateHover(mx: Int, my: Int) {
        // 左侧hover
        val lb = leftCapBounds(0)
        // Uses bounds at zero offset; this only runs once the side slide has finished and the
        // offsets are 0.
        val lHov = mx in lb[0]..lb[2] && my in lb[1]..lb[3]
        leftTarget = if (lHov) 1f else 0f
        // Only while a sub-layer is shown does this feed its timeout in tick.
        if (showMods) modsMouseIn = lHov

        // 右侧hover(检测右侧胶囊区域: 胶囊从右锚点向左延伸curW宽)
        val rb = rightCapBounds(0)
        val rHov = mx in rb[0]..rb[2] && my in rb[1]..rb[3]
        rightTarget = if (rHov) 1f else 0f
        if (showTheme) themeMouseIn = rHov
    }

    // ================================================================
    // 背景
    // ================================================================
    private fun renderBg(g: GuiGraphics, mx: Int, my: Int) {
        // Parallax moves the background opposite to the pointer by 1/50 of its distance from
        // center. A pointer 100 units left of center shifts it 2 units right. The 30-unit oversize
        // margin keeps edges hidden for shifts up to 30.
        val transX = (width / 2.0 - mx) / 50.0
        val transY = (height / 2.0 - my) / 50.0
        val margin = 30

        val mc = Minecraft.getInstance()
        val sw = mc.window.width; val sh = mc.window.height
        // 静态背景模式下跳过视频
        if (!Config.SHOW_STATIC_BACKGROUND.get() && MenuVideoManager.tickAndRender(sw, sh, width, height, transX, transY, margin)) return
        val bg = UIState.getSafeBackground()
        if (bg != null) {
            g.pose().pushPose()
            g.pose().translate(transX, transY, 0.0)
            val drawW = width + margin * 2; val drawH = height + margin * 2
            g.setColor(1f, 1f, 1f, 1f)
            // Stretches the whole texture across the oversized rectangle, which starts at −margin.
            g.blit(bg, -margin, -margin, 0f, 0f, drawW, drawH, drawW, drawH)
            g.setColor(1f, 1f, 1f, 1f)
            g.pose().popPose()
        } else {
            g.fillGradient(0, 0, width, height, 0xFF0D0D0D.toInt(), 0xFF0D0D0D.toInt())
        }
    }

    private fun renderFallback(g: GuiGraphics, b: IntArray) {
        // The fallback is a translucent dark gradient plus a one-unit lighter line along the top.
        g.fillGradient(b[0], b[1], b[2], b[3], 0x55000000, 0x45000000)
        g.fillGradient(b[0], b[1], b[2], b[1] + 1, 0x88FFFFFF.toInt(), 0x88FFFFFF.toInt())
    }

    /** 区域黑色覆盖遮罩 */
    private fun drawBlackOverlay(g: GuiGraphics, b: IntArray, alpha: Float) {
        if (alpha < 0.005f) return
        val a = (alpha.coerceIn(0f, 1f) * 255).toInt()
        val col = (a shl 24)
        g.fillGradient(b[0], b[1], b[2], b[3], col, col)
    }

    // ================================================================
    // 中间按钮
    // ================================================================
    private fun renderCenterButtons(g: GuiGraphics, mx: Int, my: Int, yOff: Int) {
        val by = cY + yOff
        for ((i, btn) in centerBtns.withIndex()) {
            // tickPress runs before the inactivity test, so a finished press fires its action and
            // hands over to recovery in the same frame.
            tickPress(cPressT, cRecoverT, cIsJump, cPending, i)
            val bx = cX0 + i * (btnSize + gap)
            val cx = bx + btnSize / 2; val cy = by + btnSize / 2
            // 当正在按下/弹回/未入场完成时，禁用悬停判定
            val inactive = iaCenterBlocked || isInactive(cPressT, cRecoverT, i)
            val hov = !inactive && mx in bx..(bx+btnSize) && my in by..(by+btnSize)
            if (hov && btn.tip.isNotEmpty()) { hovTip = btn.tip; hovTipX = cx; hovTipY = by }
            // 图标本体受入场淡入 + 按下/复位缩放下沉
            val baseAlpha = iaIconAlpha[i]
            // Hovered icons use the full intro alpha; idle ones use 70% of it.
            renderAnimatedIcon(g, cx.toFloat(), cy.toFloat(), hov, inactive, cScale, cYOff, cPressT, cRecoverT, i, btn.icon, baseAlpha, baseAlpha * 0.7f)
        }
    }

    // ================================================================
    // 左侧按钮（锚点 + 展开扩展，从左向右滑入）
    // ================================================================
    private fun renderLeftButtons(g: GuiGraphics, mx: Int, my: Int, xOff: Int) {
        // Anchor X, including the intro slide offset.
        val lxR = lX + xOff
        val lb = leftCapBounds(xOff)

        // 分层数据(Mods层/普通层)
        val activeAnchor = if (showMods) modsAnchor else leftAnchor
        val activeExtra = if (showMods) modsExtra else leftExtra
        val scArr = if (showMods) mScale else lScale
        val yOffArr = if (showMods) mYOff else lYOff
        val pressArr = if (showMods) mPressT else lPressT
        val recoverArr = if (showMods) mRecoverT else lRecoverT
        val isJumpArr = if (showMods) mIsJump else lIsJump
        val pendingArr = if (showMods) mPending else lPending

        // 锚点
        val ancHov = !iaSideBlocked && mx in lxR..(lxR+btnSize) && my in lY..(lY+btnSize)
        if (ancHov && activeAnchor.tip.isNotEmpty()) { hovTip = activeAnchor.tip; hovTipX = lxR+btnSize/2; hovTipY = lY }
        scArr[0] = scArr[0] + ((if (ancHov) 1.1f else 1f) - scArr[0]) * 0.2f
        g.pose().pushPose()
        g.pose().translate((lxR + btnSize / 2).toDouble(), (lY + btnSize / 2).toDouble(), 0.0)
        g.pose().scale(scArr[0], scArr[0], 1f)
        renderIcon(g, 0, 0, iconSize, activeAnchor.icon, iaSideAlpha * (if (ancHov) 1f else 0.7f))
        g.pose().popPose()

        // 扩展按钮（从左到右, leftExpand+iaSideAlpha同时控制）
        for ((i, btn) in activeExtra.withIndex()) {
            val si = i + 1
            // Staggered reveal: extra i becomes visible once leftExpand passes i × 0.08 and is
            // fully opaque 0.25 later. At leftExpand 0.3, i=0 gives 1, i=2 gives 0.56 and i=3
            // gives 0.24.
            val alpha = ((leftExpand - i * 0.08f) * 4f).coerceIn(0f, 1f) * iaSideAlpha

            // 图标为 "divider" 时画分隔线
            if (btn.icon == "divider") {
                if (alpha > 0.02f) {
                    val lineX = lxR + (i+1) * (btnSize + gap) + btnSize / 2
                    val margin = btnSize / 4
                    val yTop = lY + margin; val yBot = lY + btnSize - margin
                    val darkCol = ((alpha * 55).toInt().coerceIn(0,255) shl 24) or 0x000000
                    g.fill(lineX, yTop, lineX + 1, yBot, darkCol)
                    val lightCol = ((alpha * 28).toInt().coerceIn(0,255) shl 24) or 0xFFFFFF
                    g.fill(lineX + 1, yTop, lineX + 2, yBot, lightCol)
                }
                continue
            }

            // tickPress runs before the alpha skip, so a pending action still fires if the capsule
            // collapses mid-press.
            tickPress(pressArr, recoverArr, isJumpArr, pendingArr, si)
            if (alpha < 0.02f) continue
            val bx = lxR + (i+1) * (btnSize + gap)
            val bx2 = bx + btnSize
            // Skips icons whose right edge extends past the current capsule edge plus sidePad, so
            // icons appear only inside the growing capsule.
            if (bx2 > lb[2] + sidePad) continue

            val inactive = iaSideBlocked || isInactive(pressArr, recoverArr, si)
            // The 0.3 alpha threshold matches the one mouseClicked uses.
            val hov = !inactive && alpha > 0.3f && mx in bx..bx2 && my in lY..(lY+btnSize)
            if (hov && btn.tip.isNotEmpty()) { hovTip = btn.tip; hovTipX = bx+btnSize/2; hovTipY = lY }
            renderAnimatedIcon(g, (bx+btnSize/2).toFloat(), (lY+btnSize/2).toFloat(), hov, inactive, scArr, yOffArr, pressArr, recoverArr, si, btn.icon, alpha, alpha * 0.7f)
        }
    }

    // ================================================================
    // 右侧按钮（锚点「更多」+ 向左展开扩展：theme/next_track/discord/mod_about）
    // 主题子层：点击季节按钮经中转黑切换主题
    // ================================================================
    private fun renderRightButtons(g: GuiGraphics, mx: Int, my: Int, xOff: Int) {
        val rxR = rX + xOff  // 右锚点X

        val activeAnchor = if (showTheme) themeAnchor else rightAnchor
        val activeExtra = if (showTheme) themeExtra else rightMain
        val scArr = if (showTheme) tScale else rScale
        val yOffArr = if (showTheme) tYOff else rYOff
        val pressArr = if (showTheme) tPressT else rPressT
        val recoverArr = if (showTheme) tRecoverT else rRecoverT
        val isJumpArr = if (showTheme) tIsJump else rIsJump
        val pendingArr = if (showTheme) tPending else rPending

        val rb = rightCapBounds(xOff)

        // 锚点
        val ancHov = !iaSideBlocked && mx in rxR..(rxR + btnSize) && my in rY..(rY + btnSize)
        if (ancHov && activeAnchor.tip.isNotEmpty()) { hovTip = activeAnchor.tip; hovTipX = rxR+btnSize/2; hovTipY = rY }
        scArr[0] = scArr[0] + ((if (ancHov) 1.1f else 1f) - scArr[0]) * 0.2f
        g.pose().pushPose()
        g.pose().translate((rxR + btnSize / 2).toDouble(), (rY + btnSize / 2).toDouble(), 0.0)
        g.pose().scale(scArr[0], scArr[0], 1f)
        renderIcon(g, 0, 0, iconSize, activeAnchor.icon, iaSideAlpha * (if (ancHov) 1f else 0.7f))
        g.pose().popPose()

        // 扩展按钮（从右到左, rightExpand+iaSideAlpha同时控制）
        for ((i, btn) in activeExtra.withIndex()) {
            val si = i + 1
            tickPress(pressArr, recoverArr, isJumpArr, pendingArr, si)
            val alpha = ((rightExpand - i * 0.08f) * 4f).coerceIn(0f, 1f) * iaSideAlpha
            if (alpha < 0.02f) continue

            // Slot i sits (i + 1) steps of btnSize + gap to the left of the anchor.
            val bx = rxR - (i + 1) * (btnSize + gap)
            // Skips icons left of the capsule's current left edge minus sidePad.
            if (bx < rb[0] - sidePad) continue

            // 当前主题按钮锁定并变暗
            val locked = showTheme && isBtnLocked(btn)
            val inactive = iaSideBlocked || isInactive(pressArr, recoverArr, si) || locked
            val hov = !inactive && alpha > 0.3f && mx in bx..(bx + btnSize) && my in rY..(rY + btnSize)
            if (hov && btn.tip.isNotEmpty()) { hovTip = btn.tip; hovTipX = bx+btnSize/2; hovTipY = rY }
            val hovAlpha = if (locked) alpha * 0.42f else alpha
            val idleAlpha = if (locked) alpha * 0.42f else alpha * 0.7f
            renderAnimatedIcon(g, (bx+btnSize/2).toFloat(), (rY+btnSize/2).toFloat(), hov, inactive, scArr, yOffArr, pressArr, recoverArr, si, btn.icon, hovAlpha, idleAlpha)
        }
    }

    // ================================================================
    // 图标动画（按下缩放下沉 / 弹回 + 浮动）
    // ================================================================
    private fun renderAnimatedIcon(
        g: GuiGraphics, cx: Float, cy: Float, hov: Boolean, inactive: Boolean,
        scArr: FloatArray, yOffArr: FloatArray,
        pressArr: LongArray, recoverArr: LongArray, idx: Int,
        icon: String, hovAlpha: Float, idleAlpha: Float
    ) {
        val (pScale, pYOff) = computePressAnim(pressArr[idx], recoverArr[idx])
        val targetScale = if (hov) 1.1f else 1.0f
        scArr[idx] += (targetScale - scArr[idx]) * 0.2f
        val targetYOff = if (hov) -3f else 0f
        yOffArr[idx] += (targetYOff - yOffArr[idx]) * 0.18f
        // While a slot is inactive, the press offset replaces the hover float and the press scale
        // multiplies the eased scale. A clicked button therefore sinks and shrinks instead of
        // floating.
        val finalYOff = if (inactive) pYOff else yOffArr[idx]
        val finalScale = if (inactive) scArr[idx] * pScale else scArr[idx]
        val alpha = if (hov) hovAlpha else idleAlpha

        g.pose().pushPose()
        g.pose().translate(cx.toDouble(), (cy + finalYOff).toDouble(), 0.0)
        g.pose().scale(finalScale, finalScale, 1f)
        renderIcon(g, 0, 0, iconSize, icon, alpha)
        g.pose().popPose()
    }

    // ================================================================
    // 标题 + 悬停提示
    // ================================================================
    private fun renderTitle(g: GuiGraphics) {
        val titleScale = (btnSize / 6.5f).coerceIn(1.5f, 2.6f)
        val spacing = (btnSize * 0.6f).toInt().coerceAtLeast(5)
        val cb = centerCapBounds(iaCenterYOff.toInt())
        val titleY = cb[1] - spacing - (font.lineHeight * titleScale).toInt()
        val text = "BRGS CREATE"
        val halfW = font.width(text) / 2
        val ta = iaCapAlpha

        g.pose().pushPose()
        g.pose().translate(width / 2.0, titleY.toDouble(), 0.0)
        g.pose().scale(titleScale, titleScale, 1f)
        g.drawString(font, text, -halfW, 4, applyAlpha(0x30000000, ta), false)
        g.drawString(font, text, -halfW, 3, applyAlpha(0x45000000, ta), false)
        g.drawString(font, text, -halfW, 2, applyAlpha(0x38000000, ta), false)
        g.drawString(font, text, -halfW - 1, 0, applyAlpha(0x18FFFFFF, ta), false)
        g.drawString(font, text, -halfW + 1, 0, applyAlpha(0x18FFFFFF, ta), false)
        g.drawString(font, text, -halfW, -1, applyAlpha(0x18FFFFFF, ta), false)
        g.drawString(font, text, -halfW, 0, applyAlpha(0xFFFFFFFF.toInt(), ta), false)
        g.pose().popPose()
    }

    private fun applyAlpha(argb: Int, alpha: Float): Int {
        val origA = argb ushr 24 and 0xFF
        val newA = (origA * alpha.coerceIn(0f, 1f)).toInt()
        return (argb and 0x00FFFFFF) or (newA shl 24)
    }

    private fun renderHoveredTip(g: GuiGraphics) {
        // The key is resolved through I18nHelper each frame it is shown.
        if (hovTip.isEmpty()) return
        val text = I18nHelper.get(hovTip)
        val tw = font.width(text)
        val th = font.lineHeight

        // 小按钮缩小tooltip字号和padding
        val tipScale = (btnSize / 16f).coerceIn(0.75f, 1.0f)
        val sw = (tw * tipScale).toInt()
        val sh = (th * tipScale).toInt()
        val pad = (btnSize / 4).coerceAtLeast(3)
        val bw = sw + pad * 2; val bh = sh + pad * 2
        // The box is centered above the button with a btnSize/3 gap, then clamped to the screen.
        val bx = hovTipX - bw / 2; val by = hovTipY - bh - btnSize / 3
        val clampedX = bx.coerceIn(0, width - bw); val clampedY = by.coerceIn(0, height - bh)

        g.fill(clampedX, clampedY, clampedX + bw, clampedY + bh, 0xCC181818.toInt())

        // 用pose缩放后绘制
        g.pose().pushPose()
        g.pose().translate(clampedX + pad + (sw - tw * tipScale) / 2 + 0.5, clampedY + pad + 0.5, 0.0)
        g.pose().scale(tipScale, tipScale, 1f)
        // Three offset dark copies form a soft shadow beneath the light main text.
        g.drawString(font, text, 0, 1, 0x44000000, false)
        g.drawString(font, text, 1, 1, 0x22000000, false)
        g.drawString(font, text, 0, 2, 0x33000000, false)
        g.drawString(font, text, 0, 0, 0xFFE8E8E8.toInt(), false)
        g.pose().popPose()
    }

    // ================================================================
    // 几何图标
    // ================================================================
    private fun renderIcon(g: GuiGraphics, cx: Int, cy: Int, size: Int, icon: String, alpha: Float) {
        // Names in EXISTING_ICONS use the geometric renderer. Other names draw a glyph from
        // ICON_TEXT, or "?" if the name is unknown.
        val a = alpha.coerceIn(0f, 1f)
        // 有几何图标的 → 带阴影的渐变线Quad渲染器
        if (icon in EXISTING_ICONS) {
            g.flush()  // 提交文字，防止被打断的BufferBuilder
            // The pose's current matrix carries the caller's translate and scale into the custom
            // renderer.
            BRGSIconRenderer.renderWithShadow(g.pose().last().pose(), width, height, cx.toFloat(), cy.toFloat(), size.toFloat(), icon, a)
        } else {
            // 其余 → 文字图标
            val ch = ICON_TEXT[icon] ?: "?"
            val tw = font.width(ch)
            val col = ((a * 255).toInt().coerceIn(0, 255) shl 24) or 0xFFFFFF
            g.drawString(font, ch, cx - tw / 2, cy - font.lineHeight / 2 + 1, col, false)
        }
    }

    // ================================================================
    // Tick
    // ================================================================
    override fun tick() {
        super.tick()
        // Sub-layers close after 100 consecutive ticks with the pointer outside their capsule,
        // which is 5 s at 20 ticks per second. Moving back inside refills the countdown.
        if (showTheme) {
            if (themeMouseIn) themeTicksLeft = 100
            else { themeTicksLeft--; if (themeTicksLeft <= 0) hideThemeLayer() }
        }
        if (showMods) {
            if (modsMouseIn) modsTicksLeft = 100
            else { modsTicksLeft--; if (modsTicksLeft <= 0) hideModsLayer() }
        }
    }

    // ================================================================
    // 点击
    // ================================================================
    override fun mouseClicked(mx: Double, my: Double, button: Int): Boolean {
        // Only the primary button is handled here; other buttons go straight to the superclass.
        if (button != 0) return super.mouseClicked(mx, my, button)
        // 主题中转黑时禁止点击
        if (themeFadeStart >= 0) return true
        val x = mx.toInt(); val y = my.toInt()

        // 中间功能按钮（入场动画期间失效）
        if (!iaCenterBlocked) {
            for ((i, btn) in centerBtns.withIndex()) {
                val bx = cX0 + i * (btnSize + gap)
                // A center click needs the intro past 2600 ms and the slot idle. It returns
                // immediately so no other group sees the click.
                if (x in bx..(bx + btnSize) && y in cY..(cY + btnSize) && !isInactive(cPressT, cRecoverT, i)) {
                    triggerPress(cPressT, cRecoverT, cIsJump, cPending, i, btn.isJump, btn.action)
                    return true
                }
            }
        }

        // 侧按钮（入场动画期间失效）
        if (!iaSideBlocked) {
            // 左侧（锚点拦截）
            if (x in lX..(lX + btnSize) && y in lY..(lY + btnSize)) return true

            // Clicks on the left anchor were consumed just above with no action. Extras are
            // hit-tested against the active layer using render's reveal formula, without
            // iaSideAlpha, which is 1 once clicks are allowed.
            val activeLeftExtra = if (showMods) modsExtra else leftExtra
            val leftPressArr = if (showMods) mPressT else lPressT
            val leftRecoverArr = if (showMods) mRecoverT else lRecoverT
            val leftIsJumpArr = if (showMods) mIsJump else lIsJump
            val leftPendingArr = if (showMods) mPending else lPending

            for ((i, btn) in activeLeftExtra.withIndex()) {
                val si = i + 1
                if (btn.icon == "divider") continue
                if (isInactive(leftPressArr, leftRecoverArr, si)) continue
                val alpha = ((leftExpand - i * 0.08f) * 4f).coerceIn(0f, 1f)
                val bx = lX + (i + 1) * (btnSize + gap)
                if (alpha > 0.3f && x in bx..(bx + btnSize) && y in lY..(lY + btnSize)) {
                    triggerPress(leftPressArr, leftRecoverArr, leftIsJumpArr, leftPendingArr, si, btn.isJump, btn.action)
                    return true
                }
            }

            // 右侧锚点（拦截冒泡）
            if (x in rX..(rX + btnSize) && y in rY..(rY + btnSize)) {
                val activeAnchor = if (showTheme) themeAnchor else rightAnchor
                activeAnchor.action()
                return true
            }

            // 右侧扩展按钮：绑定rightMain数组，不硬编码icon判断
            val activeExtra = if (showTheme) themeExtra else rightMain
            val pressArr = if (showTheme) tPressT else rPressT
            val recoverArr = if (showTheme) tRecoverT else rRecoverT
            val isJumpArr = if (showTheme) tIsJump else rIsJump
            val pendingArr = if (showTheme) tPending else rPending

            for ((i, btn) in activeExtra.withIndex()) {
                val si = i + 1
                // Pressed or recovering slots are skipped, so the click can fall through to other
                // slots.
                if (isInactive(pressArr, recoverArr, si)) continue

                // 当前主题对应的按钮禁止点击
                if (showTheme && isBtnLocked(btn)) continue

                val alpha = ((rightExpand - i * 0.08f) * 4f).coerceIn(0f, 1f)
                // Mirrors render's leftward placement from rX.
                val bx = rX - (i + 1) * (btnSize + gap)
                if (alpha > 0.3f && x in bx..(bx + btnSize) && y in rY..(rY + btnSize)) {
                    triggerPress(pressArr, recoverArr, isJumpArr, pendingArr, si, btn.isJump, btn.action)
                    return true
                }
            }
        }

        // Clicks that hit no button reach the superclass.
        return super.mouseClicked(mx, my, button)
    }

    // ================================================================
    // 层切换
    // ================================================================
    private fun switchToModsLayer() { showMods = true; modsTicksLeft = 100; leftExpand = 0f; mScale.fill(1f) }
    /**
     * Each switch resets the expand value to 0, so the new layer grows from collapsed while the
     * target stays at 1 under the pointer. Scales of the layer being shown are reset.
     */
    private fun hideModsLayer() { showMods = false; modsTicksLeft = 0; leftExpand = 0f; lScale.fill(1f) }
    private fun switchToThemeLayer() { showTheme = true; themeTicksLeft = 100; rightExpand = 0f; tScale.fill(1f) }
    private fun hideThemeLayer() { showTheme = false; themeTicksLeft = 0; rightExpand = 0f; rScale.fill(1f) }

    // ================================================================
    // 死切换主题（中转黑 600ms）
    // ================================================================
    private fun switchTheme(id: String) {
        // A second season click during the fade is ignored.
        if (themeFadeStart >= 0) return   // 正在过渡中，防重复
        // 记录目标主题并开始渐黑，全黑时再切换；音乐同时淡出
        themeFadeTarget = id
        themeFadeStart = System.currentTimeMillis()
        // The theme layer closes at once. The menu music fades out in parallel with the screen.
        hideThemeLayer()
        UIState.customMenuMusic?.fadeOut()
    }

    // 中转黑顶峰时：执行实际资源切换，重拉入场黑 + 全量缓存重置
    private fun doApplyTheme(id: String) {
        // Runs while the screen is fully black, so the theme and video swap are never seen.
        ThemeManager.switchToTheme(id)
        MenuVideoManager.setTheme(id)  // 同步切视频资源
        // 入场动画：跳过IA_BLACK_HOLD(内容渐显直接开始)
        introStart = System.currentTimeMillis() - IA_BLACK_HOLD
        introDone = false
        iaBgAlpha = 0f; iaCapAlpha = 0f; iaCenterYOff = 15f
        iaIconAlpha.fill(0f); iaCenterBlocked = true
        iaSideAlpha = 0f; iaLeftXOff = -30f; iaRightXOff = 30f; iaSideBlocked = true
        // 侧按钮展开/收起动画重置
        leftExpand = 0f; rightExpand = 0f; leftTarget = 0f; rightTarget = 0f
        // The mods layer closes here; switchTheme has already closed the theme layer.
        showMods = false; modsTicksLeft = 0
        // 清按下/弹回/跳转缓存
        cPressT.fill(-1L);  cRecoverT.fill(-1L);  cPending.fill(null)
        lPressT.fill(-1L);  lRecoverT.fill(-1L);  lPending.fill(null)
        rPressT.fill(-1L);  rRecoverT.fill(-1L);  rPending.fill(null)
        tPressT.fill(-1L);  tRecoverT.fill(-1L);  tPending.fill(null)
        mPressT.fill(-1L);  mRecoverT.fill(-1L);  mPending.fill(null)
    }

    // ================================================================
    // 禁止叠加小部件
    // ================================================================
    override fun <T> addRenderableWidget(widget: T): T where T : GuiEventListener, T : Renderable, T : NarratableEntry = widget
    /**
     * These overrides return the widget without registering it, so anything added through them is
     * neither drawn nor sent events. All interaction goes through mouseClicked.
     */
    override fun <T : Renderable> addRenderableOnly(renderable: T): T = renderable
    override fun <T> addWidget(widget: T): T where T : GuiEventListener, T : NarratableEntry = widget

    // 与原版标题界面一样，Esc 不关闭主菜单
    override fun shouldCloseOnEsc() = false

    // ================================================================
    // 清理
    // ================================================================
    override fun removed() {
        super.removed()
        // Video resources are released on removal; init sets them up again when the screen
        // reopens.
        MenuVideoManager.release()
    }

    // ================================================================
    // 操作
    // ================================================================
    private fun nextTrack() { UIState.customMenuMusic?.fadeOut() }

    private fun openModConfig(modId: String) {
        // Opens a screen only when the mod is present and provides a config screen factory.
        // Otherwise the press animation plays and nothing else happens.
        ModList.get().getModContainerById(modId).ifPresent { mod ->
            mod.getCustomExtension(IConfigScreenFactory::class.java).ifPresent { factory ->
                TransitionManager.startScreen(factory.createScreen(mod, this), true)
            }
        }
    }

    // ================================================================
    // 动画辅助方法
    // ================================================================
    private fun isInactive(pressArr: LongArray, recoverArr: LongArray, idx: Int): Boolean =
        pressArr[idx] >= 0 || recoverArr[idx] >= 0

    private fun computePressAnim(pressT: Long, recoverT: Long): Pair<Float, Float> {
        val now = System.currentTimeMillis()
        return when {
            // Press phase: over 100 ms, scale drops linearly from 1 to 0.85 and the offset rises
            // from 0 to 1.5. At 50 ms the values are 0.925 and 0.75.
            pressT >= 0 -> { val t = ((now - pressT).toFloat() / PRESS_IN_MS).coerceIn(0f, 1f); (1f - 0.15f * t) to t * 1.5f }
            // Recovery eases back over 450 ms. At 225 ms the ease is 0.75, giving scale 0.9625 and
            // offset 0.375.
            recoverT >= 0 -> { val t = ((now - recoverT).toFloat() / RECOVER_MS).coerceIn(0f, 1f); val ease = 1f - (1f - t) * (1f - t); (0.85f + 0.15f * ease) to 1.5f * (1f - ease) }
            else -> 1f to 0f
        }
    }

    private fun tickPress(pressArr: LongArray, recoverArr: LongArray, isJumpArr: BooleanArray, pendingArr: Array<(() -> Unit)?>, idx: Int) {
        val now = System.currentTimeMillis()
        // 按下动画完成
        if (pressArr[idx] >= 0 && now - pressArr[idx] >= PRESS_IN_MS) {
            // The press timestamp is cleared before the action runs; the pending slot is nulled
            // after it, so the action runs only once. Recovery starts at the same instant.
            pressArr[idx] = -1L
            // 执行待触发的动作
            pendingArr[idx]?.invoke()
            pendingArr[idx] = null
            // 启动复位动画
            recoverArr[idx] = now
        }
        // 复位动画完成
        if (recoverArr[idx] >= 0 && now - recoverArr[idx] >= RECOVER_MS) { recoverArr[idx] = -1L }
    }

    private fun triggerPress(pressArr: LongArray, recoverArr: LongArray, isJumpArr: BooleanArray, pendingArr: Array<(() -> Unit)?>, idx: Int, isJump: Boolean, action: () -> Unit) {
        // A press on a busy slot is ignored. Otherwise a random click sound plays and the action
        // is queued for tickPress.
        if (pressArr[idx] >= 0 || recoverArr[idx] >= 0) return
        ClickSoundPlayer.playRandom()
        pressArr[idx] = System.currentTimeMillis()
        isJumpArr[idx] = isJump
        pendingArr[idx] = action
    }

    /**
     * t is clamped, so results stay between a and b.
     */
    private fun lerp(a: Float, b: Float, t: Float) = a + (b - a) * t.coerceIn(0f, 1f)

    // 判断按钮是否已锁定（当前主题对应的按钮不可点击）
    private fun isBtnLocked(btn: BtnDef): Boolean {
        // Only the four season icons can be locked: the one equal to the current theme id, or
        // "winter" when config is missing.
        val themeIds = setOf("spring", "summer", "autumn", "winter")
        if (btn.icon !in themeIds) return false
        return btn.icon == (ModConfig.INSTANCE?.currentThemeId ?: "winter")
    }
}
