/*
 * Draws translucent glass panels over the Minecraft GUI with a single OpenGL shader program.
 * ensureInitialized builds the program, scene texture, quad buffers and blur buffers once.
 * captureScene then copies the main framebuffer's colour into sceneTexId and invalidates the blur,
 * so it must run before renderCapsule in a frame or the shader samples an older or empty capture.
 * renderCapsule picks the raw or blurred texture and saves GL state. It then loads uniforms from a
 * GlassStyle, draws a quad in GUI units, lets the fragment shader evaluate a rounded-rect distance
 * field in physical pixels, and restores the state. cleanup frees every handle and resets the
 * flags so initialisation can run again.
 */
package com.norvetor.bossreng_ui_mod.client.gui

import java.nio.FloatBuffer
import net.minecraft.client.Minecraft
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
 * Fullscreen-quad Liquid Glass Renderer
 *
 * Layers: blurred background → exponential shadow → physical refraction →
 *   tint → Fresnel edge brightening → glare → highlight → chamfer border
 *
 * Scene capture flow:
 *   1. captureScene()   → copy screen to sceneTexId via glCopyTexSubImage2D
 *   2. GaussianBlurFBO  → blur sceneTexId (if blurRadius > 0)
 *   3. renderCapsule()  → draw each capsule with SDF + refraction + Fresnel shader
 */
object LiquidGlassRenderer {

    /**
     * Linked program handle; 0 means not built, and renderCapsule returns early in that case.
     */
    private var program    = 0
    /**
     * Vertex array that records attribute 0 reading three floats per vertex from vbo.
     */
    private var vao        = 0
    /**
     * Buffer sized for 6 vertices of xyz (18 floats), overwritten with new corners on every
     * renderCapsule call.
     */
    private var vbo        = 0
    /** Raw scene copy (unblurred) — used as blur-pass input. */
    var sceneTexId = 0
        /**
         * Only this object allocates and deletes the texture; other code may read the id.
         */
        private set
    /**
     * Set only after every init step succeeds; gates captureScene and renderCapsule.
     */
    private var initialized = false
    /**
     * Latches after any compile, link or exception failure so the work is not retried each frame;
     * only cleanup clears it.
     */
    private var initFailed  = false
    /**
     * Current storage size of sceneTexId, 0 until the first capture; a mismatch with the screen
     * size triggers reallocation.
     */
    private var texW = 0; private var texH = 0

    // ── Uniform locations ────────────────────────────────────────────────────
    private var uProjMat           = -1
    /**
     * Each location stays -1 until init; glUniform calls with -1 are ignored by GL, so a uniform
     * the driver drops does no harm.
     */
    private var uSceneTex          = -1
    private var uScreenSize        = -1
    private var uCapsuleBounds     = -1
    private var uTintColor         = -1
    private var uAlpha             = -1
    private var uCornerRadius      = -1
    private var uHighlightStrength = -1
    // Shadow (ReGlass exp-based)
    private var uShadowParam       = -1   // vec4: x=offX  y=offY  z=expand  w=strength
    // Physical optics
    private var uRefThickness      = -1
    private var uRefFactor         = -1
    private var uRefDispersion     = -1
    private var uFresnelRange      = -1
    private var uFresnelHardness   = -1
    private var uFresnelFactor     = -1
    private var uGlareRange        = -1
    private var uGlareHardness     = -1
    // ReGlass hover glow (HoverK uniform, additive rim brightening)
    private var uHoverK            = -1
    // Focus ring (FocusK uniform, rotating dashed border)
    private var uFocusK            = -1
    /**
     * Feeds the dash phase of the focus ring.
     */
    private var uTime              = -1

    // ── Vertex shader ────────────────────────────────────────────────────────
    private const val VERT_SRC = """#version 150
in vec3 Position;
uniform mat4 ProjMat;
void main() {
    gl_Position = ProjMat * vec4(Position, 1.0);
}
"""

    // ── Fragment shader ──────────────────────────────────────────────────────
    //
    //   • sdgRoundRect() — gradient SDF that returns (nx,ny) surface normals
    //   • exp() shadow falloff
    //   • Per-channel chromatic dispersion using ReGlass NR/NG/NB constants
    //   • Physical Snell's-law refraction profile
    //
    private const val FRAG_SRC = """#version 150
uniform sampler2D SceneTex;    // pre-blurred scene (GaussianBlurFBO output)
uniform vec2  ScreenSize;
uniform vec4  CapsuleBounds;   // gl_FragCoord space: x1 yBot x2 yTop
uniform vec4  TintColor;
uniform float Alpha;
uniform float CornerRadius;
uniform float HighlightStrength;
uniform vec4  ShadowParam;     // x=offX  y=offY  z=expand(px)  w=strength
// Physical optics (from GlassStyle)
uniform float RefThickness;    // px — refraction taper depth
uniform float RefFactor;       // IOR-like magnification
uniform float RefDispersion;   // chroma dispersion strength
uniform float FresnelRange;    // px — Fresnel band width
uniform float FresnelHardness; // 0-100
uniform float FresnelFactor;   // 0-100
uniform float GlareRange;      // px
uniform float GlareHardness;   // 0-100
uniform float HoverK;          // 0 = normal, 1 = hovered → additive rim brightening (ReGlass hoverK)
uniform float FocusK;          // 0 = normal, 1 = keyboard-focused → rotating dashed focus ring
uniform float Time;            // seconds, for animated focus ring rotation
out vec4 fragColor;

// Rounded-rect SDF with gradient surface normals (adapted from ReGlass sdgBox).
// Returns vec3(dist_px, nx, ny) where (nx,ny) points outward from surface.
vec3 sdgRoundRect(vec2 p, vec2 b, float r) {
    vec2 q  = abs(p) - b + r;
    float g = max(q.x, q.y);
    vec2  qc = max(q, 0.0);
    float l = length(qc);
    float dist = (g > 0.0 ? l : g) - r;
    vec2  s = sign(p);
    vec2  n = (g > 0.0) ? (qc / max(l, 1e-6))
                        : ((q.x > q.y) ? vec2(1.0, 0.0) : vec2(0.0, 1.0));
    return vec3(dist, s * n);
}

void main() {
    vec2  center   = (CapsuleBounds.xy + CapsuleBounds.zw) * 0.5;
    vec2  halfSize = (CapsuleBounds.zw - CapsuleBounds.xy) * 0.5;

    // ── Primary SDF + surface normal ──
    vec3  sdf    = sdgRoundRect(gl_FragCoord.xy - center, halfSize, CornerRadius);
    float dist   = sdf.x;
    float nlen   = length(sdf.yz);
    vec2  normal = (nlen > 1e-6) ? sdf.yz / nlen : vec2(0.0);
    float roundA = 1.0 - smoothstep(-1.5, 0.5, dist);

    // ── Drop shadow — exp() falloff (from ReGlass bg.fsh) ──
    vec3  shSDF  = sdgRoundRect(
        gl_FragCoord.xy - center - vec2(ShadowParam.x, ShadowParam.y),
        halfSize, CornerRadius);
    float shadowA = clamp(
        ShadowParam.w * exp(-abs(shSDF.x) / max(ShadowParam.z, 1.0)) * 0.6,
        0.0, 1.0);

    if (roundA < 0.003) {
        fragColor = vec4(0.0, 0.0, 0.0, shadowA);
        return;
    }

    // ── Physical refraction at glass edge (Snell's law, from ReGlass) ──
    // nmerged > 0 inside glass (in screen pixels).
    float nmerged = -dist;
    vec2  refrOffset = vec2(0.0);
    if (nmerged > 0.0 && nmerged < RefThickness) {
        float xR       = 1.0 - nmerged / max(RefThickness, 1.0);
        float thetaI   = asin(clamp(xR * xR, 0.0, 1.0));
        float sinT     = clamp(sin(thetaI) / max(RefFactor, 1e-4), -1.0, 1.0);
        float thetaT   = asin(sinT);
        float ef       = -tan(thetaT - thetaI);
        refrOffset     = -normal * ef * 0.08 * vec2(ScreenSize.y / ScreenSize.x, 1.0);
    }

    // ── Scene UV: captureScene uses glCopyTexSubImage2D, texture y=0 is at screen BOTTOM
    //    gl_FragCoord.y=0 is also at screen BOTTOM → same convention → NO y-flip needed ──
    vec2 uvBase = vec2(gl_FragCoord.x / ScreenSize.x,
                       gl_FragCoord.y / ScreenSize.y);

    // ── Chromatic dispersion (NR/NG/NB from ReGlass) ──
    const float NR = 0.985;
    const float NG = 1.000;
    const float NB = 1.015;
    float rDisp = clamp(RefDispersion, 0.0, 5.0);
    vec3 scene = vec3(
        texture(SceneTex, uvBase + refrOffset * (1.0 - (NR - 1.0) * rDisp)).r,
        texture(SceneTex, uvBase + refrOffset * (1.0 - (NG - 1.0) * rDisp)).g,
        texture(SceneTex, uvBase + refrOffset * (1.0 - (NB - 1.0) * rDisp)).b
    );

    // Dark tint blend (0.8 factor matches ReGlass)
    vec3 glass = mix(scene, TintColor.rgb, TintColor.a * 0.8);

    // ── Fresnel — edge brightening at glancing angles (from ReGlass) ──
    float frBasis = 1.0 + dist / 1500.0
                        * pow(500.0 / max(FresnelRange, 1e-4), 2.0)
                        + FresnelHardness / 100.0;
    float frFac   = clamp(pow(max(frBasis, 0.0), 5.0), 0.0, 1.0);
    vec3  frTint  = mix(vec3(1.0), TintColor.rgb, TintColor.a * 0.5);
    glass = mix(glass, frTint, frFac * (FresnelFactor / 100.0) * 0.7 * nlen);

    // ── Glare — directional specular glint (from ReGlass) ──
    float glBasis = 1.0 + dist / 1500.0
                        * pow(500.0 / max(GlareRange, 1e-4), 2.0)
                        + GlareHardness / 100.0;
    float glFac   = clamp(pow(max(glBasis, 0.0), 5.0), 0.0, 1.0);
    vec3  glBase  = mix(scene, TintColor.rgb, TintColor.a * 0.5);
    glass = mix(glass, glBase, 0.25 * glFac * nlen);

    // ── Convex-lens specular streak (top-center) ──
    float cW = CapsuleBounds.z - CapsuleBounds.x;
    float cH = CapsuleBounds.w - CapsuleBounds.y;
    vec2  lu = vec2(
        (gl_FragCoord.x - CapsuleBounds.x) / max(cW, 1.0),
        (gl_FragCoord.y - CapsuleBounds.y) / max(cH, 1.0)
    );
    float specY = smoothstep(0.42, 1.0, lu.y);
    float specX = 1.0 - pow(abs(lu.x * 2.0 - 1.0), 0.88);
    float spec  = pow(specY * specX, 3.0) * HighlightStrength;
    glass = mix(glass, vec3(1.0), spec);

    // Inner shadow at bottom (glass thickness illusion)
    float innerShadow = smoothstep(0.25, 0.0, lu.y) * 0.20;
    glass *= (1.0 - innerShadow);

    // ── 1px polished chamfer border: rgba(255,255,255,0.20) ──
    float border = 1.0 - smoothstep(0.0, 2.5, dist + 1.5);
    glass = mix(glass, vec3(1.0), border * 0.20);

    // ── Hover edge glow — additive rim brightening when pointer is over widget (ReGlass hoverK) ──
    // add = mix(scene, white, 0.08) * (0.15 + 0.35 * edgeProx) * hoverK
    // edgeProx = exp(-|dist| / 9px): 1 at edge, falls off quickly inward
    if (HoverK > 0.0001) {
        float edgeProx = exp(-abs(dist) / 9.0);
        vec3  hoverAdd = mix(scene, vec3(1.0), 0.08) * (0.15 + 0.35 * edgeProx) * HoverK;
        glass = clamp(glass + hoverAdd, 0.0, 1.0);
    }

    // ── Focus ring — rotating dashed border (keyboard navigation indicator) ──
    if (FocusK > 0.0001) {
        float ringDist = dist + 3.0;
        float ringA    = (1.0 - smoothstep(-0.8, 0.8, abs(ringDist))) * FocusK;
        vec2  toFrag   = gl_FragCoord.xy - center;
        float ang      = atan(toFrag.y, toFrag.x);
        float dash     = step(0.42, fract(ang / 3.14159265 * 3.5 - Time * 0.35));
        glass          = clamp(glass + vec3(ringA * dash * 0.70), 0.0, 1.0);
    }

    fragColor = vec4(glass, Alpha * roundA);
}
"""

    // ── Initialisation ───────────────────────────────────────────────────────

    fun ensureInitialized(): Boolean {
        // Returns the cached outcome, so a failed build stays failed until cleanup.
        if (initFailed) return false
        if (initialized) return true
        return try {
            // Compiles the vertex shader; on failure it logs the info log, deletes the shader and
            // latches the failure.
            val vs = GL20.glCreateShader(GL20.GL_VERTEX_SHADER)
            GL20.glShaderSource(vs, VERT_SRC); GL20.glCompileShader(vs)
            if (GL20.glGetShaderi(vs, GL20.GL_COMPILE_STATUS) == 0) {
                System.err.println("[BRGS Glass] VS compile: ${GL20.glGetShaderInfoLog(vs)}")
                GL20.glDeleteShader(vs); initFailed = true; return false
            }
            // On fragment failure both shader objects are deleted, since the vertex one already
            // exists.
            val fs = GL20.glCreateShader(GL20.GL_FRAGMENT_SHADER)
            GL20.glShaderSource(fs, FRAG_SRC); GL20.glCompileShader(fs)
            if (GL20.glGetShaderi(fs, GL20.GL_COMPILE_STATUS) == 0) {
                System.err.println("[BRGS Glass] FS compile: ${GL20.glGetShaderInfoLog(fs)}")
                GL20.glDeleteShader(vs); GL20.glDeleteShader(fs); initFailed = true; return false
            }
            program = GL20.glCreateProgram()
            GL20.glAttachShader(program, vs); GL20.glAttachShader(program, fs)
            // Must come before linking because attribute bindings take effect at link time; index
            // 0 matches glVertexAttribPointer below.
            GL20.glBindAttribLocation(program, 0, "Position")
            GL20.glLinkProgram(program)
            // Shader objects are no longer needed once linked; deleting them here covers both the
            // success and link-failure paths.
            GL20.glDeleteShader(vs); GL20.glDeleteShader(fs)
            // On link failure program is reset to 0 so later code sees no program.
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
                System.err.println("[BRGS Glass] Link: ${GL20.glGetProgramInfoLog(program)}")
                GL20.glDeleteProgram(program); program = 0; initFailed = true; return false
            }
            // Locations are looked up once and reused by every renderCapsule call.
            uProjMat           = GL20.glGetUniformLocation(program, "ProjMat")
            uSceneTex          = GL20.glGetUniformLocation(program, "SceneTex")
            uScreenSize        = GL20.glGetUniformLocation(program, "ScreenSize")
            uCapsuleBounds     = GL20.glGetUniformLocation(program, "CapsuleBounds")
            uTintColor         = GL20.glGetUniformLocation(program, "TintColor")
            uAlpha             = GL20.glGetUniformLocation(program, "Alpha")
            uCornerRadius      = GL20.glGetUniformLocation(program, "CornerRadius")
            uHighlightStrength = GL20.glGetUniformLocation(program, "HighlightStrength")
            uShadowParam       = GL20.glGetUniformLocation(program, "ShadowParam")
            uRefThickness      = GL20.glGetUniformLocation(program, "RefThickness")
            uRefFactor         = GL20.glGetUniformLocation(program, "RefFactor")
            uRefDispersion     = GL20.glGetUniformLocation(program, "RefDispersion")
            uFresnelRange      = GL20.glGetUniformLocation(program, "FresnelRange")
            uFresnelHardness   = GL20.glGetUniformLocation(program, "FresnelHardness")
            uFresnelFactor     = GL20.glGetUniformLocation(program, "FresnelFactor")
            uGlareRange        = GL20.glGetUniformLocation(program, "GlareRange")
            uGlareHardness     = GL20.glGetUniformLocation(program, "GlareHardness")
            uHoverK            = GL20.glGetUniformLocation(program, "HoverK")
            uFocusK            = GL20.glGetUniformLocation(program, "FocusK")
            uTime              = GL20.glGetUniformLocation(program, "Time")

            // Scene texture
            sceneTexId = GL11.glGenTextures()
            // Only parameters are set here; storage is allocated lazily by captureScene when it
            // learns the screen size.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneTexId)
            // Linear filtering lets the fractional UV offsets from refraction and dispersion
            // sample smoothly between texels.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR)
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR)
            // Clamp-to-edge keeps offsets near the screen border from wrapping to the opposite
            // side.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE)
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE)
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0)

            // VAO / VBO
            vao = GL30.glGenVertexArrays(); vbo = GL15.glGenBuffers()
            GL30.glBindVertexArray(vao)
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo)
            // 18 floats × 4 bytes = 72 bytes, two triangles of xyz with no data yet; dynamic usage
            // suits the per-call rewrites.
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, 18L * 4L, GL15.GL_DYNAMIC_DRAW)
            // Three tightly packed floats at offset 0; recorded in the VAO because vbo is bound
            // while it is set.
            GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 0, 0L)
            GL20.glEnableVertexAttribArray(0)
            // Unbinding keeps later GL calls from altering this VAO.
            GL30.glBindVertexArray(0)

            // Initialise blur FBOs
            GaussianBlurFBO.ensureInitialized()

            // Reached only when every step above succeeded.
            initialized = true
            println("[BRGS Glass] Liquid Glass shader ready (ReGlass physical optics)")
            true
        } catch (e: Exception) {
            // Any exception latches the failure; handles created so far remain until cleanup
            // deletes them.
            System.err.println("[BRGS Glass] Init exception: ${e.message}"); initFailed = true; false
        }
    }

    // ── Scene capture ────────────────────────────────────────────────────────

    /**
     * Copy the current framebuffer into [sceneTexId].
     */
    fun captureScene(screenW: Int, screenH: Int) {
        // Without init there is no texture to copy into.
        if (!initialized) return
        // Saved so the caller's read framebuffer is restored after the copy.
        val prevReadFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
        // The copy always reads Minecraft's main render target, whatever framebuffer is currently
        // bound.
        val mainFbo     = Minecraft.getInstance().mainRenderTarget.frameBufferId

        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainFbo)
        GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneTexId)

        // Reallocates only on a size change, e.g. a resize from 1920×1080 to 1280×720; a 0L
        // pointer allocates storage without uploading data.
        if (texW != screenW || texH != screenH) {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, screenW, screenH, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, 0L)
            texW = screenW; texH = screenH
        }
        // Copies the full screen from the lower-left origin, keeping GL's bottom-up row order,
        // which lets the shader use gl_FragCoord / ScreenSize as UV without a flip.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, screenW, screenH)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0)
        // Restores the read binding saved above.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevReadFbo)

        // Invalidate blur cache so next getBlurred() re-runs the blur passes
        GaussianBlurFBO.invalidate()
    }

    // ── Per-capsule rendering ────────────────────────────────────────────────

    /**
     * Render one liquid-glass capsule.
     *
     * @param bounds          Scaled-pixel bounds {x1, y1, x2, y2} (Minecraft coordinates).
     * @param guiW/guiH       GUI coordinate space (= windowWidth/guiScale).
     * @param screenW/screenH Physical screen resolution.
     * @param guiScale        Physical pixels per GUI unit.
     * @param style           GlassStyle — populates the shader uniforms.
     * @param alpha           Overall opacity (0–1).
     * @param cornerRadius    Pixel radius for rounded corners; -1 = auto (capsuleH / 2).
     * @param hoverK          0–1 hover animation progress (ReGlass hoverK). Passed to HoverK uniform.
     * @param focusK          0–1 focus ring progress. Passed to FocusK uniform.
     */
    fun renderCapsule(
        bounds: IntArray,
        guiW: Int, guiH: Int,
        screenW: Int, screenH: Int,
        guiScale: Double,
        style: GlassStyle = GlassStyle.CAPSULE_DEFAULT,
        alpha: Float = 1f,
        cornerRadius: Float = -1f,
        hoverK: Float = 0f,
        focusK: Float = 0f
    ) {
        // Does nothing before a successful init.
        if (!initialized || program == 0) return

        // Physical pixels per GUI unit, used to turn GUI bounds and shadow sizes into gl_FragCoord
        // pixels.
        val gs = guiScale.toFloat()

        // ── 0. Pick the pre-blurred scene texture ─────────────────────────────
        val texToUse = when {
            // A radius of zero or less samples the unblurred copy directly.
            style.blurRadius <= 0 -> sceneTexId  // no blur requested
            // The blur runs before the state snapshot below, so whatever bindings it leaves are
            // what gets restored at the end.
            GaussianBlurFBO.isAvailable() -> GaussianBlurFBO.getBlurred(sceneTexId, screenW, screenH, style.blurRadius)
            else -> sceneTexId  // blur FBOs not ready yet → use raw scene for this frame
        }

        // The program, texture unit, texture, VAO, enables, depth mask and blend factors are
        // captured so the caller's state is put back afterwards.
        val prevProg = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM)
        val prevUnit = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE)
        // Unit 0 is selected before reading the texture binding so prevTex is the binding this
        // call overwrites.
        GL13.glActiveTexture(GL13.GL_TEXTURE0)
        val prevTex  = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D)
        val prevVao  = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING)
        val hadBlend   = GL11.glIsEnabled(GL11.GL_BLEND)
        val hadDepth   = GL11.glIsEnabled(GL11.GL_DEPTH_TEST)
        val hadSciss   = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST)
        val hadCull    = GL11.glIsEnabled(GL11.GL_CULL_FACE)
        val depthMsk   = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK)
        // The four separate blend factors are read back so glBlendFuncSeparate can restore them
        // exactly.
        val blendFunc  = intArrayOf(GL14.GL_BLEND_SRC_RGB, GL14.GL_BLEND_DST_RGB, GL14.GL_BLEND_SRC_ALPHA, GL14.GL_BLEND_DST_ALPHA)
            .map { GL11.glGetInteger(it) }

        // With blending, fragments where the shader's alpha is near 0 leave the framebuffer
        // unchanged, which keeps edges and shadow soft.
        GL11.glEnable(GL11.GL_BLEND)
        // Separate blend: RGB uses SRC_ALPHA (smooth AA when alpha~0 → dst preserved)
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA,
                                  GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA)
        // Depth testing could reject the quad, and scissoring could clip the shadow that extends
        // past the bounds.
        GL11.glDisable(GL11.GL_DEPTH_TEST)
        GL11.glDisable(GL11.GL_SCISSOR_TEST)
        // The y-flipping ortho below turns the quad's winding clockwise on screen, so back-face
        // culling would drop it.
        GL11.glDisable(GL11.GL_CULL_FACE)
        // Only colour is written, so later depth-tested drawing is not occluded by the panel.
        GL11.glDepthMask(false)   // don't write depth — just color+blend

        GL20.glUseProgram(program)

        // ── 2. Orthographic projection in GUI coordinates ────────────────────
        MemoryStack.stackPush().use { s ->
            val buf = s.mallocFloat(16)
            // Top=0, bottom=guiH puts GUI y=0 at the top edge, so quad corners can be given
            // straight in GUI units; get writes column-major, hence transpose false.
            Matrix4f().setOrtho(0f, guiW.toFloat(), guiH.toFloat(), 0f, -1f, 1f).get(buf)
            GL20.glUniformMatrix4fv(uProjMat, false, buf)
        }

        // ── 3. Uniforms ──────────────────────────────────────────────────────
        GL20.glUniform1i(uSceneTex,          0)
        // Physical resolution that divides gl_FragCoord into UVs; its y/x ratio also corrects the
        // aspect of the refraction offset.
        GL20.glUniform2f(uScreenSize, screenW.toFloat(), screenH.toFloat())

        // Tint alpha sets the strength: ×0.8 for the base tint and ×0.5 for the Fresnel and glare
        // tints.
        GL20.glUniform4f(uTintColor, style.tintR, style.tintG, style.tintB, style.tintA)
        // Alpha scales only pixels inside the shape; pixels outside take the early shader branch,
        // which outputs shadowA without Alpha.
        GL20.glUniform1f(uAlpha,             alpha)
        // At the top-centre lu=(0.5,1), specX=specY=1, so spec equals this strength, and 1 turns
        // that pixel fully white before the inner shadow and border.
        GL20.glUniform1f(uHighlightStrength, style.highlightStrength)
        // ShadowParam.y: style.shadowOffsetY is positive = downward (layout space).
        // In OpenGL gl_FragCoord space Y increases upward, so shadow below requires negative offY.
        val sShadowOffY = -style.shadowOffsetY * gs
        // Expand is the falloff length in shadowA = strength·exp(-|d|/expand)·0.6; with expand 8
        // px, strength 1 and d=8, shadowA ≈ 0.22.
        val sShadowExpand = style.shadowExpand * gs
        // The x offset is fixed at 0, so the shadow moves only vertically.
        GL20.glUniform4f(uShadowParam, 0f, sShadowOffY, sShadowExpand, style.shadowFactor)
        // Refraction applies only within this many pixels inside the edge, passed unscaled. Trace
        // for thickness 20, depth 10 and RefFactor 1.5: xR=0.5, sinθi=0.25, sinθt≈0.167, ef≈0.085,
        // offset ≈ 0.0068 UV.
        GL20.glUniform1f(uRefThickness,      style.refThickness)
        // Divides sinθi in the shader and is floored at 1e-4 there, so 0 does not divide by zero.
        GL20.glUniform1f(uRefFactor,         style.refFactor)
        // Clamped to 0–5; each channel scales the offset by 1-(N-1)·disp, so disp 2 gives red
        // 1.03, green 1.00 and blue 0.97.
        GL20.glUniform1f(uRefDispersion,     style.refDispersion)
        // Band factor = clamp((1 + d/1500·(500/range)² + hardness/100)^5); with range 500,
        // hardness 0 and d=-15 this is 0.99^5 ≈ 0.95, and at the edge it is 1.
        GL20.glUniform1f(uFresnelRange,      style.fresnelRange)
        GL20.glUniform1f(uFresnelHardness,   style.fresnelHardness)
        // Read as a percentage; the final weight is factor/100 · 0.7 · band · normal length.
        GL20.glUniform1f(uFresnelFactor,     style.fresnelFactor)
        // Same band formula as Fresnel, but it mixes toward a half-tinted scene at a fixed 0.25
        // weight.
        GL20.glUniform1f(uGlareRange,        style.glareRange)
        GL20.glUniform1f(uGlareHardness,     style.glareHardness)
        // The shader skips the glow at or below 0.0001; with 1 at the edge it adds 0.5× a slightly
        // whitened scene colour, clamped to 1.
        GL20.glUniform1f(uHoverK,            hoverK)
        // The ring sits 3 px inside the edge (dist = -3) with about 0.8 px of softening, scaled by
        // this value.
        GL20.glUniform1f(uFocusK,            focusK)
        // Dash = step(0.42, fract(angle/π·3.5 - Time·0.35)) gives 7 dashes per turn; the wrap at
        // 100 s shifts the phase by exactly 35, so the pattern does not jump.
        GL20.glUniform1f(uTime,              (System.nanoTime() / 1_000_000_000f) % 100f)

        // Capsule bounds in gl_FragCoord space: y=0 at bottom, increases upward
        val sx1  = bounds[0] * gs
        // GUI x maps directly to pixels by scale; y must be flipped because gl_FragCoord grows
        // upward.
        val sx2  = bounds[2] * gs
        // E.g. screenH 1080, scale 2, bounds y1=10 and y2=30 give syBot = 1080-60 = 1020 and syTop
        // = 1060.
        val syBot = screenH - (bounds[3] * gs)   // bottom edge
        val syTop = screenH - (bounds[1] * gs)   // top edge
        // The order x1, yBot, x2, yTop lets the shader take centre and half-size from xy and zw.
        GL20.glUniform4f(uCapsuleBounds, sx1, syBot, sx2, syTop)

        // Corner radius: negative = pill-style half-height, otherwise the given GUI radius scaled to pixels
        val capH = (bounds[3] - bounds[1]) * gs
        // The default -1 yields a pill: a height of 20 GUI units at scale 2 gives capH 40 and a
        // radius of 20 px.
        GL20.glUniform1f(uCornerRadius, if (cornerRadius < 0f) capH / 2f else cornerRadius * gs)

        GL13.glActiveTexture(GL13.GL_TEXTURE0)
        // Bound on unit 0 to match the SceneTex sampler value set above.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texToUse)

        // ── 4. Quad — expanded to cover shadow bleed ─────────────────────────
        // Expand geometry by shadow expansion + shadow offset + a few pixels of padding
        val quadExpand = (style.shadowExpand + style.shadowOffsetY + 4).toInt()
        // The VAO supplies the attribute layout; vbo is bound separately because glBufferSubData
        // targets the ARRAY_BUFFER binding, which the VAO does not store.
        GL30.glBindVertexArray(vao)
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo)
        MemoryStack.stackPush().use { s ->
            val x1 = (bounds[0] - quadExpand).toFloat()
            val y1 = (bounds[1] - quadExpand).toFloat()
            val x2 = (bounds[2] + quadExpand).toFloat()
            val y2 = (bounds[3] + quadExpand).toFloat()
            val b = s.mallocFloat(18)
            // Two triangles sharing the (x1,y1)–(x2,y2) diagonal, with z=0 inside the ortho depth
            // range of -1..1.
            b.put(x1).put(y1).put(0f); b.put(x2).put(y1).put(0f); b.put(x2).put(y2).put(0f)
            b.put(x1).put(y1).put(0f); b.put(x2).put(y2).put(0f); b.put(x1).put(y2).put(0f)
            // The flip sets the limit to 18 floats, so exactly 72 bytes are uploaded.
            b.flip()
            GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, 0L, b)
        }
        // Draws the six vertices as two triangles.
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 6)

        // Logs only the first two capsules after each init or cleanup.
        if (logCount < 2) {
            logCount++
            println("[BRGS Glass] capsule=${bounds.contentToString()} blur=${style.blurRadius} syBot=$syBot syTop=$syTop")
        }

        // ── 5. Restore state ─────────────────────────────────────────────────
        GL30.glBindVertexArray(prevVao)
        // Unit 0's binding is restored first, since prevTex was read there, then the caller's
        // active unit is restored.
        GL13.glActiveTexture(GL13.GL_TEXTURE0)
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex)
        GL13.glActiveTexture(prevUnit)
        // Puts back the program that was current on entry.
        GL20.glUseProgram(prevProg)
        GL11.glDepthMask(depthMsk)
        if (hadDepth) GL11.glEnable(GL11.GL_DEPTH_TEST) else GL11.glDisable(GL11.GL_DEPTH_TEST)
        if (hadSciss) GL11.glEnable(GL11.GL_SCISSOR_TEST) else GL11.glDisable(GL11.GL_SCISSOR_TEST)
        if (hadCull)  GL11.glEnable(GL11.GL_CULL_FACE)   else GL11.glDisable(GL11.GL_CULL_FACE)
        // Blending was enabled above, so it needs action only when it was originally off.
        if (!hadBlend) GL11.glDisable(GL11.GL_BLEND)
        // Restores all four saved blend factors.
        GL14.glBlendFuncSeparate(blendFunc[0], blendFunc[1], blendFunc[2], blendFunc[3])
    }

    /**
     * True only after a successful init.
     */
    fun isAvailable() = initialized && !initFailed
    /**
     * True once a capture has sized the texture; cleanup resets it to false.
     */
    val hasScene get() = initialized && texW > 0

    /** Pending focus ring progress. */
    var pendingFocusK = 0f

    /**
     * Counts debug log lines printed by renderCapsule.
     */
    private var logCount = 0

    /**
     * Deletes only non-zero handles and zeroes them, so a second call does nothing to GL.
     */
    fun cleanup() {
        if (program != 0)      { GL20.glDeleteProgram(program); program = 0 }
        if (sceneTexId != 0)   { GL11.glDeleteTextures(sceneTexId); sceneTexId = 0 }
        if (vbo != 0)          { GL15.glDeleteBuffers(vbo); vbo = 0 }
        if (vao != 0)          { GL30.glDeleteVertexArrays(vao); vao = 0 }
        GaussianBlurFBO.cleanup()
        // Clearing initFailed lets ensureInitialized try again; texW=0 forces reallocation on the
        // next capture.
        initialized = false; initFailed = false; texW = 0; texH = 0; logCount = 0
    }
}
