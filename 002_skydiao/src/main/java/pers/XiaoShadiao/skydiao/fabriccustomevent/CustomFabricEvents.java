/*
 * Declares the mod's own client events with Fabric's array-backed EventFactory. Each invoker walks
 * the listeners in registration order and combines their results in its own way. The screen
 * replacer stops at the first non-null result, and the render events call every listener. The
 * item-count event chains each result into the next listener, and the packet and click events call
 * every listener and cancel if any returned true.
 */
package pers.XiaoShadiao.skydiao.fabriccustomevent;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketProcessor;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * 本模组自己的事件, 由mixin触发.
 */
public class CustomFabricEvents {
    /** 打开界面前, 第一个返回非null的监听器替换界面; 都返回null时界面不变. */
    public static final Event<ScreenReplacer> REPLACE_SCREEN = EventFactory.createArrayBacked(ScreenReplacer.class, listeners -> screen -> {
        // Once a listener returns a screen, later listeners are not asked, so registration order
        // sets priority.
        for (ScreenReplacer listener : listeners) {
            Screen replaced = listener.replaceScreen(screen);
            if (replaced != null) return replaced;
        }
        // The incoming screen, which may be null, is returned unchanged when no listener replaces
        // it.
        return screen;
    });
    /** 容器界面画完物品槽后. */
    public static final Event<ScreenRender> ON_SLOT_RENDER = EventFactory.createArrayBacked(ScreenRender.class, listeners -> (screen, graphics, mouseX, mouseY, a) -> {
        for (ScreenRender listener : listeners) listener.render(screen, graphics, mouseX, mouseY, a);
    });
    /** 容器界面画完背景后. */
    public static final Event<ScreenRender> AFTER_BACKGROUND_RENDER = EventFactory.createArrayBacked(ScreenRender.class, listeners -> (screen, graphics, mouseX, mouseY, a) -> {
        for (ScreenRender listener : listeners) listener.render(screen, graphics, mouseX, mouseY, a);
    });
    /** 画物品槽里的物品前. */
    public static final Event<OnRenderItem> ON_RENDER_ITEM = EventFactory.createArrayBacked(OnRenderItem.class, listeners -> (graphics, itemStack, x, y) -> {
        for (OnRenderItem listener : listeners) listener.renderSlots(graphics, itemStack, x, y);
    });
    /** 物品数量文字, 每个监听器依次改写. */
    public static final Event<ItemCountOverride> RENDER_ITEM_COUNT_OVERRIDE = EventFactory.createArrayBacked(ItemCountOverride.class, listeners -> (itemStack, count) -> {
        // Each listener receives the previous one's output. For example, if the first returns "5",
        // the second sees "5" instead of the original count, and a null result is passed on as
        // null.
        for (ItemCountOverride listener : listeners) count = listener.override(itemStack, count);
        return count;
    });
    /** 客户端处理服务器数据包前; 任一监听器返回true时数据包被取消. */
    public static final Event<ClientPacket> CLIENT_PACKET_EVENT = EventFactory.createArrayBacked(ClientPacket.class, listeners -> (packet, listener, processor) -> {
        boolean cancel = false;
        // |= does not short-circuit, so every listener still sees the packet even after an earlier
        // one asked to cancel it.
        for (ClientPacket l : listeners) cancel |= l.onPacket(packet, listener, processor);
        return cancel;
    });
    /** 游戏内点击鼠标; 任一监听器返回true时点击被取消. */
    public static final Event<IngameClick> ON_INGAME_CLICK = EventFactory.createArrayBacked(IngameClick.class, listeners -> clickType -> {
        boolean cancel = false;
        // The same non-short-circuit pattern applies: every click listener runs before the
        // combined result is returned.
        for (IngameClick listener : listeners) cancel |= listener.onClick(clickType);
        return cancel;
    });

    /**
     * Mouse button reported to ON_INGAME_CLICK listeners.
     */
    public enum ClickType {
        LEFT, RIGHT
    }

    /**
     * Receives the screen about to open, possibly null, and returns null to leave the decision to
     * the next listener.
     */
    @FunctionalInterface
    public interface ScreenReplacer {
        @Nullable Screen replaceScreen(@Nullable Screen screen);
    }

    @FunctionalInterface
    public interface ScreenRender {
        void render(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a);
    }

    @FunctionalInterface
    public interface OnRenderItem {
        void renderSlots(GuiGraphicsExtractor graphics, ItemStack itemStack, int x, int y);
    }

    /**
     * Receives the count text so far, possibly null, and returns the text handed to the next
     * listener.
     */
    @FunctionalInterface
    public interface ItemCountOverride {
        @Nullable String override(ItemStack itemStack, @Nullable String count);
    }

    /**
     * Returning true asks for the packet to be cancelled, though other listeners still run.
     */
    @FunctionalInterface
    public interface ClientPacket {
        boolean onPacket(Packet<?> packet, PacketListener listener, PacketProcessor processor);
    }

    @FunctionalInterface
    public interface IngameClick {
        boolean onClick(ClickType clickType);
    }
}
