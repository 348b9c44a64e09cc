/*
 * Turns REI's transfer action into chat commands instead of moving items. NPC tracking displays
 * send a skydiao tracknpc command with the NPC's internal name. Crafting-category displays send
 * /viewrecipe with the NEU id of the first output. checkApplicable accepts only these two cases,
 * and handle sends a command only when REI reports an actual transfer.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import pers.XiaoShadiao.skydiao.utils.neu.NeuIds;

public class SkyblockTransferHandler implements TransferHandler {
    @Override
    public double getPriority() {
        return 1.0;
    }

    @Override
    public ApplicabilityResult checkApplicable(Context context) {
        // NPC tracking displays are accepted whatever category they report.
        if (context.getDisplay() instanceof NpcTrackDisplay) {
            return ApplicabilityResult.createApplicable();
        }
        if (!isCraftingCategory(context.getDisplay().getCategoryIdentifier())) {
            return ApplicabilityResult.createNotApplicable();
        }
        String id = outputId(context);
        if (id.isEmpty()) {
            return ApplicabilityResult.createNotApplicable();
        }
        return ApplicabilityResult.createApplicable();
    }

    @Override
    public Result handle(Context context) {
        // Calls that are not actual crafting report success without sending anything.
        if (!context.isActuallyCrafting()) {
            return Result.createSuccessful();
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Without a player there is no connection to send through; the message says the command
        // cannot be sent.
        if (minecraft.player == null) {
            return Result.createFailed(Component.literal("无法发送指令"));
        }
        if (context.getDisplay() instanceof NpcTrackDisplay npcTrack) {
            minecraft.player.connection.sendCommand("skydiao tracknpc track " + npcTrack.npc().internalName());
            return Result.createSuccessful();
        }
        String id = outputId(context);
        // The output id is worked out again here, and an empty one fails with a message naming
        // /viewrecipe.
        if (id.isEmpty()) {
            return Result.createFailed(Component.literal("无法发送 /viewrecipe"));
        }
        minecraft.player.connection.sendCommand("viewrecipe " + id);
        return Result.createSuccessful();
    }

    private static boolean isCraftingCategory(CategoryIdentifier<?> identifier) {
        return identifier.equals(CategoryIdentifier.of(SkyblockRecipeDisplay.CRAFTING_ID));
    }

    private static String outputId(Context context) {
        // Only the first stack of the first output ingredient is used. No outputs, or an empty
        // ingredient, give an empty id, which both callers reject.
        EntryIngredient outputs = context.getDisplay().getOutputEntries().isEmpty() ? null : context.getDisplay().getOutputEntries().getFirst();
        if (outputs == null || outputs.isEmpty()) {
            return "";
        }
        EntryStack<?> stack = outputs.getFirst();
        // Non-item entries and items without a NEU id both give an empty string.
        if (stack.getValue() instanceof ItemStack itemStack) {
            return NeuIds.of(itemStack);
        }
        return "";
    }
}
