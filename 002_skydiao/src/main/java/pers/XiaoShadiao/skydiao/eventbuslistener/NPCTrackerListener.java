/*
 * Tracks one NPC from the NEU item repository and drives the shared pathfinder toward its stored
 * coordinates. startTrackingNPC resolves the name, stops any running pathfinder run, stores the
 * NPC's internal name and block position, and prints its details to chat. Each tick the handler
 * compares the NPC's island with the current mode and, on a mismatch, prints one notice and goes
 * quiet until tempDisable is reset. On a match it starts the idle executor toward the target, and
 * once the player is close it stops the executor and clears the target. cancelTrackingNPC clears
 * the same two fields.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.Objects;
import java.util.Optional;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

import pers.XiaoShadiao.skydiao.eventbuslistener.macro.MacroManagerListener;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

public class NPCTrackerListener extends AbstractListener {
    @Override
    public String getListenerName() {
        return "NPCTrackerListener";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.START_CLIENT_TICK.register(this::onTick);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register(this::onUnload);
    }

    /**
     * Any level change or new track re-arms the island check, so the wrong-island message prints
     * once per level rather than once per tick.
     */
    private void onUnload(Minecraft minecraft, ClientLevel clientLevel) {
        tempDisable = false;
    }

    /**
     * Internal repository key of the tracked NPC, or null when nothing is tracked; display name
     * and island are looked up again from it on every call.
     */
    private String currentTrackingNPC = null;
    /**
     * Always set and cleared together with currentTrackingNPC.
     */
    private BlockPos targetPos = null;
    private boolean tempDisable = false;

    private void onTick(Minecraft minecraft) {
        // After arrival or cancel both tracking fields are null, so every later tick stops here
        // until a new track starts.
        if (currentTrackingNPC == null || targetPos == null || minecraft.player == null || minecraft.level == null)
            return;
        // Once set, tempDisable holds until the next level change or new track, even if the mode
        // later matches.
        if(tempDisable)return;

        // Objects.equals tolerates nulls, so an NPC whose island is missing only matches when the
        // mode is also null.
        if(!Objects.equals(getTargetIslandType(), StatusManager.get().getMode())) {
            tempDisable = true;
            ToolList.printChatMessage(Component.literal("§a[云鹤] §e目标 §b"+getDisplayName()+" §e位于§a " +
                    getTargetIslandType() + " §e岛屿, 前往对应岛屿以开始追踪"));
            return;
        }

        // An idle executor is started on the target and paused at once; the arrival check only
        // runs on ticks where the executor already reports running.
        if(!MacroManagerListener.pathFinderV2Executor.isRunning()){
            MacroManagerListener.pathFinderV2Executor.startExecution(targetPos);
            MacroManagerListener.pathFinderV2Executor.pauseExecution();
        }else {
            BlockPos pos = minecraft.player.blockPosition();

            // Manhattan distance adds the axis gaps: player at (100,70,100) and target
            // (105,72,103) gives 5+2+3 = 10, which counts as arrived.
            double distance = pos.distManhattan(targetPos);

            if (distance <= 10) {
                MacroManagerListener.pathFinderV2Executor.stopExecution();
                ToolList.printChatMessage(Component.literal(
                        "§a[云鹤] §e已到达 §b" + getDisplayName() + " §e附近"
                ));
                // Clearing both fields ends tracking, and the first check in onTick then skips
                // every later tick.
                currentTrackingNPC = null;
                targetPos = null;
            }
        }
    }

    /**
     * On an unknown name or an NPC without coordinates an error is printed and any current track
     * is left as it was. Otherwise the new target replaces the old one and tempDisable is reset,
     * so the island check can print its notice again.
     */
    public void startTrackingNPC(String npcName) {
        Optional<NeuItemRepository.NeuItem> neuItem = NeuItemRepository.INSTANCE.find(npcName);
        if (neuItem.isEmpty()) {
            ToolList.printChatMessage(Component.literal(
                    "§a[云鹤] §c未找到NPC数据: " + npcName
            ));
            return;
        }

        NeuItemRepository.NeuItem npc = neuItem.get();

        if (!npc.hasLocation()) {
            ToolList.printChatMessage(Component.literal(
                    "§a[云鹤] §cNPC §b" + npc.cleanName() + " §c没有坐标数据，无法追踪"
            ));
            return;
        }

        // Stopping the old run lets the next tick find the executor idle and start it on the new
        // target.
        if (MacroManagerListener.pathFinderV2Executor.isRunning()) {
            MacroManagerListener.pathFinderV2Executor.stopExecution();
        }

        currentTrackingNPC = npc.internalName();
        targetPos = new BlockPos(npc.x(), npc.y(), npc.z());
        tempDisable = false;

        ToolList.printChatMessage(Component.literal(
                "§a[云鹤] §e追踪NPC: §b" + npc.cleanName()
        ));
        ToolList.printChatMessage(Component.literal(
                "§a[云鹤] §7位置: §f" + npc.locationText()
        ));
        ToolList.printChatMessage(Component.literal(
                "§a[云鹤] §e可使用 /skydiao tracknpc cancel 取消追踪"
        ));
    }

    /**
     * The executor is only stopped while an NPC is tracked, so a run started elsewhere is left
     * alone when nothing is being tracked.
     */
    public void cancelTrackingNPC() {
        if (currentTrackingNPC != null && MacroManagerListener.pathFinderV2Executor.isRunning()) {
            MacroManagerListener.pathFinderV2Executor.stopExecution();
        }
        currentTrackingNPC = null;
        targetPos = null;
    }

    /**
     * Empty while nothing is tracked; falls back to the internal name when the repository no
     * longer finds it.
     */
    public String getDisplayName() {
        if (currentTrackingNPC == null)
            return "";
        return NeuItemRepository.INSTANCE.find(currentTrackingNPC).map(NeuItemRepository.NeuItem::cleanName).orElse(currentTrackingNPC);
    }

    /**
     * Null when nothing is tracked or the NPC is missing from the repository.
     */
    public @Nullable String getTargetIslandType(){
        if (currentTrackingNPC == null)
            return null;
        return NeuItemRepository.INSTANCE.find(currentTrackingNPC).map(NeuItemRepository.NeuItem::island).orElse(null);
    }
}
