/*
 * Draws translucent rounded panels over a blurred copy of what is already on screen, with a glow
 * colour and a scanline fallback. Each draw call maps the panel through the current pose into
 * GUI-scaled screen space. It queues the panel in a per-GuiRenderState list and adds a GUI element
 * whose pipeline is tied to the panel's slot index. renderPending later drains that list,
 * downsamples the main render target, blurs it horizontally and then vertically into shared
 * textures, and fills one uniform buffer per slot. When a slot's element is drawn,
 * bindGlassComposite finds the slot from the compiled pipeline and binds the blurred scene and
 * that slot's buffer, so renderPending has to run between the draws and the composite for the
 * element to see this frame's data. A runtime failure sets a shared flag that switches later draws
 * to the fallback until close releases every resource and clears it.
 */
package pers.XiaoShadiao.skydiao.utils.renderutils;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.WindowRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.lwjgl.system.MemoryStack;
import org.slf4j.LoggerFactory;

/** Custom render-graph surface: capture, separable blur, then rounded composite. */
public final class BlurredRoundedSurface {
    /**
     * BLUR_SIGMA is in GUI units and becomes sample pixels in renderPending. GLOW_EXTENT pads each
     * panel's element rectangle on every side so the glow outside the panel edge is not scissored
     * away.
     */
    private static final float BLUR_SIGMA = 2.0F, GLOW_EXTENT = 8.0F;
    /**
     * Blur textures are a quarter of the target size, rounded up. Every uniform buffer holds 148
     * floats (592 bytes). MAX_PANELS caps the slots per frame, and with them the number of GUI
     * pipelines and glass buffers.
     */
    private static final int DOWNSAMPLE = 4, UNIFORM_FLOATS = 148, MAX_PANELS = 32;
    private static final float DEFAULT_R = 0.0F, DEFAULT_G = 0.0F, DEFAULT_B = 0.0F, DEFAULT_A = 0.59607846F;
    private static final float DEFAULT_GLOW_R = 0.43F, DEFAULT_GLOW_G = 0.55F, DEFAULT_GLOW_B = 0.74F, DEFAULT_GLOW_A = 1.0F;
    private static final float DEFAULT_GLOW_RADIUS = 1.8F;
    /**
     * Keyed weakly by render state, so a state that is dropped without being rendered does not
     * keep its list alive. All access synchronizes on this map.
     */
    private static final Map<GuiRenderState, List<Panel>> PENDING = new WeakHashMap<>();
    /**
     * Full-target pipeline with the default colour target, used for the downsample copy and both
     * blur passes.
     */
    private static final RenderPipeline BLUR = RenderPipelines.registerOptional(pipeline("blurred_rounded_blur", false));
    /**
     * Slot i's pipeline pairs with GLASS_UNIFORMS slot i. The list grows on demand and never
     * shrinks.
     */
    private static final List<RenderPipeline> GUI_PIPELINES = new ArrayList<>();
    /**
     * Index 0 holds the downsampled copy, 1 the horizontal blur and 2 the vertical blur.
     * BLUR_UNIFORMS gives each of those three passes its own buffer, so one pass's write does not
     * replace another's values.
     */
    private static final GpuTexture[] TEXTURES = new GpuTexture[3];
    private static final GpuTextureView[] VIEWS = new GpuTextureView[3];
    private static final GpuBuffer[] BLUR_UNIFORMS = new GpuBuffer[3];
    private static final List<GpuBuffer> GLASS_UNIFORMS = new ArrayList<>();
    /**
     * width and height are the full render-target size last passed to resize. sampleWidth and
     * sampleHeight are the downsampled size.
     */
    private static GpuSampler sampler; private static int width, height, sampleWidth, sampleHeight;
    /**
     * failed stays set until close. warnedTooManyPanels limits the overflow warning to one, and
     * close does not reset it.
     */
    private static boolean failed, warnedTooManyPanels;
    private BlurredRoundedSurface() {}

    /**
     * Uses the default tint and default glow, with customGlow off.
     */
    public static void draw(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius) {
        draw(graphics, x, y, w, h, radius, DEFAULT_R, DEFAULT_G, DEFAULT_B, DEFAULT_A);
    }

    public static void draw(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius, float r, float g, float b, float a) {
        drawInternal(graphics, x, y, w, h, true, true, radius, r, g, b, a, DEFAULT_GLOW_R, DEFAULT_GLOW_G, DEFAULT_GLOW_B, DEFAULT_GLOW_A, DEFAULT_GLOW_RADIUS, false);
    }

    public static void drawWithCustomGlow(GuiGraphicsExtractor graphics, float x, float y, float w, float h,
            boolean useLiquidGlassblur, boolean overwriteBeforeColors, float radius, float glowRadius,
            float r, float g, float b, float a, float glowR, float glowG, float glowB, float glowA) {
        drawInternal(graphics, x, y, w, h, useLiquidGlassblur, overwriteBeforeColors,
                radius, r, g, b, a, glowR, glowG, glowB, glowA, glowRadius, true);
    }

    /**
     * Reuses the fill colour as the glow colour.
     */
    public static void drawWithCustomGlow(GuiGraphicsExtractor graphics, float x, float y, float w, float h,
            boolean useLiquidGlassblur, boolean overwriteBeforeColors, float radius, float glowRadius,
            float r, float g, float b, float a) {
        drawWithCustomGlow(graphics, x, y, w, h, useLiquidGlassblur, overwriteBeforeColors,
                radius, glowRadius, r, g, b, a, r, g, b, a);
    }

    private static void drawInternal(GuiGraphicsExtractor graphics, float x, float y, float w, float h,
            boolean useLiquidGlassblur, boolean overwriteBeforeColors, float radius, float r, float g, float b, float a,
            float glowR, float glowG, float glowB, float glowA, float glowRadius, boolean customGlow) {
        // Empty or negative sizes draw nothing, not even the fallback.
        if (w <= 0.0F || h <= 0.0F) return;
        if (failed) { fallback(graphics, x, y, w, h, radius, r, g, b, a); return; }
        Matrix3x2fStack pose = graphics.pose();
        // Transforming both corners and taking min and abs below keeps the rectangle valid under
        // flips. The radius is scaled only by the smaller absolute diagonal entry of the pose.
        Vector2f min = pose.transformPosition(x, y, new Vector2f()), max = pose.transformPosition(x + w, y + h, new Vector2f());
        float sx = Math.abs(pose.m00()), sy = Math.abs(pose.m11());
        // The radius is clamped to half the shorter side before scaling. For example, radius 10
        // with w=12 and h=30 clamps to 6, and a pose scale of 2 makes it 12.
        Panel panel = new Panel(Math.min(min.x, max.x), Math.min(min.y, max.y), Math.abs(max.x - min.x),
                Math.abs(max.y - min.y), Math.max(0.0F, Math.min(radius, Math.min(w, h) / 2.0F)) * Math.min(sx, sy),
                graphics.guiWidth(), graphics.guiHeight(), r, g, b, a, useLiquidGlassblur, overwriteBeforeColors,
                glowR, glowG, glowB, glowA, glowRadius, customGlow);
        // Summing the five values lets one check reject NaN or infinity in any of them.
        if (!Float.isFinite(panel.x + panel.y + panel.width + panel.height + panel.radius)) return;
        synchronized (PENDING) {
            List<Panel> panels = PENDING.computeIfAbsent(graphics.guiRenderState, ignored -> new ArrayList<>());
            // Past 32 panels the panel is dropped, and no element is added.
            if (panels.size() >= MAX_PANELS) {
                if (!warnedTooManyPanels) { warnedTooManyPanels = true;
                    LoggerFactory.getLogger("skydiao").warn("BlurredRoundedSurface: more than {} panels in one frame; extra panels are skipped", MAX_PANELS); }
                return;
            }
            // The panel's list index is its slot, choosing both its pipeline here and its uniform
            // buffer in renderPending.
            int slot = panels.size();
            ScreenRectangle clip = graphics.scissorStack.peek();
            // The bounds are widened by the glow extent and rounded outward. For example, x=10.5
            // and width 20 give left floor(2.5)=2, right ceil(38.5)=39 and width 37.
            int left = (int) Math.floor(panel.x - GLOW_EXTENT), top = (int) Math.floor(panel.y - GLOW_EXTENT);
            int right = (int) Math.ceil(panel.x + panel.width + GLOW_EXTENT), bottom = (int) Math.ceil(panel.y + panel.height + GLOW_EXTENT);
            // max(1, …) keeps the rectangle non-empty.
            ScreenRectangle expanded = new ScreenRectangle(left, top, Math.max(1, right - left), Math.max(1, bottom - top));
            // The current scissor is intersected with the bounds. If they do not overlap, the
            // return below comes before the add, so the slot stays free.
            ScreenRectangle scissor = clip == null ? expanded : clip.intersection(expanded);
            if (scissor == null) return;
            panels.add(panel);
            graphics.guiRenderState.addGuiElement(new GlassPanelElement(guiPipeline(slot), TextureSetup.noTexture(), scissor, expanded));
        }
    }

    /**
     * Processes each state's list once, because it is removed. If the target or window is
     * unusable, the queued panels are discarded.
     */
    public static void renderPending(GuiRenderState state) {
        List<Panel> panels;
        synchronized (PENDING) { panels = PENDING.remove(state); }
        if (panels == null || panels.isEmpty()) return;
        Minecraft client = Minecraft.getInstance();
        RenderTarget target = client.gameRenderer.mainRenderTarget();
        if (target == null || target.getColorTextureView() == null) return;
        WindowRenderState window = client.gameRenderer.gameRenderState().windowRenderState;
        if (window.guiScale <= 0 || window.width <= 0 || window.height <= 0) return;
        // GUI size from the current window state, which replaces the size each panel stored at
        // draw time.
        float guiW = (float) window.width / window.guiScale, guiH = (float) window.height / window.guiScale;
        try {
            // Runs inside the try, so a RuntimeException from getting the device or the compiled
            // blur pipeline sets failed.
            GpuDevice device = RenderSystem.getDevice(); RenderSystem.getCompiledPipeline(BLUR);
            resize(target.width, target.height);
            CommandEncoder encoder = device.createCommandEncoder();
            boolean needsBlur = false;
            // The blur passes run only if some panel asks for glass blur and is not fully opaque.
            for (Panel p : panels) { if (p.useLiquidGlassblur && p.a < 1.0F) { needsBlur = true; break; } }
            if (needsBlur) {
                // Uses the layout that kernel builds, with no extra taps and a centre weight of 1,
                // so this pass is a single-tap copy into the downsampled texture.
                float[] values = new float[UNIFORM_FLOATS]; values[16] = 1.0F; pass(encoder, target.getColorTextureView(), VIEWS[0], values, 0);
                // Sigma becomes sample pixels: sampleWidth 480 and guiW 480 keep it at 2.
                // values[0] is the horizontal texel step.
                values = kernel(BLUR_SIGMA * sampleWidth / guiW); values[0] = 1.0F / sampleWidth; pass(encoder, VIEWS[0], VIEWS[1], values, 1);
                // The same weights are reused, with the step moved from x to y.
                values[0] = 0.0F; values[1] = 1.0F / sampleHeight; pass(encoder, VIEWS[1], VIEWS[2], values, 2);
            }
            for (int i = 0; i < panels.size(); i++) {
                Panel panel = panels.get(i);
                panel = new Panel(panel.x, panel.y, panel.width, panel.height, panel.radius, guiW, guiH, panel.r, panel.g, panel.b, panel.a,
                        panel.useLiquidGlassblur, panel.overwriteBeforeColors,
                        panel.glowR, panel.glowG, panel.glowB, panel.glowA, panel.glowRadius, panel.customGlow);
                // GUI-to-pixel factors. For example, a 1920-wide target with a 480-wide GUI gives
                // 4.
                float psx = width / panel.guiWidth, psy = height / panel.guiHeight;
                float[] values = new float[UNIFORM_FLOATS];
                // values[3] is set to 1 and values[4..5] to the target size. Indices 8 to 12 carry
                // the panel rectangle and radius in pixels, and index 14 the pixel scale.
                values[3] = 1.0F; values[4] = width; values[5] = height;
                values[8] = panel.x * psx; values[9] = panel.y * psy; values[10] = panel.width * psx;
                values[11] = panel.height * psy; values[12] = panel.radius * Math.min(psx, psy); values[14] = Math.min(psx, psy);
                values[20] = panel.r; values[21] = panel.g; values[22] = panel.b; values[23] = panel.a;
                values[24] = panel.glowR; values[25] = panel.glowG; values[26] = panel.glowB; values[27] = panel.glowA;
                // The blur flag uses the same test as needsBlur, so a panel asks for the blurred
                // scene only when the passes above ran for it.
                values[28] = panel.glowRadius; values[29] = panel.customGlow ? 1.0F : 0.0F; values[30] = panel.useLiquidGlassblur && panel.a < 1.0F ? 1.0F : 0.0F;
                values[31] = panel.overwriteBeforeColors ? 1.0F : 0.0F;
                // Slot i matches the GUI pipeline chosen for index i in drawInternal.
                writeUniform(encoder, glassUniform(i), values);
            }
        } catch (RuntimeException exception) {
            // One failure turns the effect off for later frames, until close resets the flag.
            failed = true; LoggerFactory.getLogger("skydiao").warn("BlurredRounded backdrop blur unavailable; using translucent glass", exception);
        }
    }

    public static boolean isGlassGuiPipeline(RenderPipeline pipeline) { return GUI_PIPELINES.contains(pipeline); }

    /** Binds the blurred scene and panel uniforms for a glass GUI pipeline; falls back to the plain GUI pipeline when they are unavailable. */
    public static void bindGlassComposite(RenderPass pass, CompiledRenderPipeline compiled) {
        int index = -1;
        // Finds the slot by comparing compiled pipelines by identity, which is why each slot has
        // its own registered pipeline.
        for (int i = 0; i < GUI_PIPELINES.size(); i++) if (RenderSystem.getCompiledPipelineNullable(GUI_PIPELINES.get(i)) == compiled) { index = i; break; }
        // Prefers the fully blurred view.
        GpuTextureView sceneToBind = VIEWS[2] != null ? VIEWS[2] : VIEWS[0];
        // Pipelines that are not glass pipelines are left untouched.
        if (index < 0) return;
        // If any needed resource is missing or closed, the element is drawn with the plain GUI
        // pipeline instead.
        boolean useFallback = failed || index >= GLASS_UNIFORMS.size() || GLASS_UNIFORMS.get(index) == null
                || sceneToBind == null || sceneToBind.isClosed() || sampler == null;
        if (useFallback) { pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.GUI)); return; }
        pass.setUniform("Scene", sceneToBind, sampler);
        pass.setUniform("Blur", GLASS_UNIFORMS.get(index));
    }

    /**
     * The vertex shader is screenquad and there is no vertex binding. The gui flag picks
     * translucent blending, and this class only passes false.
     */
    private static RenderPipeline pipeline(String name, boolean gui) {
        return RenderPipeline.builder(new RenderPipeline.Snippet[0])
                .withLocation(Identifier.fromNamespaceAndPath("skydiao", "pipeline/" + name))
                .withVertexShader("core/screenquad").withFragmentShader(Identifier.fromNamespaceAndPath("skydiao", "core/blurred_rounded"))
                .withBindGroupLayout(glassBindGroupLayout()).withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                .withCull(false).withDepthStencilState(Optional.empty())
                .withColorTargetState(gui ? new ColorTargetState(BlendFunction.TRANSLUCENT) : ColorTargetState.DEFAULT).build();
    }

    /**
     * These two names must match the setUniform calls in pass and bindGlassComposite.
     */
    private static BindGroupLayout glassBindGroupLayout() {
        return BindGroupLayout.builder().withUniform("Scene", UniformType.COMBINED_IMAGE_SAMPLER).withUniform("Blur", UniformType.UNIFORM_BUFFER).build();
    }

    /**
     * Registers pipelines up to the requested index. Each gets a location that contains its index,
     * so no two slots share a pipeline.
     */
    private static RenderPipeline guiPipeline(int index) {
        while (GUI_PIPELINES.size() <= index) {
            int nextIndex = GUI_PIPELINES.size();
            GUI_PIPELINES.add(RenderPipelines.registerOptional(RenderPipeline.builder(new RenderPipeline.Snippet[0])
                    .withLocation(Identifier.fromNamespaceAndPath("skydiao", "pipeline/blurred_rounded_gui_" + nextIndex))
                    .withVertexShader(Identifier.fromNamespaceAndPath("skydiao", "core/blurred_rounded_gui"))
                    .withFragmentShader(Identifier.fromNamespaceAndPath("skydiao", "core/blurred_rounded"))
                    .withBindGroupLayout(BindGroupLayouts.GLOBALS).withBindGroupLayout(glassBindGroupLayout())
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR).withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                    .withCull(false).withDepthStencilState(Optional.empty()).withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).build()));
        }
        return GUI_PIPELINES.get(index);
    }

    /**
     * The sampler and the three blur buffers are made once. Textures are rebuilt only when the
     * size changes or none exist.
     */
    private static void resize(int newWidth, int newHeight) {
        GpuDevice device = RenderSystem.getDevice();
        if (sampler == null) sampler = device.createSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, FilterMode.LINEAR, FilterMode.LINEAR, 1, OptionalDouble.empty());
        for (int i = 0; i < BLUR_UNIFORMS.length; i++) if (BLUR_UNIFORMS[i] == null) BLUR_UNIFORMS[i] = device.createBuffer(() -> "skydiao/blurred-rounded-uniform", 136, UNIFORM_FLOATS * Float.BYTES);
        if (newWidth == width && newHeight == height && VIEWS[0] != null) return;
        closeTextures(); width = newWidth; height = newHeight;
        // Rounds up, so a 1922-wide target gives (1922+3)/4 = 481 samples.
        sampleWidth = Math.max(1, (width + DOWNSAMPLE - 1) / DOWNSAMPLE);
        sampleHeight = Math.max(1, (height + DOWNSAMPLE - 1) / DOWNSAMPLE);
        for (int i = 0; i < TEXTURES.length; i++) {
            TEXTURES[i] = device.createTexture("skydiao/blurred-rounded-" + i, 12, GpuFormat.RGBA8_UNORM, sampleWidth, sampleHeight, 1, 1);
            VIEWS[i] = device.createTextureView(TEXTURES[i]);
        }
    }

    /**
     * Pads the list with nulls up to the index, then creates that slot's buffer lazily.
     */
    private static GpuBuffer glassUniform(int index) {
        while (GLASS_UNIFORMS.size() <= index) GLASS_UNIFORMS.add(null);
        GpuBuffer buffer = GLASS_UNIFORMS.get(index);
        if (buffer == null) {
            buffer = RenderSystem.getDevice().createBuffer(() -> "skydiao/blurred-rounded-glass-uniform", 136, UNIFORM_FLOATS * Float.BYTES);
            GLASS_UNIFORMS.set(index, buffer);
        }
        return buffer;
    }

    /**
     * Every caller passes a 148-float array, which exactly fills this stack buffer. asFloatBuffer
     * writes through a separate view, so the byte buffer's position stays 0.
     */
    private static void writeUniform(CommandEncoder encoder, GpuBuffer buffer, float[] values) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer bytes = stack.malloc(UNIFORM_FLOATS * Float.BYTES);
            bytes.asFloatBuffer().put(values);
            encoder.writeToBuffer(buffer.slice(), bytes);
        }
    }

    /**
     * Writes the pass's uniforms before recording a three-vertex draw into the destination view.
     */
    private static void pass(CommandEncoder encoder, GpuTextureView source, GpuTextureView destination, float[] values, int uniform) {
        writeUniform(encoder, BLUR_UNIFORMS[uniform], values);
        try (RenderPass pass = encoder.createRenderPass(() -> "skydiao/blurred-rounded-blur", destination, Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(BLUR)); pass.setUniform("Scene", source, sampler); pass.setUniform("Blur", BLUR_UNIFORMS[uniform]); pass.draw(3, 1, 0, 0);
        }
    }

    /**
     * Sigma has a floor of 0.5. The taps per side are ceil(3·sigma), up to 64, so at most 32
     * paired slots fit, reaching index 145 of 148.
     */
    private static float[] kernel(float sigma) {
        sigma = Math.max(0.5F, sigma); int samples = Math.min(64, (int) Math.ceil(sigma * 3.0F));
        float[] values = new float[UNIFORM_FLOATS]; values[16] = 1.0F; float total = 1.0F; int slot = 0;
        // Merge adjacent taps into single linearly filtered samples.
        for (int i = 1; i <= samples; i += 2) {
            float first = (float) Math.exp(-(i * i) / (2.0F * sigma * sigma));
            float second = i + 1 <= samples ? (float) Math.exp(-((i + 1) * (i + 1)) / (2.0F * sigma * sigma)) : 0.0F;
            // total counts each paired weight twice, for the mirrored side, plus the centre weight
            // of 1.
            float weight = first + second; slot++; values[16 + slot * 4] = weight; values[17 + slot * 4] = i + second / weight; total += 2.0F * weight;
        }
        // Normalizes the centre and every slot, so the weights sum to 1.
        for (int i = 0; i <= slot; i++) values[16 + i * 4] /= total;
        // values[2] holds the slot count; sigma 2 gives 6 taps and 3 slots.
        values[2] = slot; return values;
    }

    /**
     * Packs ARGB from components expected to be in 0..1. It then fills one-pixel rows, each inset
     * by the circle offset for its distance into a corner band.
     */
    private static void fallback(GuiGraphicsExtractor graphics, float x, float y, float w, float h, float radius, float r, float g, float b, float a) {
        radius = Math.clamp(radius, 0.0F, Math.min(w, h) / 2.0F); int color = Math.round(a * 255.0F) << 24 | Math.round(r * 255.0F) << 16 | Math.round(g * 255.0F) << 8 | Math.round(b * 255.0F);
        for (int row = 0; row < Math.ceil(h); row++) {
            // For example, h=20 and radius 5: row 0 gives distance 4.5 and inset 5−√4.75 ≈ 2.82,
            // while middle rows give distance 0 and no inset.
            float distance = Math.max(0.0F, Math.abs(row + 0.5F - h / 2.0F) - (h / 2.0F - radius));
            float inset = radius - (float) Math.sqrt(Math.max(0.0F, radius * radius - distance * distance));
            graphics.fill((int) Math.ceil(x + inset), (int) (y + row), (int) Math.floor(x + w - inset), (int) (y + row + 1.0F), color);
        }
    }

    /**
     * Each view is closed before its texture.
     */
    private static void closeTextures() {
        for (int i = 0; i < TEXTURES.length; i++) {
            if (VIEWS[i] != null) { VIEWS[i].close(); VIEWS[i] = null; }
            if (TEXTURES[i] != null) { TEXTURES[i].close(); TEXTURES[i] = null; }
        }
    }

    /** Releases every GPU resource owned by this surface. */
    public static void close() {
        // Queued panels are dropped as well, and clearing failed lets the effect try again.
        synchronized (PENDING) { PENDING.clear(); }
        closeTextures();
        for (int i = 0; i < BLUR_UNIFORMS.length; i++) if (BLUR_UNIFORMS[i] != null) { BLUR_UNIFORMS[i].close(); BLUR_UNIFORMS[i] = null; }
        for (int i = 0; i < GLASS_UNIFORMS.size(); i++) if (GLASS_UNIFORMS.get(i) != null) { GLASS_UNIFORMS.get(i).close(); GLASS_UNIFORMS.set(i, null); }
        if (sampler != null) { sampler.close(); sampler = null; }
        height = 0; width = 0; failed = false;
    }

    /**
     * Coordinates are in GUI-scaled screen space after the pose, and the radius is already
     * pose-scaled.
     */
    private record Panel(float x, float y, float width, float height, float radius,
                         float guiWidth, float guiHeight, float r, float g, float b, float a,
                         boolean useLiquidGlassblur, boolean overwriteBeforeColors,
                         float glowR, float glowG, float glowB, float glowA, float glowRadius, boolean customGlow) {}

    /**
     * bounds is the unclipped, glow-padded rectangle, and scissorArea is that rectangle clipped to
     * the active scissor.
     */
    private record GlassPanelElement(RenderPipeline pipeline, TextureSetup textureSetup, ScreenRectangle scissorArea,
                                     ScreenRectangle bounds) implements GuiElementRenderState {
        @Override
        public void buildVertices(VertexConsumer vertexConsumer) {
            // A single oversized triangle covering the whole screen.
            Matrix3x2f pose = new Matrix3x2f();
            // The identity pose passes the coordinates through unchanged, and every vertex gets
            // colour 0.
            writeVertex(vertexConsumer, pose, -1.0F, -1.0F);
            writeVertex(vertexConsumer, pose,  3.0F, -1.0F);
            writeVertex(vertexConsumer, pose, -1.0F,  3.0F);
        }

        private static void writeVertex(VertexConsumer vertexConsumer, Matrix3x2f pose, float x, float y) {
            vertexConsumer.addVertexWith2DPose(pose, x, y).setColor(0);
        }
    }
}
