/*
 * Draws textured 2D icons from this mod's textures/gui/icon folder with raw OpenGL, centred on a
 * GUI point and sized in GUI units. The first render call compiles a private shader and builds one
 * shared four-vertex quad buffer; textures are loaded once per icon name and cached. Each render
 * saves the GL state it touches, draws the quad, then puts that state back so the surrounding GUI
 * drawing is unaffected. renderWithShadow makes two render calls, a black offset copy and then the
 * tinted icon. cleanup frees every GL object and clears both flags, so the next render rebuilds
 * from scratch.
 */
package com.norvetor.bossreng_ui_mod.client.gui

import com.mojang.blaze3d.platform.NativeImage
import com.norvetor.bossreng_ui_mod.BRGSCreateUiMod
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation
import org.joml.Matrix4f
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL12
import org.lwjgl.opengl.GL13
import org.lwjgl.opengl.GL14
import org.lwjgl.opengl.GL15
import org.lwjgl.opengl.GL20
import org.lwjgl.opengl.GL30
import org.lwjgl.system.MemoryStack

/**
 * BRGS Icon Renderer — OpenGL 图标渲染器
 *
 * 直接使用 OpenGL 3.0+ API 渲染 2D 纹理图标。
 *
 * 渲染流程：
 *   1. 从本模组资源加载 textures/gui/icon/<icon>.png 并缓存纹理
 *   2. 自编译 shader 程序渲染图标
 *   3. 计算正交投影 × pose 矩阵，使图标以指定中心点和尺寸渲染
 *
 * 约束：
 *   - 使用直接 OpenGL 调用绕过 Minecraft 渲染抽象
 *   - 需要 OpenGL 上下文可用
 */
object BRGSIconRenderer {

    // ── 状态 ──

    private var program = 0
    /**
     * One vertex array and one buffer holding a single quad, rewritten on every draw rather than
     * allocated per icon.
     */
    private var vao = 0
    private var vbo = 0
    /**
     * initFailed is sticky: once set, ensureInitialized returns false without retrying until
     * cleanup clears it.
     */
    private var initialized = false
    private var initFailed = false

    // ── 缓存的 uniform 位置 ──

    private var uMVP = -1
    /**
     * Stay -1 until the program links; a -1 location makes the matching glUniform call a no-op
     * under standard GL rules.
     */
    private var uTex = -1
    private var uColor = -1

    /** 纹理缓存：icon 名 → OpenGL 纹理 ID */
    private val texCache = mutableMapOf<String, Int>()

    /**
     * The vertex shader multiplies each 2D position by MVPMat and passes UV through unchanged.
     */
    private const val VERT = "#version 150\nin vec2 Position;\nin vec2 UV;\nuniform mat4 MVPMat;\nout vec2 vUV;\nvoid main() {\n    gl_Position = MVPMat * vec4(Position, 0.0, 1.0);\n    vUV = UV;\n}"

    /**
     * The fragment shader multiplies the texel by Color, so r=g=b=0 yields a black silhouette that
     * keeps the icon's alpha shape, scaled by alpha.
     */
    private const val FRAG = "#version 150\nin vec2 vUV;\nuniform sampler2D Tex;\nuniform vec4 Color;\nout vec4 fragColor;\nvoid main() {\n    fragColor = texture(Tex, vUV) * Color;\n}"

    // ══════════════════════════════════════════════════════
    //  Initialization
    // ══════════════════════════════════════════════════════

    /**
     * 确保 OpenGL 资源已初始化。
     * 必须在 GLFW 窗口上下文有效时调用。
     *
     * @return 是否初始化成功
     */
    fun ensureInitialized(): Boolean {
        // Failure is checked first so a broken driver or shader costs one boolean test per frame
        // instead of a recompile.
        if (initFailed) return false
        if (initialized) return true

        try {
            // Shader compilation
            val vs = GL20.glCreateShader(GL20.GL_VERTEX_SHADER)
            GL20.glShaderSource(vs, VERT)
            GL20.glCompileShader(vs)
            if (GL20.glGetShaderi(vs, GL20.GL_COMPILE_STATUS) == 0) {
                System.err.println("[BRGS UI Icon] VS: ${GL20.glGetShaderInfoLog(vs)}")
                GL20.glDeleteShader(vs); initFailed = true; return false
            }

            val fs = GL20.glCreateShader(GL20.GL_FRAGMENT_SHADER)
            GL20.glShaderSource(fs, FRAG)
            GL20.glCompileShader(fs)
            if (GL20.glGetShaderi(fs, GL20.GL_COMPILE_STATUS) == 0) {
                System.err.println("[BRGS UI Icon] FS: ${GL20.glGetShaderInfoLog(fs)}")
                GL20.glDeleteShader(vs); GL20.glDeleteShader(fs)
                initFailed = true; return false
            }

            program = GL20.glCreateProgram()
            GL20.glAttachShader(program, vs)
            GL20.glAttachShader(program, fs)
            // Attribute locations must be bound before glLinkProgram to take effect; 0 and 1 match
            // the attribute pointer indices set up below.
            GL20.glBindAttribLocation(program, 0, "Position")
            GL20.glBindAttribLocation(program, 1, "UV")
            GL20.glLinkProgram(program)
            // The shaders are deleted right after linking; the program keeps the linked code, and
            // on link failure the program itself is deleted below.
            GL20.glDeleteShader(vs); GL20.glDeleteShader(fs)
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
                System.err.println("[BRGS UI Icon] Link: ${GL20.glGetProgramInfoLog(program)}")
                GL20.glDeleteProgram(program); program = 0
                initFailed = true; return false
            }

            uMVP = GL20.glGetUniformLocation(program, "MVPMat")
            uTex = GL20.glGetUniformLocation(program, "Tex")
            uColor = GL20.glGetUniformLocation(program, "Color")

            // 创建 VAO/VBO 用于渲染四边形
            vao = GL30.glGenVertexArrays()
            vbo = GL15.glGenBuffers()
            GL30.glBindVertexArray(vao)
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo)
            // Allocates 64 bytes (4 vertices × 4 floats × 4 bytes) with no data; render fills it
            // through glBufferSubData every call.
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, 16L * 4, GL15.GL_DYNAMIC_DRAW) // 4 verts * 4 floats
            // Each vertex is 16 bytes: position at offset 0 and UV at offset 8, both two floats.
            GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 16, 0L)
            GL20.glEnableVertexAttribArray(0)
            GL20.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, 16, 8L)
            GL20.glEnableVertexAttribArray(1)
            GL30.glBindVertexArray(0)

            initialized = true
            System.out.println("[BRGS UI Icon] BRGSIconRenderer ready (LINEAR_MIPMAP_LINEAR)")
            return true
        } catch (e: Exception) {
            System.err.println("[BRGS UI Icon] Init failed: ${e.message}")
            initFailed = true
            return false
        }
    }

    // ══════════════════════════════════════════════════════
    //  Texture Loading
    // ══════════════════════════════════════════════════════

    /** 加载并缓存 2D 纹理 */
    private fun loadTexture(icon: String): Int {
        // A cache hit returns at once; a failed load returns -1 and is not stored, so that icon is
        // attempted again on the next call.
        texCache[icon]?.let { return it }

        return try {
            val loc = ResourceLocation.fromNamespaceAndPath(
                BRGSCreateUiMod.MODID,
                "textures/gui/icon/$icon.png"
            )
            val mc = Minecraft.getInstance()
            val stream = mc.resourceManager.open(loc)
            // The resource stream is closed once NativeImage has read it, before any GL work.
            val img = NativeImage.read(stream)
            stream.close()

            val texId = GL11.glGenTextures()
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId)
            // Passing 0L allocates RGBA8 storage at the image's size without pixels; img.upload
            // then fills level 0 of the bound texture.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8,
                img.width, img.height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, 0L)
            img.upload(0, 0, 0, 0, 0, img.width, img.height, true, false, true, false)

            // 生成 Mipmap，确保缩小时使用对应分辨率纹理，避免过采样远处像素
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D)
            // LINEAR_MIPMAP_LINEAR: 三线性插值，缩小时混合相邻 mipmap 层级
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR)
            // Clamping both axes stops linear filtering from blending in texels from the opposite
            // edge of the icon.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE)
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE)
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0)

            img.close()

            // Only reached when every step succeeded, so the cache holds only valid texture IDs.
            texCache[icon] = texId
            texId
        } catch (e: Exception) {
            System.err.println("[BRGS UI Icon] loadTexture '$icon' failed: ${e.message}")
            -1
        }
    }

    // ══════════════════════════════════════════════════════
    //  Rendering
    // ══════════════════════════════════════════════════════

    /**
     * 渲染带黑色阴影的图标（先渲染阴影再渲染图标）。
     *
     * @param poseMatrix GuiGraphics 的 pose 矩阵
     * @param guiW       屏幕宽度
     * @param guiH       屏幕高度
     * @param cx         中心 X（GUI 坐标）
     * @param cy         中心 Y（GUI 坐标）
     * @param size       图标尺寸（像素）
     * @param icon       图标资源名
     * @param alpha      整体透明度 0-1
     * @param shadowDx   阴影 X 偏移
     * @param shadowDy   阴影 Y 偏移
     * @param shadowAlpha 阴影透明度乘数
     */
    fun renderWithShadow(
        poseMatrix: Matrix4f,
        guiW: Int, guiH: Int,
        cx: Float, cy: Float, size: Float,
        icon: String, alpha: Float,
        shadowDx: Float = 0f, shadowDy: Float = 1.5f,
        shadowAlpha: Float = 0.5f
    ) {
        // 阴影层（黑色）
        render(poseMatrix, guiW, guiH, cx + shadowDx, cy + shadowDy, size, icon,
            alpha * shadowAlpha, 0f, 0f, 0f)
        // 实际层
        render(poseMatrix, guiW, guiH, cx, cy, size, icon, alpha)
    }

    /**
     * 渲染带颜色调制的图标。
     *
     * @param r 红色通道乘数（1.0 = 白色，0.0 = 黑色）
     * @param g 绿色通道乘数
     * @param b 蓝色通道乘数
     */
    fun render(
        poseMatrix: Matrix4f,
        guiW: Int, guiH: Int,
        cx: Float, cy: Float, size: Float,
        icon: String, alpha: Float,
        r: Float = 1f, g: Float = 1f, b: Float = 1f
    ) {
        // Initialization happens lazily here, so the first render must run on the thread with the
        // GL context current.
        if (!ensureInitialized()) return

        val texId = loadTexture(icon)
        // A missing or unreadable icon draws nothing rather than throwing.
        if (texId < 0) return

        // Save GL state
        val prevProg = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM)
        // The active unit is read before switching to unit 0, so the texture binding saved next
        // belongs to unit 0, the unit this draw uses.
        val prevUnit = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE)
        GL13.glActiveTexture(GL13.GL_TEXTURE0)
        val prevTex = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D)
        val prevVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING)
        val hadBlend = GL11.glIsEnabled(GL11.GL_BLEND)
        val hadDepth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST)
        val hadSciss = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST)
        val hadCull = GL11.glIsEnabled(GL11.GL_CULL_FACE)
        val depthMsk = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK)
        val blendFunc = intArrayOf(GL14.GL_BLEND_SRC_RGB, GL14.GL_BLEND_DST_RGB, GL14.GL_BLEND_SRC_ALPHA, GL14.GL_BLEND_DST_ALPHA)
            .map { GL11.glGetInteger(it) }

        // Set state
        GL11.glEnable(GL11.GL_BLEND)
        GL14.glBlendFuncSeparate(
            GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA,
            GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA
        )
        GL11.glDisable(GL11.GL_DEPTH_TEST)
        GL11.glDisable(GL11.GL_SCISSOR_TEST)
        GL11.glDisable(GL11.GL_CULL_FACE)
        GL11.glDepthMask(false)

        GL20.glUseProgram(program)

        // Orthographic MVP
        val mvp = Matrix4f().setOrtho(0f, guiW.toFloat(), guiH.toFloat(), 0f, -1f, 1f).mul(poseMatrix)
        // The MVP built above is ortho × pose, so the pose matrix transforms the vertex first;
        // setOrtho with bottom=guiH and top=0 puts GUI (0,0) at the top-left with y growing
        // downward, matching GUI coordinates.
        MemoryStack.stackPush().use { s ->
            val buf = s.mallocFloat(16)
            mvp.get(buf)
            GL20.glUniformMatrix4fv(uMVP, false, buf)
        }
        GL20.glUniform1i(uTex, 0)
        // Alpha is clamped, so 1.3 becomes 1 and -0.2 becomes 0; the colour multipliers are passed
        // as given.
        GL20.glUniform4f(uColor, r, g, b, alpha.coerceIn(0f, 1f))
        GL13.glActiveTexture(GL13.GL_TEXTURE0)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId)

        // Compute quad bounds (cx, cy are CENTER coordinates)
        val h = size * 0.5f
        // Example: cx=100, cy=50, size=16 gives h=8 and a quad from (92,42) to (108,58).
        val x0 = cx - h
        val y0 = cy - h
        val x1 = cx + h
        val y1 = cy + h

        // Upload vertex data
        GL30.glBindVertexArray(vao)
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo)
        MemoryStack.stackPush().use { s ->
            val b = s.mallocFloat(16)
            // Corners go top-left, top-right, bottom-right, bottom-left, with UVs spanning 0..1 in
            // the same order, so the full texture covers the quad.
            b.put(x0).put(y0).put(0f).put(0f) // TL
            b.put(x1).put(y0).put(1f).put(0f) // TR
            b.put(x1).put(y1).put(1f).put(1f) // BR
            b.put(x0).put(y1).put(0f).put(1f) // BL
            b.flip()
            GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, 0L, b)
        }
        // A fan over these four vertices forms the two triangles TL-TR-BR and TL-BR-BL; cull face
        // is disabled above, so winding does not matter.
        GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4)

        // Restore
        GL30.glBindVertexArray(prevVao)
        // The texture is restored while unit 0 is still active, and only then is the caller's
        // active unit put back; reversing these would rebind the wrong unit.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex)
        GL13.glActiveTexture(prevUnit)
        GL20.glUseProgram(prevProg)
        GL11.glDepthMask(depthMsk)
        if (hadDepth) GL11.glEnable(GL11.GL_DEPTH_TEST) else GL11.glDisable(GL11.GL_DEPTH_TEST)
        if (hadSciss) GL11.glEnable(GL11.GL_SCISSOR_TEST) else GL11.glDisable(GL11.GL_SCISSOR_TEST)
        if (hadCull) GL11.glEnable(GL11.GL_CULL_FACE) else GL11.glDisable(GL11.GL_CULL_FACE)
        if (!hadBlend) GL11.glDisable(GL11.GL_BLEND)
        // Blend is left enabled if it was on before, and the saved source/destination factors are
        // restored separately for RGB and alpha.
        GL14.glBlendFuncSeparate(blendFunc[0], blendFunc[1], blendFunc[2], blendFunc[3])
    }

    // ══════════════════════════════════════════════════════
    //  Cleanup
    // ══════════════════════════════════════════════════════

    /** 释放纹理、缓冲和 shader 程序，并重置初始化状态 */
    fun cleanup() {
        // Must run with the GL context current, like ensureInitialized, since it issues delete
        // calls for every cached texture.
        texCache.values.forEach { GL11.glDeleteTextures(it) }
        texCache.clear()
        if (vbo != 0) { GL15.glDeleteBuffers(vbo); vbo = 0 }
        if (vao != 0) { GL30.glDeleteVertexArrays(vao); vao = 0 }
        if (program != 0) { GL20.glDeleteProgram(program); program = 0 }
        initialized = false
        // Clearing initFailed lets a later render try the full shader and buffer setup again.
        initFailed = false
    }
}
