/*
 * Exercises client mixin handlers against one ExampleHost by calling each handler directly.
 * Hand-built arguments and lambda Operations stand in for the wrapped vanilla calls. start
 * launches the host once, turns fullBright on and sets handSwingSpeedMultiplier to 2.0 in the
 * generated config, then reloads it, so the option assertions depend on those values. call lets a
 * test reach a private handler by name; MixinGuiSplashTest uses it too. All tests share the host,
 * including its current screen and the listeners registered on the Fabric events.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.micaftic.morpher.client.core.HostAnimatable;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import host.ExampleHost;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import org.joml.Matrix3x2fStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.fabriccustomevent.CustomFabricEvents;
import pers.XiaoShadiao.skydiao.mixin.client.adapter.spmloader.MixinCloudConnection;
import pers.XiaoShadiao.skydiao.utils.renderutils.BlurredRoundedSurface;

/** The host applies no mixins: each handler is called the way Mixin would call it. */
class MixinJobsTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        // The edits are plain text replacements on the exact default spellings. If a default's
        // formatting differs, String.replace leaves the file unchanged and the option assertions
        // fail.
        host = ExampleHost.start(gameDir);
        Path file = gameDir.resolve("config/skydiao/config.json");
        Files.writeString(file, Files.readString(file).replace("\"fullBright\": false", "\"fullBright\": true")
                .replace("\"handSwingSpeedMultiplier\": 1.0", "\"handSwingSpeedMultiplier\": 2.0"));
        // Reloads after the edit, so the handlers read the changed values rather than the ones
        // present when the host started.
        ConfigManager.load();
    }

    /**
     * Invokes the first declared method of type whose name matches, ignoring parameter types. The
     * order of getDeclaredMethods is unspecified, so the name should be unique in that class. args
     * must fit that method's parameters, and an exception thrown by the handler arrives wrapped in
     * InvocationTargetException. NoSuchMethodException is thrown when no method has the name.
     */
    static Object call(Object target, Class<?> type, String name, Object... args) throws Exception {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Each call returns a new instance of an empty anonymous subclass, which the identity checks
     * with assertSame rely on.
     */
    static Screen screen(String title) {
        return new Screen(Component.literal(title)) {
        };
    }

    @Test
    void replaceScreenSwapsTheScreenBeforeItOpensAndNullKeepsIt() {
        Screen old = screen("old"), replacement = screen("new"), other = screen("other");
        // A listener that returns null offers no replacement, so only old is swapped for
        // replacement.
        CustomFabricEvents.REPLACE_SCREEN.register(s -> s == old ? replacement : null);
        Operation<Void> original = args -> {
            host.mc.gui.setScreen((Screen) args[0]);
            return null;
        };
        // The handler passes either the replacement or the screen it was given on to the wrapped
        // setScreen, and that is what ends up on host.mc.gui.
        new MixinGui().skydiao$setScreen(old, original);
        assertSame(replacement, host.mc.gui.screen());
        new MixinGui().skydiao$setScreen(other, original);
        assertSame(other, host.mc.gui.screen());
    }

    @Test
    void containerScreenFiresSlotAndItemRenderEvents() {
        List<Object> seen = new ArrayList<>();
        // Item renders are recorded as id@x,y and slot renders as the object passed in, so one
        // list shows both events and the order they fired in.
        CustomFabricEvents.ON_RENDER_ITEM.register((g, stack, x, y) -> seen.add(stack.getItem() + "@" + x + "," + y));
        CustomFabricEvents.ON_SLOT_RENDER.register((s, g, mouseX, mouseY, a) -> seen.add(s));
        MixinAbstractContainerScreenHook screen = new MixinAbstractContainerScreenHook(Component.literal("Chest"));
        Slot slot = new Slot(null, 0, 8, 18);
        slot.set(new ItemStack(new Item("minecraft:stone")));
        // Rendering the slot fires the item event at the slot's position 8,18. The contents pass
        // then fires the slot event once, with the screen as its first argument.
        screen.render(new GuiGraphicsExtractor(), slot, 0, 0, null);
        screen.extractContents(new GuiGraphicsExtractor(), 0, 0, 0, null);
        assertEquals(List.of("minecraft:stone@8,18", screen), seen);
    }

    @SuppressWarnings("unchecked")
    @Test
    void fullBrightAndSwingSpeedFollowTheirOptions() throws Exception {
        // The wrapped operation reads the options' own gamma. With fullBright enabled, the handler
        // returns an option that holds 15.0 instead.
        OptionInstance<Double> gamma = new MixinFullBright().wrapGamma(host.mc.options, args -> ((Options) args[0]).gamma());
        assertEquals(15.0, gamma.get());
        Operation<Integer> duration = args -> ((SwingAnimation) args[0]).duration();
        // With the multiplier at 2.0, a swing of 6 becomes 6 / 2 = 3.
        assertEquals(3, call(new MixinSwingSpeedModify(), MixinSwingSpeedModify.class, "modifySwingDuration", new SwingAnimation(6), duration));
        // A swing of 400 comes back as 100, not 400 / 2 = 200, so long swings are held to 100.
        assertEquals(100, call(new MixinSwingSpeedModify(), MixinSwingSpeedModify.class, "modifySwingDuration", new SwingAnimation(400), duration));
    }

    @Test
    void tooltipFollowsTheWheelAndResetsForAnotherTooltip() throws Exception {
        Screen screen = screen("inventory");
        host.mc.gui.setScreen(screen);
        MixinTooltipScroll mixin = new MixinTooltipScroll();
        // The handler translates its private pose stack, so the test injects its own stack. Inside
        // the original operation it reads m21, the y translation, to see where each tooltip is
        // drawn.
        var pose = MixinTooltipScroll.class.getDeclaredField("pose");
        pose.setAccessible(true);
        Matrix3x2fStack stack = new Matrix3x2fStack(4);
        pose.set(mixin, stack);
        List<Float> drawnAt = new ArrayList<>();
        Operation<Void> original = args -> {
            drawnAt.add(stack.m21);
            return null;
        };
        // Each line is 10 pixels tall, so two lines make a tooltip 20 pixels high.
        ClientTooltipComponent line = font -> 10;
        mixin.drawTooltip(host.mc.font, List.of(line, line), 0, 0, null, null, false, original);
        // While a tooltip is drawn the scroll is consumed (false is returned), and a delta of -1
        // moves the next draw to -10.
        assertFalse(ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, 0, 0, 0, -1));
        mixin.drawTooltip(host.mc.font, List.of(line, line), 0, 0, null, null, false, original);
        // A further -5 would bring the total to -60, but the third draw stops at -20.
        assertFalse(ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, 0, 0, 0, -5));
        mixin.drawTooltip(host.mc.font, List.of(line, line), 0, 0, null, null, false, original);
        // A one-line tooltip is a different tooltip from the previous one, so its offset starts
        // again at 0.
        mixin.drawTooltip(host.mc.font, List.of(line), 0, 0, null, null, false, original);
        // 每格10像素, 最多移动提示的高度(20)
        assertEquals(List.of(0f, -10f, -20f, 0f), drawnAt);
        // The pose is restored after each draw, so no translation is left on the stack.
        assertEquals(0f, stack.m21);
        // After two ticks with no tooltip drawn, scrolling is no longer intercepted.
        host.ticks(2);
        assertTrue(ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, 0, 0, 0, -1));
    }

    @Test
    void queuedGlassPanelIsBlurredAndBoundWhenTheGuiDraws() throws Exception {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Queues a glass panel in the graphics' render state; the renderer handlers below work
        // from that state.
        BlurredRoundedSurface.draw(graphics, 10, 20, 100, 50, 6);
        MixinGuiRenderer renderer = new MixinGuiRenderer();
        var state = MixinGuiRenderer.class.getDeclaredField("renderState");
        state.setAccessible(true);
        // The handler reads the private renderState field, so the test points that field at the
        // state holding the queued panel.
        state.set(renderer, graphics.guiRenderState);
        // Runs the glass-panel handler before the pass is bound, in the same order as during a
        // frame.
        call(renderer, MixinGuiRenderer.class, "skydiao$renderGlassPanels", new CallbackInfo("render", false));
        // 画这个面板时: 切到它的玻璃管线, 再绑上模糊后的画面和它的参数
        List<String> bound = new ArrayList<>();
        // Records only the names of the uniforms that are bound, in the order they are bound.
        RenderPass pass = new RenderPass() {
            public void setUniform(String name, GpuTextureView view, GpuSampler sampler) { bound.add(name); }
            public void setUniform(String name, GpuBuffer buffer) { bound.add(name); }
        };
        Operation<Void> setPipeline = args -> null;
        // Passes the compiled pipeline of the queued panel, which the handler must recognize as a
        // glass pipeline before it binds anything.
        call(renderer, MixinGuiRenderer.class, "skydiao$bindGlassComposite", pass,
                RenderSystem.getCompiledPipeline(graphics.guiRenderState.elements.getFirst().pipeline()), setPipeline);
        assertEquals(List.of("Scene", "Blur"), bound);
    }

    @Test
    void morpherAnimationOfTheLocalPlayerReachesTheAdapter() throws Exception {
        // Only an animatable whose entity is the local player should be forwarded to the adapter;
        // other is the control case.
        HostAnimatable<Entity> self = new HostAnimatable<>(), other = new HostAnimatable<>();
        self.entity = host.mc.player;
        other.entity = new Entity();
        // These handlers are static, so the target is null.
        call(null, MixinCloudConnection.class, "startPlay", other, "wave", null);
        assertNull(AbstractListener.spmlLoaderAdapter.getPlayingAnimation());
        call(null, MixinCloudConnection.class, "startPlay", self, "dance", null);
        assertEquals("dance", AbstractListener.spmlLoaderAdapter.getPlayingAnimation());
        call(null, MixinCloudConnection.class, "stopPlay", self, null);
        assertNull(AbstractListener.spmlLoaderAdapter.getPlayingAnimation());
    }
}
