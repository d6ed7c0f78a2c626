/*
 * Keeps one shared GL program, a full-screen quad and a set of textures, and blurs a
 * caller-supplied screen texture with a two-pass separable Gaussian. Callers call
 * ensureInitialized once to build the program and quad, then call getBlurred each time a blurred
 * copy is wanted. getBlurred sizes the horizontal-pass texture, lazily gives each radius its own
 * output texture and FBO, and re-runs runPasses only for radii that are new, stale after
 * invalidate, or hit by a resize. runPasses saves and restores the GL state it touches, and
 * cleanup releases every resource and allows init to run again.
 */
package com.norvetor.bossreng_ui_mod.client.gui

import kotlin.math.exp
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL12
import org.lwjgl.opengl.GL13
import org.lwjgl.opengl.GL15
import org.lwjgl.opengl.GL20
import org.lwjgl.opengl.GL30
import org.lwjgl.system.MemoryStack

/**
 * Persistent Gaussian blur FBO pipeline.
 *
 * Blurs the FULL screen texture with a two-pass separable Gaussian
 * (horizontal into a temp FBO, vertical into a per-radius output FBO)
 * and stores the result.
 *
 * Shader: 33 precomputed weights, max kernel r=32.
 * Outputs are cached per-radius and rebuilt when the screen size changes.
 */
object GaussianBlurFBO {

    /** @return true if full-screen GPU blur is available (FBO + shader init passed). */
    fun isAvailable(): Boolean = initialized && !initFailed

    /**
     * Each key is a radius already clamped to 1..MAX_RADIUS, and it has one entry in both maps;
     * freeAllOutputs clears both maps together.
     */
    private val outFboIds  = mutableMapOf<Int, Int>()   // radius → our output FBO
    private val blurTexIds = mutableMapOf<Int, Int>()   // radius → our output texture
    private val dirtyRadii = mutableSetOf<Int>()         // radii needing re-blur
    private var tempFboId = 0
    private var tempTexId = 0
    /**
     * Size of the temp texture's current storage, compared in getBlurred to detect a resize; 0
     * means no storage yet.
     */
    private var texW = 0
    private var texH = 0

    /**
     * Max Gaussian blur radius.
     */
    const val MAX_RADIUS = 32

    /**
     * Uniform locations, -1 until the program links.
     */
    private var uDiffuse   = -1
    private var uDirection = -1
    private var uRadius    = -1
    private var uWeights   = -1

    /**
     * cleanup resets both flags, so a failed or finished init can run again after it.
     */
    private var initialized = false   // set true after successful init
    private var initFailed  = false   // if true, never retry

    /**
     * Maps clip-space Position to texture coordinates, so -1 becomes 0 and 1 becomes 1, covering
     * the whole source texture.
     */
    private const val BLUR_VERT = """#version 150
in vec2 Position;
out vec2 texCoord;
void main() {
    texCoord = Position * 0.5 + 0.5;
    gl_Position = vec4(Position, 0.0, 1.0);
}"""

    /**
     * Each fragment sums the centre sample plus Radius symmetric pairs along Direction; the loop's
     * i <= 32 bound keeps Weights[i] inside the 33-entry array.
     */
    private const val BLUR_FRAG = """#version 150
uniform sampler2D DiffuseSampler;
uniform vec2  Direction;
uniform int   Radius;
uniform float Weights[33];
in  vec2 texCoord;
out vec4 fragColor;
void main() {
    vec4 sum = texture(DiffuseSampler, texCoord) * Weights[0];
    for (int i = 1; i <= Radius && i <= 32; i++) {
        float w = Weights[i];
        sum += texture(DiffuseSampler, texCoord + Direction * float(i)) * w;
        sum += texture(DiffuseSampler, texCoord - Direction * float(i)) * w;
    }
    fragColor = sum;
}"""

    // ─── GL resources ──────────────────────────────────────────────
    private var blurProg  = 0
    private var blurVao   = 0
    private var blurVbo   = 0

    // ─── Init ──────────────────────────────────────────────────────

    fun ensureInitialized(): Boolean {
        // A failure is sticky, so a broken shader is compiled only once rather than every frame.
        if (initFailed) return false
        if (initialized) return true
        try {
            // ── Blur shader ──
            val vs = GL20.glCreateShader(GL20.GL_VERTEX_SHADER)
            GL20.glShaderSource(vs, BLUR_VERT)
            GL20.glCompileShader(vs)
            if (GL20.glGetShaderi(vs, GL20.GL_COMPILE_STATUS) == 0) {
                System.err.println("[BRGS UI Blur] VS compile: ${GL20.glGetShaderInfoLog(vs)}")
                GL20.glDeleteShader(vs); initFailed = true; return false
            }
            val fs = GL20.glCreateShader(GL20.GL_FRAGMENT_SHADER)
            GL20.glShaderSource(fs, BLUR_FRAG)
            GL20.glCompileShader(fs)
            if (GL20.glGetShaderi(fs, GL20.GL_COMPILE_STATUS) == 0) {
                System.err.println("[BRGS UI Blur] FS compile: ${GL20.glGetShaderInfoLog(fs)}")
                GL20.glDeleteShader(vs); GL20.glDeleteShader(fs); initFailed = true; return false
            }
            blurProg = GL20.glCreateProgram()
            GL20.glAttachShader(blurProg, vs); GL20.glAttachShader(blurProg, fs)
            // Binding Position to location 0 before linking matches the glVertexAttribPointer(0,
            // ...) call below.
            GL20.glBindAttribLocation(blurProg, 0, "Position")
            GL20.glLinkProgram(blurProg)
            // After a link, shaders only need to stay attached to the program, so they are
            // released here whether or not the link succeeded.
            GL20.glDeleteShader(vs); GL20.glDeleteShader(fs)
            if (GL20.glGetProgrami(blurProg, GL20.GL_LINK_STATUS) == 0) {
                System.err.println("[BRGS UI Blur] Link: ${GL20.glGetProgramInfoLog(blurProg)}")
                GL20.glDeleteProgram(blurProg); blurProg = 0; initFailed = true; return false
            }

            // uDiffuse, uDirection, uRadius, uWeights don't change after link —
            // cached here so blur passes don't have to query them again.
            uDiffuse = GL20.glGetUniformLocation(blurProg, "DiffuseSampler")
            uDirection = GL20.glGetUniformLocation(blurProg, "Direction")
            uRadius = GL20.glGetUniformLocation(blurProg, "Radius")
            uWeights = GL20.glGetUniformLocation(blurProg, "Weights")

            // Fullscreen quad VAO
            blurVao = GL30.glGenVertexArrays()
            blurVbo = GL15.glGenBuffers()
            GL30.glBindVertexArray(blurVao)
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, blurVbo)
            // Two triangles with 6 vertices of 2 floats each (12 floats) cover clip space;
            // glBufferData copies the data before the stack buffer is freed.
            MemoryStack.stackPush().use { s ->
                val b = s.mallocFloat(12)
                b.put(-1f).put(-1f); b.put(1f).put(-1f); b.put(1f).put(1f)
                b.put(-1f).put(-1f); b.put(1f).put(1f);  b.put(-1f).put(1f)
                b.flip()
                GL15.glBufferData(GL15.GL_ARRAY_BUFFER, b, GL15.GL_STATIC_DRAW)
            }
            // Tightly packed vec2 at offset 0; the setup is recorded in blurVao because it is
            // bound.
            GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 0, 0)
            GL20.glEnableVertexAttribArray(0)
            GL30.glBindVertexArray(0)

            // Intermediate target for the horizontal pass
            tempFboId = GL30.glGenFramebuffers()
            tempTexId = GL11.glGenTextures()

            initialized = true
            println("[BRGS UI Blur] GaussianBlurFBO ready (multi-radius separable Gaussian, max r=32)")
            return true
        } catch (e: Exception) {
            System.err.println("[BRGS UI Blur] Init exception: ${e.message}")
            initFailed = true; return false
        }
    }

    // ─── Public API ────────────────────────────────────────────────

    /** Mark all cached blurs stale. */
    fun invalidate() {
        // Only radii that already have outputs are marked; a radius not yet allocated is blurred
        // on its first request anyway.
        dirtyRadii.addAll(blurTexIds.keys)
    }

    /**
     * Return a GL texture ID containing the Gaussian-blurred screen at [radius].
     * Each radius gets its own cached blur pass; runPasses() is called lazily
     * on first request per radius and on the next request after invalidate().
     * Returns the source texture as a fallback when not initialized.
     */
    fun getBlurred(srcTexId: Int, screenW: Int, screenH: Int, radius: Int): Int {
        // Does not call ensureInitialized itself; before that call, or after a failure, the source
        // comes back unblurred.
        if (!initialized) return srcTexId
        // Out-of-range radii are clamped, for example 0 becomes 1 and 50 becomes 32.
        val r = radius.coerceIn(1, MAX_RADIUS)

        // Resize invalidates all cached blurs at all radii
        val sizeChanged = (screenW != texW || screenH != texH)
        // Resetting texW and texH to 0 forces ensureTempTexture to reallocate at the new size; on
        // the very first call texW is 0, so this branch also runs.
        if (sizeChanged) { freeAllOutputs(); texW = 0; texH = 0 }

        ensureTempTexture(screenW, screenH)
        ensureOutputForRadius(screenW, screenH, r)

        // A size change empties dirtyRadii, so the sizeChanged check is what triggers the pass for
        // a freshly rebuilt output.
        if (sizeChanged || r in dirtyRadii) {
            runPasses(srcTexId, screenW, screenH, r)
            dirtyRadii.remove(r)
        }
        // Returns the source texture if no output exists for r.
        return blurTexIds[r] ?: srcTexId
    }

    private fun ensureTempTexture(w: Int, h: Int) {
        if (texW == w && texH == h && tempTexId != 0) return
        texW = w; texH = h

        // Only the intermediate temp texture needs (re)allocation here.
        // Output textures are managed per-radius by ensureOutputForRadius.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, tempTexId)
        // A 0L data pointer allocates storage without uploading pixels; the horizontal pass fills
        // it.
        GL11.glTexImage2D(
            GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0,
            GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, 0L
        )
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR)
        // Clamping keeps taps past the screen edge from sampling the opposite side.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE)

        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, tempFboId)
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, tempTexId, 0)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0)
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0)
    }

    /** Allocate a dedicated FBO + texture for [radius] if not already present. */
    private fun ensureOutputForRadius(w: Int, h: Int, radius: Int) {
        // Storage is kept at the size it was made with; getBlurred frees every output before a
        // size change, so existing entries always match the current size.
        if (radius in blurTexIds) return
        val fboId = GL30.glGenFramebuffers()
        val texId = GL11.glGenTextures()
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId)
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0,
            GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, 0L)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE)
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fboId)
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
            GL11.GL_TEXTURE_2D, texId, 0)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0)
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0)
        outFboIds[radius] = fboId
        blurTexIds[radius] = texId
        // A new output starts dirty so getBlurred blurs into it at once.
        dirtyRadii.add(radius)
    }

    /**
     * Also clears dirtyRadii, since no output remains to be marked.
     */
    private fun freeAllOutputs() {
        outFboIds.values.forEach  { fid -> GL30.glDeleteFramebuffers(fid) }
        blurTexIds.values.forEach { tid -> GL11.glDeleteTextures(tid) }
        outFboIds.clear()
        blurTexIds.clear()
        dirtyRadii.clear()
    }

    /**
     * Compute normalized Gaussian weights for [radius].
     * Uses sigma = radius / 3 (99 % of energy within ±radius).
     * Returns [radius+1] weights: index 0 = center, 1..radius = ring offsets.
     */
    private fun gaussWeights(radius: Int): FloatArray {
        val r = radius.coerceIn(1, MAX_RADIUS)
        // Sigma is r / 3; for example radius 3 gives sigma 1, and raw weights are about 1, 0.607,
        // 0.135 and 0.011.
        val sigma = r / 3.0f
        val raw = FloatArray(r + 1) { i ->
            exp(-0.5f * i * i / (sigma * sigma))
        }
        // Normalize: center counts once, sides counted twice
        val sum = raw[0] + 2f * raw.indices.drop(1).sumOf { raw[it].toDouble() }.toFloat()
        return FloatArray(raw.size) { raw[it] / sum }
    }

    private fun runPasses(srcTexId: Int, screenW: Int, screenH: Int, radius: Int) {
        // Returns with no drawing if the radius has no output FBO.
        val outFbo = outFboIds[radius] ?: return

        // Saves every piece of GL state the passes change so the caller's rendering continues
        // unchanged afterwards.
        val prevFbo      = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING)
        val prevProg     = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM)
        val prevVao      = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING)
        val prevUnit     = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE)
        // Switches to unit 0 before the query, so prevTex0 is the unit-0 binding that is
        // overwritten below.
        GL13.glActiveTexture(GL13.GL_TEXTURE0)
        val prevTex0     = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D)
        val vp = IntArray(4); GL11.glGetIntegerv(GL11.GL_VIEWPORT, vp)
        val prevScissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST)
        val prevDepth   = GL11.glIsEnabled(GL11.GL_DEPTH_TEST)
        val prevBlend   = GL11.glIsEnabled(GL11.GL_BLEND)

        // With these off, each full-screen draw writes every pixel unmasked, without depth
        // rejection and without blending into old content.
        GL11.glDisable(GL11.GL_SCISSOR_TEST)
        GL11.glDisable(GL11.GL_DEPTH_TEST)
        GL11.glDisable(GL11.GL_BLEND)
        GL11.glViewport(0, 0, screenW, screenH)

        GL20.glUseProgram(blurProg)
        // The sampler reads unit 0, where both passes bind their input.
        GL20.glUniform1i(uDiffuse, 0)

        // Upload Gaussian weights for the exact requested radius
        val r = radius.coerceIn(1, MAX_RADIUS)
        val wts = gaussWeights(r)
        // Pads to the 33 floats the shader declares; unused slots are 0 and are never read because
        // the loop stops at Radius.
        val wArr = FloatArray(MAX_RADIUS + 1) { if (it < wts.size) wts[it] else 0f }
        GL20.glUniform1i(uRadius, r)
        GL20.glUniform1fv(uWeights, wArr)

        GL30.glBindVertexArray(blurVao)

        GL13.glActiveTexture(GL13.GL_TEXTURE0)

        // Horizontal pass from the source into the temp texture; a step of 1/screenW moves one
        // texel, for example 1/1920 on a 1920-wide screen.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, tempFboId)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, srcTexId)
        GL20.glUniform2f(uDirection, 1f / screenW, 0f)
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 6)

        // Vertical pass from the temp texture into this radius's output, which completes the 2D
        // blur.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, outFbo)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, tempTexId)
        GL20.glUniform2f(uDirection, 0f, 1f / screenH)
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 6)

        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, prevFbo)
        GL30.glBindVertexArray(prevVao)
        // Unit 0's binding is restored first, then the active unit, because glBindTexture acts on
        // the active unit.
        GL13.glActiveTexture(GL13.GL_TEXTURE0)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex0)
        GL13.glActiveTexture(prevUnit)
        GL20.glUseProgram(prevProg)
        GL11.glViewport(vp[0], vp[1], vp[2], vp[3])
        if (prevScissor) GL11.glEnable(GL11.GL_SCISSOR_TEST) else GL11.glDisable(GL11.GL_SCISSOR_TEST)
        if (prevDepth)   GL11.glEnable(GL11.GL_DEPTH_TEST) else GL11.glDisable(GL11.GL_DEPTH_TEST)
        if (prevBlend)   GL11.glEnable(GL11.GL_BLEND) else GL11.glDisable(GL11.GL_BLEND)
    }

    /**
     * The temp texture holds the horizontal-only result of the last pass that ran; it is 0 before
     * init and after cleanup.
     */
    fun getTempTexId(): Int = tempTexId

    /**
     * Deletes GL objects, so it needs the same GL context that created them; afterwards getBlurred
     * returns its source until ensureInitialized is called again.
     */
    fun cleanup() {
        if (blurProg != 0) { GL20.glDeleteProgram(blurProg); blurProg = 0 }
        if (blurVbo  != 0) { GL15.glDeleteBuffers(blurVbo); blurVbo = 0 }
        if (blurVao  != 0) { GL30.glDeleteVertexArrays(blurVao); blurVao = 0 }
        if (tempFboId != 0) { GL30.glDeleteFramebuffers(tempFboId); tempFboId = 0 }
        if (tempTexId  != 0) { GL11.glDeleteTextures(tempTexId); tempTexId = 0 }
        freeAllOutputs()
        initialized = false; initFailed = false; texW = 0; texH = 0
    }
}
