/*
 * Plays a looping video behind the main menu from a single decoder that reads the whole resource
 * from memory. Each decoded picture is converted into a native RGBA buffer, which is uploaded to
 * one OpenGL texture and drawn as an oversized quad. The decoder state and GL objects live in this
 * one singleton, so a theme change reuses the same program, buffers and texture. tickAndRender and
 * release issue GL calls, so they need the thread that owns the GL context. setTheme has to run
 * before tickAndRender can show anything.
 */
package com.norvetor.bossreng_ui_mod.client.gui

import com.norvetor.bossreng_ui_mod.BRGSCreateUiMod
import com.norvetor.bossreng_ui_mod.client.ThemeManager
import java.nio.ByteBuffer
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation
import org.jcodec.api.FrameGrab
import org.jcodec.common.io.ByteBufferSeekableByteChannel
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.scale.ColorUtil
import org.joml.Matrix4f
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL12
import org.lwjgl.opengl.GL13
import org.lwjgl.opengl.GL15
import org.lwjgl.opengl.GL20
import org.lwjgl.opengl.GL30
import org.lwjgl.system.MemoryStack
import org.lwjgl.system.MemoryUtil

/**
 * 主菜单视频背景
 *
 * 流程：
 *   1. setTheme()      → 读取 textures/gui/menu/<season>.mp4，jcodec 解码
 *   2. tickAndRender() → 按真实时间推进帧（到末尾循环），上传到纹理，
 *                        以与静态背景相同的视差偏移和边距绘制
 *   3. release()       → 释放解码器与 OpenGL 资源
 */
object MenuVideoManager {

    // ── 解码 ──
    private var grab: FrameGrab? = null
    /**
     * Native memory from MemoryUtil.memAlloc, sized frameW × frameH × 4. The garbage collector
     * does not free it, so every replacement or reset goes through memFree.
     */
    private var frame: ByteBuffer? = null      // 当前帧 RGBA
    private var rgb: Picture? = null           // 颜色转换缓冲，尺寸不变时复用
    private var frameW = 0; private var frameH = 0
    /**
     * Set when frame holds pixels the texture has not received yet, or when a new texture was
     * created. draw uploads the pixels and clears the flag.
     */
    private var frameDirty = false
    /**
     * Wall-clock time at which the next frame becomes due. It is advanced by each frame's own
     * duration, not by how often tickAndRender is called.
     */
    private var nextFrameAt = 0L              // 下一帧的时间戳（ms）

    // ── OpenGL ──
    private var program = 0
    private var vao = 0
    private var vbo = 0
    private var texId = 0
    /**
     * Stays -1 until ensureGl looks up the uniform locations after a successful link.
     */
    private var uProjMat = -1
    private var uTex = -1

    /**
     * Position is in GUI units and ProjMat maps it to clip space. The attribute names must match
     * the locations 0 and 1 bound in ensureGl.
     */
    private const val VERT = "#version 150\nin vec2 Position;\nin vec2 UV;\nuniform mat4 ProjMat;\nout vec2 vUV;\nvoid main() {\n    gl_Position = ProjMat * vec4(Position, 0.0, 1.0);\n    vUV = UV;\n}"

    /**
     * Alpha is forced to 1, so the video is drawn opaque whatever the decoded data holds.
     */
    private const val FRAG = "#version 150\nin vec2 vUV;\nuniform sampler2D Tex;\nout vec4 fragColor;\nvoid main() {\n    fragColor = vec4(texture(Tex, vUV).rgb, 1.0);\n}"

    /** 切换到主题对应的视频；读取失败时无视频（调用方改画静态背景） */
    fun setTheme(themeId: String) {
        // The old decoder and frame buffer are dropped first. A failed load therefore leaves no
        // stale video, and tickAndRender reports false.
        releaseDecoder()
        try {
            val rl = ResourceLocation.fromNamespaceAndPath(BRGSCreateUiMod.MODID, "textures/gui/menu/" + ThemeManager.getById(themeId).videoName)
            // The whole file is read into memory and wrapped in a seekable channel, which is what
            // lets tickAndRender seek back to frame 0 to loop.
            val bytes = Minecraft.getInstance().resourceManager.open(rl).use { it.readAllBytes() }
            grab = FrameGrab.createFrameGrab(ByteBufferSeekableByteChannel.readFromByteBuffer(ByteBuffer.wrap(bytes)))
            // Makes the first frame due at once, so the next tickAndRender decodes immediately.
            nextFrameAt = System.currentTimeMillis()
        } catch (e: Exception) {
            System.err.println("[BRGS UI Video] setTheme '$themeId' failed: ${e.message}")
            grab = null
        }
    }

    /** 推进并绘制当前帧；无视频时返回 false */
    fun tickAndRender(sw: Int, sh: Int, width: Int, height: Int, transX: Double, transY: Double, margin: Int): Boolean {
        val g = grab ?: return false
        try {
            // 按真实时间推进，到末尾回到第一帧
            val now = System.currentTimeMillis()
            var steps = 0
            // At most 8 frames are decoded per call, so after a stall the backlog is not replayed.
            // Example: at 40 ms per frame and a 1 s pause, 8 frames (320 ms) are consumed, and
            // then the resync below moves the clock to now.
            while (now >= nextFrameAt && steps++ < 8) {
                // At the end of the stream the read yields null, so the decoder seeks to frame 0
                // and reads again. If that also yields null, there is nothing to show.
                val next = g.nativeFrameWithMetadata ?: g.seekToFramePrecise(0).nativeFrameWithMetadata ?: return false
                toRgba(next.picture)
                // The duration is taken as seconds and converted to milliseconds, e.g. 0.04 → 40.
                // The 1 ms floor keeps a zero duration from making every call decode the full 8
                // frames.
                nextFrameAt += (next.duration * 1000).toLong().coerceAtLeast(1L)
            }
            // If the clock is still behind after the cap, timing restarts from now instead of
            // racing to catch up.
            if (now >= nextFrameAt) nextFrameAt = now
        } catch (e: Exception) {
            System.err.println("[BRGS UI Video] decode failed: ${e.message}")
            // A decode error drops the video until the next setTheme, so later calls return false
            // at once.
            releaseDecoder()
            return false
        }
        // frame stays null until one picture has been converted. GL setup happens lazily here, and
        // a failed link makes this call report no video.
        if (frame == null || !ensureGl()) return false
        draw(width, height, transX, transY, margin)
        return true
    }

    /** 释放解码器与 OpenGL 资源 */
    fun release() {
        releaseDecoder()
        if (texId != 0) { GL11.glDeleteTextures(texId); texId = 0 }
        if (vbo != 0) { GL15.glDeleteBuffers(vbo); vbo = 0 }
        if (vao != 0) { GL30.glDeleteVertexArrays(vao); vao = 0 }
        if (program != 0) { GL20.glDeleteProgram(program); program = 0 }
    }

    /**
     * Leaves the GL objects alone, which is what lets a theme switch keep the texture, program and
     * buffers.
     */
    private fun releaseDecoder() {
        grab = null
        frame?.let { MemoryUtil.memFree(it) }
        frame = null
        rgb = null
    }

    // YUV → RGBA（jcodec 的像素为有符号字节，+128 还原）
    private fun toRgba(pic: Picture) {
        // The RGB picture is reused while the coded size stays the same, which avoids a new
        // allocation every frame.
        val out = rgb?.takeIf { it.width == pic.width && it.height == pic.height }
            ?: Picture.create(pic.width, pic.height, ColorSpace.RGB).also { rgb = it }
        ColorUtil.getTransform(pic.color, ColorSpace.RGB).transform(pic, out)
        // Only the cropped area is copied, but rows are indexed with the full coded width because
        // out has pic.width columns. Example: a 1920×1088 picture cropped to 1080 rows skips the
        // last 8.
        val w = pic.croppedWidth; val h = pic.croppedHeight
        // The native buffer is reallocated only when the cropped size changes.
        if (frame == null || frameW != w || frameH != h) {
            frame?.let { MemoryUtil.memFree(it) }
            frame = MemoryUtil.memAlloc(w * h * 4); frameW = w; frameH = h
        }
        val src = out.getPlaneData(0)
        val buf = frame!!
        // clear rewinds the buffer before writing. The flip afterwards sets the limit to w × h ×
        // 4, so glTexImage2D reads exactly one frame from position 0.
        buf.clear()
        for (y in 0 until h) for (x in 0 until w) {
            val i = (y * pic.width + x) * 3
            buf.put((src[i] + 128).toByte()).put((src[i + 1] + 128).toByte()).put((src[i + 2] + 128).toByte()).put(255.toByte())
        }
        buf.flip()
        frameDirty = true
    }

    private fun ensureGl(): Boolean {
        // A nonzero program marks the whole GL set as built. release zeroes it, so the next call
        // rebuilds everything.
        if (program != 0) return true
        val vs = GL20.glCreateShader(GL20.GL_VERTEX_SHADER)
        GL20.glShaderSource(vs, VERT); GL20.glCompileShader(vs)
        val fs = GL20.glCreateShader(GL20.GL_FRAGMENT_SHADER)
        GL20.glShaderSource(fs, FRAG); GL20.glCompileShader(fs)
        program = GL20.glCreateProgram()
        GL20.glAttachShader(program, vs); GL20.glAttachShader(program, fs)
        // Attribute locations only take effect at link time, so they are bound before
        // glLinkProgram. They match the VAO slots 0 and 1 set up below.
        GL20.glBindAttribLocation(program, 0, "Position")
        GL20.glBindAttribLocation(program, 1, "UV")
        GL20.glLinkProgram(program)
        // Once the program is linked, the shader objects are no longer needed and can be deleted.
        GL20.glDeleteShader(vs); GL20.glDeleteShader(fs)
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
            System.err.println("[BRGS UI Video] Link: ${GL20.glGetProgramInfoLog(program)}")
            // program goes back to 0, so the build is attempted again on the next frame.
            GL20.glDeleteProgram(program); program = 0
            return false
        }
        uProjMat = GL20.glGetUniformLocation(program, "ProjMat")
        uTex = GL20.glGetUniformLocation(program, "Tex")

        vao = GL30.glGenVertexArrays(); vbo = GL15.glGenBuffers()
        GL30.glBindVertexArray(vao)
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo)
        // 64 bytes hold four vertices of x, y, u, v floats. draw rewrites them on every frame.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, 16L * 4, GL15.GL_DYNAMIC_DRAW)
        // Each vertex takes 16 bytes, and UV starts 8 bytes in, after the two position floats.
        GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 16, 0L)
        GL20.glEnableVertexAttribArray(0)
        GL20.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, 16, 8L)
        GL20.glEnableVertexAttribArray(1)
        GL30.glBindVertexArray(0)

        texId = GL11.glGenTextures()
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0)
        // A new texture has no image yet, so a frame decoded earlier must be uploaded on the next
        // draw.
        frameDirty = true
        return true
    }

    // 与静态背景一致：平移视差偏移，四周各留 margin
    private fun draw(width: Int, height: Int, transX: Double, transY: Double, margin: Int) {
        // The current program, active unit, texture and VAO bindings, blend and depth state are
        // saved here. They are restored at the end, so the caller's rendering state is left as it
        // was.
        val prevProg = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM)
        val prevUnit = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE)
        GL13.glActiveTexture(GL13.GL_TEXTURE0)
        // This is read after selecting unit 0, so it is unit 0's binding, the one overwritten
        // below.
        val prevTex = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D)
        val prevVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING)
        val hadBlend = GL11.glIsEnabled(GL11.GL_BLEND)
        val hadDepth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST)
        // Blending is off because the quad is opaque. Depth testing is off so leftover depth
        // values cannot reject the quad.
        GL11.glDisable(GL11.GL_BLEND)
        GL11.glDisable(GL11.GL_DEPTH_TEST)

        GL13.glActiveTexture(GL13.GL_TEXTURE0)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId)
        if (frameDirty) {
            // Rows are frameW × 4 bytes long, so 4-byte alignment always fits.
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4)
            // The texture is re-specified at the frame's own size, so a size change between themes
            // needs no extra handling.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, frameW, frameH, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, frame)
            frameDirty = false
        }

        GL20.glUseProgram(program)
        MemoryStack.stackPush().use { s ->
            val buf = s.mallocFloat(16)
            // The projection puts the origin at top-left with y growing downward, as in GUI
            // coordinates. The picture's first row, at v = 0, therefore appears at the top.
            Matrix4f().setOrtho(0f, width.toFloat(), height.toFloat(), 0f, -1f, 1f).get(buf)
            GL20.glUniformMatrix4fv(uProjMat, false, buf)
        }
        GL20.glUniform1i(uTex, 0)

        // The quad overhangs the screen by margin on every side and shifts by the parallax offset.
        // Example: width 400, margin 20 and transX −5 give x from −25 to 415, so the edge stays
        // hidden while |transX| ≤ margin.
        val x0 = (-margin + transX).toFloat(); val y0 = (-margin + transY).toFloat()
        val x1 = (width + margin + transX).toFloat(); val y1 = (height + margin + transY).toFloat()
        GL30.glBindVertexArray(vao)
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo)
        MemoryStack.stackPush().use { s ->
            val b = s.mallocFloat(16)
            // The vertices go in fan order: top-left, top-right, bottom-right, bottom-left.
            b.put(x0).put(y0).put(0f).put(0f)
            b.put(x1).put(y0).put(1f).put(0f)
            b.put(x1).put(y1).put(1f).put(1f)
            b.put(x0).put(y1).put(0f).put(1f)
            b.flip()
            GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, 0L, b)
        }
        GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4)

        // The texture binding of unit 0 is restored before the previously active unit is selected
        // again.
        GL30.glBindVertexArray(prevVao)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex)
        GL13.glActiveTexture(prevUnit)
        GL20.glUseProgram(prevProg)
        if (hadBlend) GL11.glEnable(GL11.GL_BLEND)
        if (hadDepth) GL11.glEnable(GL11.GL_DEPTH_TEST)
    }
}
