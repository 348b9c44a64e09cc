/*
 * Automates combining matching enchanted books in an anvil menu on a background task. The task
 * opens an anvil by aiming at and clicking one nearby, or by sending /av, and waits for the
 * container screen. It then repeatedly shift-clicks two books with the same enchantment and level
 * and collects the product. startCombine is the only entry point, since registerListeners
 * registers nothing. Menu clicks and screen closes are queued onto the client thread with
 * mc.execute while the worker thread sleeps between steps. Pairs whose product shows "Error!" are
 * blacklisted for the rest of the run, and when no pairs remain the task tries /pickupstash once
 * and rescans.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.playerinput.AimHelper;
import pers.XiaoShadiao.skydiao.utils.playerinput.InputSimulator;

public class AutoCombineEnchantbookListener extends AbstractListener{
    /**
     * Holds the latest job so startCombine can tell whether a run is still in progress.
     */
    private ToolList.ThreadedTask<?> task;

    @Override
    public String getListenerName() {
        return "AutoCombineEnchantbookListener";
    }

    @Override
    public void registerListeners() {
    }

    public void startCombine(){
        // A call made while the previous future is unfinished returns at once, so two runs never
        // click the same menu.
        if(task != null && !task.future.isDone()) return; // 正在运行
        task = ToolList.addThreadedTask( ()->{
            BlockPos foundAnvilPos = null;
            BlockPos blockPos = mc.player.blockPosition();
            // Searches the box within 2 blocks horizontally and 0 to 2 blocks up from the player's
            // feet, and keeps the first anvil in iteration order.
            for(BlockPos bp: BlockPos.betweenClosed(blockPos.offset(2,2,2),blockPos.offset(-2,0,-2))){
                if(mc.level.getBlockState(bp).is(Blocks.ANVIL)){
                    foundAnvilPos = bp; break;
                }
            }
            // The lambda below needs an effectively final copy of the search result.
            final BlockPos anvilPos = foundAnvilPos;
            // With an anvil found, this re-aims every 100 ms and right-clicks only once the
            // crosshair is on that exact block, giving up after 3 s (e.g. a block in the way), so
            // the task can still end. Otherwise it falls back to sending a command.
            Runnable openAv = ()->{
                if(anvilPos != null) {
                    for (int tries = 0; tries < 30; tries++) {
                        if (mc.hitResult instanceof BlockHitResult blockHitResult) {
                            if(blockHitResult.getBlockPos().equals(anvilPos)) {
                                InputSimulator.singleRightClick();
                                break;
                            }
                        }
                        // Each try checks the crosshair first and then aims and sleeps, so at most
                        // 30 aims happen before giving up.
                        AimHelper.getYawPitchByBlockPos(anvilPos).updateToAimHelper(new AimHelper(1.0));
                        try{Thread.sleep(100);}catch (InterruptedException ignored){}
                    }
                } else {
                    ToolList.printChatMessage(Component.literal("§a[小沙雕] §e未检测到附近有铁砧, 尝试使用指令打开铁砧"));
                    ToolList.sendChatMessage("/av");
                }
            };

            openAv.run();

            // If the screen reported here is not a chest-style container, the whole combine is
            // skipped and the task ends.
            Screen screen = syncScreenListener.createScreenListener().getScreen();
            if(screen instanceof ContainerScreen containerScreen) {
                ChestMenu menu = containerScreen.getMenu();
                Thread.sleep(400); // 等待界面加载
                // 开始合成
                List<Object2IntMap.Entry<String>> blacklistEnchantments = new ArrayList<>();
                boolean tryUsePickupStash = true;
                combineLoop:
                while(true) {
                    // Books are grouped by their first enchantment entry, so only the same name at
                    // the same level pairs up: two level-5 books share a group, but a level-4 book
                    // stays alone.
                    Map<Object2IntMap.Entry<String>,List<Slot>> enchantmentToSlots = new HashMap<>();
                    for (Slot slot : menu.slots) {
                        ItemStack itemStack = slot.getItem();
                        if (!ToolList.getInstance().tryGetSkyblockItemId(itemStack).equals("ENCHANTED_BOOK")) continue; //不是附魔书
                        Object2IntMap<String> enchant = ToolList.getInstance().tryGetSkyblockItemEnchantments(itemStack);
                        if (enchant.isEmpty()) continue;
                        Object2IntMap.Entry<String> enchantAndLevel = enchant.object2IntEntrySet().iterator().next();
                        enchantmentToSlots.computeIfAbsent(enchantAndLevel, _ -> new ArrayList<>()).add(slot);
                    }
                    // Removes blacklisted keys and single-book groups, leaving only combinable
                    // pairs.
                    enchantmentToSlots.entrySet().removeIf(entry -> blacklistEnchantments.contains(entry.getKey()) || entry.getValue().size() < 2);
                    if (enchantmentToSlots.isEmpty()) {
                        // Clearing the flag first makes a second empty scan end the loop; each
                        // collected product sets it back to true.
                        if (tryUsePickupStash) { // 尝试拾取 stash
                            tryUsePickupStash = false;
                            mc.execute(screen::onClose);
                            Thread.sleep(300);
                            ToolList.sendChatMessage("/pickupstash");
                            Thread.sleep(100);
                            // 重新打开铁砧
                            openAv.run();
                            screen = syncScreenListener.createScreenListener().getScreen();
                            if(screen instanceof ContainerScreen reopened) {
                                menu = reopened.getMenu();
                                Thread.sleep(400); // 等待界面加载
                                continue;
                            }
                        }
                        break;
                    } else {
                        if(mc.gui.screen() != screen) break;  // 关界面了
                        // HashMap iteration order decides which pair is combined first.
                        var readyToCombine = enchantmentToSlots.entrySet().iterator().next();
                        Slot click1 = readyToCombine.getValue().get(0);
                        Slot click2 = readyToCombine.getValue().get(1);
                        ChestMenu finalMenu = menu;
                        mc.execute(()->mc.gameMode.handleContainerInput(finalMenu.containerId, click1.index, 0, ContainerInput.QUICK_MOVE, mc.player));
                        Thread.sleep(500);
                        mc.execute(()->mc.gameMode.handleContainerInput(finalMenu.containerId, click2.index, 0, ContainerInput.QUICK_MOVE, mc.player));
                        while(true){
                            // A barrier in slot 13 means no product yet; this loop polls it every
                            // 100 ms until the product appears or the screen changes.
                            ItemStack product = menu.slots.get(13).getItem();
                            if(!product.is(Items.BARRIER) || mc.gui.screen() != screen){
                                // 产物已生成, 取出产物
                                tryUsePickupStash = true;
                                Thread.sleep(500);
                                mc.execute(()->mc.gameMode.handleContainerInput(finalMenu.containerId, 22, 0, ContainerInput.PICKUP, mc.player));
                                Thread.sleep(500);
                                mc.execute(()->mc.gameMode.handleContainerInput(finalMenu.containerId, 22, 0, ContainerInput.PICKUP, mc.player));
                                Thread.sleep(500);
                                // Restarts the outer loop, which rebuilds the slot map from the
                                // menu's current contents.
                                continue combineLoop;
                            }
                            // Color codes are stripped before comparing, so a colored "Error!"
                            // title still matches.
                            if(ToolList.getInstance().deleteColorCode(product.getHoverName().getString()).equals("Error!")){
                                // 错误, 把错误条件加入自动拒绝逻辑
                                blacklistEnchantments.add(readyToCombine.getKey());
                                // 重新打开铁砧
                                mc.execute(screen::onClose);
                                Thread.sleep(100);
                                openAv.run();
                                screen = syncScreenListener.createScreenListener().getScreen();
                                if(screen instanceof ContainerScreen reopened) {
                                    menu = reopened.getMenu();
                                    Thread.sleep(400); // 等待界面加载
                                    continue combineLoop;
                                }
                                break;
                            }
                            Thread.sleep(100);
                            logger.info("Wait product slot generate");
                        }
                        // Reached only when the anvil failed to reopen after an error.
                        break;
                    }
                }
                ToolList.printChatMessage(Component.literal("§a[小沙雕] 已完成本轮附魔书合成"));
                // 关闭界面
                Screen finalScreen = screen;
                // Closes the screen only if it is still the one this task used, leaving alone any
                // screen the player has opened since.
                mc.execute(()-> {if(mc.gui.screen() == finalScreen) finalScreen.onClose();});
            }
            return null;
        });
    }

}
