/*
 * Tests the two Fire Veil Wand keys on one shared host. giveWand puts a bone tagged FIRE_VEIL_WAND
 * in hotbar slot 4 while slot 1 stays selected. rightClicks drains the use key's pending clicks to
 * count the right clicks the mod issued. The one-shot key switches to the wand, clicks once and
 * switches back, while the toggle clicks periodically until the level changes.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import host.ExampleHost;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.keybinds.KeyBindsManager;

class AutoUseFireVeilWandTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(gameDir);
    }

    private static void giveWand() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "FIRE_VEIL_WAND");
        ItemStack wand = new ItemStack(Items.BONE);
        wand.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        host.mc.player.getInventory().setItem(4, wand);
        host.mc.player.getInventory().setSelectedSlot(1);
    }

    /** Counts right clicks until the next tick consumes them. */
    private static int rightClicks() {
        int clicks = 0;
        while (host.mc.options.keyUse.consumeClick()) clicks++;
        return clicks;
    }

    @Test
    void useKeySwitchesToTheWandRightClicksAndSwitchesBack() {
        giveWand();
        KeyBindsManager.useFireVeilWandItem.click();
        // Two ticks after the key press, the wand slot is selected.
        host.tick();
        host.tick();
        assertEquals(4, host.mc.player.getInventory().getSelectedSlot());
        host.ticks(2);
        // Two ticks later exactly one right click has been issued, and two ticks after that, the
        // original slot 1 is selected again.
        assertEquals(1, rightClicks());
        host.ticks(2);
        assertEquals(1, host.mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void toggleKeyUsesTheWandEvery100TicksUntilTheLevelChanges() {
        giveWand();
        // Drains clicks left by the other test before the toggle is turned on.
        rightClicks();
        KeyBindsManager.toggleAutoUseFireVeilWand.click();
        host.ticks(10);
        assertTrue(host.mc.gui.chatLines.getLast().getString().contains("已开启自动使用Fire Veil Wand"));
        // The first use comes within 10 ticks of enabling, none comes over the next 90, and the
        // next comes in the following 10, which fits a 100-tick period.
        assertEquals(1, rightClicks());
        host.ticks(90);
        assertEquals(0, rightClicks());
        host.ticks(10);
        assertEquals(1, rightClicks());
        // A level change stops the repeats: no click occurs over 210 ticks, and the last chat line
        // is not the disabled message.
        host.changeLevel(new ClientLevel());
        host.ticks(210);
        assertEquals(0, rightClicks());
        assertFalse(host.mc.gui.chatLines.getLast().getString().contains("已关闭"));
    }
}
